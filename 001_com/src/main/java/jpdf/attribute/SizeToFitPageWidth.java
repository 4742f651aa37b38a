package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Indicates whether the rendered image of the components will be sized
 * so that its width matches the page width.
 *
 */
public class SizeToFitPageWidth extends BooleanSyntax implements
PrintRequestAttribute {

	/** True. */
	public static final SizeToFitPageWidth TRUE=
		new SizeToFitPageWidth(true);

	/** False. */
	public static final SizeToFitPageWidth FALSE=
		new SizeToFitPageWidth(false);

	/** ID for serialization. */
	private static final long serialVersionUID=130L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private SizeToFitPageWidth(
		final boolean isSized
	) {
		// The constructor is private, so TRUE and FALSE are the only instances and == is a valid
		// test.
		super(isSized);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (SizeToFitPageWidth.class);
	}

	/**
	 * Gets the default value for this class.
	 *
	 * @return	<code>false<code>.
	 */
	public static boolean getDefaultValue() {
		// By default, the rendered image is not scaled to the page width.
		return (false);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@size-to-fit-page-width");
	}

	/**
	 * Retrieves the boolean value given the attribute set.
	 * The default value of this Jpdf attribute is returned
	 * if no value found corresponding to this Jpdf attribute value.
	 *
	 * @param		theAttributeSet     A Attribute Set.
	 *
	 * @return	<code>True</code> if the attribute found has a
	 *          <code>true</code> value, otherwise the default value.
	 */
	public static boolean isToSizeToFitWidth(
		final AttributeSet theAttributeSet
	) {
		// A null set, or one without this attribute, gives false.
		return (isToSizeToFitWidth(theAttributeSet, getDefaultValue()));
	}

	/**
	 * Retrieves the boolean value given the attribute set.
	 * If no value found corresponding to this Jpdf attribute value
	 * then the default arguement value is returned.
	 *
	 * @param		theAttributeSet     A Attribute Set.
	 * @param		theDefault          Default value.
	 *
	 * @return	<code>True</code> if the attribute found has a
	 *          <code>true</code> value; the default value if
	 *          the attribute isn't there.
	 */
	public static boolean isToSizeToFitWidth(
		final AttributeSet theAttributeSet,
		final boolean theDefault
	) {
		// A missing attribute leaves theDefault in place.
		SizeToFitPageWidth theSizeToFitAttribute=null;
		boolean isToSize=theDefault;

		if (theAttributeSet!=null) {
			theSizeToFitAttribute=(SizeToFitPageWidth)theAttributeSet
				.get(SizeToFitPageWidth.class);
			if (theSizeToFitAttribute!=null) {
				// A reference comparison suffices because TRUE and FALSE are the only instances.
				isToSize=(theSizeToFitAttribute==SizeToFitPageWidth.TRUE);
			}
		}

		return (isToSize);
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (SizeToFitPageWidth.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (SizeToFitPageWidth.TRUE);
	}

}
