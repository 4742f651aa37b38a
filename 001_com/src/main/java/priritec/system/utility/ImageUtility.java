package priritec.system.utility;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * The Image Utility contains a set of static helper methods that manage and manipulate image data.
 */
public class ImageUtility {

	/**
	 * This RGBImageFilter swaps out alpha values by replacing them with
	 * a different alpha value.  To use this class, create a new instance
	 * with a new alpha value, then create a new filtered image source,
	 * and replace the "source" with the image icon's image.  The UI
	 * will redisplay and use the alpha value.
	 */
	public static class AlphaFilter extends RGBImageFilter {

		/** The alpha value mask. */
		private final int ALPHA_MASK;


		public AlphaFilter(int theAlpha) {
			if ((theAlpha < 0)  ||  (theAlpha > 255)) {
				String theMsg = "Alpha must be between 0 and 255.  Invalid Alpha: " + theAlpha;
				throw new IllegalArgumentException(theMsg);
			} /* if() alpha out of range
			   */
			ALPHA_MASK = (theAlpha << 24) & 0xFF000000;
			// Setting this flag lets the filter rewrite only the palette entries of an indexed
			// image; that is valid because the result does not depend on the position.
			canFilterIndexColorModel = true;
		} /* AlphaFilter()
		   */

		@Override
		public int filterRGB(int theX, int theY, int theRGB) {
			// Only the alpha byte is replaced and the RGB bits are kept, so for example 0xFF336699
			// with alpha 128 becomes 0x80336699.
			return (theRGB & 0x00FFFFFF) | ALPHA_MASK;
		} /* filterRGB()
		   */
	} /* AlphaFilter
	   */


	/**
	 * This RGBImageFilter replaces out "old" colors by replacing them with
	 * "new" values.  To use this class, create a new instance
	 * with a old and new colour values, then create a new filtered image source,
	 * and replace the "source" with the image icon's image.  The UI
	 * will redisplay and use the new colour values.
	 */
	public static class ColorSwapFilter extends RGBImageFilter {

		/** The old RGB colour value. */
		private int oldColorRGB = 0;

		/** The new RGB colour value. */
		private int newColorRGB = 0;


		public ColorSwapFilter(Color theOldColor, Color theNewColor) {
			canFilterIndexColorModel = true;
			setOldColor(theOldColor);
			setNewColor(theNewColor);
		} /* ColorSwapFilter()
		   */


		@Override
		public int filterRGB(int theX, int theY, int theRGB) {
			// The match is exact on all 32 bits; because both stored colours are forced opaque,
			// pixels that are not fully opaque are never swapped.
			if (theRGB == oldColorRGB) theRGB = newColorRGB;
			return theRGB;
		} /* filterRGB()
		   */


		/**
		 * Sets the new colour that replaces the old.  Even though this method
		 * may be used to change the colour dynamically, it won't redisplay itself automatically.
		 *
		 * @param theColor  The new colour.
		 */
		public void setNewColor(Color theColor) {
			// The result is always forced fully opaque, whatever alpha the given colour carries.
			newColorRGB = theColor.getRGB() | 0xFF000000;
		} /* setNewColor()
		   */


		/**
		 * Sets the old colour that is to be replaced by a new.  Even though this method
		 * may be used to change the colour dynamically, it won't redisplay itself automatically.
		 *
		 * @param theColor  The old colour.
		 */
		public void setOldColor(Color theColor) {
			oldColorRGB = theColor.getRGB() | 0xFF000000;
		} /* setOldColor()
		   */
	} /* ColorSwapFilter
	   */


	/**
	 * Creates a disabled image icon based upon the input image icon.
	 *
	 * @param theIcon  The source icon that is to be grayed out.
	 *
	 * @return  The newly disabled icon.
	 */
	public static ImageIcon createDisabledImageIcon(ImageIcon theIcon) {
		// Ninety percent gray with brightening gives the faded look that is used for disabled
		// controls.
		return createGrayScaleImageIcon(theIcon, true, 90);
	} /* createDisabledImageIcon()
	   */


	/**
	 * Creates a gray scale image icon based upon the input image icon.
	 *
	 * @param theIcon           The source icon that is to be grayed out.
	 * @param isToBeBrightened  If <b>true</b> then the image is to be brightened.
	 * @param theGrayPercentage The percentage of gray, with 0 indicating a fully colorized image
	 *                          and 100 being fully gray.
	 *
	 * @return  The newly disabled icon.
	 */
	public static ImageIcon createGrayScaleImageIcon(ImageIcon theIcon, boolean isToBeBrightened, int theGrayPercentage) {
		GrayFilter 			theImageFilter;

		theImageFilter = new GrayFilter(isToBeBrightened, theGrayPercentage);
		// The new image is built lazily from the filtered source; if the source icon has no image,
		// getImage() is null and this throws a NullPointerException.
		return new ImageIcon(Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(theIcon.getImage().getSource(), theImageFilter)));
	} /* createGrayScaleImageIcon()
	   */


	/**
	 * Creates a transparent image icon or image based upon the input image icon.
	 *
	 * @param theIcon   The source icon that is to be filtered.
	 * @param theAlpha  The new ALPHA value to be used.  This is from 0-255.
	 *
	 * @return  The newly disabled icon.
	 */
	public static ImageIcon createTransparentImageIcon(ImageIcon theIcon, int theAlpha) {
		FilteredImageSource		theImageSource;
		AlphaFilter				theFilter;

		// An alpha outside 0 to 255 throws IllegalArgumentException before any image work is done.
		theFilter = new AlphaFilter(theAlpha);
		
		theImageSource = new FilteredImageSource(theIcon.getImage().getSource(), theFilter); 
		return new ImageIcon(Toolkit.getDefaultToolkit().createImage(theImageSource));
	} /* createTransparentImageIcon()
	   */

} /* ImageUtility
   */
