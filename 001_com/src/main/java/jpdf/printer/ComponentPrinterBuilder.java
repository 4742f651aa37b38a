package jpdf.printer;

import javax.swing.JComponent;

/**
 * Builds the printer for a component, for example of a Component List Printer.
 */
public interface ComponentPrinterBuilder {

    /**
     * Builds the printer for a component.
     * @param theComponent the component to be printed.
     * @param theTitle the title of the printed page(s).
     * @return the component printer.
     */
    public AbstractComponentPrinter buildComponentPrinter(JComponent theComponent, String theTitle);
}
