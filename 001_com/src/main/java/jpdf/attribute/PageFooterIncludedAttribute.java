package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;

/**
 * An attribute telling on which pages the page footer is printed.
 */
public interface PageFooterIncludedAttribute extends PrintRequestAttribute {

    /**
     * Tells whether the page footer is printed on a page.
     * @param thePageIndex the index of the page, starting at 0.
     * @return <code>true</code> if the footer is printed on the page.
     */
    public boolean isFooterIncludedOnPage(int thePageIndex);
}
