package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Attribute for whether the FitToPages sizing is applied, with two shared instances.
 */
public class FitToPagesSelected
    extends BooleanSyntax
    implements PrintRequestAttribute {




    /**
     * Fit the content to the selected number of pages.
     */
    public static final FitToPagesSelected TRUE =
        new FitToPagesSelected(true);


    /**
     * Do not fit the content to the selected number of pages.  This is the
     *  default.
     */
    public static final FitToPagesSelected FALSE =
        new FitToPagesSelected(false);








    // Object Constants =================================================-
    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;








    // Constructor -------------------------------------------------------
    /**
     * Create a new FitToPagesSelected attribute which just holds a boolean
     *  value indicating whether to fit the content to the selected pages.
     */
    private FitToPagesSelected (boolean isFitToPagesSelected) {
    	super(isFitToPagesSelected);
    }








    // Instance Methods ==================================================-
    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return FitToPagesSelected
     */
    public final Class getCategory() {
        return FitToPagesSelected.class;
    }








    // Class Methods =====================================================-
    /**
     * The default value if no attribute value is present.
     * @return false
     */
    public static boolean getDefaultValue() {
        // This hides the inherited true default, so content is not fitted to pages unless that is
        // selected.
        return false;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@fit-to-pages-selected"
     */
    public final String getName() {
        return "@fit-to-pages-selected";
    }



    /**
     * This uses this class's false default.
     */
    public static boolean isFitSelected (final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isFitSelected(theAttributeSet, theDefault);
    }


    /**
     * A null set or a missing attribute gives back theDefault.
     */
    public static boolean isFitSelected (
    final AttributeSet theAttributeSet, final boolean theDefault
    ) {

    	FitToPagesSelected theFitPagesAttribute;
        theFitPagesAttribute = null;
        boolean isToFit;
        isToFit = theDefault;

        if (theAttributeSet != null) {
            theFitPagesAttribute = (FitToPagesSelected)
            theAttributeSet.get(FitToPagesSelected.class);

            if (theFitPagesAttribute != null) {
                // The identity check relies on the private constructor and readResolve.
                isToFit =
                    (theFitPagesAttribute == TRUE);
            }
        }

        return isToFit;
    }








    // Syntax Methods ------------------------------------------------------
    /**
     * Get the false instance.
     * @return FitToPagesSelected.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return FitToPagesSelected.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }








}
