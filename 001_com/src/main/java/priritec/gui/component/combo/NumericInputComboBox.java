package priritec.gui.component.combo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import priritec.gui.component.spinner.NoFieldSpinner;
import priritec.gui.plaf.WindowsPlafPainter;
import priritec.gui.utility.KeyboardActionUtility;
import priritec.system.constant.SystemConstant;

/**
 * NumericInputComboBox
 *
 * This class is a combo box for editing numeric data.
 */
public class NumericInputComboBox extends PopupListenerComboBox
{
    /**
     * Shows list items rounded to an integer, to match the rounding editor's display.
     */
    private static class RoundingCellRenderer extends DefaultListCellRenderer
    {
        /*
         * This renderer converts the numeric value to its decimal
         * equivalent and rounds that value.
         * 
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList theList, Object theCellValue, int theCellIndex, boolean isCellSelected, boolean isCellWithFocus) {
            float theValue = 0.0f;
            /*
             * Always call the parent class's method.
             */
            super.getListCellRendererComponent(theList, theCellValue, theCellIndex, isCellSelected, isCellWithFocus);
            if ( theCellValue instanceof Number ) {
                /*
                 * Round the value to an integer.
                 */
                theValue = ((Number )theCellValue).floatValue();
                // Only Number cells are rewritten. Any other item keeps the text the parent
                // renderer gave it.
                setText( Integer.toString( Math.round( theValue ) ) );
            }

            return this;
        }
    }

    /**
     * A spinner with no field. Only the direction of each value change is used: each step moves
     * the combo value by one increment up or down.
     */
    private class IncrementSpinner extends NoFieldSpinner implements ChangeListener
    {
        private float increment;

        private int valueBeforeChange;

        /** Creates a new instance of IncrementSpinner */
        private IncrementSpinner(float theIncrement) {
            super(false);
            setIncrement(theIncrement);
            // The spinner value is assumed to be an Integer. A different model type would throw
            // ClassCastException here.
            valueBeforeChange = ((Integer )getValue()).intValue();
            addChangeListener(this);
        }
        /**
         * stateChanged
         *
         * Called when the spinner number changes value.
         * Increase or decrease the value of the combo value.
         *
         * @param theEvent  the change event related to this method
         *
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        @Override
        public void stateChanged(ChangeEvent theEvent)
        {
            float theIncrement = getIncrement();
            int     theNewValue = ((Integer )getValue()).intValue();
            /*
             * When the spinner value is increased, increase the combo box value;
             * conversely, when the spinner value is decreased, decrease the combo box value.
             */
            NumericInputComboBox.this.incrementValue( theNewValue > valueBeforeChange ? theIncrement : -theIncrement );
            valueBeforeChange = theNewValue;
        }
        /*
         * Access to the instance variable increment.
         */
        protected float getIncrement() {
            return increment;
        }
        /*
         * Set the increment for this spinner.
         */
        protected void setIncrement(float theIncrement) {
            increment = theIncrement;
        }
    }
    /*
     * This is the spinner component used as an "option extension" to decrease or
     * increase the combo box value.
     */
    private IncrementSpinner incrementSpinner = null;
    /** Creates a new instance of NumericInputComboBox */
    public NumericInputComboBox(float[] theValueList, boolean isToRound) {
        // The editor width comes from the last element, so the list is expected to be non-empty
        // and in ascending order. An empty array throws ArrayIndexOutOfBoundsException.
        this(theValueList, (isToRound ? (ListCellRenderer )new RoundingCellRenderer() : (ListCellRenderer )null),
                new NumericComboBoxEditor(computeEditorColCount(theValueList[theValueList.length-1], isToRound), null, isToRound));
    }
    /** Creates a new instance of NumericInputComboBox */
    public NumericInputComboBox(float[] theValueList, String theValueName, boolean isToRound) {
        this(theValueList, (isToRound ? (ListCellRenderer )new RoundingCellRenderer() : (ListCellRenderer )null),
                new NumericComboBoxEditor(computeEditorColCount(theValueList[theValueList.length-1], isToRound), theValueName, isToRound));
    }
    /** Creates a new instance of NumericInputComboBox */
    public NumericInputComboBox(float[] theValueList, float theMinimum, float theMaximum, String theValueName, boolean isToRound) {
        // Here the width comes from the maximum instead. The list values are not checked against
        // the range.
        this(theValueList, (isToRound ? (ListCellRenderer )new RoundingCellRenderer() : (ListCellRenderer )null),
                new NumericComboBoxEditor(computeEditorColCount(theMaximum, isToRound),
                theMinimum, theMaximum, theValueName, isToRound));
    }
    /**
     * This constructor for the
     * 'NumericInputComboBox' class sets the renderer
     * and editor to be used by the combobox and then populates
     * the combobox.
     *
     * @param  theValueList - Populates the elements of the combobox
     * @param  theRenderer - Renders the display of the context of the combobox
     * @param  theEditor - editor that will allow input by the user
     */
    protected NumericInputComboBox(float[] theValueList, ListCellRenderer theRenderer, NumericComboBoxEditor theEditor) {
        initializeContents(theValueList, theRenderer, theEditor);
    }
    /*
     * Create the panel that contains the combo box and spinner components.
     */
    public JPanel createContainingSpinnerPanel(float theSpinnerIncrement) {
        IncrementSpinner theSpinner = createIncrementSpinner(theSpinnerIncrement);
        /*
         * Ensure that the combo box and spinner are both the same height.
         */
        Dimension theComboSize = getPreferredSize();
        Dimension theSpinnerSize = theSpinner.getPreferredSize();
        JPanel thePanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );

        // Only the height is matched to the spinner. The combo box keeps its own preferred width.
        theComboSize.height = theSpinnerSize.height;
        setPreferredSize( theComboSize );
        if ( SystemConstant.RUNNING_VM_1_6 && WindowsPlafPainter.isUsingXpStyle() )
        {
            /*
             * With the Windows XP Visual Style, the combo box keeps only an empty border.
             */
            setBorder( BorderFactory.createEmptyBorder(1, 1, 1, 1) );
        } else {
            // The combo box's border moves onto the panel, so the combo box and spinner share one
            // outer border.
            thePanel.setBorder( getBorder() );
            setBorder( null );
        }
        // Adding this combo box to the new panel takes it out of any earlier parent.
        thePanel.add( this );
        thePanel.add( theSpinner );

        return thePanel;
    }
    /*
     * Disable those keyboard actions related to home, end, page up and page down.
     */
    public void disablePageNavigationKeyActions() {
        JComponent theEditorComponent = (JComponent )getEditor().getEditorComponent();

        KeyboardActionUtility.disablePageNavigationKeyActions(this);
        KeyboardActionUtility.disableFocusedKeyboardAction(theEditorComponent, KeyEvent.VK_HOME);
        KeyboardActionUtility.disableFocusedKeyboardAction(theEditorComponent, KeyEvent.VK_END);
    }
    /*
     * Access to the editor's maximum value.
     */
    public float getMaximumValue() {
        return ((NumericComboBoxEditor )getEditor()).getMaximum();
    }
    /*
     * Access to the editor's minimum value.
     */
    public float getMinimumValue() {
        return ((NumericComboBoxEditor )getEditor()).getMinimum();
    }
    /*
     * Return the numeric value associated with the combo box.
     * If no value is set, MIN_VALUE is returned.
     */
    public float getValue() {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. Callers
        // cannot tell "no value" apart from that tiny value.
        return getValue(Float.MIN_VALUE);
    }
    /*
     * Return the numeric value associated with the editor combo box.
     * If no value is set, the specified default value is returned.
     */
    public float getValue(float theDefaultValue) {
        // getItem may rewrite the editor text when the current text does not parse.
        Float theValueFloat = (Float )getEditor().getItem();

        if ( theValueFloat == null ) {
            return theDefaultValue;
        } else {
            return theValueFloat.floatValue();
        }
    }
    /*
     * Increase or decrease the combo box value by the specified increment.
     * 
     * Called by the spinner control.
     */
    public void incrementValue(float theValueIncrement) {
        // With no value set, the step starts from Float.MIN_VALUE, so the result is about equal to
        // the increment. The new value is not checked against the range here.
        setValue(getValue() + theValueIncrement);
    }
    /*
     * Answer whether a value is currently set.
     */
    public boolean isValueSet() {
        if ( getModel().getSelectedItem() != null ) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * Set the enabled state of the combo box and of its spinner, if any.
     * 
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        IncrementSpinner theSpinner = getIncrementSpinner();
        /*
         * Always ensure that the parent method is called.
         */
        super.setEnabled(isEnabled);
        if ( theSpinner != null ) {
            theSpinner.setEnabled(isEnabled);
        }
    }
    /*
     * Set the title of the error pop-up that may result when an invalid
     * value is input.
     */
    public void setErrorMessageTitle(String theTitle) {
        ((NumericComboBoxEditor )getEditor()).setErrorMessageTitle(theTitle);
    }
    /*
     * Set the template of the out-of-range message displayed when a new value 
     * is outside the editor's value range.
     */
    public void setRangeMessageTemplate(String theTemplate) {
        ((NumericComboBoxEditor )getEditor()).setRangeMessageTemplate(theTemplate);
    }
    /*
     * Select the specified value.
     */
    public void setValue(float theValue) {
        /*
         * Set the value as a Float as the selected item.
         */
        setSelectedItem( new Float(theValue) );
    }
    /*
     * Populate the combo box with the specified list of float values.
     * This method also handles re-population of the combo box.
     */
    public void setValueList(float[] theValueList, boolean isToMaintainCurrentValue) {
        Float[]  theObjectList = new Float[theValueList.length];
        Float theCurrentValue = null;

        if ( isToMaintainCurrentValue ) {
            // Reads the editor text, not the model, so an unset editor gives null.
            theCurrentValue = (Float )getEditor().getItem();
        }
        for ( int ii = 0 ; ii < theValueList.length ; ii++ ) {
            theObjectList[ii] = new Float( theValueList[ii] );
        }
        // Replacing the model drops the current selection and selects the first item. That is why
        // the saved value, or the unset state, is put back afterward.
        setModel( new DefaultComboBoxModel(theObjectList) );
        if ( isToMaintainCurrentValue ) {
            if ( theCurrentValue != null ) {
                setValue( theCurrentValue.floatValue() );
            } else {
                unsetValue();
            }
        }
    }
    /*
     * Set the value range for the editor.
     */
    public void setValueRange(float theMinimum, float theMaximum) {
        // Read before the range changes, so the current value is clamped to the new bounds. An
        // unset value (Float.MIN_VALUE) is clamped to the minimum when the minimum is above it.
        float theCurrentValue = getValue();

        ((NumericComboBoxEditor )getEditor()).setValueRange(theMinimum, theMaximum);
        if ( theCurrentValue < theMinimum ) {
            setValue( theMinimum );
        } else if ( theCurrentValue > theMaximum ) {
            setValue( theMaximum );
        }
    }
    /*
     * Unset any value that has been set in the combo box. 
     */
    public void unsetValue() {
        getModel().setSelectedItem( null );
        ((NumericComboBoxEditor )getEditor()).clear();
    }
    /*
     * Set the increment of the spinner, if it exists.
     */
    protected void setSpinnerIncrement(float theSpinnerIncrement) {
        IncrementSpinner theSpinner = getIncrementSpinner();
        if ( theSpinner != null ) {
            theSpinner.setIncrement( theSpinnerIncrement );
        }
    }
    /*
     * Compute the number of columns in the combo box editor.
     */
    private static int computeEditorColCount( float theMaxValue, boolean isToRound ) {
        /*
         * Used as a minimum number of columns for the editor field.
         */
        final int MINIMUM = 4;
        int       theColCount = 0;
        if ( isToRound ) {
            // Example: max 250 rounded gives "250", which is 3 columns plus 1, so 4. The cast
            // truncates toward zero.
            theColCount =  Integer.toString( (int )theMaxValue).length() + 1;
        } else {
            // Example: 12.5 gives "12.5", which is 4 columns plus 1, so 5.
            theColCount =  Float.toString( theMaxValue ).length() + 1;
        }
        if ( theColCount < MINIMUM ) {
            theColCount = MINIMUM;
        }

        return theColCount;
    }
    /*
     * Create the increment spinner; it can only be created once.
     */
    private IncrementSpinner createIncrementSpinner(float theSpinnerIncrement) {
        String theMsg = null;
        if ( incrementSpinner != null )
        {
            theMsg = "The Increment Spinner already exists.  It cannot be created again.";
            // Only one spinner is allowed per combo box, because setEnabled and
            // setSpinnerIncrement act on this single field.
            throw new IllegalArgumentException(theMsg);
        }
        incrementSpinner = new IncrementSpinner(theSpinnerIncrement);
        return incrementSpinner;
    }
    /*
     * Access to the instance variable incrementSpinner.
     */
    private IncrementSpinner getIncrementSpinner() {
        return incrementSpinner;
    }
    /*
     * Handle those things common to all constructors of this class.
     */
    private void initializeContents(float[] theValueList, ListCellRenderer theRenderer, ComboBoxEditor theEditor) {
        if ( theRenderer != null ) {
            setRenderer( theRenderer );
        }
        if ( theEditor != null ) {
            setEditor( theEditor );
        }
        // Set before the list is loaded, so the custom editor is in place when the first item is
        // selected.
        setEditable(true);
        setValueList(theValueList, false);
    }
}
