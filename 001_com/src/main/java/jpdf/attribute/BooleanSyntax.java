package jpdf.attribute;

import java.io.Serializable;

/**
 * Base class for boolean attributes that have one shared true instance and
 *  one shared false instance, supplied by the subclass.
 */
public abstract class BooleanSyntax
    implements Serializable, Cloneable {



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * True or false value.
     */
    private final boolean VALUE;



    /**
     * Create a new Boolean attribute with the specified value.
     *
     * @param theValue The true or false value.
     */
    protected BooleanSyntax(boolean theValue) {
        // The value is final, so each shared instance stays fixed.
        VALUE = theValue;
    }



    /**
     * Returns true if the provided object is this same instance.
     *
     * @param theObject The object to compare with.
     * @return true if both are the same instance, else false.
     */
    public boolean equals (Object theObject) {
        // Only identity counts as equality; this relies on having one instance per value in each
        // subclass.
        if (theObject == this) {
            return true;
        }

        return false;
    }



    /**
     * Determine the default value as a boolean.  This just returns true.
     *
     * @return true
     */
    public static boolean getDefaultValue() {
        // Subclasses whose default is false hide this with their own static method. Static methods
        // are not overridden, so the call site decides which one runs.
        return true;
    }



    /**
     * Get the boolean value of this attribute.
     *
     */
    public boolean getValue() {
        return VALUE;
    }



    /**
     * Returns a hash code value for this attribute.
     */
    public int hashCode() {
        // This agrees with equals: the same instance always gives the same hash.
        return VALUE ? 1 : 0;
    }



    /**
     * Returns a string version of this attribute.
     */
    public String toString() {
        return (VALUE ?"true":"false");
    }



    protected abstract BooleanSyntax getFalseInstance();



    protected abstract BooleanSyntax getTrueInstance();




   /**
    * Returns the shared constant for the boolean value of this
    * deserialized object.
    */
    protected Object readResolve() {
        // This makes deserialized copies collapse onto the shared constants, so == checks keep
        // working.
        return getValue()? getTrueInstance() : getFalseInstance();
    }
}
