package jpdf.pageable;

import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A pageable whose pages are printed with attribute sets of their own, besides the attribute set
 * for the whole print job.
 */
public interface AttributeSetListPageable extends Pageable {

    /**
     * Gets the index of the first page printed by a printable of this pageable.
     * @param thePagePrintable the printable.
     * @return the page index.
     */
    public int getFirstPageIndex(Printable thePagePrintable);

    /**
     * Gets the index of the last page printed by a printable of this pageable.
     * @param thePagePrintable the printable.
     * @return the page index.
     */
    public int getLastPageIndex(Printable thePagePrintable);

    /**
     * Gets the attribute set of a page.
     * @param thePageIndex the index of the page.
     * @return the attribute set of the page.
     */
    public PrintRequestAttributeSet getPageAttributeSet(int thePageIndex);

    /**
     * Gets the attribute set of the print job.
     * @return the attribute set.
     */
    public PrintRequestAttributeSet getPrintAttributeSet();

    /**
     * Takes over an updated page attribute set for the pages it applies to.
     * @param theUpdatedAttributeSet the updated attribute set.
     */
    public void updatedPageAttributeSet(PrintRequestAttributeSet theUpdatedAttributeSet);
}
