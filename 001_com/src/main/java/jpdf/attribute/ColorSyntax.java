package jpdf.attribute;

import java.awt.Color;
import java.io.Serializable;

/**
 * Base class for attributes that hold a java.awt.Color.
 */
public abstract class ColorSyntax
    implements Serializable, Cloneable {



    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 120L;



    /**
     * Color value.
     */
    private Color value;



    /**
     * Construct a new color syntax object with the specified value.
     *
     * @param theValue The color to construct the object with.
     */
    protected ColorSyntax(Color theValue) {
        // The color is stored as given; a null color makes equals and hashCode throw
        // NullPointerException.
        value = theValue;
    }

    /**
     * Returns true if this attribute is the same as the provided object.
     *
     * @param theObject The object to compare with.
     * @return true if both are equal, else false.
     */
    public boolean equals(Object theObject) {
        if (!(theObject instanceof ColorSyntax)) {
            return false;
        }

        // Any ColorSyntax subclass with an equal color matches here; subclasses narrow this by
        // type.
        return value.equals(((ColorSyntax)theObject).getValue());
    }

    /**
     * Get the color value.
     *
     */
    public Color getValue() {
        return value;
    }



    /**
     * Returns a hash code value for this attribute.
     */
    public int hashCode() {
        return value.hashCode();
    }



    /**
     * Returns a string version of this object.
     */
    public String toString() {
        return (value +"");
    }
}
