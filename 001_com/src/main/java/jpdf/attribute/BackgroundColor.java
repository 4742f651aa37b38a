package jpdf.attribute;

import java.awt.Color;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Background color for a print request. It is compared by color value.
 */
public class BackgroundColor
    extends ColorSyntax
    implements PrintRequestAttribute {
    private static final long serialVersionUID = 120L;



    /**
     * Create a new background color attribute with the specified color
     *  value.
     *
     * @param theColor The color of the background.
     */
    public BackgroundColor (Color theColor) {
    	super(theColor);
    }



    /**
     * Returns true if this attribute is a BackgroundColor
     *  attribute with the same color value of this attribute.
     *
     * @param theObject The attribute set to compare with.
     */
    public boolean equals(Object theObject) {
        // Without this type check, ColorSyntax.equals would also match other color attributes that
        // hold the same color.
        if (!(theObject instanceof BackgroundColor)) {
            return false;
        }

        return super.equals(theObject);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return BackgroundColor
     */
    public final Class getCategory() {
        return BackgroundColor.class;
    }



    /**
     * Get the attribute from a set of attributes.
     *
     * @param theAttributeSet The set to find the attribute in.  If null,
     *  the background color returned is the default.
     * @param theDefault The color to return if the attribute is not found.
     * @return The background color for PDF printing.
     * @see PrintRequestAttribute
     */
    public static Color getColor(final AttributeSet theAttributeSet, Color theDefault) {
        ColorSyntax theColorAttribute;
        theColorAttribute = null;
        Color theColor;
        theColor = theDefault;

        // A null set or a missing attribute both give back theDefault, which may itself be null.
        if (theAttributeSet != null) {
            // The value is cast only to ColorSyntax; only getValue is needed.
            theColorAttribute =
                (ColorSyntax)
                theAttributeSet.get(BackgroundColor.class);

            if (theColorAttribute != null) {
                theColor = theColorAttribute.getValue();
            }
        }

        return theColor;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@background-color"
     */
    public final String getName() {
        return "@background-color";
    }



}
