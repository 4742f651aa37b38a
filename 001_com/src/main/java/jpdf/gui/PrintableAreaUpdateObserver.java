package jpdf.gui;

/**
 * An object that is to be informed when the printable area has been updated.
 */
public interface PrintableAreaUpdateObserver {

    /**
     * Called after the printable area has been updated.
     * @param theInfoHolder the print info holder.
     */
    public void updatedPrintableArea(PrintInfoHolder theInfoHolder);
}
