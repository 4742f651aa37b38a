package jpdf.ability;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A component that supplies its own print attributes.
 */
public interface PrintAttributeSetGettable {

    /**
     * Gets the attribute set to print this component with.
     * @return the attribute set.
     */
    public PrintRequestAttributeSet getPrintAttributeSet();
}
