package jpdf.printer.text;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import priritec.system.constant.SystemConstant;

/**
*	Styled Text Editor Kit customized for printing operations, uses label
*	views drawn through a glyph painter tuned for the printing operations.
**/

public class PrintStyledTextEditorKit extends StyledEditorKit
		implements ViewFactory , PrintEditorKit{


//	FINAL INSTANCE VARIABLES
	private final PrintGlyphPainter PRINT_GLYPH_PAINTER;


//	PRIVATE INNER CLASSES


	/**
	*	Label View for printing rendered text through a GlyphPainter, this view
	*	doesn't need to support selection so it only sets the shared
	*	<code>PrintGlyphPainter</code> as its glyph painter, omitting selection
	*	support
	*/

	private class PrintLabelView extends LabelView{


		/**
		*	This constructor creates a new <code>PrintLabelView</code> view,
		*	based on the <code>Element</code> passed as parameter, which uses
		*	the same <code>PrintGlyphPainter</code> as its glyph painter.
		*
		*	@param	theElement	The element to render. It represents a chunk
		*	of updated text.
		**/

		public PrintLabelView(Element theElement){
			super(theElement);
			// One shared painter per kit, so its cached font, metrics and work state are shared by
			// all label views of that kit.
			setGlyphPainter(PRINT_GLYPH_PAINTER);
		}





	}



//	PUBLIC CONSTRUCTORS


/**
*	It creates a new <code>PrintStyledTextEditorKit</code> object.
*
*	@param	isToUseGlyphDrawing	The flag that states whether drawing
*	should be performed with the <code>drawGlyphVector(GlyphVector, float,
*	float)</code> method or through the <code>drawString(AttributedCharacter
*	Iterator,	int, int)</code> method.
*
*	@param	isToForceGlyphShapes	The flag that states whether the text
*	views are drawn as shapes.
**/

public PrintStyledTextEditorKit(boolean isToUseGlyphDrawing,boolean isToForceGlyphShapes){
	// Same choice as in the RTF kit: forcing shapes only works off a 1.4 VM and then ignores
	// isToUseGlyphDrawing.
	if(isToForceGlyphShapes && !SystemConstant.RUNNING_VM_1_4){
		PRINT_GLYPH_PAINTER = new PrintGlyphForceShapesPainter();
	}else{
		PRINT_GLYPH_PAINTER = new PrintGlyphPainter(isToUseGlyphDrawing);
	}
}






//	PUBLIC INSTANCE METHODS


/**
*	Fetch a factory that is suitable for producing views of any models that
*	are produced by this kit. This kit acts as its own view factory.
**/

@Override
public ViewFactory getViewFactory(){
	return this;
}








/**
*	It returns a new <code>PrintLabelView</code> or
*	<code>ParagraphView</code>, built on the basis of the <code>Element</code>
*	object passed as parameter; the <code>PrintLabelView</code> view, based
*	on the <code>Element</code> passed as parameter, is a new
*	<code>PrintLabelView</code> which uses the same <code>PrintGlyphPainter</code>
*	as its glyph painter; if the <code>Element</code> doesn't specify a
*	<code>String</code> name returned by the <code>getName()</code> method a
*	<code>PrintLabelView</code> object is returned.
*
*	@param	theElement	The <code>Element</code> that gonna have a view.
*
*	@return	A new view object.
**/

@Override
public View create(Element theElement) {
	// Maps element names to views; content and unnamed or unknown elements get the shared-painter
	// label view.
	String theElementType = theElement.getName();

	if (theElementType != null){
		if (theElementType.equals(AbstractDocument.ContentElementName)){
			return new PrintLabelView(theElement);
		}else if (theElementType.equals(AbstractDocument.ParagraphElementName)){
			return new ParagraphView(theElement);
		}else if (theElementType.equals(AbstractDocument.SectionElementName)){
			return new BoxView(theElement, View.Y_AXIS);
		}else if (theElementType.equals(StyleConstants.ComponentElementName)){
			return new ComponentView(theElement);
		}else if (theElementType.equals(StyleConstants.IconElementName)){
			return new IconView(theElement);
		}
	}
	// default to text display
	return new PrintLabelView(theElement);
}






}
