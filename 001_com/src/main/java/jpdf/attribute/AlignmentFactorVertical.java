package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Vertical alignment factor for a print request, from 0.0 (top) to 1.0 (bottom). It mirrors
 * AlignmentFactorHorizontal, and the two keep separate default settings.
 */
public class AlignmentFactorVertical
    extends FloatSyntax
    implements PrintRequestAttribute {



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Determines whether the vertical alignment default is to center the
     *  content vertically on the page or top-align it.
     */
    private static boolean defaultCenterAlignment = false;




    /**
     * Create a new AlignmentFactorVertical attribute with a specified
     *  vertical alignment factor.
     *
     * @param theAlignmentFactor The alignment factor.
     * @exception  IllegalArgumentException if <CODE>theAlignmentFactor</CODE>
     *  is less than 0.0 or greater than 1.0.
     */
    public AlignmentFactorVertical (float theAlignmentFactor) {
    	// The range is checked after the superclass is built; an out-of-range value throws
    	// IllegalArgumentException.
    	super(theAlignmentFactor);
        // NaN passes this check because every comparison with NaN is false.
        if ((theAlignmentFactor < 0) || (theAlignmentFactor > 1)) {
            final String theMsg =
                "Invalid Vertical Alignment Factor ("
                +theAlignmentFactor
                +").  The Alignment Factor must be between 0.0 and 1.0.";
            throw new IllegalArgumentException(theMsg);
        }
    }



    /**
     * Returns true if this attribute is an AlignmentFactorVertical
     *  attribute with the same value of this attribute.
     *
     * @param theObject The attribute set to compare with.
     */
    public boolean equals(Object theObject) {
        // This keeps a horizontal factor with the same number from counting as equal.
        if (!(theObject instanceof AlignmentFactorVertical)) {
            return false;
        }

        return super.equals(theObject);
    }



    /**
     * Get the vertical alignment attribute from the specified attributes.
     *  The factor is a number between 0.0 (top aligned) and 1.0 (bottom
     *  aligned)
     *
     * @param theAttributeSet The attributes to find the alignment factor in.
     *  If null, the default is returned.
     * @return The vertical alignment factor or default alignment factor if
     *  the value is not found in the specified attributes.
     * @see PrintRequestAttribute
     */
    public static float getAlignmentFactor
    (final AttributeSet theAttributeSet) {
        // With center on, the default is 0.5; otherwise it is 0, which means top.
        float defaultVal = isDefaultCenterAlignment()? 0.5f : 0;
        return getAlignmentFactor(theAttributeSet, defaultVal);
    }



    /**
     * Get the vertical alignment attribute from the specified attributes.
     *  The factor is a number between 0.0 (top aligned) and 1.0 (bottom
     *  aligned)
     *
     * @param theAttributeSet The attributes to find the alignment factor in.
     * @param theDefault The vertical alignment factor to return if the value
     *  is not found in the specified attributes.
     * @return The vertical alignment factor or default alignment factor if
     *  the value is not found in the specified attributes.
     * @see PrintRequestAttribute
     */
    public static float getAlignmentFactor
    (final AttributeSet theAttributeSet,
     final float theDefault) {
        AlignmentFactorVertical theAlignmentAttribute;
        theAlignmentAttribute = null;
        float theAlignmentFactor;
        theAlignmentFactor = theDefault;

        // A null set gives back the default and never throws.
        if (theAttributeSet != null) {
            theAlignmentAttribute =
                (AlignmentFactorVertical)
            theAttributeSet.get(AlignmentFactorVertical.class);

            if (theAlignmentAttribute != null) {
                theAlignmentFactor = theAlignmentAttribute.getValue();
            }
        }

        return theAlignmentFactor;
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return AlignmentFactorVertical
     */
    public final Class getCategory() {
        return AlignmentFactorVertical.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@alignment-factor-vertical"
     */
    public final String getName() {
        return "@alignment-factor-vertical";
    }



   /**
     * get the default vertical alignent as center or top.
     * @return True to center, false for top.
     */
    public static boolean isDefaultCenterAlignment() {
        return defaultCenterAlignment;
    }



    /**
     * Set the default vertical alignent as center or top.
     * @param isDefaultCenter True to center, false for top.
     */
    public static void setDefaultCenterAlignment(boolean isDefaultCenter) {
        // This changes the default for every later single-argument lookup in the process.
        defaultCenterAlignment = isDefaultCenter;
    }



}
