package jpdf.attribute;

import java.awt.Font;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Font used for the content, compared by font value through FontSyntax.
 */
public class ContentFont
    extends FontSyntax
    implements PrintRequestAttribute {



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Create a new content font attribute with the specified font.
     *
     * @param theFont The font of the content.
     */
    public ContentFont (Font theFont) {
    	super(theFont);
    }



    /**
     * Returns true if this attribute is a ContentFont
     *  attribute with the same value of this attribute.
     *
     * @param theObject The attribute set to compare with.
     */
    public boolean equals(Object theObject) {
        // This restricts equality to ContentFont, so another font attribute with the same font
        // does not match.
        if (!(theObject instanceof ContentFont)) {
            return false;
        }

        return super.equals(theObject);
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return ContentFont
     */
    public final Class getCategory() {
        return ContentFont.class;
    }



    /**
     * Get the content's font attribute from a set of attributes.  Return the
     *  font specified as the default if the font is not included in the
     *  attributes.
     *
     * @param theAttributeSet The set of attributes that might include the font.
     * @param theDefault The default font to return if the content font is
     *  not speicfied in the attribute set.
     * @return The content font or default if the attribute is not found.
     * @see PrintRequestAttribute
     */
    public static Font getFont(
    final AttributeSet theAttributeSet, Font theDefault) {

        FontSyntax theFontAttribute;
        theFontAttribute = null;
        Font theFont;
        theFont = theDefault;

        // A null set or a missing attribute gives back theDefault unchanged, even if it is null.
        if (theAttributeSet != null) {
            // The set's value is found under the ContentFont category.
            theFontAttribute =
                (FontSyntax)
                theAttributeSet.get(ContentFont.class);

            if (theFontAttribute != null) {
                theFont = theFontAttribute.getValue();
            }
        }

        return theFont;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@content-font"
     */
    public final String getName() {
        return "@content-font";
    }



}
