package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Boolean attribute with exactly two shared instances. The constructor is private, and
 * deserialization maps back to TRUE or FALSE through readResolve.
 */
public class BackgroundColorOnPage
    extends BooleanSyntax
    implements PrintRequestAttribute {



    /**
     * The background color should be set on the pdf page.  This will then
     *  print the background anywhere for which there is no content.  If the
     *  content has a transparent background, then the background color will
     *  show through and this will be the background color behind every piece
     *  of text.
     */
    public static final BackgroundColorOnPage TRUE =
        new BackgroundColorOnPage(true);



    /**
     * The background color should NOT be set on the pdf page.  This is the
     *  default.  The background then only will be printed by the content's
     *  rendering.  If the content has a transparent background, then it will
     *  have a transparent background on the pdf page.
     */
    public static final BackgroundColorOnPage FALSE =
        new BackgroundColorOnPage(false);








    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Create a new background color on page attribute with the specified
     *  boolean value.
     *
     * @param theIsBackgroundColorOnPage The boolean value that indicates if the
     *  background color should be printed on the pdf page.
     */
    private BackgroundColorOnPage(boolean theIsBackgroundColorOnPage) {
        super(theIsBackgroundColorOnPage);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return BackgroundColorOnPage
     */
    public final Class getCategory() {
        return BackgroundColorOnPage.class;
    }



    /**
     * The default value if no attribute value is present.
     * @return false
     */
    public static boolean getDefaultValue() {
        // This hides BooleanSyntax.getDefaultValue, which returns true; the one-argument lookup
        // uses this false.
        return false;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@background-color-on-page"
     */
    public final String getName() {
        return "@background-color-on-page";
    }



    /**
     * This uses this class's default of false when the set is null or lacks the attribute.
     */
    public static boolean isBackgroundColorOnPage(final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isBackgroundColorOnPage(theAttributeSet, theDefault);
    }


    public static boolean isBackgroundColorOnPage(
    final AttributeSet theAttributeSet, final boolean theDefault) {

    	BackgroundColorOnPage theBackgroundColorOnPageAttribute;
        theBackgroundColorOnPageAttribute = null;
        boolean isBackgroundColorOnPage;
        isBackgroundColorOnPage = theDefault;

        if (theAttributeSet != null) {
            theBackgroundColorOnPageAttribute = (BackgroundColorOnPage)
            theAttributeSet.get(BackgroundColorOnPage.class);

            if (theBackgroundColorOnPageAttribute != null) {
                // An identity comparison is correct only because readResolve keeps the instances
                // singletons.
                isBackgroundColorOnPage =
                    (theBackgroundColorOnPageAttribute == TRUE);
            }
        }

        return isBackgroundColorOnPage;
    }


    /**
     * Get the false instance.
     * @return BackgroundColorOnPage.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return BackgroundColorOnPage.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }



}
