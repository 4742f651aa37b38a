package jpdf.printable;

import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A printable that is printed according to the print attributes of an attribute set.
 */
public interface AttributeSetPrintable extends Printable {

    /**
     * Gets the attribute set this printable is printed with.
     * @return the attribute set.
     */
    public PrintRequestAttributeSet getAttributeSet();

    /**
     * Sets the attribute set this printable is printed with.
     * @param theAttributeSet the attribute set.
     */
    public void setAttributeSet(PrintRequestAttributeSet theAttributeSet);
}
