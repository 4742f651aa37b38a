package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * A new job attribute that indicates whether to put a frame around the
 *  content that is being printed.
 *
 */
public class ContentFrame
    extends BooleanSyntax
    implements PrintRequestAttribute {



    /**
     * A frame should be printed around the outside of the content.
     */
    public static final ContentFrame TRUE = new ContentFrame(true);



    /**
     * No frame should be added around the outside of the content.  This is
     *  the default.
     */
    public static final ContentFrame FALSE = new ContentFrame(false);








    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Create a new ContentFrame attribute with the specified booleanvalue.
     *
     * @param isContentFramed True if the content should be framed or false
     *  if not.
     */
    private ContentFrame(boolean isContentFramed) {
    	super(isContentFramed);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return ContentFrame
     */
    public final Class getCategory() {
        return ContentFrame.class;
    }



    /**
     * The default value if no attribute value is present.
     * @return false
     */
    public static boolean getDefaultValue() {
        // This hides the inherited true default, so no frame is printed unless it is requested.
        return false;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@content-frame"
     */
    public final String getName() {
        return "@content-frame";
    }



    /**
     * This uses this class's false default.
     */
    public static boolean isToPrintFrame(final AttributeSet theAttributeSet) {
        final boolean theDefault = getDefaultValue();
        return isToPrintFrame(theAttributeSet, theDefault);
    }


    /**
     * A null set or a missing attribute gives back theDefault.
     */
    public static boolean isToPrintFrame(
    final AttributeSet theAttributeSet, final boolean theDefault) {

    	ContentFrame theContentFrameAttribute;
        theContentFrameAttribute = null;
        boolean isToPrint;
        isToPrint = theDefault;

        if (theAttributeSet != null) {
            theContentFrameAttribute = (ContentFrame)
            theAttributeSet.get(ContentFrame.class);

            if (theContentFrameAttribute != null) {
                // The reference comparison works because only TRUE and FALSE can exist.
                isToPrint =
                    (theContentFrameAttribute == TRUE);
            }
        }

        return isToPrint;
    }


    /**
     * Get the false instance.
     * @return ContentFrame.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }



    /**
     * Get the true instance.
     * @return ContentFrame.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }



}
