package jpdf.manage;

import java.net.URI;

import javax.print.PrintService;

/**
 * An object that is to be informed when print jobs are submitted and finished.
 */
public interface PrintJobObserver {

    /**
     * Called after a print job has finished.
     * @param thePrintService the print service the job was printed with.
     * @param theDestinationUri the destination file, or <code>null</code> if printed to a printer.
     * @param thePrintJobTitle the title of the print job.
     * @param isSuccessful whether the job finished successfully.
     * @param theCompletionMsg the completion message.
     */
    public void finishedPrintJob(PrintService thePrintService, URI theDestinationUri,
            String thePrintJobTitle, boolean isSuccessful, String theCompletionMsg);

    /**
     * Called after a print job has been submitted.
     * @param thePrintService the print service the job is printed with.
     * @param theDestinationUri the destination file, or <code>null</code> if printed to a printer.
     * @param thePrintJobTitle the title of the print job.
     * @param isTestPrintJob whether the job is a test print job.
     */
    public void submittedPrintJob(PrintService thePrintService, URI theDestinationUri,
            String thePrintJobTitle, boolean isTestPrintJob);
}
