package jpdf.attribute;

import java.io.Serializable;

/**
 * A class that represents size.
 * This abstract class provides methods for storing size and retrieving
 * the same.
 *
 */
public abstract class SizeSyntax implements Serializable, Cloneable {

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * The width.
	 */
	private final int WIDTH;

	/**
	 * The height.
	 */
	private final int HEIGHT;

	/**
	 * Prevent the default implementation of the constructor to allow
	 * extensions only.
	 *
	 * @param		theWidth        Width of this object representing the size
	 *                          class.
	 * @param		theHeight       Height of this object representing the
	 *                          size class.
	 *
	 * @throws		IllegalArgumentException	In case either or both the
	 *											specified height and width are
	 *                                          less than zero.
	 */
	protected SizeSyntax(
		final int theWidth,
		final int theHeight
	) {
		// Check if the width and the height value is less than zero.
		if (theWidth<0) {
			// Zero is allowed, so a zero-by-zero size is valid. Only negative values are rejected.
			throw (new IllegalArgumentException(
				"The width cannot be less than zero."));
		}

		if (theHeight<0) {
			throw (new IllegalArgumentException(
				"The height cannot be less than zero."));
		}

		// Set the width and the height.
		WIDTH  = theWidth;
		// Both fields are final, so an instance never changes size after construction.
		HEIGHT = theHeight;
	}

	/**
	 * Determines whether two objects are the same.
	 *
	 * @param		theObject   object to be compared with this class.
	 *
	 * @return		<code>true</code> if the arguement object is
	 *          equal to this object.
	 */
	public boolean equals(
		final Object theObject
	) {
		// Any subclass counts here, so two different SizeSyntax subclasses with the same width and
		// height are equal.
		if (!(theObject instanceof SizeSyntax)) {
			return false;
		}

		if (WIDTH!=((SizeSyntax)theObject).getWidth() ||
			HEIGHT!=((SizeSyntax)theObject).getHeight()) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the height from this class.
	 *
	 * @return		Height of the object.
	 */
	public int getHeight() {
		return (HEIGHT);
	}

	/**
	 * Gets the width and height in that order.
	 *
	 * @return	An array with width and height
	 *          in that order.
	 */
	public int[] getSize() {
		// A new array is returned on each call, so changing it does not affect this object.
		return (new int[] {WIDTH, HEIGHT });
	}

	/**
	 * Gets the width from this class.
	 *
	 * @return	width of the object.
	 */
	public int getWidth() {
		return (WIDTH);
	}

	/**
	 * Gets the hash code for this object.
	 *
	 * @return integer with the width in the low 16 bits and the height
	 *         in the high 16 bits.
	 */
	public int hashCode() {
		// Only the low 16 bits of each side are used. For example, width 3 and height 2 give
		// 0x00020003, and widths 1 and 65537 give the same hash.
		return (WIDTH&0xffff|(HEIGHT&0xffff)<<16);
	}

	/**
	 * Checks if the external width and height are equal to the current
	 * width and height.
	 *
	 * @param		theWidth		width to be tested.
	 * @param		theHeight		height to be tested.
	 *
	 * @return	<code>true</code> if both the arguements are equal to that
	 *			of the corresponding values in this class object.
	 */
	public boolean isEqualSize(
		final int theWidth,
		final int theHeight
	) {
		if (WIDTH==theWidth && HEIGHT==theHeight) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a <code>String</code> that represents the size of
	 * this class.
	 *
	 * @return	String containing representation of size in pairs
	 *          representation i.e (width, height).
	 */
	public String toString() {
		return (new StringBuilder("(")).append(WIDTH).append(", ").append(HEIGHT).append(")").toString();
	}

}
