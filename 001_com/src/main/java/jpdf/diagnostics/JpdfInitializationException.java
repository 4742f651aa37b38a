/*
 * Abstract grouping type for failures raised while setting up the framework; it passes message and
 * cause straight to the base.
 */
package jpdf.diagnostics;

public abstract class JpdfInitializationException extends JpdfException
{
	public JpdfInitializationException( String theMessage )
	{
		super( theMessage );
	}
	
	public JpdfInitializationException( String theMessage, Throwable theCause )
	{
		super( theMessage, theCause );
	}
}
