/*
 * Unchecked wrapper whose cause is a JpdfException, because the only constructor requires one, and
 * that is what lets getCausalJpdfException cast it.
 */
package jpdf.diagnostics;

public class JpdfRuntimeException extends RuntimeException
{
    public JpdfRuntimeException( String theMessage, JpdfException theCause )
    {
        super( theMessage, theCause );
    }
    
    public JpdfException getCausalJpdfException()
    {
        return( (JpdfException) getCause() );
    }
}
