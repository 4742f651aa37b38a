package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The scale factor for scaling data printed on a page.
 *
 */
public class ScaleFactor extends FloatSyntax
	implements PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Constructor.
	 */
	public ScaleFactor(
		final float theScaleFactor
	) {
		super(theScaleFactor);
	}

	/**
	 * Tests whether this instance is equal to the passed in reference.
	 * It is equal if and only if the super class tests true and
	 * the reference is an instance of class <code>ScaleFactor</code>.
	 * @param		theObject   the reference to the matching object or
	 *                          <code>null</code>
	 * @return                  the truth of the above statement
	 */
	public boolean equals(
		final Object theObject
	) {
		// The class check is exact, so a ScaleFactorMax or ScaleFactorMin with the same value is
		// never equal to this.
		if (!(theObject instanceof ScaleFactor)) {
			return false;
		}

		return (super.equals(theObject));
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		// Each set can carry one plain scale factor, apart from the min and max limits, which have
		// their own categories.
		return (ScaleFactor.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@scale-factor");
	}

	/**
	 * Retrieves the scale factor.
	 * @param		theAttributeSet     A attribute set.
	 * @param		theDefault          The default scale factor used in the
	 *                          cases when <code>ScaleFactor</code> isn't
	 *                          specified.
	 * @return	the specified scale factor or the <code>theDefault</code>
	 *          if one isn't specified.
	 */
	public static float getScaleFactor(
		final AttributeSet theAttributeSet,
		final float theDefault
	) {
		// If the set is null or has no ScaleFactor entry, theDefault is returned unchanged.
		ScaleFactor theScaleFactorAttribute=null;
		float theScaleFactor=theDefault;

		if (theAttributeSet!=null) {
			theScaleFactorAttribute=
				(ScaleFactor)theAttributeSet.get(ScaleFactor.class);
			if (theScaleFactorAttribute!=null) {
				// The stored value is returned as is, with no range check against ScaleFactorMin
				// or ScaleFactorMax.
				theScaleFactor=theScaleFactorAttribute.getValue();
			}
		}

		return (theScaleFactor);
	}

}
