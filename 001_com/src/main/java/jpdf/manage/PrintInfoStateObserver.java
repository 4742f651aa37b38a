package jpdf.manage;

import javax.print.PrintService;

/**
 * An object that is to be informed when the print information, such as the default print
 * service, has changed.
 */
public interface PrintInfoStateObserver {

    /**
     * Called after the default print service has been set.
     * @param theDefaultPrintService the default print service.
     */
    public void defaultedPrintService(PrintService theDefaultPrintService);
}
