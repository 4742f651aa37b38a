package jpdf.attribute;

import java.net.URI;

import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.URISyntax;

/**
 * A URI containing the path to the file where the printed output should be
 * saved.
 *
 */
public final class RequestDestinationFile extends URISyntax implements
	PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Constructor.
	 */
	public RequestDestinationFile(
		final URI theUri
	) {
		super(theUri);
	}

	/**
	 * Tests whether this instance is equal to the passed in reference.
	 * It is equal if and only if the super class tests true and
	 * the reference is an instance of class
	 * <code>javax.print.attribute.PrintRequestAttribute</code>.
	 * @param		theObject   the reference to the matching object or
	 *                          <code>null</code>
	 * @return                  the truth of the above statement
	 */
	public boolean equals(
		final Object theObject
	) {
		// Anything that is not a PrintRequestAttribute is rejected before the URI comparison is
		// done.
		if (!(theObject instanceof PrintRequestAttribute)) {
			return false;
		}

		// URISyntax compares the stored URIs.
		return (super.equals(theObject));
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		// Each request holds at most one destination file.
		return (RequestDestinationFile.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@request-destination-file");
	}

}
