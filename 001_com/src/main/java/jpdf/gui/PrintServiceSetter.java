package jpdf.gui;

import javax.print.PrintService;

/**
 * An object that holds the selected print service and informs its observers when the selection
 * changes.
 */
public interface PrintServiceSetter {

    /**
     * Adds an observer to be informed about selections.
     * @param theObserver the observer.
     */
    public void addSelectionObserver(PrintServiceSelectionObserver theObserver);

    /**
     * Gets the selected print service.
     * @return the selected print service.
     */
    public PrintService getSelectedPrintService();

    /**
     * Informs all observers about the current selection.
     */
    public void informSelectionObservers();

    /**
     * Selects a print service.
     * @param thePrintService the print service to select.
     * @return the print service that was selected.
     */
    public PrintService setSelectedPrintService(PrintService thePrintService);
}
