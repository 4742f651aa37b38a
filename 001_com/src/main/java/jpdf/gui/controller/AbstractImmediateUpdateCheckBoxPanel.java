package jpdf.gui.controller;

import javax.swing.JCheckBox;

import jpdf.gui.PrintInfoHolder;

/**
 * Base class for GUI panels that provide control of application of an option
 * through a check box.
 */
public abstract class AbstractImmediateUpdateCheckBoxPanel
    extends AbstractPrintOptionsControllerPanel
{
    private PrintInfoHolder printInfoHolder = null;
    private JCheckBox[] controlCheckBox = null;

    /**
     * Create panel using the specified string as the name
     */
    public AbstractImmediateUpdateCheckBoxPanel(String theName) {
        // A single slot, so the no-index getters and setters below always refer to index 0.
        this(theName, 1);
    }

    /**
     * Create panel using the specified string as the name, and containing
     * the specified number of check boxes
     */
    public AbstractImmediateUpdateCheckBoxPanel(String theName, int theCheckboxCount) {
        super(theName);

        // Slots stay null until createControlCheckBox fills them, so the getters return null and
        // setCheckBoxText throws before then. A count of zero makes every index-0 call throw.
        controlCheckBox = new JCheckBox[theCheckboxCount];
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Get reference to contained check box
     */
    public JCheckBox getControlCheckBox() {
        // Index 0 of the array; throws when the panel was built with zero check boxes.
        return controlCheckBox[0];
    }

    /**
     * Get reference to specified contained check box by index
     */
    public JCheckBox getControlCheckBox(int theCheckboxIndex) {
        return controlCheckBox[theCheckboxIndex];
    }

    /**
     * Get count of contained check boxes
     */
    public int getControlCheckBoxCount() {
        return controlCheckBox.length;
    }

    /**
     * Set the display text associated with the contained check box
     */
    public void setCheckBoxText(String theText) {
        // Requires createControlCheckBox to have run for index 0, otherwise the null slot throws.
        getControlCheckBox().setText(theText);
    }

    /**
     * Set the display text associated with the contained check box by index
     */
    public void setCheckBoxText(String theText, int theCheckboxIndex) {
        getControlCheckBox(theCheckboxIndex).setText(theText);
    }

    //--------------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------------

    /**
     * Create a check box generated from the parameters specified
     */
    protected JCheckBox createControlCheckBox(
        String  theTitle, boolean isUpdatedImmediately, boolean isSelected)
    {
        return createControlCheckBox(theTitle, isUpdatedImmediately, isSelected, 0);
    }

    /**
     * Create a check box of specified index generated from the parameters specified
     */
    protected JCheckBox createControlCheckBox(String theTitle,
        boolean isUpdatedImmediately, boolean isSelected, int theCheckboxIndex)
    {
        // Replaces any box already in this slot; the old box keeps its listener but is no longer
        // reachable through the getters.
        controlCheckBox[theCheckboxIndex] = new JCheckBox(theTitle);
        // Only immediate boxes get the listener; others are read by the subclass later.
        if (isUpdatedImmediately) {
            controlCheckBox[theCheckboxIndex].addActionListener(
                new AbstractPrintOptionsControllerPanel.ImmediateUpdateActionListener());
        }
        // Selection is set after the listener is added; setSelected fires no action event, so
        // creation does not trigger an update.
        controlCheckBox[theCheckboxIndex].setSelected(isSelected);
        return controlCheckBox[theCheckboxIndex];
    }

    /**
     * Return reference to actual PrintInfoHolder object, to allow super class methods
     * to operate upon it
     */
    protected PrintInfoHolder getPrintInfoHolder() {
        return printInfoHolder;
    }

    /**
     * Set PrintInfoHolder object which contents will be modified.
     */
    protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
        printInfoHolder = theInfoHolder;
    }
}
