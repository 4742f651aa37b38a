/*
 * Critical exception wrapping a throwable from a framework operation. The plain message names the
 * cause's class, while both explanation methods render the cause as HTML, and the tracing one adds
 * the cause's own stack frames.
 */
package jpdf.diagnostics;

public class JpdfUnexpectedException extends JpdfException
{
	public JpdfUnexpectedException( Throwable theException )
	{
		// theException is dereferenced for its class name, so this constructor needs a non-null
		// throwable.
		super(     "Unexpected exception thrown while attempting a JPDF operation: \n"
	             + "\t  " + theException.getClass().getName(),
	           theException );
	}

	public JpdfUnexpectedException( String theMessage, Throwable theException )
	{
		super(theMessage, theException);
	}
	
	/* (non-Javadoc)
	 * @see jpdf.diagnostics.JpdfException#getDetailedExplanation()
	 */
	public String getDetailedExplanation()
	{
		Throwable theCause = getCause();
		
		return(   "The following unexpected exception was thrown while attempting a JPDF operation: <P>"
		        + "<CODE>&nbsp;&nbsp;" + theCause +  "</CODE>"
		       );
	}
	
	/* (non-Javadoc)
	 * @see jpdf.diagnostics.JpdfException#getDetailedExplanation(boolean, int)
	 */
	public String getDetailedExplanation( boolean isWithTrace, int theMaxTraceLength )
	{
		// Shows the cause's frames, not this wrapper's, capped at theMaxTraceLength.
		Throwable theCause = getCause();
		
		return(   "The following unexpected exception was thrown while attempting a JPDF operation: <P>"
		        + "<CODE><B>&nbsp;&nbsp;<U>" + theCause +  "</U></B>"
		        + getExceptionTraceHtml( theCause, theMaxTraceLength )
		        + "</CODE>"
		      );
	}
}
