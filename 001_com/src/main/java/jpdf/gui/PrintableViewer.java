package jpdf.gui;

import java.awt.print.Printable;

/**
 * A viewer that displays a Printable.
 */
public interface PrintableViewer {

    /**
     * Gets the displayed printable.
     * @return the printable.
     */
    public Printable getPrintable();

    /**
     * Sets the printable to display.
     * @param thePrintable the printable.
     */
    public void setPrintable(Printable thePrintable);
}
