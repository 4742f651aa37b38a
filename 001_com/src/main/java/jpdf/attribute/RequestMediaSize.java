package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.MediaSize;

/**
 * Request Media Size for the document.
 * The purpose of this class is to allow the application to indicate to the
 * print service what sized media should be used for the print job.
 *
 */
public class RequestMediaSize implements PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * The requested media size.
	 */
	private final MediaSize MEDIA_SIZE;

	/**
	 * Constructor.
	 */
	public RequestMediaSize(
		final MediaSize theMediaSize
	) {
		// Assign the values to the environment.
		MEDIA_SIZE = theMediaSize;
	}

	/**
	 * Returns the category for this class.
	 *
	 * @return	the <code>RequestMediaSize</code> value.
	 */
	public final Class getCategory() {
		return (RequestMediaSize.class);
	}

	/**
	 * Gets the media size passed by the object constructor.
	 *
	 * @return	The required media size.
	 */
	public MediaSize getMediaSize() {
		return (MEDIA_SIZE);
	}

	/**
	 * Gets the external name for this class.
	 *
	 * @return	<code>@request-media-size</code>
	 */
	public final String getName() {
		return ("@request-media-size");
	}

	/**
	 * Retrieves the hash code for this class.
	 *
	 * @return	Hash code for this class.
	 */
	public int hashCode() {
		// The media size is not null-checked, so a null media size makes this method and toString
		// throw.
		return (MEDIA_SIZE.hashCode());
	}

	/**
	 * Gets a string representation of this class.
	 *
	 * @return	A <code>String</code> object.
	 */
	public String toString() {
		// 25400 is the number of micrometres in an inch, so the sizes are given in inches.
		return (MEDIA_SIZE.toString(25400, "inches"));
	}

}
