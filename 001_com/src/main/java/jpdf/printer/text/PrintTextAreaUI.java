package jpdf.printer.text;

import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
*	The text area UI for printing operations, uses Wrapped Plain Views tuned for
*	the printing operations.
**/

public class PrintTextAreaUI extends BasicTextAreaUI{


//	FINAL INSTANCE VARIABLES
	private final boolean TO_USE_GLYPH_DRAWING;




//	PUBLIC CONSTRUCTORS

public PrintTextAreaUI(boolean isToUseGlyphDrawing){
	// Stored once and passed to every view this UI creates.
	TO_USE_GLYPH_DRAWING = isToUseGlyphDrawing;
}




//	PUBLIC INSTANCE METHODS


/**
*	It returns a new <code>PrintWrappedPlainView</code> object, built on
*	the basis of the specified <code>Element</code> object and tuned
*	for printing operations.
*
*	@param	theElement	The <code>Element</code> that gonna have a view.
*
*	@return	A new view object.
**/

@Override
public View create(Element theElement) {
	// Every element gets a wrapped plain view, whatever its type.
	return new PrintWrappedPlainView(theElement , TO_USE_GLYPH_DRAWING);
}




}
