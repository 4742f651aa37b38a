package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Instances of this class represent whether the document values should be
 * printed in colour or in gray scale.
 * By default gray scale is used.
 */
public class RequestColorChromaticity extends BooleanSyntax implements
PrintRequestAttribute {

	/** True. */
	public static final RequestColorChromaticity TRUE=
		new RequestColorChromaticity(true);

	/** False. */
	public static final RequestColorChromaticity FALSE=
		new RequestColorChromaticity(false);

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private RequestColorChromaticity(
		final boolean isBackgroundUsed
	) {
		// The constructor is private, so TRUE and FALSE are the only instances, and callers can
		// compare them with ==.
		super(isBackgroundUsed);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (RequestColorChromaticity.class);
	}

	/**
	 * Gets the default value for this class.
	 *
	 * @return	<code>false<code>.
	 */
	public static boolean getDefaultValue() {
		return (false);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@request-color-chromaticity");
	}

	/**
	 * Retrieves whether the given attribute set indicates that color
	 * chromaticity was requested. The default value is used.
	 *
	 * @param		theAttributeSet		Attribute set containing the
	 *									attributes.
	 *
	 * @return		<code>true</code> if color chromaticity was requested in
	 *				this attibute set.
	 */
	public static boolean isColorChromaticityRequested(
		final AttributeSet theAttributeSet
	) {
		// If there is no set, or no attribute in it, the result is false, meaning grayscale.
		return (isColorChromaticityRequested(theAttributeSet, getDefaultValue()));
	}

	/**
	 * Retrieves whether the given attribute set indicates that color
	 * chromaticity was requested. If no value is found then the given default
	 * is used.
	 *
	 * @param		theAttributeSet		Attribute set containing the
	 *									attributes.
	 * @param		theDefault			Default boolean value.
	 *
	 * @return		<code>true</code> if color chromaticity was requested in
	 *				this attibute set.
	 */
	public static boolean isColorChromaticityRequested(
		final AttributeSet theAttributeSet,
		final boolean theDefault
	) {
		// This attribute is checked against the shared constants by reference, which works because
		// the private constructor lets only TRUE and FALSE exist.
		RequestColorChromaticity theRequestColorAttribute=null;
		boolean isColorRequested=theDefault;

		if (theAttributeSet!=null) {
			theRequestColorAttribute=
				(RequestColorChromaticity)theAttributeSet.get(
				RequestColorChromaticity.class);
			if (theRequestColorAttribute!=null) {
				// Any instance other than TRUE reads as not requested.
				isColorRequested=(theRequestColorAttribute==RequestColorChromaticity.TRUE);
			}
		}

		return (isColorRequested);
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (RequestColorChromaticity.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (RequestColorChromaticity.TRUE);
	}

}
