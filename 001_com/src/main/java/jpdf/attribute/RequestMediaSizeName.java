package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import jpdf.utility.PrintUtility;

/**
 * Requests the media to use for the output by its Media Size Name.
 *
 */
public class RequestMediaSizeName implements PrintRequestAttribute {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * The requested media size name.
	 */
	private final MediaSizeName MEDIA_SIZE_NAME;

	/**
	 * Constructor.
	 *
	 * @throws	IllegalArgumentException	In case the Media Size Name has
	 *										not been passed.
	 */
	public RequestMediaSizeName(
		final MediaSizeName theMediaSizeName
	) {
		// Check if the arguement has been specified.
		if (theMediaSizeName==null) {
			throw (new IllegalArgumentException(
				"The Request Media Size Name cannot be null."));
		}

		// Assign the values to the environment.
		MEDIA_SIZE_NAME = theMediaSizeName;
	}

	/**
	 * Returns the category for this class.
	 *
	 * @return	the <code>RequestMediaSizeName</code> value.
	 */
	public final Class getCategory() {
		return (RequestMediaSizeName.class);
	}

	/**
	 * Gets the media size for the Media Size Name passed by the object
	 * constructor.
	 *
	 * @return	The required media size.
	 */
	public MediaSize getMediaSize() {
		return (getMediaSize(MEDIA_SIZE_NAME));
	}

	/**
	 * Gets the media size for the given Media Size Name.
	 *
	 * @param	theMediaSizeName	A <code>MediaSizeName</code> object.
	 *
	 * @return	a <code>MediaSize</code> object for the given arguement.
	 */
	public static MediaSize getMediaSize(
		final MediaSizeName theMediaSizeName
	) {
		// The lookup returns null for a name with no registered size, so getMediaSize never
		// returns null here.
		MediaSize theMediaSize=MediaSize.getMediaSizeForName(
			theMediaSizeName);
		if (theMediaSize==null) {
			// Fall back to the default media size.
			theMediaSize=PrintUtility.DEFAULT_MEDIA_SIZE;
		}
		return (theMediaSize);
	}

	/**
	 * Gets the media size name passed by the object constructor.
	 *
	 * @return	The required media size name.
	 */
	public MediaSizeName getMediaSizeName() {
		return (MEDIA_SIZE_NAME);
	}

	/**
	 * Gets the external name for this class.
	 *
	 * @return	<code>@request-media-size-name</code>
	 */
	public final String getName() {
		return ("@request-media-size-name");
	}

	/**
	 * Retrieves the hash code for this class.
	 *
	 * @return	Hash code for this class.
	 */
	public int hashCode() {
		// The constructor rejects null, so the name is always non-null.
		return (MEDIA_SIZE_NAME.hashCode());
	}

	/**
	 * Gets a string representation of this class.
	 *
	 * @return	A <code>String</code> object.
	 */
	public String toString() {
		// The text is the media name followed by its size in inches. 25400 micrometres make one
		// inch.
		return (new StringBuilder(String.valueOf(MEDIA_SIZE_NAME.toString())).append(" ").append(getMediaSize().
			toString(25400, "inches"))).toString();
	}

}
