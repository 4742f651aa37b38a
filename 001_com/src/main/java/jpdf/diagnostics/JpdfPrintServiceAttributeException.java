/*
 * Reports a failure while reading one attribute of a print service, keeping the service, the
 * attribute class and the original throwable. Unlike its parent, the caller decides whether it
 * counts as a warning.
 */
package jpdf.diagnostics;

import javax.print.PrintService;

public class JpdfPrintServiceAttributeException extends JpdfUnexpectedException
{
	public final PrintService PRINT_SERVICE;
	public final Class ATTRIBUTE_CLASS;
	
	private final boolean IS_WARNING;
	
	public JpdfPrintServiceAttributeException( PrintService thePrintService, Class theAttributeClass, Throwable theException, boolean isWarning )
	{
		// Both thePrintService and theAttributeClass are dereferenced to build the message, so
		// neither may be null.
		super( "Unexpected exception thrown while obtaining Print Service info: " + thePrintService.getName() + "\n"
		                + "  Error occurred attempting to get the value of the " + theAttributeClass.getName() + " attribute.",
		       theException );
		
		this.PRINT_SERVICE = thePrintService;
		this.ATTRIBUTE_CLASS = theAttributeClass;
		this.IS_WARNING = isWarning;
	}
	
	public boolean isWarning()
	{
		return( IS_WARNING );
	}
}
