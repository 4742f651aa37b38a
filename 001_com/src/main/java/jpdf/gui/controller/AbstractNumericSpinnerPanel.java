package jpdf.gui.controller;

import java.awt.Dimension;

import javax.swing.JLabel;

import jpdf.gui.PrintInfoHolder;

import priritec.gui.component.spinner.NumericSpinner;

/**
 * Base class for GUI panels that provide an input spinner.
 */
public abstract class AbstractNumericSpinnerPanel
    extends AbstractPrintOptionsControllerPanel
{
    /**
     * Passed on to every spinner this panel creates.
     */
    protected final boolean UPDATED_IMMEDIATELY;

    private PrintInfoHolder printInfoHolder = null;
    private NumericSpinner numericSpinner = null;
    private JLabel spinnerLabel = null;

    /**
     * Create an empty instance using the specified string as the name
     */
    public AbstractNumericSpinnerPanel(String theName, boolean isUpdatedImmediately) {
        super(theName);
        UPDATED_IMMEDIATELY = isUpdatedImmediately;
    }

    /**
     * Create a spinner component that conditionally register itself with code to update
     * the appropriate content changed data
     */
    protected NumericSpinner createNumericSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize) {
        // All spinners use a fixed preferred size of 50 by 25.
        numericSpinner = createNumericSpinner(theValue, theMinimum, theMaximum, theStepSize,
            UPDATED_IMMEDIATELY, new Dimension(50, 25));
        return numericSpinner;
    }

    /**
     * Create a spinner component that conditionally register itself with code to update
     * the appropriate content changed data
     */
    protected NumericSpinner createNumericSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize) {
        numericSpinner = createNumericSpinner(theValue, theMinimum, theMaximum, theStepSize,
            UPDATED_IMMEDIATELY, new Dimension(50, 25));
        return numericSpinner;
    }

    /**
     * Create a label to display with a spinner, conditionally adding a ":" to the end of the text
     * string and setting it for the editor field
     */
    protected JLabel createSpinnerLabel(String theLabelText, NumericSpinner theSpinner) {
        // Empty or blank text gives -1 and charAt throws; unlike the measurement panel, the colon
        // is always added.
        int theLastNonBlankCharIndex = theLabelText.trim().length() - 1;

        if (theLabelText.charAt(theLastNonBlankCharIndex) != ':') {
            theLabelText = theLabelText + ':';
        }
        spinnerLabel = new JLabel(theLabelText);
        spinnerLabel.setLabelFor(theSpinner.getEditorField());
        spinnerLabel.setHorizontalAlignment(JLabel.RIGHT);

        return spinnerLabel;
    }

    /**
     * Return reference to NumericSpinner object created by this class
     */
    protected NumericSpinner getNumericSpinner() {
        return numericSpinner;
    }

    /**
     * Return reference to actual PrintInfoHolder object, to allow super class methods
     * to operate upon it
     */
    protected PrintInfoHolder getPrintInfoHolder() {
        return printInfoHolder;
    }

    /**
     * Return label for NumericSpinner object created by this class
     */
    protected JLabel getSpinnerLabel() {
        return spinnerLabel;
    }

    /**
     * Set PrintInfoHolder object which contents will be modified.
     */
    protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
        printInfoHolder = theInfoHolder;
    }
}
