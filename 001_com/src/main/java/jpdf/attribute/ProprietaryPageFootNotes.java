package jpdf.attribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import jpdf.manage.PrintParameterHolder;

/**
 * Proprietary Page Footnotes  for the table.
 *
 * <p>
 *
 * This class holds the FootNote i.e, The left corner, Middle corner
 * and The right corner notes, together with a static note.
 * 
 */
public class ProprietaryPageFootNotes extends PageFootNotes {

	/** ID for serialization. */
	private static final long serialVersionUID=330L;

	/**
	 * The static code which act as the second line footnote entry.
	 */
	private final String theStaticNote;

	/**
	 * Indicates whether to print the static note instead of the
	 * footnotes center value.
	 */
	private boolean printingStaticNote=false;

	/**
	 * Constructs the notes .
	 */
	public ProprietaryPageFootNotes(
		final String theStaticNote
	) {
		this ("", "", "", theStaticNote);
	}

	/**
	 * Constructs a Page Footnotes class object with the given notes.
	 *
	 * @param theLeftNote   the text to be set as the left corner note.
	 * @param theCenterNote the text to be set as the centre note.
	 * @param theRightNote  the text to be set as the right corner note.
	 * @param theStaticNote the static text to be set.
	 */
	public ProprietaryPageFootNotes(
		final String theLeftNote,
		final String theCenterNote,
		final String theRightNote,
		final String theStaticNote
	) {
		super(theLeftNote, theCenterNote, theRightNote);
		this.theStaticNote = theStaticNote;
	}

	/**
	 * Constructs a Page Footnotes class object with
	 * the given notes parameter and
	 * the font and color of the notes.
	 *
	 * @param theLeftNote   the text to be set as the left corner note.
	 * @param theCenterNote the text to be set as the centre note.
	 * @param theRightNote  the text to be set as the right corner note.
	 * @param theStaticNote the static text to be set.
	 * @param theNotesColor the color for the notes.
	 * @param theNotesFont  the font for the text.
	 */
	public ProprietaryPageFootNotes(
		final String theLeftNote,
		final String theCenterNote,
		final String theRightNote,
		final String theStaticNote,
		final Color  theNotesColor,
		final Font   theNotesFont
	) {
		super(theLeftNote, theCenterNote, theRightNote, theNotesColor,
			theNotesFont);
		this.theStaticNote = theStaticNote;
	}

	/**
	 * Constructs a Page Footnotes class object with a given model
	 * and a static note.
	 *
	 * @param theModel Page Footnotes class object which needs to copied
	 * @param theStaticNote the static text to be set.
	 */
	public ProprietaryPageFootNotes(
		final PageFootNotes theModel,
		final String theStaticNote
	) {
		super(theModel.getArrayElementValue(0),
			theModel.getArrayElementValue(1),
			theModel.getArrayElementValue(2),
			theModel.getNotesColor(),
			theModel.getNotesFont());
		this.theStaticNote = theStaticNote;
	}

	/**
	 * Indicates whether the <code>PageFootNotes</code> that contains only
	 * whitespace.
	 * <P>
	 * @return <Code>True</code> if this <code>PageFootNotes</code> conatins
	 *         only whitespace.
	 */
	public boolean isContainingOnlyWhitespace() {
		// All three corner notes and the static note must be blank for the footnotes to count as
		// empty.
		if (super.isContainingOnlyWhitespace()
			&& isContainingOnlyWhitespace(new String[] {theStaticNote })) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Indicates whether the centre footnote is available, i.e. empty.
	 * <P>
	 * @return <Code>True</code> if center field is available and is empty
	 */
	public boolean isCenterAvailable() {
		// The centre note counts as available only when it is blank, because only then can the
		// static note take its place.
		return (isContainingOnlyWhitespace(new String[] {
				this.getArrayElementValue(1)}));
	}

	/**
	 * Returns the required height of the footnotes.
	 * <p>
	 * @return the required height for the given value.
	 */
	public int getRequiredHeight(
		final int theAvailableWidth,
		final PrintParameterHolder thePrintParamHolder
	) {
		// The static note goes in the centre slot when that slot is free. Otherwise it takes a
		// second line, so the height is zero, one or two lines.
		int theRequiredHeight = 0;
		int oneLine = super.getRequiredHeight(theAvailableWidth,
			thePrintParamHolder);
		boolean centerAvailable = isCenterAvailable();
		boolean firstLineBlank = super.isContainingOnlyWhitespace();
		boolean secondLineBlank = isContainingOnlyWhitespace(new String[] {
			theStaticNote });
		// If the static note is blank there is nothing to move, so useCenter is false even when
		// the centre is free.
		boolean useCenter = centerAvailable && !secondLineBlank;

		// One line is needed if any corner note has text, or if the static note fills the centre.
		if (!firstLineBlank || useCenter) {
			theRequiredHeight += oneLine;
		}

		// For example, with a left note, no centre note and a static note, useCenter is true and
		// the height is one line. With a centre note present, the height is two lines.
		if (!secondLineBlank && !useCenter) {
			theRequiredHeight += oneLine;
		}

		return (theRequiredHeight);
	}

	/**
	 * Prints the Page Footnotes to the specified graphics context.
	 * @param theXShift the absolute x-direction shift from the graphics
	 *                  origin.
	 * @param theYShift the absolute y-direction shift from the graphics
	 *                  origin.
	 * @return the total height of the all the Page Footnotes written
	 *         to the grapics context.
	 *
	 */
	public int print(
		final Graphics2D graphics2D,
		final int theAvailableWidth,
		final int theXShift,
		int       theYShift,
		final PrintParameterHolder thePrintParamHolder
	) {
		int theXPos   = 0;
		int theYPos   = 0;
		int theFirstLine = 0;
		int theRequiredHeight = 0;
		Font theFont = getNotesFont();
		FontMetrics theFontMetrics = null;
		// Markers are replaced before the blank test, so a note that expands to whitespace gets no
		// line of its own. getRequiredHeight tests the raw note instead, so the two can differ.
		String theStaticString = thePrintParamHolder.replaceMarkers(theStaticNote);
		// When the centre note is empty, the static note is printed there
		// instead of on a second line.
		boolean secondLineBlank = isContainingOnlyWhitespace(new String[] {
			theStaticString });
		boolean useCenter = isCenterAvailable() && !secondLineBlank;

		// These metrics come from the graphics context's current font, not from getNotesFont(), so
		// the line height follows whatever font is set on the context.
		theFontMetrics = graphics2D.getFontMetrics();

		if (!secondLineBlank && !useCenter) {
			theRequiredHeight += theFontMetrics.getHeight();
		}

		// The baseline sits one max ascent below the translated origin, so the text hangs down
		// from theYShift.
		theYPos        = theFontMetrics.getMaxAscent();

		// For fonts larger than 10 points, the baseline moves up one pixel.
		if (theFont.getSize() > 10) {
			theYPos--;
		}

		// The first line is drawn one static line higher, which leaves room below it for the
		// static note.
		theYShift -= theRequiredHeight;
		// Print the rest of the elements first.
		if (!super.isContainingOnlyWhitespace() || useCenter) {
			// This flag makes getArrayElementValue(1) return the static note while super.print
			// runs. It is reset right afterwards so that later reads return the real centre note.
			printingStaticNote = useCenter;
			theFirstLine = super.print(graphics2D, theAvailableWidth,
				theXShift, theYShift, thePrintParamHolder);
			printingStaticNote = false;
		}

		// If there is content in the static note, print it.
		if (!isContainingOnlyWhitespace(new String[] {theStaticString }) && !useCenter) {
			// The translate calls are paired so the caller's transform is left as it was.
			theYShift += theRequiredHeight;
			graphics2D.translate(theXShift, theYShift);
			theXPos = computeCenterNoteXPos(theStaticString,
				theAvailableWidth, theFontMetrics);
			graphics2D.drawString(theStaticString, theXPos, theYPos);
			graphics2D.translate(-theXShift, -theYShift);
			// The return value is the height of the first line plus the height of the static line.
			return (theFirstLine + theRequiredHeight);
		}
		else {
			return (theFirstLine);
		}
	}

	/**
	 * Retrieves a specific page note of this class given an
	 * integer array index for the page value.
	 * While the static note is being printed in the centre, the
	 * centre index yields the static note.
	 *
	 * @param	index			Array index (zero based).
	 *
	 * @return	value of the element that is at the specified index of the
	 *			array.
	 */
	public String getArrayElementValue(
		final int index
	) {
		// The raw static note is returned here. Any markers in it are left for the printing path
		// to replace.
		if (index == 1 && printingStaticNote) {
			return (getStaticNote());
		}
		else {
			return (super.getArrayElementValue(index));
		}
	}

	/**
	 * Retrieves the static note.
	 *
	 * @return	The static note.
	 */
	public String getStaticNote() {
		return (theStaticNote);
	}

}
