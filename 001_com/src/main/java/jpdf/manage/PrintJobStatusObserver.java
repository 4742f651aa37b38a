package jpdf.manage;

/**
 * An object that is to be informed about the status of running print jobs.
 */
public interface PrintJobStatusObserver {

    /**
     * Called when the status of a print job has changed.
     * @param thePrintJobTitle the title of the print job.
     * @param theStatusMsg the status message.
     */
    public void statussedPrintJob(String thePrintJobTitle, String theStatusMsg);
}
