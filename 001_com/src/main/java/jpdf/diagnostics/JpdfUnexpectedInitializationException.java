/*
 * Initialization error wrapping a throwable raised while setting up the framework environment. The
 * plain message names the cause's class, and both explanation methods render the cause as HTML,
 * the tracing one with the cause's stack frames.
 */
package jpdf.diagnostics;

public class JpdfUnexpectedInitializationException extends JpdfInitializationException
{
	public JpdfUnexpectedInitializationException( Throwable theException )
	{
		// theException is dereferenced for its class name, so it must be non-null.
		super(     "Unexpected exception thrown while initializing the JPDF environment: \n"
		         + "\t  " + theException.getClass().getName(),
		           theException );
	}
	
	/* (non-Javadoc)
	 * @see jpdf.diagnostics.JpdfException#getDetailedExplanation()
	 */
	public String getDetailedExplanation()
	{
		Throwable theCause = getCause();
		
		return(   "The following unexpected exception was thrown while initializing the JPDF environment: <P>"
		        + "<CODE>&nbsp;&nbsp;" + theCause +  "</CODE>"
		       );
	}
	
	/* (non-Javadoc)
	 * @see jpdf.diagnostics.JpdfException#getDetailedExplanation(boolean, int)
	 */
	public String getDetailedExplanation( boolean isWithTrace, int theMaxTraceLength )
	{
		// The trace shown is the cause's, limited to theMaxTraceLength frames.
		Throwable theCause = getCause();
		
		return(   "The following unexpected exception was thrown while initializing the JPDF environment: <P>"
		        + "<CODE><B>&nbsp;&nbsp;<U>" + theCause +  "</U></B>"
		        + getExceptionTraceHtml( theCause, theMaxTraceLength )
		        + "</CODE>"
		      );
	}
}
