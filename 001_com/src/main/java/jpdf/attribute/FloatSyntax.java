package jpdf.attribute;

import java.io.Serializable;

/**
 * Base class for attributes that hold one float value.
 */
public abstract class FloatSyntax
	implements Serializable, Cloneable {


    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Float value.
     */
    private final float VALUE;



    /**
     * Construct a new Float attribute with the specified value.
     *
     * @param theValue The value for this Float object.
     */
    protected FloatSyntax(float theValue) {
        VALUE = theValue;
    }



    /**
     * Returns true if this attribute is the same as the provided object.
     *
     * @param theObject The object to compare with.
     * @return true if both are equal, else false.
     */
    public boolean equals(Object theObject) {
        if (!(theObject instanceof FloatSyntax)) {
            return false;
        }

        // With ==, NaN is never equal to itself, and 0.0f equals -0.0f. hashCode uses
        // Float.hashCode, which treats those values differently.
        if (VALUE == ((FloatSyntax)theObject).getValue()) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Get the float value of this attribute.
     *
     */
    public float getValue() {
        return VALUE;
    }



    /**
     * Get a hash code for this object.  This is the hash code of the value
     *  wrapped in a Float.
     *
     * @return hash code for this object.
     */
    public int hashCode() {
        // Boxing here gives the same result as Float.hashCode(VALUE).
        Float f = new Float(VALUE);
        return f.hashCode();
    }



    /**
     * Determine if the values are equal.
     *
     * @param theValue The value to compare to this attribute's value.
     * @return true if the values are the same, else false.
     */
    public boolean isEqualValue(float theValue) {
        // This uses the same == semantics as equals, so NaN never matches.
        if (VALUE == theValue) {
            return true;
        }

        return false;
    }



    /**
     * Returns an string version of this attribute.
     */
    public String toString() {
        return (VALUE +"");
    }
}
