package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The minimum allowed scaling factor used in the case of auto sizing.
 *
 */
public class ScaleFactorMin extends FloatSyntax
	implements PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Constructor.
	 */
	public ScaleFactorMin(
		final float theMinimumScaleFactor
	) {
		super(theMinimumScaleFactor);
	}

	/**
	 * Tests whether this instance is equal to the passed in reference.
	 * It is equal if and only if the super class tests true and
	 * the reference is an instance of class <code>ScaleFactorMin</code>.
	 * @param		theObject   the reference to the matching object or
	 *                          <code>null</code>
	 * @return                  the truth of the above statement
	 */
	public boolean equals(
		final Object theObject
	) {
		// The class check is exact, so a ScaleFactor or ScaleFactorMax with the same value is
		// never equal to this.
		if (!(theObject instanceof ScaleFactorMin)) {
			return false;
		}

		return (super.equals(theObject));
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		// This category is separate from the other scale factor attributes, so a set can hold the
		// minimum alongside them.
		return (ScaleFactorMin.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@scale-factor-min");
	}

	/**
	 * Retrieves the minimum scale factor.
	 * @param		theAttributeSet     A attribute set.
	 * @param		theDefault          The default minimum scale factor used
	 *                          in the cases when <code>ScaleFactorMin</code>
	 *                          isn't specified.
	 * @return	the specified Minimum scale factor or the
	 *          <code>theDefault</code> if one isn't specified.
	 */
	public static float getScaleFactorMin(
		final AttributeSet theAttributeSet,
		final float theDefault
	) {
		// If the set is null or has no ScaleFactorMin entry, theDefault is returned.
		float theScaleFactorMin=theDefault;
		ScaleFactorMin theScaleFactorMinAttribute=null;

		if (theAttributeSet!=null) {
			theScaleFactorMinAttribute=
				(ScaleFactorMin)theAttributeSet.get(ScaleFactorMin.class);
			if (theScaleFactorMinAttribute!=null) {
				// The stored value is not checked against the maximum, so it may be larger than
				// it.
				theScaleFactorMin=theScaleFactorMinAttribute.getValue();
			}
		}

		return (theScaleFactorMin);
	}

}
