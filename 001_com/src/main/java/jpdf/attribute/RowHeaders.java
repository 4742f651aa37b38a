package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Indicates whether the row headings should be printed.
 *
 */
public class RowHeaders extends BooleanSyntax implements
	PrintRequestAttribute {

	/** True. */
	public static final RowHeaders TRUE=
		new RowHeaders(true);

	/** False. */
	public static final RowHeaders FALSE=
		new RowHeaders(false);

	/** ID for serialization. */
	private static final long serialVersionUID=140L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private RowHeaders(
		final boolean isToInclude
	) {
		super(isToInclude);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (RowHeaders.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@row-headers");
	}

	/**
	 * Retrieves the boolean value for the given attribute set.
	 * The default value of this Jpdf attribute, if no
	 * value is found.
	 *
	 * @param		theAttributeSet		A attribute set.
	 *
	 * @return	<code>true</code> if the attribute was found to have a
	 *			<code>true</code> state, otherwise the default value is
	 *			returned.
	 */
	public static boolean isToInclude(
		final AttributeSet theAttributeSet
	) {
		// getDefaultValue is not declared here, so this call uses the one inherited from
		// BooleanSyntax.
		return (isToInclude(theAttributeSet, getDefaultValue()));
	}

	/**
	 * Retrieves the boolean value for the given attribute set.
	 * If no value is found then the given default value is used.
	 *
	 * @param		theAttributeSet		A attribute set.
	 * @param		theDefault			Default value.
	 *
	 * @return	<code>true</code> if the attribute was found to have a
	 *			<code>true</code> state, otherwise the default arguement
	 *			value is returned..
	 */
	public static boolean isToInclude(
		final AttributeSet theAttributeSet,
		final boolean theDefault
	) {
		// If the set is null or has no RowHeaders entry, theDefault is returned.
		RowHeaders theRowHeadersAttribute=null;
		boolean isToInclude=theDefault;

		if (theAttributeSet!=null) {
			theRowHeadersAttribute=
				(RowHeaders)theAttributeSet.get(RowHeaders.class);
			if (theRowHeadersAttribute!=null) {
				// This uses a reference comparison, which is valid only because TRUE and FALSE are
				// the only instances.
				isToInclude=(theRowHeadersAttribute==RowHeaders.TRUE);
			}
		}

		return (isToInclude);
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (RowHeaders.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (RowHeaders.TRUE);
	}

}
