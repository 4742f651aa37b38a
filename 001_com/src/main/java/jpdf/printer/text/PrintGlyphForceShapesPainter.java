package jpdf.printer.text;

import java.awt.Font;
import java.awt.font.GlyphVector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;

import priritec.system.constant.SystemConstant;

/**
*	Extended version of the <code>PrintGlyphPainter</code> class that also forces
*	text drawing as shapes, for the portions of the document loaded as
*	 text through <code>GlyphVector</code> objects.</p>
*
*	<p>From release 1.5, Java DrawingToolkit object always draw text with
*	<code>Font</code> objects as shapes, so this class is equivalent
*	to the <code>PrintGlyphPainter</code> class.</p>
**/

public class PrintGlyphForceShapesPainter extends PrintGlyphPainter{


//	PRIVATE CLASS VARIABLES

	private static Segment workSegment = new Segment(new char[4096] , 0 , 0);

	private Document lastDocument = null;
	private int lastStartOffset = -1;
	private int lastTextLength = -1;
	private GlyphVector lastGlyphVector = null;


//	PUBLIC CONSTRUCTORS

/**
*	This generates a new <code>PrintGlyphForceShapesPainter</code> object. It
*	always uses the <code>drawGlyphVector(GlyphVector, int, int)</code> method
*	to draw text.
*
*	@exception	UnsupportedOperationException	It is raised if called when
*												using Java VM 1.4.
**/

public PrintGlyphForceShapesPainter(){
	// Always asks the superclass for glyph-vector drawing, so the drawChars path is never used by
	// this painter.
	super(true);
	// The check runs after super(), so an instance may be partly built before the exception aborts
	// construction; the editor kits test the same flag first to avoid reaching this throw.
	if(SystemConstant.RUNNING_VM_1_4){
		throw new UnsupportedOperationException("This Glyph Painter cannot" +
		" be used under Java VM 1.4.");
	}
}






//	PROTECTED INSTANCE METHODS


/**
*	Mantain the behavior of the superclass <code>PrintGlyphPainter</code> but
*	appending a carriage return char at the end of the segment's
*	content to force text drawing as shapes, when the text is loaded as
*	a <code>GlyphVector</code> object.
*
*	@param	theSegment	A <code>Segment</code> object that hold text contained
*	in the specified <code>Document</code>.
*	@param	theDocument	A <code>Document</code> object that contains the text to
*	calculate.
*	@param	theStartOffset	The offset at which the calculation should begin.
*	@param	theEndOffset	The offset at which the calculation should end.
*	@param	theFont	The <code>Font</code> object used to render text.
*	@param	theTabExpander	The <code>TabExpander</code> object used to
*	calculate tab positions.
*	@param	theStartXPos	The starting x-coordinate for tab calculations.
*	@param	theGlyphVector	The <code>GlyphVector</code> object used to load
*	and calculate the text data.
*
*	@return	A <code>GlyphVector</code> object that holds the calculated text.
*
*	@exception	BadRangeError	It is thrown when trying to get offsets that
*	point to locations not contained in the document.
**/

@Override
protected GlyphVector loadText(Segment theSegment, Document theDocument,
		int theStartOffset, int theEndOffset, Font theFont,
		TabExpander theTabExpander, int theStartXPos,
		GlyphVector theGlyphVector){

	int theTextLength = theEndOffset - theStartOffset;
	int srcIndex = 0;

	// Early return when the passed glyph vector was the last one loaded by this painter for
	// exactly this document range, so it is reused without reloading the document.
	if(theGlyphVector != null && theGlyphVector == lastGlyphVector &&
			theDocument == lastDocument &&
			theStartOffset == lastStartOffset &&
			theTextLength == lastTextLength){
		return theGlyphVector;
	}


	try {
		// This overwrites the segment's offset and count with the backing-array position of this
		// range.
		theDocument.getText(theStartOffset, theTextLength, theSegment);
	} catch (BadLocationException theEx) {
		throw new BadRangeError("Can't get document text.",
			theStartOffset, theEndOffset);
	}

	// One extra slot is needed for the trailing carriage return
	if(theSegment.count >= workSegment.array.length){
		// The buffer is static and shared by every instance; it only grows, with a margin of 10
		// chars, e.g. 5000 chars of text gives a 5010-slot array.
		workSegment.array = new char[theSegment.count + 10];
	}

	// The document segment may start anywhere in its backing array, so copying starts at its
	// offset, while the work copy always starts at 0.
	srcIndex = theSegment.offset;
	for ( int i=0 ; i < theSegment.count ; i++ ) {
			workSegment.array[i] = theSegment.array[srcIndex];
			srcIndex++;
	}

	workSegment.offset = 0;
	// The appended carriage return is what forces shape drawing; the glyph vector therefore holds
	// one glyph more than the document range.
	workSegment.array[theSegment.count] = '\r';
	workSegment.count = theSegment.count + 1;
	theGlyphVector =PrintTextUtility.createGlyphVector(theFont, workSegment);
	PrintTextUtility.updateGlyphVectorPositions(
		workSegment, theGlyphVector, theTabExpander, theStartXPos);

	lastDocument = theDocument;
	lastStartOffset = theStartOffset;
	lastTextLength = theTextLength;
	lastGlyphVector = theGlyphVector;

	return theGlyphVector;

}





}
