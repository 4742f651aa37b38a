/*
 * Warning-level exception that carries the print service whose minimum margins were judged
 * invalid, the replacement margin that was chosen, and a flag saying whether the message text is
 * already localized.
 */
package jpdf.diagnostics;

import javax.print.PrintService;

public class JpdfInvalidMinimumMarginsException extends JpdfException
{
    public final PrintService PRINT_SERVICE;
    public final float FIXED_MINIMUM_MARGIN;
    private final boolean MESSAGE_LOCALIZED;
    
    public JpdfInvalidMinimumMarginsException( PrintService thePrintService, String theMessage, boolean isMessageLocalized, float theFixedMinimumMargin )
    {
        super( theMessage );

        this.PRINT_SERVICE = thePrintService;
        this.MESSAGE_LOCALIZED = isMessageLocalized;
        this.FIXED_MINIMUM_MARGIN = theFixedMinimumMargin;
    }

    public boolean isLocalized()
    {
        return( MESSAGE_LOCALIZED );
    }

	public boolean isWarning()
	{
		return( true );
	}
}
