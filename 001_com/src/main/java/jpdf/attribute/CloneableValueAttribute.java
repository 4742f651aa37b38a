package jpdf.attribute;

import javax.print.attribute.Attribute;

/**
 * An attribute whose value is mutable (for example a document), so that it has to be cloned
 * rather than shared when an attribute set is copied.
 */
public interface CloneableValueAttribute extends Attribute {

    /**
     * Creates a clone of this attribute with a clone of its value.
     * @return the clone, or this attribute if there is nothing to clone.
     */
    public Attribute cloneAttribute();
}
