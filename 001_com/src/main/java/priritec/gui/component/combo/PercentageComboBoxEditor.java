package priritec.gui.component.combo;

/**
 * PercentageComboBoxEditor
 *
 * This class is used for Combo Boxes that edit "Percentage" values.
 * 
 * The input is a number, optionally followed by a '%'; it is rounded to an
 * integer percentage and stored as a fraction, e.g., "32" or "32%" is 0.32.
 * Values are displayed as an integer followed by '%', e.g., 0.32 is "32%".
 */
public class PercentageComboBoxEditor extends NumericComboBoxEditor
{
    /** Creates a new instance of PercentageComboBoxEditor */
    public PercentageComboBoxEditor() {
        // Four columns fit values up to "100%".
        super(4, null, true);
    }
    /** Creates a new instance of PercentageComboBoxEditor */
    public PercentageComboBoxEditor(String theValueName) {
        super(4, theValueName, true);
    }
    /** Creates a new instance of PercentageComboBoxEditor */
    public PercentageComboBoxEditor(float theMinimum, float theMaximum, String theValueName) {
        super(4, theMinimum, theMaximum, theValueName, true);
    }
    /*
     * Convert the number to a percentage string.
     */
    @Override
    protected String formatValueForDisplay(float theValue) {
        // Example: 0.325 gives Math.round(32.5), which is 33, so "33%".
        return (Integer.toString( Math.round( 100 * theValue )) + "%");
    }
    /*
     * Validate the new editor input value.
     * If the input value is out of range, a pop-up message is displayed;
     * otherwise, it has to be different from the previous valid number value.
     */
    @Override
    protected boolean isValidNumberValue(float theFloatNumberValue) {
        Float thePreviousValue = getPreviousValidValue();
        String theMsg = null;
        boolean isValid = true;
        float theMinimum = 0.0f;
        float theMaximum = 0.0f;
        if ( isRangeRestricted() ) {
            theMinimum = getMinimum();
            theMaximum = getMaximum();
            if ( theFloatNumberValue < theMinimum
                    || theFloatNumberValue > theMaximum )
            {
                /*
                 * The new value is outside the legal range.
                 */
                theMsg = getRangeMessageTemplate().replaceAll("<min>", Integer.toString( (int )( 100 * theMinimum ) ) )
                        .replaceAll("<max>", Integer.toString( (int )( 100 * theMaximum ) ) );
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
     * Parse the input string value for a number value.
     * If the input values ends with a "%", it is stripped before parsing;
     * the value is then rounded and divided by 100 before returning the resulting number.
     */
    @Override
    protected float parseInputStringValue(String theInputString) throws NumberFormatException {
        float theNumericValue = 0.0f;
        int   theLastIndex = 0;
        /*
         * Check if the input string contains a percentage symbol.
         * Strip the string to the number without a "%".
         */
        theInputString = theInputString.trim();
        theLastIndex = theInputString.length() - 1;
        // Only one trailing '%' is removed. Whitespace between the number and '%' is allowed by
        // the parse that follows.
        if ( theLastIndex >= 0 && theInputString.charAt(theLastIndex) == '%' ) {
            theInputString = theInputString.substring(0, theLastIndex);
        }
        // Example: "32.6%" becomes 33, then 0.33. The result is always a whole percent; "abc"
        // throws NumberFormatException.
        theNumericValue = Math.round( Float.parseFloat( theInputString ) ) / 100.f;
        return theNumericValue;
    }
}
