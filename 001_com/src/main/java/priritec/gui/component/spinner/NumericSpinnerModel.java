/*
 * Number model that clamps at its bounds: a step past the maximum or minimum lands on that bound,
 * and a step from the bound itself gives look-and-feel error feedback.
 */
package priritec.gui.component.spinner;

import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

public class NumericSpinnerModel extends SpinnerNumberModel {

	public NumericSpinnerModel(int theValue, int theMinimum, int theMaximum, int theStepSize) {
		super(new Integer(theValue), new Integer(theMinimum), new Integer(theMaximum), new Integer(theStepSize));
	}

	public NumericSpinnerModel(float theValue, float theMinimum, float theMaximum, float theStepSize) {
		super(new Float(theValue), new Float(theMinimum), new Float(theMaximum), new Float(theStepSize));
	}
	
	@Override
	public Object getNextValue() {

		Object theNextValue = super.getNextValue();

		// Example: value 8, max 10, step 5 returns 10 quietly; from 10 it returns 10 again and
		// signals feedback.
		if (theNextValue == null) {
			theNextValue = getMaximum();
			if (theNextValue.equals(getValue())) {
				UIManager.getLookAndFeel().provideErrorFeedback(null);
			}
		}

		return theNextValue;

	}

	@Override
	public Object getPreviousValue() {

		Object thePreviousValue = super.getPreviousValue();

		if (thePreviousValue == null) {
			thePreviousValue = getMinimum();
			if (thePreviousValue.equals(getValue())) {
				UIManager.getLookAndFeel().provideErrorFeedback(null);
			}
		}

		return thePreviousValue;

	}

	@Override
	public String toString() {
		return getClass().getName() + " [min=" + getMinimum() + ", max=" + getMaximum() + ", cur=" + getValue() + ", step=" + getStepSize() + "]";
	}
}
