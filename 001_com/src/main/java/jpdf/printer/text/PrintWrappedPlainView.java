package jpdf.printer.text;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.GlyphVector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.WrappedPlainView;

/**
*	Wrapped plain text view tuned for the printing operations. The text is
*	drawn either with the <code>drawGlyphVector(GlyphVector, float, float)</code>
*	method or through tabbed text drawing, and selections are not shown.
**/

public class PrintWrappedPlainView extends WrappedPlainView {


//	FINAL INSTANCE VARIABLES
	private final boolean TO_USE_GLYPH_DRAWING;

//	PUBLIC CONSTRUCTORS


/**
*	It creates a new <code>PrintWrappedPlainView</code> object, which wraps
*	lines at word boundaries.
*
*	@param	theElement	The element to render.
*	@param	isToUseGlyphDrawing	The flag that states whether drawing
*	should be performed with the <code>drawGlyphVector(GlyphVector, float,
*	float)</code> method or through tabbed text drawing.
**/

public PrintWrappedPlainView(Element theElement, boolean isToUseGlyphDrawing){
	// Passing true makes the view wrap lines at word boundaries instead of at any character.
	super(theElement, true);
	TO_USE_GLYPH_DRAWING = isToUseGlyphDrawing;
}





//	PROTECTED INSTANCE METHODS


/**
*	Draws selected text like unselected text, since a printed page shows
*	no selection.
**/

@Override
protected int drawSelectedText(Graphics theGraphics, int theX, int theY,
		int theStartOffset, int theEndOffset) throws BadLocationException {
	return drawUnselectedText(theGraphics, theX, theY, theStartOffset, theEndOffset);
}



/**
*	Draws the text from the start offset to the end offset, in the font
*	and the foreground (or disabled) color of the host component.
*
*	@return	The X value where the next text should be drawn.
**/

@Override
protected int drawUnselectedText(Graphics theGraphics, int theX, int theY,
		int theStartOffset, int theEndOffset) throws BadLocationException {

	Container theHost = getContainer();
	Font theFont = theHost.getFont();
	Segment theSegment = new Segment();
	GlyphVector theGlyphVector = null;

	// Nothing to draw for an empty range, and no glyph vector can be built for it.
	if (theEndOffset <= theStartOffset) {
		return theX;
	}

	// Only a disabled JTextComponent uses its disabled text color; any other host has none, so it
	// always draws in its foreground color.
	if (theHost.isEnabled() || !(theHost instanceof JTextComponent)) {
		theGraphics.setColor(theHost.getForeground());
	} else {
		theGraphics.setColor(((JTextComponent) theHost).getDisabledTextColor());
	}
	theGraphics.setFont(theFont);

	// Both the segment and the glyph vector are loaded here, because the tabbed drawing below
	// reads the segment and still takes the glyph vector.
	theGlyphVector = PrintTextUtility.loadText(theSegment, getDocument(),
		theStartOffset, theEndOffset, theFont, this, theX, null);

	// Either way the X after the drawn text is returned, and the caller places the next run of
	// text there.
	if (TO_USE_GLYPH_DRAWING) {
		return PrintTextUtility.drawGlyphVector(theGlyphVector, theX, theY, theGraphics);
	}
	return PrintTextUtility.drawSegment(theSegment, theGlyphVector, theX, theY,
		theGraphics, this, theStartOffset);
}





}
