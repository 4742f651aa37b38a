/*
 * Critical initialization error reporting that the platform has no printer defined; its detailed
 * explanation adds that the framework cannot be used until a printer is added.
 */
package jpdf.diagnostics;

public class JpdfNoPrintServiceException extends JpdfInitializationException
{
	public JpdfNoPrintServiceException()
	{
		super( "There are no printers defined on the current platform.  JPDF requires \n" +
		                    "that at least one printer be defined.");
	}
	
	public String getDetailedExplanation()
	{
		return(
			"There are no printers defined on the current platform.  JPDF requires that at\n"
		  + "least one printer be defined.  The JPDF cannot be used on this platform until\n"
		  + "a printer is added." );
	}
}
