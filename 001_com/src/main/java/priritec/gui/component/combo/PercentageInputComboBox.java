package priritec.gui.component.combo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * PercentageInputComboBox
 *
 * Combo Box used for inputting percentage decimal values.
 */
public class PercentageInputComboBox extends NumericInputComboBox
{
    /**
     * Shows list items as whole percentages with a '%' sign, matching the editor's display format.
     */
    private static class PercentageCellRenderer extends DefaultListCellRenderer
    {
        /*
         * This renderer converts the numeric value to its percentage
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
                 * Round the percentage to an integer.
                 */
                theValue = ((Number )theCellValue).floatValue();
                // Example: 0.075 gives Math.round(7.5), which is 8, so "8%".
                setText( new StringBuilder( Integer.toString( Math.round( 100 * theValue ) ) )
                             .append( '%' )
                             .toString() );
            }

            return this;
        }
    }
    /** Creates a new instance of PercentageInputComboBox */
    public PercentageInputComboBox(float[] theValueList) {
        // The percentage editor is always four columns wide, whatever values are in the list.
        super(theValueList, new PercentageCellRenderer(), new PercentageComboBoxEditor());
    }
    /** Creates a new instance of PercentageInputComboBox */
    public PercentageInputComboBox(float[] theValueList, String theValueName) {
        super(theValueList, new PercentageCellRenderer(), new PercentageComboBoxEditor(theValueName));
    }
    /**
     * PercentageInputComboBox
     *
     * This constructor for the
     * 'PercentageInputComboBox' class sets the renderer
     * and editor to be used by the combobox and then populates
     * the combobox.
     *
     * @param  theValueList - Populates the elements of the combobox
     * @param  theMinimum - Supported minimum value of combo
     * @param  theMaximum - Supported maximum value of combo
     * @param  theValueName - represents the name of the combo box value
     */
    public PercentageInputComboBox(float[] theValueList, float theMinimum, float theMaximum, String theValueName) {
        // The bounds are fractions, for example 0.1 to 4.0 for 10% to 400%.
        super(theValueList, new PercentageCellRenderer(),
                new PercentageComboBoxEditor(theMinimum, theMaximum, theValueName));
    }
}
