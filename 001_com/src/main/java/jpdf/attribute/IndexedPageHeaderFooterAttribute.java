package jpdf.attribute;

import java.util.Locale;

/**
 * A page header or footer attribute that prints differently on different categories of pages,
 * for example on odd and even pages.
 */
public interface IndexedPageHeaderFooterAttribute extends PageHeaderFooterAttribute {

    /**
     * Gets the number of the first page of a page category.
     * @param theCategoryIndex the index of the page category.
     * @return the page number, starting at 1.
     */
    public int getFirstPageNoForCategory(int theCategoryIndex);

    /**
     * Gets the titles of the page categories.
     * @param theLocale the locale for the titles, or <code>null</code> for English titles.
     * @return the titles, by category index.
     */
    public String[] getPageCategoryTitles(Locale theLocale);
}
