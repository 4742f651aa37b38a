package jpdf.printable;

import java.awt.print.PageFormat;

/**
 * A printable that knows the number of its pages, besides the page it has printed last.
 */
public interface PageCountPrintable extends PageIndexPrintable {

    /**
     * Computes the number of pages for the page format.
     * @param thePageFormat the page format.
     * @return the number of pages.
     */
    public int computePageCount(PageFormat thePageFormat);

    /**
     * Gets the number of pages last computed.
     * @return the number of pages.
     */
    public int getPageCount();
}
