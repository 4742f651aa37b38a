package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Horizontal alignment factor for a print request, from 0.0 (left) to 1.0 (right). Instances of
 * this class are compared by value, not by identity.
 */
public class AlignmentFactorHorizontal
    extends FloatSyntax
    implements PrintRequestAttribute {



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Determines whether the horizontal alignment default is to center the
     *  content horizontally on the page or left-align it.
     */
    private static boolean defaultCenterAlignment = false;




    /**
     * Create a new AlignmentFactorHorizontal attribute with a specified
     *  horizontal alignment factor.
     *
     * @param theAlignmentFactor The alignment factor.
     * @exception  IllegalArgumentException if <CODE>theAlignmentFactor</CODE>
     *  is less than 0.0 or greater than 1.0.
     */
    public AlignmentFactorHorizontal (float theAlignmentFactor) {
    	// The superclass is built before the range check, so an invalid factor still throws before
    	// the object can be used.
    	super(theAlignmentFactor);
        // NaN fails both comparisons and is accepted; 0.0 and 1.0 themselves are valid.
        if ((theAlignmentFactor < 0) || (theAlignmentFactor > 1)) {
            final String theMsg =
                "Invalid Horizontal Alignment Factor ("
                +theAlignmentFactor
                +").  The Alignment Factor must be between 0.0 and 1.0.";
            throw new IllegalArgumentException(theMsg);
        }
    }



    /**
     * Returns true if this attribute is an AlignmentFactorHorizontal
     *  attribute with the same value of this attribute.
     *
     * @param theObject The attribute set to compare with.
     */
    public boolean equals(Object theObject) {
        // This rejects an AlignmentFactorVertical holding the same number, which the FloatSyntax
        // check alone would accept.
        if (!(theObject instanceof AlignmentFactorHorizontal)) {
            return false;
        }

        return super.equals(theObject);
    }



    /**
     * Get the horizontal alignment attribute from the specified attributes.
     *  The factor is a number between 0.0 (left aligned) and 1.0 (right
     *  aligned)
     *
     * @param theAttributeSet The attributes to find the alignment factor in.
     *  If null, the default is returned.
     * @return The horizontal alignment factor or default alignment factor if
     *  the value is not found in the specified attributes.
     * @see PrintRequestAttribute
     */
    public static float getAlignmentFactor
    (final AttributeSet theAttributeSet) {
        // The default is read on every call, so a later setDefaultCenterAlignment changes the
        // result for sets that lack this attribute. For example, with center on and no attribute
        // present, the result is 0.5.
        float defaultVal = isDefaultCenterAlignment()? 0.5f : 0;
        return getAlignmentFactor(theAttributeSet, defaultVal);
    }



    /**
     * Get the horizontal alignment attribute from the specified attributes.
     *  The factor is a number between 0.0 (left aligned) and 1.0 (right
     *  aligned)
     *
     * @param theAttributeSet The attributes to find the alignment factor in.
     * @param theDefault The horizontal alignment factor to return if the value
     *  is not found in the specified attributes.
     * @return The horizontal alignment factor or default alignment factor if
     *  the value is not found in the specified attributes.
     * @see PrintRequestAttribute
     */
    public static float getAlignmentFactor
    (final AttributeSet theAttributeSet,
     final float theDefault) {

        AlignmentFactorHorizontal theAlignmentAttribute;
        theAlignmentAttribute = null;
        float theAlignmentFactor;
        theAlignmentFactor = theDefault;

        // A null set is treated like a set without the attribute, and the default is returned.
        if (theAttributeSet != null) {
            // The cast holds because the set stores values under their category, which getCategory
            // gives as this class.
            theAlignmentAttribute =
                (AlignmentFactorHorizontal)
            theAttributeSet.get(AlignmentFactorHorizontal.class);

            if (theAlignmentAttribute != null) {
                theAlignmentFactor = theAlignmentAttribute.getValue();
            }
        }

        return theAlignmentFactor;
    }



    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return AlignmentFactorHorizontal
     */
    public final Class getCategory() {
        return AlignmentFactorHorizontal.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@alignment-factor-horizontal"
     */
    public final String getName() {
        // This name is the attribute's name; the leading "@" is part of it.
        return "@alignment-factor-horizontal";
    }



   /**
     * get the default horizontal alignent as center or left.
     * @return True to center, false for left.
     */
    public static boolean isDefaultCenterAlignment() {
        return defaultCenterAlignment;
    }



    /**
     * Set the default horizontal alignent as center or left.
     * @param isDefaultCenter True to center, false for left.
     */
    public static void setDefaultCenterAlignment(boolean isDefaultCenter) {
        // This is a static setting shared by all callers and threads, with no synchronization.
        defaultCenterAlignment = isDefaultCenter;
    }



}
