package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;

/**
 * An attribute telling on which pages the page header is printed.
 */
public interface PageHeaderIncludedAttribute extends PrintRequestAttribute {

    /**
     * Tells whether the page header is printed on a page.
     * @param thePageIndex the index of the page, starting at 0.
     * @return <code>true</code> if the header is printed on the page.
     */
    public boolean isHeaderIncludedOnPage(int thePageIndex);
}
