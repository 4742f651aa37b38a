package jpdf.gui;

/**
 * An object that is to be informed when another print service is selected.
 *
 * @see jpdf.gui.PrintServiceSetter#addSelectionObserver(PrintServiceSelectionObserver)
 */
public interface PrintServiceSelectionObserver {

    /**
     * Called after a print service has been selected.
     * @param theInfoHolder the print info holder, holding the selected print service.
     */
    public void selectedPrintService(PrintInfoHolder theInfoHolder);
}
