package jpdf.printer.text;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;

/**
*	GlyphPainter functionality class tuned for the needs of printing operations.
*	It always uses <code>GlyphVector</code> systems to load the Document
*	data, for its span and position calculations, and for the effective drawing
*	operations. One of the main advantages of this approach is that this class
*	can use convenient <code>GlyphVector</code> methods like
* 	<code>getGlyphOutline(int)</code> and <code>getOutline()</code> to drawing
* 	the laid out text as a single shape, so it is easy to export a vector text
* 	(typically to PDF).</p>
*
*	<p>This class tries, when possible, to reuse previous calculated information
*	(such as <code>Font</code> objects references and the like) to
*	reduce calculation costs each time a new method is called; all calculations
*	are performed on <code>GlyphVector</code> objects to ensure the utmost
*	consistency.</p>
*
*	<p>This glyph painter requires a constructor parameter, <code>boolean
*	isToUseGlyphDrawing</code>: if this parameter is <code>true</code>, the
*	painter uses the <code>Graphics2D.drawGlyphVector(GlyphVector, float,
*	float)</code> method to draw a <code>GlyphView</code>; if this flag is
*	<code>false</code> the class uses the
*	<code>Graphics.drawChars(char[], int, int)</code> method to draw the Glyph
*	View.</p>
*
*	<p>From release 1.5, Java DrawingToolkit object always draw text with
*	<code>Font</code> objects as shapes, this means the painter provides the
*	same quality using either the <code>Graphics.drawChars(char[], int,
*	int)</code> method or the <code>Graphics2D.drawOutlines()</code> method.
*	In both cases <code>Font</code> objects representing glyphs are drawn as
*	shapes.</p>
*
**/

public class PrintGlyphPainter extends GlyphView.GlyphPainter {


//	PRIVATE FINAL INSTANCE VARIABLES

	private final Segment WORK_SEGMENT = new Segment();
	/**
	 * Chosen once per painter: true draws through the glyph vector, false draws the segment
	 * characters.
	 */
	private final boolean TO_USE_GLYPH_DRAWING;


//	PRIVATE INSTANCE VARIABLES

	private GlyphVector workGlyphVector = null;
	/**
	 * Cache key for updateStoredValues; stays null until a view with a container is seen, and
	 * until then the metrics are also null.
	 */
	private Font hostFont = null;
	private FontMetrics hostFontMetrics = null;


//	PUBLIC CONSTRUCTORS

/**
*	This generates a new <code>PrintGlyphPainter</code> object.
*
*	@param	isToUseGlyphDrawing	The flag used to determine which method use
*	to paint text
**/

public PrintGlyphPainter(boolean isToUseGlyphDrawing){
	TO_USE_GLYPH_DRAWING = isToUseGlyphDrawing;
}







//	PUBLIC  INSTANCE METHODS


/**
*	Determine the ascent of the <code>GlyphView</code> longest text run
*	starting at the specified offset. The ascent of a glyph run is the maximum
*	ascent of the glyphs in the run. An ascent is the distance from the
*	baseline to the highest point a glyph's shape might naturally extend.</p>
*
*	<p>This implementation maintain the function of the base class method;
*	the method returns the ascent value of the <code>FontMetrics</code> object
*	selected as the "host" value to glyph-rendering operations the selected
*	<code>Font</code> object for the specified <code>GlyphView</code>.</p>
*
*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*/

@Override
public float getAscent(GlyphView theView){
	// Must run before the metrics are read, because they are only set here.
	updateStoredValues(theView);
	return hostFontMetrics.getAscent();
}



/**
*	Determine the corresponding offset which fits within the specified width.
*	This implementation uses a <code>GlyphVector</code> to get the offset
*	corresponding to the specified width in the <code>GlyphView</code>
*	specified as parameter.
*
*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*	@param	theStartOffset	The starting offset in the document at which
*	measuring begins.
*	@param	theStartXPos	The starting x-coordinate of the view if it were
*	to be rendered from the beginning of the line.
*	@param	theBoundingWidth	The width of the bounding view.
*
*	@return	The position where the specified span ends. It is the corresponding
*	offset in the document.
**/

@Override
public int getBoundedPosition(GlyphView theView, int theStartOffset,
		float theStartXPos, float theBoundingWidth) {

	// Adding 0.99 then truncating rounds up non-negative values, e.g. 12.01 gives 13 and 12.0
	// gives 12; for negative values it rounds toward zero.
	int theRoundedWidth = (int)(theBoundingWidth + 0.99f);
	int theRoundedX = (int) (theStartXPos + 0.99f);
	int theFitOffset = 0;


	updateStoredValues(theView);

	// The result is kept in the field and passed back in, so an overriding loadText can reuse it
	// when the same range is asked for again.
	workGlyphVector = loadText(WORK_SEGMENT, theView.getDocument(),
			theStartOffset, theView.getEndOffset(), hostFont,
			theView.getTabExpander() , theRoundedX , workGlyphVector);

	// Get the offset that fits the given width
	theFitOffset = PrintTextUtility.calculateFitOffset(WORK_SEGMENT,
		workGlyphVector, theRoundedWidth);

	// Avoid line exceed without last word
	if (theFitOffset > 0 && theFitOffset < WORK_SEGMENT.count &&
		PrintTextUtility.isSpaceCharPresent(WORK_SEGMENT, theFitOffset + 1)){
		// When the char after the fit point is a space, the fit is moved one position further so
		// the break falls after the word and not before its trailing space.
		theFitOffset ++;
	}

	// The fit offset is relative to the loaded segment, so it is shifted back into document
	// coordinates.
	return theStartOffset + theFitOffset;

}



/**
*	Determine the descent of the <code>GlyphView</code> longest text run
*	starting at the specified offset. The descent of a glyph is the distance
*	from the baseline to the lowest point a glyph's shape might naturally
*	extend.</p>
*
*	<p>This implementation maintain the function of the base class method;
*	the method returns the descent value of the <code>FontMetrics</code> object
*	selected as the "host" value to glyph-rendering operations the selected
*	<code>Font</code> object for the specified <code>GlyphView</code>.</p>
*
*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*/

@Override
public float getDescent(GlyphView theView){
	updateStoredValues(theView);
	return  hostFontMetrics.getDescent();
}



/**
*	Determine the height of the <code>GlyphView</code> longest text run starting
*	at the specified offset. The height of a glyph run is the bounding box
*	whose height encloses all glyphs in the run.</p>
*
*	<p>This implementation maintain the function of the base class method;
*	the method returns the height value of the <code>FontMetrics</code> object
*	selected as the "host" value to glyph-rendering operations the selected
*	<code>Font</code> object for the specified <code>GlyphView</code>.</p>
*
*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*/

@Override
public float getHeight(GlyphView theView){
	updateStoredValues(theView);
	return hostFontMetrics.getHeight();
}


/**
*	Determine the x coordinate at the specified position in the document.
*	This implementation uses a <code>GlyphVector</code> to get the span between
*	the specified positions in the document. The method returns the end
*	position of the document's data and works whenever the physical and logic
*	strings match exactly.</p>

*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*	@param	theStartOffset	The starting offset in the document.
*	@param	theEndOffset	The final offset in the document
*	@param	theTabExpander	The <code>TabExpander</code> object used to
*	calculate tab positions.
*	@param	theStartXPos	The starting x-coordinate.
*
*	@return	The span the view would use to render the given text.
**/

@Override
public float getSpan(GlyphView theView, int theStartOffset, int theEndOffset,
		TabExpander theTabExpander, float theStartXPos) {

	// Tab stops are computed from an integer start x, rounded up the same way as in
	// getBoundedPosition.
	int theRoundedX = (int) (theStartXPos + 0.99f);

	updateStoredValues(theView);

	workGlyphVector = loadText(WORK_SEGMENT, theView.getDocument(),
		theStartOffset, theEndOffset , hostFont, theTabExpander,
			theRoundedX, workGlyphVector);


	// The span is the end x of the last glyph; an empty range depends on how getLastGlyphEndX
	// handles an empty vector.
	return PrintTextUtility.getLastGlyphEndX(workGlyphVector);
}




/**
*	Determine the location for the given model position. This implementation
*	uses a <code>GlyphVector</code> to get the span between the specified
*	<code>GlyphView</code> start position and the offset mapped by the specified
*	position in the <code>GlyphView</code> document. Bias is ignored as this
*	class is used with physical and logical match contents. The method always
*	returns a Rectangle with 0 width.</p>
*
*	@param	theView	A <code>GlyphView</code> object that represents the
*	view that need to be rendered and measured.
*	@param	theTargetOffset	The position to convert.
*	@param	theBias	Not used.
*	@param	theAllocationShape	The allocation of the <code>GlyphView</code>.
*
*	@return	A <code>Rectangle</code> object with 0 width and height set to the
*	value of the <code>getHeight(GlyphView)</code> method and coordinates
*	starting from the position calculated in this method.
*
*	@exception	BadLocationException	It is thrown when trying to get offsets
*	that point to locations not contained in the document or outside the
*	specified range.
**/

@Override
public Shape modelToView(GlyphView theView, int theTargetOffset,
		Position.Bias theBias,	Shape theAllocationShape)
			throws BadLocationException{

	TabExpander theTabExpander = theView.getTabExpander();
	Rectangle theAllocationBounds = null;
	int theStartOffset = theView.getStartOffset();
	int theEndOffset = theView.getEndOffset();
	int theWidth = 0;


	updateStoredValues(theView);

	// A Rectangle allocation is used directly; any other shape falls back to its bounding box.
	theAllocationBounds = theAllocationShape instanceof Rectangle ?
			(Rectangle) theAllocationShape : theAllocationShape.getBounds();

	// The end offset maps to the right edge of the allocation without measuring text; the returned
	// caret rectangle is always 0 wide and one line high.
	if (theTargetOffset == theEndOffset) {
		return new Rectangle(theAllocationBounds.x +
			theAllocationBounds.width, theAllocationBounds.y, 0,
				hostFontMetrics.getHeight() );
	} else if (theTargetOffset == theStartOffset) {
		return new Rectangle(theAllocationBounds.x, theAllocationBounds.y, 0,
				hostFontMetrics.getHeight() );
	} else if (theTargetOffset >= theStartOffset &&
			theTargetOffset <= theEndOffset) {

		// Only the text from the view start up to the target is loaded, so the last glyph's end x
		// is the caret's distance from the left edge.
		workGlyphVector = loadText(WORK_SEGMENT, theView.getDocument(),
			theStartOffset, theTargetOffset, hostFont, theTabExpander,
				theAllocationBounds.x, workGlyphVector);

		theWidth = PrintTextUtility.getLastGlyphEndX(workGlyphVector);

		return new Rectangle(theAllocationBounds.x + theWidth,
			theAllocationBounds.y, 0, hostFontMetrics.getHeight() );
	} else {
		// Offsets outside [start, end] of the view are rejected; the two bounds themselves were
		// handled above.
		throw new BadLocationException("The given offset does not exist" +
			" in this View.", theTargetOffset);
	}

}




/**
*	Render the specified <code>GlyphView</code> from the given Graphics context
*	given positions area. This implementation draws the range of text
*	specified as parameter laying out the glyphs for the range according to the
*	specified <code>TabExpander</code>.
*
*	@param	theView	A <code>GlyphView</code> object that represents the view
*	that need to be rendered and measured.
*	@param	theGraphics	The Graphics context.
*	@param	theAllocationShape	The <code>GlyphView</code> allocation.
*	@param	theStartOffset	The starting offset in the document at which
*	painting begins.
*	@param	theEndOffset	The final offset in the document which painting
*	operation end before.
**/

@Override
public void paint(GlyphView theView, Graphics theGraphics,
		Shape theAllocationShape,
		int theStartOffset,	int theEndOffset){


	TabExpander theTabExpander = theView.getTabExpander();
	Rectangle theAllocationBounds = null;
	Document theDocument = theView.getDocument();
	int theViewStartOffset = theView.getStartOffset();
	int theX = 0;
	int theY = 0;


	updateStoredValues(theView);

	theAllocationBounds = theAllocationShape instanceof Rectangle ?
			(Rectangle) theAllocationShape : theAllocationShape.getBounds();

	theX = theAllocationBounds.x;

	// When painting starts inside the view, the preceding text is measured from x 0 so the x
	// offset of the painted part can be added to the allocation's left edge.
	if (theViewStartOffset != theStartOffset) {

		workGlyphVector = loadText(WORK_SEGMENT, theDocument,
			theViewStartOffset, theStartOffset, hostFont, theTabExpander,
				0, workGlyphVector);

		theX += PrintTextUtility.getLastGlyphEndX(workGlyphVector);
	}

	// Baseline y: top + height - descent, e.g. y 100, height 15, descent 3 gives a baseline at
	// 112.
	theY =  theAllocationBounds.y + hostFontMetrics.getHeight() -
			hostFontMetrics.getDescent();

	workGlyphVector = loadText(WORK_SEGMENT, theDocument,
		theStartOffset, theEndOffset, hostFont, theTabExpander,
			theX, workGlyphVector);

	// The graphics font is set from the view, not from the cached host font, which can lag when
	// the view has no container.
	theGraphics.setFont(theView.getFont());

	if(TO_USE_GLYPH_DRAWING){
		PrintTextUtility.drawGlyphVector(workGlyphVector, theX, theY,
			theGraphics);
	}else{
		PrintTextUtility.drawSegment(WORK_SEGMENT, workGlyphVector,
			theX, theY, theGraphics, theTabExpander, theStartOffset);
	}

}




/**
*	Get the offset into the text given a width constraint.
*	This implementation uses a <code>GlyphVector</code> to load the specified
*	<code>GlyphView</code> document from the view start offset, to an offset
*	included into a starting offset and an ending offset before. It then gets
*	an offset in that document that is nearest to provided x position. The
*	method always select glyph shape trailing sides halves of each glyph.</p>
*
*	@param	theView	A <code>GlyphView</code> object that represents the view
*	that need to be rendered and measured.
*	@param	theTargetX	The X-coordinate of the requested bound.
*	@param	theTargetY	The Y-coordinate of the requested bound. Not used.
*	@param	theAllocationShape	The <code>GlyphView</code> allocation.
*	@param	theBias	Tells which character bound the coordinate is nearest
*	to.
*
*	@return	The offset into the text (in <code>GlyphView</code> coordinate
*	space).
**/

@Override
public int viewToModel(GlyphView theView, float theTargetX, float theTargetY,
		Shape theAllocationShape, Position.Bias[] theBias ) {

	TabExpander theTabExpander = theView.getTabExpander();
	Rectangle theAllocationBounds = null;
	int theStartOffset = theView.getStartOffset();
	int theEndOffset   = theView.getEndOffset();
	int theTargetOffset = 0;
	// The target x is rounded up like the start x, so their difference below is in whole pixels
	// relative to the line start.
	int theRoundedTargetX = (int) (theTargetX + 0.99f);
	int theRoundedStartX = 0;


	updateStoredValues(theView);

	theAllocationBounds = theAllocationShape instanceof Rectangle ?
			(Rectangle) theAllocationShape : theAllocationShape.getBounds();

   theRoundedStartX = (int) (theAllocationBounds.x + 0.99f);

	// The whole view is loaded, so the offset found is relative to the view start.
	workGlyphVector = loadText(WORK_SEGMENT, theView.getDocument(),
		theStartOffset, theEndOffset, hostFont, theTabExpander,
		theRoundedStartX, workGlyphVector);


	// Get the offset (in glyph vector) that more closely matches the x
	// given coordinate
	theRoundedTargetX -= theRoundedStartX;
   theTargetOffset = theStartOffset + PrintTextUtility.calculateTextOffsetAtX(
		WORK_SEGMENT, workGlyphVector, theRoundedTargetX, true);

	// An x past the last glyph would return the end offset, which belongs to the next view, so it
	// is pulled back to the last char of this view.
	if (theTargetOffset == theEndOffset) {
		--theTargetOffset;
	}

	return theTargetOffset;
}






//	PROTECTED INSTANCE METHODS


/**
*	Load locations back into the specified Segment and the specified
*	<code>GlyphVector</code> those text parts that are included between the
*	given model locations, using the specified <code>Font</code> to render the
*	chars and the given <code>TabExpander</code> to calculate tab positions.
*	The method uses the GlyphVector if it can be directly fit with the new
*	display, to load text data into the architecture, to use minimum resources
*	and to speed up calculation times.
*
*	@param	theSegment A <code>Segment</code> object that will hold text
*	contained in the specified
*	<code>Document</code>.
*	@param	theDocument	A <code>Document</code> object that contains the text to be
*	render.
*	@param	theStartOffset	The offset in the text at which the calculation should
*	begin.
*	@param	theEndOffset	The offset in the text at which the calculation should
*	end.
*	@param	theFont	The <code>Font</code> object used to render text.
*	@param	theTabExpander	The <code>TabExpander</code> object used to calculate
*	tab positions.
*	@param	theStartXPos	The starting x-coordinate for tab calculations.
*	@param	theGlyphVector	The <code>GlyphVector</code> object used to load and
*	calculate the text data.
*
*	@return	A <code>GlyphVector</code> object that holds the calculated text.
*
*	@exception	BadRangeError	It is thrown when trying to get offsets that point
*	to locations not contained in the document.
**/

protected GlyphVector loadText(Segment theSegment, Document theDocument,
		int theStartOffset, int theEndOffset, Font theFont,
		TabExpander theTabExpander, int theStartXPos,
		GlyphVector theGlyphVector){

	// Subclasses override this hook to change how text is loaded; all measure and paint methods go
	// through it.
	return PrintTextUtility.loadText(theSegment, theDocument,
		theStartOffset, theEndOffset, theFont, theTabExpander,
			theStartXPos , theGlyphVector );
}






//	PRIVATE INSTANCE METHODS

/**
*	It updates the <code>FontMetrics</code> object used to calculate internal
*	data and the instance variable used to store the <code>Font</code> selected
*	as current display font for the montage of the text views.
*
*	@param	theView	A <code>GlyphView</code> object that represents a
*	piece of rendered text from the document.
**/

private void updateStoredValues(GlyphView theView){

	Component theHostComponent = null;
	Font theViewFont = theView.getFont();

	// Font equality is the cache test; on a match the stored metrics are reused, and a null view
	// font would throw here.
	if (theViewFont.equals(hostFont)){
		return;
	}

	theHostComponent = theView.getContainer();
	// Without a container no metrics can be fetched, so the old font and metrics stay, and
	// hostFont is not updated to prevent a stale match.
	if( theHostComponent != null){
		hostFontMetrics = theHostComponent.getFontMetrics(theViewFont);
		hostFont = theViewFont;
	}
}


}
