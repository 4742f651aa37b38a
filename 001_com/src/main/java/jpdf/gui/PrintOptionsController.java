package jpdf.gui;

import javax.swing.JComponent;

/**
 * A controller of some print options, shown on a print dialog. It takes its initial values from a
 * PrintInfoHolder and writes the user's choices back into it.
 *
 * @see jpdf.gui.AbstractPrintOptionsPanel
 */
public interface PrintOptionsController {

    /**
     * Gets the component to be placed on the dialog for this controller.
     * @return the display component.
     */
    public JComponent getDisplayComponent();

    /**
     * Gets the name of this controller, for example as a tab title.
     * @return the name.
     */
    public String getName();

    /**
     * Initializes the displayed print options from the print info holder.
     * @param theInfoHolder the print info holder.
     */
    public void initializePrintOptions(PrintInfoHolder theInfoHolder);

    /**
     * Updates the print options of the print info holder from the user's input.
     * @param theInfoHolder the print info holder.
     * @return <code>true</code> if the options are valid and processing can go on, else <code>false</code>.
     * @throws InputDataException if an input value is invalid.
     */
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) throws InputDataException;
}
