package jpdf.gui.component;

import java.awt.Dimension;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.component.spinner.NumericSpinnerModel;

/**
 * Maintains a spinner of measurement values, either whole numbers or inches.
 * Values in inches are rounded to 3 decimal places (0.001 accuracy).
 */
public class MeasurementSpinner extends NumericSpinner
{
	/**
	 * If the value of this spinner is set in inches.
	 */
	private final boolean IN_INCHES;

	/**
	 * Creates a new spinner using the specified measurements.
	 *
	 * @param theValue The value to set for this panel.
	 * @param theMinimum The minimum value that can be set for this panel.
	 * @param theMaximum The maximum value that can be set for this panel.
	 * @param theStepSize The step size for this panel.
	 */
	public MeasurementSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize)
	{
		//create a default numeric spinner
		super(theValue, theMinimum, theMaximum, theStepSize);

		//default values are not in inches
		IN_INCHES = false;

		//set the preferred size for this spinner
		initializeContents();
	}

	/**
	 * Creates a new spinner using the specified measurements.
	 *
	 * @param theValue The value to set for this panel.  This value should be an
	 *    floating point number rounded to 3 decimal places (0.001 accuracy)
	 * @param theMinimum The minimum value that can be set for this panel.  This value
	 *    should be an floating point number rounded to 3 decimal places (0.001 accuracy)
	 * @param theMaximum The maximum value that can be set for this panel.  This value
	 *    should be an floating point number rounded to 3 decimal places (0.001 accuracy)
	 * @param theStepSize The step size for this panel.  This value should be an
	 *    floating point number rounded to 3 decimal places (0.001 accuracy)
	 */
	public MeasurementSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize)
	{
		//create a default numeric spinner
		super(theValue, theMinimum, theMaximum, theStepSize);

		//default values are in inches
		IN_INCHES = true;

		//set the preferred size for this spinner
		initializeContents();
	}

	/**
	 * Returns the current minimum value for this spinner.
	 *
	 * @return The current minimum set.
	 */
	public float getMinimum()
	{
		//get the number of the computed minimum for this spinner
		Number theMinimum = (Number)((NumericSpinnerModel)getModel()).getMinimum();

		//check for a null result
		if (theMinimum == null)
			return 0;

		//return the float value
		return theMinimum.floatValue();
	}

	/**
	 * Sets the minimum for this numeric spinner.  If the current value falls
	 * below this new minimum, the value of this spinner will be set to the
	 * specified minimum value.
	 */
	public void setMinimum(float theMinimumMeasurementValue)
	{
		//create the minimum value to set
		Number theMinimumNumber = computeValueNumber(theMinimumMeasurementValue);

		//create a number for the calculated value
		Number theValueNumber = null;

		//set the model's minimum
		((NumericSpinnerModel)getModel()).setMinimum((Comparable)theMinimumNumber);

		//check the current value and make sure it's above the minimum just set
		theValueNumber = ((Number)getValue());
		// The value is raised to the new minimum only when it is below it; a value already above
		// it is kept.
		if (theValueNumber.floatValue() < theMinimumNumber.floatValue())
			setValue((Comparable)theMinimumNumber);
	}

	/**
	 * Sets the value of this spinner to the specified measurement, converted
	 * to a number supported by this spinner.
	 */
	public void setValue(float theMeasurementValue)
	{
		//create the number value to set
		Number theValueNumber = computeValueNumber(theMeasurementValue);

		//set the value
		setValue((Comparable)theValueNumber);
	}

	/**
	 * Sets the current value to the current minimum.
	 */
	public void setValueToMinimum()
	{
		//get the current minimum value
		Number theMinimum = (Number)((NumericSpinnerModel)getModel()).getMinimum();

		//check the minimum
		if (theMinimum == null)
			theMinimum = IN_INCHES ? (Number)new Float(0) : new Integer(0);

		//set the spinner to the minimum found
		setValue(theMinimum);
	}

	/**
	 * Converts the value provided to a number usable by this spinner.
	 */
	private Number computeValueNumber(float theMeasurementValue)
	{
		//create a number that will be used to calculate the new valeu
		Number theValueNumber = null;

		//determine what the object is
		if (IN_INCHES)
		{
			//round the float
			theMeasurementValue = (float)Math.round(
					theMeasurementValue * 1000f) / 1000f;

			//create a float
			theValueNumber = new Float(theMeasurementValue);
		}
		else
			theValueNumber = new Integer(Math.round(theMeasurementValue));

		//return the number
		return theValueNumber;
	}

	///////////////////////////////////////////////////////////
	//////////////// Local initialization methods /////////////
	///////////////////////////////////////////////////////////

	/**
	 * Sets the preferred size of this spinner.
	 */
	private void initializeContents()
	{
		//set the size of this spinner to the preferred finals
		setPreferredSize(new Dimension(60, 26));
	}
}
