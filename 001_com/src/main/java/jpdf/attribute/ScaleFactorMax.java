package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The maximum allowed scaling factor used in the case of auto sizing.
 *
 */
public class ScaleFactorMax extends FloatSyntax
	implements PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Constructor.
	 */
	public ScaleFactorMax(
		final float theMaximumScaleFactor
	) {
		super(theMaximumScaleFactor);
	}

	/**
	 * Tests whether this instance is equal to the passed in reference.
	 * It is equal if and only if the super class tests true and
	 * the reference is an instance of class <code>ScaleFactorMax</code>.
	 * @param		theObject   the reference to the matching object or
	 *                          <code>null</code>
	 * @return                  the truth of the above statement
	 */
	public boolean equals(
		final Object theObject
	) {
		// The class check is exact, so a ScaleFactor or ScaleFactorMin with the same value is
		// never equal to this.
		if (!(theObject instanceof ScaleFactorMax)) {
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
		// maximum alongside them.
		return (ScaleFactorMax.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@scale-factor-max");
	}

	/**
	 * Retrieves the maximum scale factor.
	 * @param		theAttributeSet     A attribute set.
	 * @param		theDefault          The default maximum scale factor used
	 *                          in the cases when <code>ScaleFactorMax</code>
	 *                          isn't specified.
	 * @return	the specified Maximum scale factor or the
	 *          <code>theDefault</code> if one isn't specified.
	 */
	public static float getScaleFactorMax(
		final AttributeSet theAttributeSet,
		final float theDefault
	) {
		// If the set is null or has no ScaleFactorMax entry, theDefault is returned.
		float theScaleFactorMax=theDefault;
		ScaleFactorMax theScaleFactorMaxAttribute=null;

		if (theAttributeSet!=null) {
			theScaleFactorMaxAttribute=
				(ScaleFactorMax)theAttributeSet.get(ScaleFactorMax.class);
			if (theScaleFactorMaxAttribute!=null) {
				// The stored value is not checked against the minimum, so it may be smaller than
				// it.
				theScaleFactorMax=theScaleFactorMaxAttribute.getValue();
			}
		}

		return (theScaleFactorMax);
	}

}
