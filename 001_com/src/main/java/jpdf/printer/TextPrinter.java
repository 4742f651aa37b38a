package jpdf.printer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.JTextComponent;

import jpdf.attribute.ContentFont;
import jpdf.manage.PrintManager;
import jpdf.printable.FullyNavigablePrintable;
import jpdf.utility.AttributeSetFactory;
import jpdf.utility.PrintUtility;

import priritec.gui.constant.FontConstant;
import priritec.system.utility.FileReadUtility;
import priritec.system.utility.StringUtility;

/**
 * <code>TextPrinter</code> prints a <code>String</code> array of text data.
 **/
public class TextPrinter extends AbstractArrayPrinter implements FullyNavigablePrintable {
	////	INSTANCE VARIABLES	////

	/** The <code>String</code> array of text data, one element per line of text. **/
	private final String[] PRINT_TEXT_ARRAY;

	////	CONSTRUCTORS & FACTORY METHODS	////

	public TextPrinter(String theText, Font theFont, String theTitle) {
		// The text is split into lines with a two-space argument to the line splitter.
		this(StringUtility.getLineArray(theText, "  "), theFont, theTitle);
	} // end TextPrinter(String, Font, String)

	public TextPrinter(String[] theTextArray, Font theFont, String theTitle) {
		super(theTitle, theFont);

		// Copy reference.
		PRINT_TEXT_ARRAY = theTextArray;
	} // end TextPrinter(String[], Font, String)

	public static TextPrinter createFileTextPrinter(String theFileName) {
		return createFileTextPrinter(theFileName, theFileName);
	} // end createFileTextPrinter(String)

	/**
	 * Returns null when the file cannot be read; the exception goes to PrintManager instead of the
	 * caller.
	 */
	public static TextPrinter createFileTextPrinter(String theFileName, String theTitle) {
		TextPrinter thePrinter = null;
		String[] theFileLineArray = null;

		try {
			theFileLineArray = FileReadUtility.readLineArray(theFileName);
		} catch (Exception theEx) {
			PrintManager.handleException(theEx);
		} // end try-catch

		if (theFileLineArray != null) {
			thePrinter = new TextPrinter(theFileLineArray,
					FontConstant.DEFAULT_FIXED_FONT.deriveFont(10.0f), theTitle);

			// Fixed-width 10 point font with small minimum offsets, so file text keeps its column
			// alignment.
			thePrinter.setMinimumOffsets(2, 0, 2, 0);
		} // end if(readable file)

		return thePrinter;
	} // end createFileTextPrinter(String, String)

	/**
	 * Same as the file-name form but reads from a URL; also returns null on a read failure.
	 */
	public static TextPrinter createFileTextPrinter(URL theFileURL, String theTitle) {
		TextPrinter thePrinter = null;
		String[] theFileLineArray = null;

		try {
			theFileLineArray = FileReadUtility.readLineArray(theFileURL);
		} catch (Exception theEx) {
			PrintManager.handleException(theEx);
		} // end try-catch

		if (theFileLineArray != null) {
			thePrinter = new TextPrinter(theFileLineArray,
					FontConstant.DEFAULT_FIXED_FONT.deriveFont(10.0f), theTitle);

			thePrinter.setMinimumOffsets(2, 0, 2, 0);
		} // end if(readable file)

		return thePrinter;
	} // end createFileTextPrinter(URL, String)

	public static void printComponentText(JTextComponent theTextComponent, String theTitle) {
		printComponentText(theTextComponent, theTitle, 1.0f);
	} // end printComponentText(JTextComponent, String)

	public static void printComponentText(JTextComponent theTextComponent, String theTitle,
			float theFontScaleFactor) {
		PrintRequestAttributeSet theAttributeSet = null;
		TextPrinter thePrinter = null;
		Font theFont = theTextComponent.getFont();
		float theFontSize = 0.0f;

		theAttributeSet = AttributeSetFactory.buildFromDefaultAttributeSet(true);

		// Scaling only when the factor differs from 1.0 keeps the component's own font; for
		// example 12 point at 0.75 gives 9 point.
		if (theFontScaleFactor != 1.0f) {
			theFontSize = (theFont.getSize() * theFontScaleFactor);
			theFont = theFont.deriveFont(theFontSize);
		} // end if(not scale factor of 1.0)

		thePrinter = new TextPrinter(theTextComponent.getText(), theFont, theTitle);
		PrintManager.printPrintable(thePrinter, theAttributeSet);
	} // end printComponentText(JTextComponent, String, float)

	public static void printFileText(String theFileName) {
		PrintRequestAttributeSet theAttributeSet = null;
		TextPrinter thePrinter = createFileTextPrinter(theFileName);

		if (thePrinter != null) {
			theAttributeSet = AttributeSetFactory.buildFromDefaultAttributeSet(true);
			// File printing sets 0.5 and 0.3 margin values on the attribute set before printing.
			PrintUtility.updateAttributeSet(true, 0.5f, 0.5f, 0.3f, 0.3f, theAttributeSet, false);

			PrintManager.printPrintable(thePrinter, theAttributeSet);
		} // end if(got TextPrinter)
	} // end printFileText(String)

	////	INSTANCE METHODS	////

	/**
	 * @return <code>true</code> if there is more printable data, based on the given
	 * page index; <code>false</code> if not.
	 **/
	@Override
	protected boolean isMorePrintDataAvailable(int thePageIndex) {
		// Pages already printed are always available again, so earlier pages can be revisited in
		// any order.
		if (thePageIndex <= PRINTED_PAGE_INFO.getPrintedPageIndex()) {
			return true;
		} // end if(already been printed beyond)

		// More data remains only while the next line index for this page is still inside the
		// array.
		if (PRINT_TEXT_ARRAY.length > PRINTED_PAGE_INFO.getNextPrintArrayIndex(thePageIndex)) {
			return true;
		} else {
			return false;
		} // end if/else(array index is valid or not)
	} // end isMorePrintDataAvailable(int)

	/** Prints one page. **/
	@Override
	protected void printArrayPage(Graphics2D the2DGraphics, int thePageIndex, AttributeSet theAttributeSet) {
		FontMetrics theFontMetrics = null;
		Font theFont = null;
		int theYPos = 0;

		theFont = ContentFont.getFont(theAttributeSet, DEFAULT_CONTENT_FONT);
		theFontMetrics = the2DGraphics.getFontMetrics(theFont);

		// The first baseline sits max ascent plus 2 below the top so tall glyphs are not clipped;
		// text starts 3 units in.
		theYPos = (theFontMetrics.getMaxAscent() + 2);
		printArrayPage(the2DGraphics, thePageIndex, 3, theYPos, theFont,
				PRINT_TEXT_ARRAY, PRINTED_PAGE_INFO.getNextPrintArrayIndex(thePageIndex));
	} // end printArrayPage(Graphics2D, int, AttributeSet)

} // end class TextPrinter
