package jpdf.report.form.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

import jpdf.manage.PrintManager;
import jpdf.printer.TextAreaPrinter;
import jpdf.printer.swing.DoNotPrintConfigure;

/**
* A simple modification of a basic JTextArea in order to provide handling for
* jPDF Report/Form creation and printing. This text area configures itself so as to
* print well when used with pdf_report or pdf_form.
*/

public class FormTextArea extends JTextArea implements DoNotPrintConfigure {

	/**
	* Initializes a new instance with no border and black text/foreground.
	*
	* @param theText the text that is to be contained by this text area.
	* @param theFont the font with which to render the text of this text area.
	*/

	public FormTextArea(String theText, Font theFont) {
		// A null border leaves the area with no border at all, since the full constructor passes
		// it straight to setBorder.
		this(theText, theFont, null, Color.BLACK);
	}

	/**
	* Initializes a new instance with black text/foreground.
	*
	* @param theText the text that is to be contained by this text area.
	* @param theFont the font with which to render the text of this text area.
	* @param theBorder the border with which to surround this text area.
	*/

	public FormTextArea(String theText, Font theFont, Border theBorder) {
		this(theText, theFont, theBorder, Color.BLACK);
	}

	/**
	* Initializes a new instance.
	*
	* @param theText the text that is to be contained by this text area.
	* @param theFont the font with which to render the text of this text area.
	* @param theBorder the border with which to surround this text area.
	* @param theForgroundColor the color of the text in this text area.
	*/

	public FormTextArea(String theText, Font theFont, Border theBorder, Color theForgroundColor) {
		// Wrapping, font, border and transparency are set before configureForPrinting so that the
		// printer setup sees the final appearance of the area.
		super(theText);

		// Set defaults
		setWrapStyleWord(true);
		// Line wrap with word style keeps each line inside the width, so breaking by height only
		// ever cuts between whole rows.
		setLineWrap(true);
		setFont(theFont);
		setForeground(theForgroundColor);
		setBorder(theBorder);
		setOpaque(false);

		// Configure for printing
		TextAreaPrinter.configureForPrinting(this);
	}

	/**
	* Breaks the text area in two at a specific height above the bottom of
	* the last character of text, returning the text that was cut off. Note
	* that it is possible that the text was been broken to a location that
	* leaves the text area unchanged. This method returns <code>null</code>
	* if the marker height is below the last character.
	*
	* @param theBreakHeight the target height at which the text is to be broken
	*        in relation to the bottom of the last character.
	*
	* @return the text that was cut off from the target break height
	*         above the last character or <code>null</code> if the height is
	*         below the last character.
	*
	* @see #getLastCharBottom()
	*/

	public String breakAtHeightAbove(int theBreakHeight) {
		Point theBreakPoint = null;
		int theX = 0, theY = 0;

		// Do nothing if height below last character
		if (theBreakHeight >= getLastCharBottom()) {
			// A null return means nothing was cut and the text is left as it was.
			return null;
		}

		// Determine point to break text
		theX = getInsets().left + 1;
		theY = theBreakHeight;
		theBreakPoint = new Point(theX, theY);

		// Break text at point
		return breakAtPoint(theBreakPoint);
	}

	/**
	* Breaks the text area in two at a specific height below the bottom of
	* the last character of text, returning the text that was cut off. Note
	* that it is possible that the text was been broken to a location that
	* leaves the text area unchanged. This method returns <code>null</code> if
	* the marker height is below the last character.
	*
	* @param theBreakHeight the target height at which the text is to be broken
	*        in relation to the bottom of the last character.
	*
	* @return the text that was cut off from beyond the target break height
	*         below the last character or <code>null</code> if the height is
	*         below the last character.
	*
	* @see #getLastCharBottom()
	*/

	public String breakAtHeightBelow(int theBreakHeight) {
		Point theBreakPoint = null;
		int theRowHeight = 0, theX = 0, theY = 0;

		// Do nothing if height below last character
		if (theBreakHeight >= getLastCharBottom()) {
			return null;
		}

		// Determine point to break text
		theRowHeight = getRowHeight();
		theX = getInsets().left + 1;
		// Adding one row height moves the break point down a row, so the row that holds the break
		// height stays in this area; with rows of 16 pixels a height of 40 becomes 56.
		theY = theBreakHeight + theRowHeight;
		theBreakPoint = new Point(theX, theY);

		// Break text at point
		return breakAtPoint(theBreakPoint);
	}

	/**
	* Determines the bottommost pixel of the rectangle that bounds the last
	* characters within this text area.
	*
	* @return the bottommost pixel of the rectangle that bounds the last
	*         characters within this component.
	*/

	public int getLastCharBottom() {
		Rectangle theCharRectangle = null;
		int theLastCharIndex = getDocument().getLength() - 1, theBottom = 0;

		// An empty document has no last character, so the bottom is reported as 0 and both break
		// methods then return null for any height of 0 or more.
		if (theLastCharIndex < 0) {
			return 0;
		}

		theCharRectangle = getCharRectangle(theLastCharIndex);
		if (theCharRectangle != null) {
			// The minus one gives the last pixel row inside the rectangle; a rectangle at y 32
			// with height 16 has its bottom at 47.
			theBottom = theCharRectangle.y + theCharRectangle.height - 1;
		} else {
			// With no rectangle for the last character, the whole component height is taken as its
			// bottom.
			theBottom = getHeight();
		}

		return theBottom;
	}

	/**
	* Shrink to fit the width of the text and return the new height
	*
	* @return new height after cropping widht to text (bottom of last line)
	*
	* @see TextAreaPrinter#sizeComponentToWidth(JComponent, Insets, int, float)
	*/

	public int sizeToWidth(int theWidth) {
		return TextAreaPrinter.sizeComponentToWidth(this, getInsets(), theWidth, 1);
	}

	/**
	* Break the text area in two at a specific height, returning the text
	* that was cut off.
	*
	* @param theBreakPoint the target point at which the text is to be broken.
	*
	* @return the text that was cut off from below the target break point.
	*/

	private String breakAtPoint(Point theBreakPoint) {
		String theExcessString = null;
		int theTextLength = getDocument().getLength(), theCharOffset = 0;

		// Attempt to find char offset of break point
		theCharOffset = viewToModel(theBreakPoint);
		// The cut happens only when the offset is before the last character; a break at the last
		// character or beyond leaves the text unchanged and returns null.
		if (theCharOffset < theTextLength - 1) {
			try {
				// Separate text
				theExcessString = getText(theCharOffset, theTextLength - theCharOffset);
				setText(getText(0, theCharOffset));
			} catch (BadLocationException theEx) {
				PrintManager.handleException(theEx);
			}
		}

		return theExcessString;
	}

	/**
	* Retrieves the rectangle that surrounds the character at a specific index.
	*
	* @param theCharIndex the 0 indexed character
	*
	* @return the rectangle that surrounds the character.
	*/

	private Rectangle getCharRectangle(int theCharIndex) {
		Rectangle theCharRectangle = null;
		try {
			// The rectangle is null both when the view cannot map the index yet and when the index
			// is rejected.
			theCharRectangle = modelToView(theCharIndex);
		} catch (BadLocationException theEx) {
			PrintManager.handleException(theEx);
		}

		return theCharRectangle;
	}
}
