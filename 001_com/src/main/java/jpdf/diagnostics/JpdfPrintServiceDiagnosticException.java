/*
 * Warning-level wrapper for a throwable raised while querying a print service, keeping the service
 * so a report can tell which one failed.
 */
package jpdf.diagnostics;

import javax.print.PrintService;

public class JpdfPrintServiceDiagnosticException extends JpdfUnexpectedException
{
	public final PrintService PRINT_SERVICE;
	
	public JpdfPrintServiceDiagnosticException( PrintService thePrintService, Throwable theException )
	{
		// getName is called on thePrintService here, so it must be non-null.
		super( "Unexpected exception thrown while obtaining Print Service info: " + thePrintService.getName() + "\n"
		                + "This error may cause additional errors to occur if this Print Service \n"
		                + "is selected for printing or other purposes.",
		       theException );
		
		this.PRINT_SERVICE = thePrintService;
	}
	
	public boolean isWarning()
	{
		return( true );
	}
}
