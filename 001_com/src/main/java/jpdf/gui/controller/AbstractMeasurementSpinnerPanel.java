package jpdf.gui.controller;

import javax.swing.JLabel;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.component.MeasurementSpinner;

/**
 * Base class for GUI panels that provide an input spinner with mainly
 * unit of measurement type values.
 */
public abstract class AbstractMeasurementSpinnerPanel
    extends AbstractPrintOptionsControllerPanel
{
    /**
     * Fixed at construction; decides which spinner type every later createMeasurementSpinner call
     * builds.
     */
    protected final boolean UPDATED_IMMEDIATELY;

    private class ImmediateUpdateMeasurementSpinner extends MeasurementSpinner {
        private ImmediateUpdateMeasurementSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize) {
            super(theValue, theMinimum, theMaximum, theStepSize);
        }

        private ImmediateUpdateMeasurementSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize) {
            super(theValue, theMinimum, theMaximum, theStepSize);
        }

        /**
         * Fires updatePrintOptions only on a real change, so setting the same value again does not
         * trigger a redundant update. A null value throws here.
         */
        public void setValue(Object theNewValue) {
            if (!theNewValue.equals(getValue())) {
                super.setValue(theNewValue);
                // Runs after super.setValue so the update reads the new value.
                AbstractMeasurementSpinnerPanel.this.updatePrintOptions();
            }
        }
    }

    private PrintInfoHolder printInfoHolder = null;
    private MeasurementSpinner measurementSpinner = null;
    private JLabel spinnerLabel = null;

    /**
     * Create an empty instance using the specified string as the name
     */
    public AbstractMeasurementSpinnerPanel(String theName, boolean isUpdatedImmediately) {
        super(theName);
        UPDATED_IMMEDIATELY = isUpdatedImmediately;
    }

    /**
     * Create a spinner component that conditionally register itself with code to update
     * the appropriate content changed data
     */
    protected MeasurementSpinner createMeasurementSpinner(
        int theValue, int theMinimum, int theMaximum, int theStepSize)
    {
        if (UPDATED_IMMEDIATELY) {
            // Each call replaces the stored spinner; getMeasurementSpinner returns only the most
            // recent one.
            measurementSpinner = new ImmediateUpdateMeasurementSpinner(
                theValue, theMinimum, theMaximum, theStepSize);
        } else {
            measurementSpinner = new MeasurementSpinner(theValue, theMinimum, theMaximum, theStepSize);
        }
        return measurementSpinner;
    }

    /**
     * Create a spinner component that conditionally register itself with code to update
     * the appropriate content changed data
     */
    protected MeasurementSpinner createMeasurementSpinner(
        float theValue, float theMinimum, float theMaximum, float theStepSize)
    {
        if (UPDATED_IMMEDIATELY) {
            measurementSpinner = new ImmediateUpdateMeasurementSpinner(
                theValue, theMinimum, theMaximum, theStepSize);
        } else {
            measurementSpinner = new MeasurementSpinner(theValue, theMinimum, theMaximum, theStepSize);
        }
        return measurementSpinner;
    }

    /**
     * Create a label to display with a spinner, conditionally adding a ":" to the end of the text
     * string and setting it for the editor field
     */
    protected JLabel createSpinnerLabel(String theLabelText, MeasurementSpinner theSpinner) {
        return createSpinnerLabel(theLabelText, theSpinner, true);
    }

    /**
     * Create a label to display with a spinner, conditionally adding a ":" to the end of the text
     * string and setting it for the editor field
     */
    protected JLabel createSpinnerLabel(
        String theLabelText, MeasurementSpinner theSpinner, boolean isToAddLabelColon)
    {
        // Only read when a colon is to be added.
        int theLastNonBlankCharIndex = 0;

        if (isToAddLabelColon) {
            // Index of the last character after trimming, so "Width: " yields 5 and finds the
            // colon. A blank or empty text gives -1 and charAt throws.
            theLastNonBlankCharIndex = theLabelText.trim().length() - 1;
            // Only the trailing character is checked. The untrimmed text is extended, so "Width "
            // becomes "Width :".
            if (theLabelText.charAt(theLastNonBlankCharIndex) != ':') {
                theLabelText = theLabelText + ':';
            }
        }
        spinnerLabel = new JLabel(theLabelText);
        // Ties the label to the editor field rather than the spinner, so mnemonics and
        // accessibility reach the field that takes input.
        spinnerLabel.setLabelFor(theSpinner.getEditorField());
        return spinnerLabel;
    }

    /**
     * Return reference to MeasurementSpinner object created by this class
     */
    protected MeasurementSpinner getMeasurementSpinner() {
        return measurementSpinner;
    }

    /**
     * Return reference to actual PrintInfoHolder object, to allow super class methods
     * to operate upon it
     */
    protected PrintInfoHolder getPrintInfoHolder() {
        return printInfoHolder;
    }

    /**
     * Return label for MeasurementSpinner object created by this class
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
