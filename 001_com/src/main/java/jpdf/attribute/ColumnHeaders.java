package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Attribute for whether to include column headers, with two shared instances.
 */
public class ColumnHeaders
    extends BooleanSyntax
    implements PrintRequestAttribute {



    /**
     * The column headers should be included.  This is the default.
     */
    public static final ColumnHeaders TRUE = new ColumnHeaders(true);



    /**
     * The column headers should not be included.
     */
    public static final ColumnHeaders FALSE = new ColumnHeaders(false);



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 140L;






    /**
     * Create a new ColumnHeaders attribute with the specified booleanvalue.
     *
     * @param isToInclude True if the column headers should be included or
     *  False if not.
     */
    private ColumnHeaders(boolean isToInclude) {
    	super(isToInclude);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return ColumnHeaders
     */
    public final Class getCategory() {
        return ColumnHeaders.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@column-headers"
     */
    public final String getName() {
        return "@column-headers";
    }



    /**
     * This inherits BooleanSyntax's default of true, so headers are included when the attribute is
     * absent.
     */
    public static boolean isToInclude(final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isToInclude(theAttributeSet, theDefault);
    }



    /**
     * A null set or an absent attribute gives back theDefault.
     */
    public static boolean isToInclude(
    final AttributeSet theAttributeSet, final boolean theDefault) {

    	ColumnHeaders theColumnHeadersAttribute;
        theColumnHeadersAttribute = null;
        boolean isToInclude;
        isToInclude = theDefault;

        if (theAttributeSet != null) {
            theColumnHeadersAttribute = (ColumnHeaders)
            theAttributeSet.get(ColumnHeaders.class);

            if (theColumnHeadersAttribute != null) {
                // The identity test relies on the TRUE and FALSE singletons, which readResolve
                // preserves.
                isToInclude = theColumnHeadersAttribute == TRUE;
            }
        }

        return isToInclude;
    }



    /**
     * Get the false instance.
     * @return ColumnHeaders.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return ColumnHeaders.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }



}
