package priritec.system.utility;

import java.awt.Color;

import priritec.system.manage.BasicApplicationManager;

/**
 * The Color Utility contains a set of static methods that generate,
 * parse, and modify colours.
 */
public class ColorUtility {

	/**
	 * Parses a colour definition encoded as a hex triplet.
	 *
	 * @param theHexString  The hex value of the colour.
	 *
	 * @return  The new colour or <b>null</b> if an error occurs.
	 */
	public static Color fromHexString(String theHexString) {
		Color       theColor            = null;
		String      theSubstring        = null;
		int         theRedColorValue    = 0;
		int         theGreenColorValue  = 0;
		int         theBlueColorValue   = 0;

		// Only bare six digit triplets such as "1A2B3C" are accepted; a leading "#" or a three
		// digit short form returns null without reporting an error.
		if (theHexString.length() != 6) return null;

		try {
			theSubstring = theHexString.substring(0, 2);
			// For "FF8000" the pairs parse to red 255, green 128 and blue 0.
			theRedColorValue = Integer.parseInt(theSubstring, 16);
	
			theSubstring = theHexString.substring(2, 4);
			theGreenColorValue = Integer.parseInt(theSubstring, 16);
	
			theSubstring = theHexString.substring(4);
			// A sign character such as in "-1" parses to a negative value, which the Color
			// constructor rejects; that error is reported below and null is returned.
			theBlueColorValue = Integer.parseInt(theSubstring, 16);
	
			theColor = new Color(theRedColorValue, theGreenColorValue, theBlueColorValue);
		} /* try()
		   */
		catch (Throwable theEx) {
			BasicApplicationManager.handleError(theEx, false);
		} /* catch()
		   */

		return theColor;
	} /* fromHexString()
	   */


	/**
	 * Returns a hex string representation of the colour.
	 */
	public static String toHexString(Color theColor) {
		StringBuffer   theHexString = new StringBuffer(6);
		int            theColorValue;

		theColorValue = theColor.getRed();
		// Zero padding keeps each channel at exactly two digits, so red 10 becomes "0a" and the
		// output always has six lower case characters that fromHexString reads back.
		if (theColorValue < 16) theHexString.append('0');
		theHexString.append(Integer.toHexString(theColorValue));

		theColorValue = theColor.getGreen();
		if (theColorValue < 16) theHexString.append('0');
		theHexString.append(Integer.toHexString(theColorValue));

		theColorValue = theColor.getBlue();
		if (theColorValue < 16) theHexString.append('0');
		theHexString.append(Integer.toHexString(theColorValue));

		return theHexString.toString();
	} /* toHexString()
	   */

} /* ColorUtility
   */
