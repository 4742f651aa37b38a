package jpdf.printer.text;

import javax.swing.text.Element;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
*	Plain Text Editor Kit customized for the printing operations. It uses
*	PrintWrappedPlainView with printing operations.
**/

public class PrintPlainTextEditorKit extends StyledEditorKit
	implements ViewFactory , PrintEditorKit{


//	FINAL INSTANCE VARIABLES
	private final boolean TO_USE_GLYPH_DRAWING;

//	PUBLIC CONSTRUCTORS


/**
*	It creates a new <code>PrintPlainTextEditorKit</code> object.
*
*	@param	isToUseGlyphDrawing	The flag that states whether drawing
*	should be performed with the <code>drawGlyphVector(GlyphVector, float,
*	float)</code> method or through the <code>drawString(AttributedCharacter
*	Iterator,	int, int)</code> method.
**/

public PrintPlainTextEditorKit(boolean isToUseGlyphDrawing){
	TO_USE_GLYPH_DRAWING = isToUseGlyphDrawing;
}





//	PUBLIC INSTANCE METHODS


/**
*	Fetch a factory that is suitable for producing views of any models that
*	are produced by this kit. This kit acts as its own view factory.
**/

@Override
public ViewFactory getViewFactory(){
	// The kit is its own factory, so every view it makes shares its drawing flag.
	return this;
}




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
	// Every element gets a wrapped plain view regardless of its type, unlike the styled and RTF
	// kits.
	return new PrintWrappedPlainView(theElement, TO_USE_GLYPH_DRAWING);
}





}
