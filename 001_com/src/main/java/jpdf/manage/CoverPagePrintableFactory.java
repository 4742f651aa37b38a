package jpdf.manage;

import java.awt.print.Printable;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Builds the printable of the cover page printed before a print job.
 */
public interface CoverPagePrintableFactory {

    /**
     * Builds the cover page printable.
     * @param theJobTitle the title of the print job.
     * @param thePrintJobTarget the printable or pageable of the print job.
     * @param theRequestAttributeSet the attribute set of the print job.
     * @param thePrintService the print service of the print job.
     * @return the cover page printable.
     */
    public Printable buildCoverPagePrintable(String theJobTitle, Object thePrintJobTarget,
            PrintRequestAttributeSet theRequestAttributeSet, PrintService thePrintService);
}
