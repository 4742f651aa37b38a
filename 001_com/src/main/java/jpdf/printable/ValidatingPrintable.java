package jpdf.printable;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A printable that checks, before printing, whether it can be printed with a page format.
 */
public interface ValidatingPrintable extends Printable {

    /**
     * Checks whether this printable can be printed with the page format.
     * @param thePageFormat the page format.
     * @throws Exception if it cannot be printed with the page format.
     */
    public void validate(PageFormat thePageFormat) throws Exception;
}
