package priritec.gui.component.combo;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import priritec.gui.manage.BasicOptionPaneManager;

/**
 * NumericComboBoxEditor
 *
 * This class is used for Combo Boxes that edit numeric values.
 */
public class NumericComboBoxEditor extends AbstractComboBoxEditor
{
    /*
     * Whether values are rounded to an integer for display;
     * otherwise they are displayed with their decimal places.
     */
    private final boolean ROUNDING;

    /**
     * This is the last value the editor accepted. It is used to refill the field after bad input
     * and to reject an entry equal to it. Null means no value.
     */
    private Float previousValidValue = null;

    private String errorMessageTitle = null;

    private String rangeMessageTemplate = null;

    /**
     * Stays false until setValueRange runs. Until then there are no range checks, and minimum and
     * maximum stay at 0.
     */
    private boolean rangeRestricted = false;

    private float minimum = 0;

    private float maximum = 0;
    /** Creates a new instance of NumericComboBoxEditor */
    public NumericComboBoxEditor(int theColCount, String theValueName, boolean isToRound) {
        super(theColCount);
        ROUNDING = isToRound;
        if ( theValueName != null ) {
            // With a null value name, the title and range template stay null. A range error would
            // then fail on the null template, so ranged editors should get a name.
            setErrorMessageTitle( "Invalid " + theValueName );
            setRangeMessageTemplate( "The " + theValueName + " must be between <min> and <max>." );
        }
    }
    /** Creates a new instance of NumericComboBoxEditor */
    public NumericComboBoxEditor(int theColCount, float theMinimum, float theMaximum, String theValueName, boolean isToRound) {
        super(theColCount);
        // The range must be strictly increasing. Equal bounds such as 5 - 5 are rejected.
        if ( theMinimum >= theMaximum ) {
            String theMsg = "Invalid " + theValueName + " Combo Box range: "
                    + Float.toString(theMinimum) + " - " + Float.toString(theMaximum);
            throw new IllegalArgumentException(theMsg);
        }
        ROUNDING = isToRound;
        if ( theValueName != null ) {
            setErrorMessageTitle( "Invalid " + theValueName );
            setRangeMessageTemplate( "The " + theValueName + " must be between <min> and <max>." );
        }
        setValueRange(theMinimum, theMaximum);
    }
    /*
     * Return the title of the error message pop-up.
     */
    public String getErrorMessageTitle() {
        return errorMessageTitle;
    }
    /**
     * getItem
     *
     * @return the edited item.
     *
     * @see javax.swing.ComboBoxEditor#getItem()
     */
    @Override
    public Object getItem() {
        Float theNewObjectValue = null;
        float theFloatNumberValue = 0.0f;
        try {
            // When the text does not parse, the previous valid value is written back into the
            // field and returned, so getItem can return null when there was none.
            theFloatNumberValue = parseInputStringValue( getEditorTextField().getText() );
            theNewObjectValue = new Float(theFloatNumberValue);
        } catch ( NumberFormatException theEx ) {
            /*
             * The input value is invalid.
             * So restore the previous valid value and return that.
             */
            theNewObjectValue = restorePreviousValidValue();
        }
        return theNewObjectValue;
    }
    /*
     * Return the message to be displayed in the out-of-range pop-up.
     */
    public String getRangeMessageTemplate() {
        return rangeMessageTemplate;
    }
    /*
     * Set the title of the error message pop-up.
     */
    public void setErrorMessageTitle(String theTitle) {
        errorMessageTitle = theTitle;
    }
    /**
     * setItem
     *
     * Set the item to be edited.
     *
     * @param theValueObject    the value input when the editor is created.
     *
     * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
     */
    @Override
    public void setItem(Object theValueObject) {
        float theFloatNumberValue = 0.0f;
        if ( theValueObject instanceof Float ) {
            theFloatNumberValue = ((Float)theValueObject).floatValue();
            // This check can show an out-of-range dialog. A value equal to the previous one is
            // rejected, so the text is not rewritten; the field already shows that value.
            if ( isValidNumberValue( theFloatNumberValue ) ) {
                /*
                 * The initial value is valid.
                 */
                getEditorTextField().setText( formatValueForDisplay( theFloatNumberValue ) );
                // Only Float items are taken. Any other type, including null, leaves the field and
                // the previous value as they were.
                setPreviousValidValue( (Float)theValueObject );
            }
        }
    }
    /*
     * Set the message to be displayed in the out-of-range pop-up.
     */
    public void setRangeMessageTemplate(String theTemplate) {
        rangeMessageTemplate = theTemplate;
    }
    /*
     * Clear the displayed value in the editor.
     */
    protected void clear() {
        getEditorTextField().setText("");
        setPreviousValidValue( null );
    }
    /*
     * Displays the specified error message.
     */
    protected void displayErrorMessage(String theErrorMessage) {
        BasicOptionPaneManager.displayMessageDialog(SwingUtilities.getWindowAncestor(getEditorTextField()),
            getErrorMessageTitle(), theErrorMessage, JOptionPane.ERROR_MESSAGE, true);
    }
    /*
     * Convert the number to a string for presentation in the editor.
     */
    protected String formatValueForDisplay(float theValue) {
        String theFormattedValue = null;
        if ( ROUNDING ) {
            // Example: 12.5 shows as "13" and 12.4 shows as "12" (Math.round rounds half up).
            theFormattedValue =  Integer.toString( Math.round( theValue ) );
        } else {
            theFormattedValue = Float.toString( theValue );
        }
        return theFormattedValue;
    }
    /*
     * Access to the instance variable maximum.
     */
    protected float getMaximum() {
        return maximum;
    }
    /*
     * Access to the instance variable minimum.
     */
    protected float getMinimum() {
        return minimum;
    }
    /*
     * Return the previous valid value.
     */
    protected Float getPreviousValidValue() {
        return previousValidValue;
    }
    /*
     * Answer whether the input value range has been explicitly set.
     */
    protected boolean isRangeRestricted() {
        return rangeRestricted;
    }
    /*
     * Validate the new editor input value.
     * If the input value is out of range, a pop-up message is displayed;
     * otherwise, it has to be different from the previous valid number value.
     */
    protected boolean isValidNumberValue(float theFloatNumberValue) {
        Float thePreviousValue = getPreviousValidValue();
        String theMsg = null;
        boolean isValid = true;
        float theMinimum = 0.0f;
        float theMaximum = 0.0f;
        if ( isRangeRestricted() ) {
            theMinimum = getMinimum();
            theMaximum = getMaximum();
            // The bounds are inclusive.
            if ( theFloatNumberValue < theMinimum
                    || theFloatNumberValue > theMaximum )
            {
                /*
                 * The new value is outside the legal range.
                 */
                theMsg = getRangeMessageTemplate().replaceAll( "<min>", Float.toString(theMinimum) )
                        .replaceAll( "<max>", Float.toString(theMaximum) );
                /*
                 * Display an error dialog that indicates the range of acceptable values.
                 */
                displayErrorMessage(theMsg);
                isValid = false;
            }
        }
        if ( isValid && thePreviousValue != null ) {
            /*
             * The range check passed but there is a previous valid value.
             */
            isValid = ( theFloatNumberValue != thePreviousValue.floatValue() );
        }
        return isValid;
    }
    /*
     * Parse the input string as a number.
     * If the input string does not contain a valid number, a NumberFormatException is thrown.
     */
    protected float parseInputStringValue(String theInputString) throws NumberFormatException {
        // Leading and trailing whitespace is accepted. Strings such as "NaN" or "1e3" also parse.
        return Float.parseFloat( theInputString );
    }
    /*
     * Set the range of the editor.
     */
    protected void setValueRange(float theMinimum, float theMaximum) {
        String theMsg = null;
        if ( theMinimum >= theMaximum ) {
            theMsg = "Invalid Numeric Combo Box range: "
                    + Float.toString(theMinimum) + " - " + Float.toString(theMaximum);
            throw new IllegalArgumentException(theMsg);
        }
        rangeRestricted = true;
        minimum = theMinimum;
        maximum = theMaximum;
    }
    /*
     * Validate the data in the combo box editor prior to committing
     * the data as the value for the selected option.
     */
    @Override
    protected boolean validateTextInput() {
        float theFloatNumberValue = 0.0f;
        boolean isValid = false;
        try {
            theFloatNumberValue = parseInputStringValue( getEditorTextField().getText() );
            // A range dialog can be shown from here before the previous value is restored.
            isValid = isValidNumberValue( theFloatNumberValue );
        } catch ( NumberFormatException theEx ) {
            // The input value is not a valid number.
        }
        if ( !isValid ) {
            /*
             * The value is either not a number, is outside of the range, or
             * is the same as the previous valid value.
             * In any case, restore the previous valid value.
             */
            restorePreviousValidValue();
        }
        return isValid;
    }
    /*
     * Restore the previous valid value in the case of an invalid input value.
     */
    private Float restorePreviousValidValue() {
        JTextField theEditorTextField = getEditorTextField();
        Float thePreviousValue = getPreviousValidValue();
        if ( thePreviousValue != null ) {
            // The previous value is shown through formatValueForDisplay, so in rounding mode 12.6
            // comes back as "13".
            theEditorTextField.setText( formatValueForDisplay( thePreviousValue ) );
        } else {
            theEditorTextField.setText( "" );
        }
        return thePreviousValue;
    }
    /*
     * Set the previous valid value.
     */
    private void setPreviousValidValue(Float theValue) {
        previousValidValue = theValue;
    }
}
