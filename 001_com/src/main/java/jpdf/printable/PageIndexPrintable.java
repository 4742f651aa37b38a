package jpdf.printable;

import java.awt.print.Printable;

/**
 * A printable that knows which page it has printed last.
 */
public interface PageIndexPrintable extends Printable {

    /**
     * Gets the index of the page printed last.
     * @return the page index, or a negative value if no page has been printed.
     */
    public int getPrintedPageIndex();
}
