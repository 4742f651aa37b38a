package jpdf.printer.swing;

import javax.swing.tree.TreeCellRenderer;

/**
 * A tree cell renderer that adapts its cells to the page they are printed on.
 */
public interface TreeCellPrintRenderer extends TreeCellRenderer {

    /**
     * Sets the print parameters.
     * @param theAvailableWidthOnPage the width available on the page.
     * @param thePrintScaleFactor the scale factor the tree is printed with.
     */
    public void setPrintParameters(int theAvailableWidthOnPage, float thePrintScaleFactor);
}
