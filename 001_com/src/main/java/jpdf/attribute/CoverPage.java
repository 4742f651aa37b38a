package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * An attribute to indicate to throw a cover page in before the printing
 *  begins.
 *
 */
public class CoverPage
    extends BooleanSyntax
    implements PrintRequestAttribute {



    // Public Constants ...-
    /**
     * Include a cover page.
     */
    public static final CoverPage TRUE = new CoverPage(true);



    /**
     * Don't print a cover page.  This is the default.
     */
    public static final CoverPage FALSE = new CoverPage(false);








    // Object Constants =================================================-
    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 143L;








    // Constructor -------------------------------------------------------




    /**
     * Create a new CoverPage attribute with the specified booleanvalue.
     * @param isCoverPaged True if a cover page should be included.
     */
    private CoverPage (boolean isCoverPaged) {
    	super(isCoverPaged);
    }








    // Instance Methods ==================================================-
    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return CoverPage
     */
    public final Class getCategory() {
        return CoverPage.class;
    }








    // Class Methods =====================================================-
    /**
     * The default value if no attribute value is present.
     * @return false
     */
    public static boolean getDefaultValue() {
        // This hides the inherited true default, so no cover page is printed unless it is
        // requested.
        return false;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@cover-page"
     */
    public final String getName() {
        return "@cover-page";
    }



    /**
     * This calls this class's getDefaultValue, which is false.
     */
    public static boolean isToPrintCoverPage (final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isToPrintCoverPage(theAttributeSet, theDefault);
    }


    /**
     * A null set, or a set without CoverPage, gives back theDefault.
     */
    public static boolean isToPrintCoverPage (
    final AttributeSet theAttributeSet, final boolean theDefault
    ) {

    	CoverPage theCoverPageAttribute;
        theCoverPageAttribute = null;
        boolean isToPrint;
        isToPrint = theDefault;

        if (theAttributeSet != null) {
            theCoverPageAttribute = (CoverPage)
            theAttributeSet.get(CoverPage.class);

            if (theCoverPageAttribute != null) {
                // A reference comparison with TRUE is enough because the constructor is private
                // and readResolve returns the constants.
                isToPrint =
                    (theCoverPageAttribute == TRUE);
            }
        }

        return isToPrint;
    }








    // Syntax Methods ------------------------------------------------------
    /**
     * Get the false instance.
     * @return CoverPage.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return CoverPage.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }








}
