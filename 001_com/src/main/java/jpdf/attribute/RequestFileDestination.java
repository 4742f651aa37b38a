package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;

/**
 * Instances of this class represent whether the printed output should be
 * sent to a file.
 *
 */

public class RequestFileDestination extends BooleanSyntax implements
	PrintRequestAttribute {

	/** True. */
	public static final RequestFileDestination TRUE=
		new RequestFileDestination(true);

	/** False. */
	public static final RequestFileDestination FALSE=
		new RequestFileDestination(false);

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private RequestFileDestination(
		final boolean isFileDestination
	) {
		// The constructor is private, so TRUE and FALSE are the only instances.
		super(isFileDestination);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (RequestFileDestination.class);
	}

	/**
	 * Gets the default value for this class.
	 *
	 * @return	<code>false<code>.
	 */
	public static boolean getDefaultValue() {
		// By default, output is not sent to a file.
		return (false);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@request-file-destination");
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (RequestFileDestination.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (RequestFileDestination.TRUE);
	}

}
