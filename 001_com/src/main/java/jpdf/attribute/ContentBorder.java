package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Attribute for whether to print the content border, with two shared instances.
 */
public class ContentBorder
    extends BooleanSyntax
    implements PrintRequestAttribute {



    /**
     * The border should be included.  This is the default.
     */
    public static final ContentBorder TRUE = new ContentBorder(true);



    /**
     * The border should not be included.
     */
    public static final ContentBorder FALSE = new ContentBorder(false);



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 140L;



    /**
     * Create a new ContentBorder attribute with the specified booleanvalue.
     *
     * @param isBorderIncluded True if the border should be included.
     */
    private ContentBorder(boolean isBorderIncluded) {
    	super(isBorderIncluded);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return ContentBorder
     */
    public final Class getCategory() {
        return ContentBorder.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@content-border"
     */
    public final String getName() {
        return "@content-border";
    }



    /**
     * There is no local getDefaultValue, so BooleanSyntax's true applies and the border is printed
     * by default.
     */
    public static boolean isToPrintBorder(final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isToPrintBorder(theAttributeSet, theDefault);
    }



    /**
     * A null set returns theDefault.
     */
    public static boolean isToPrintBorder(
    final AttributeSet theAttributeSet, final boolean theDefault) {

    	ContentBorder theContentBorderAttribute;
        theContentBorderAttribute = null;
        boolean isToPrint;
        isToPrint = theDefault;

        if (theAttributeSet != null) {
            theContentBorderAttribute = (ContentBorder)
            theAttributeSet.get(ContentBorder.class);

            if (theContentBorderAttribute != null) {
                // This compares against the singleton by reference; a deserialized copy still
                // matches because of readResolve.
                isToPrint = (theContentBorderAttribute == TRUE);
            }
        }

        return isToPrint;
    }



    /**
     * Get the false instance.
     * @return ContentBorder.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return ContentBorder.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }



}
