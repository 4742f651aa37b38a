package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * A new job attribute that indicates whether to repeat the column and row
 *  header on every page of the pdf for content that spans multiple pages.
 *
 */
public class ContentHeadersOnEveryPage
    extends BooleanSyntax
    implements PrintRequestAttribute {



    /**
     * A header value should be printed on every page of the pdf for every
     * page that the content spans.
     */
    public static final ContentHeadersOnEveryPage TRUE = new ContentHeadersOnEveryPage(true);



    /**
     * A header should only be printed on the first page of the content.
     */
    public static final ContentHeadersOnEveryPage FALSE = new ContentHeadersOnEveryPage(false);



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;





    /**
     * Create a new ContentHeadersOnEveryPage attribute
     * @param isHeaderWalkedOnEveryPage True if the header should be printed on every page or false if
     *  only on the first page.
     */
    private ContentHeadersOnEveryPage(boolean isHeaderWalkedOnEveryPage) {
        super(isHeaderWalkedOnEveryPage);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return ContentHeadersOnEveryPage
     */
    public final Class getCategory() {
        return ContentHeadersOnEveryPage.class;
    }



    /**
     * The default value if no attribute value is present.
     * @return false
     */
    public static boolean getDefaultValue() {
        // This hides BooleanSyntax's true: headers appear only on the first page by default.
        return false;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@content-headers-on-every-page"
     */
    public final String getName() {
        return "@content-headers-on-every-page";
    }



    /**
     * This uses this class's own false default, not the base class's true.
     */
    public static boolean isOnEveryPage(final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isOnEveryPage(theAttributeSet, theDefault);
    }



    /**
     * A null set returns theDefault without a lookup.
     */
    public static boolean isOnEveryPage(final AttributeSet theAttributeSet, final boolean theDefault) {
    	ContentHeadersOnEveryPage theHeadersAttribute;
        theHeadersAttribute = null;
        boolean isOnEveryPage;
        isOnEveryPage = theDefault;

        if (theAttributeSet != null) {
            theHeadersAttribute = (ContentHeadersOnEveryPage)
            theAttributeSet.get(ContentHeadersOnEveryPage.class);

            if (theHeadersAttribute != null) {
                // The identity check depends on the two singletons, which deserialization keeps.
                isOnEveryPage =
                    (theHeadersAttribute == TRUE);
            }
        }

        return isOnEveryPage;
    }


    /**
     * Get the false instance.
     * @return ContentHeadersOnEveryPage.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return ContentHeadersOnEveryPage.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }



}
