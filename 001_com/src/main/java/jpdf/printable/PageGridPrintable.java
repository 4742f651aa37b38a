package jpdf.printable;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A printable whose pages form a grid of columns and rows, for example a large component printed
 * over several pages in width and height.
 */
public interface PageGridPrintable extends Printable {

    /**
     * Computes the size of the page grid for the page format.
     * @param thePageFormat the page format.
     * @return the number of pages wide (width) and tall (height).
     */
    public Dimension computePageGridSize(PageFormat thePageFormat);
}
