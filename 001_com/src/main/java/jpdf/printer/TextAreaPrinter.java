package jpdf.printer;

import java.lang.reflect.Constructor;

import javax.swing.JTextArea;
import javax.swing.plaf.TextUI;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import jpdf.ability.CloneableViewTextArea;
import jpdf.printer.text.PrintTextAreaUI;

/**
This class implements a printer that prints a text area
to one or more pages on the current printer. 
<p>
Note that the default setup will force a clone of the target text area to 
be created for printing.  This cloned text area may not have exactly the 
same characteristics as the original target text area and so there may be 
some differences between the onscreen display and the printed display.
<p>
Passing <code>false</code> for the <code>isToClone</code> parameter of the
<code>TextAreaPrinter</code> constructor causes the target text area to be 
directly used for printing purposes.  In this case, the calling print content
provider should do it's own cloning prior to the print request.
@see AbstractTextComponentPrinter
*/
public class TextAreaPrinter extends AbstractTextComponentPrinter {
	
	/** 
	This constructor prints a clone of the specified text area.
	@param theOriginalTextArea 
	This parameter represents the text area to be printed.
	@param theTitle 
	This parameter represents a title to be used if the content is printed 
	within a framework background.
	*/
	public TextAreaPrinter( JTextArea theOriginalTextArea, String theTitle ) {
		// The original text area is read twice here, once to clone it and once again to configure
		// that clone.
		this( theOriginalTextArea, cloneTextAreaView( theOriginalTextArea ), 
				theTitle );
	}
	
	
	/** 
	This constructor prints the provided clone of the specified text area.
	@param theOriginalTextArea 
	This parameter represents the text area to be printed.
	@param theViewClone
	This parameter represents the clone of the current target text area.
	@param theTitle 
	This parameter represents a title to be used if the content is printed 
	within a framework background.
	*/
	public TextAreaPrinter( JTextArea theOriginalTextArea, 
			JTextArea theViewClone, String theTitle ) {

		super( theViewClone, theTitle );
		// This runs after the superclass constructor, so the superclass already holds the clone
		// before the clone gets its own document and its print UI.
		configureCloneForPrinting( theOriginalTextArea, theViewClone );
	}
	
	
	/**
	This constructor passes the user a specified text area that needs to be 
	printed and a title to use for the attribute set.
	<p>
	If a clone is made for printing, then the clone is configured for 
	printing.  Otherwise the text area itself is configured for printing 
	if requested.
	@param theTextArea 
	This parameter represents the text area to be printed.
	@param theTitle 
	This parameter represents a title to be used if the content is printed 
	within a framework background.
	@param isToClone
	This parameter is true if the orignal text area should be cloned for 
	printing and false otherwise.  This parameter should always be true except 
	in special cases where the content provider is managing the cloning of the 
	target text area.
	@param isToConfigureForPrinting 
	This parameter is true if this printer should configure the target text
	area for printing and false otherwise.
	This parameter is only used when no clone is made for printing, that is,
	when isToClone is false.
	*/
	public TextAreaPrinter( JTextArea theTextArea, String theTitle, 
			boolean isToClone, boolean isToConfigureForPrinting ) {

		// When isToClone is false, the caller's text area itself becomes the print target and can
		// be changed by the configuration below.
		super( ( isToClone == true ) ? cloneTextAreaView( theTextArea )
				: theTextArea, theTitle );
		
		if( isToClone ) {
			// The clone is read back from TARGET_COMPONENT, because it was created inline in the
			// super call and is not otherwise available.
			configureCloneForPrinting( theTextArea, ( JTextArea )TARGET_COMPONENT );
		}
		else if( isToConfigureForPrinting ) {
			configureForPrinting( theTextArea );
		}
	}

	
	/**
	This method provides the caller with a clone for the provided text area.
	For efficiency this method will first check to see if the provided text
	area is a <code>CloneableViewTextArea</code> and clone that text area's
	view instead.
	*/
	public static JTextArea cloneTextAreaView( JTextArea theOriginalTextArea ) {

		JTextArea theClone = null;
		
		if( theOriginalTextArea instanceof CloneableViewTextArea ) {
			
			// Let the source text area provide its own view clone....
			
			theClone = ( ( CloneableViewTextArea )theOriginalTextArea ).cloneView();
		}
		else {
			
			// The target text component cannot provide a view clone so one
			// must be created...
			
			theClone = createTextAreaClone( theOriginalTextArea );
			setTextAreaCloneProperties( theOriginalTextArea, theClone );
		}
		
		// Size and selection are copied in both paths; the end is set before the start so that the
		// start is not clamped against an older, smaller end.
		theClone.setSize( theOriginalTextArea.getSize() );
		theClone.setSelectionEnd( theOriginalTextArea.getSelectionEnd() );
		theClone.setSelectionStart( theOriginalTextArea.getSelectionStart() );
		
		return( theClone );
	}
	
	
	/**
	This method provides a means to configure any text area clone
	for printing.  If the clone is not using a print UI then it
	will be updated first to use one.
	@param theCloneTextArea 
	This parameter represents the text area clone to be configured
	for printing.
	*/
	public static void configureForPrinting( JTextArea theCloneTextArea ) {
		
		TextUI theCloneUi = theCloneTextArea.getUI();
		boolean isOpaque = false;
		int theSelectionStart = 0;
		int theSelectionEnd = 0;
		
		if( ( theCloneUi instanceof PrintTextAreaUI ) == false ) {
			
			// Get existing properties before modifying the UI....
			
			isOpaque = theCloneTextArea.isOpaque();
			// Replacing the UI can reset the selection and the opacity, so these are saved
			// beforehand and restored afterwards.
			theSelectionStart = theCloneTextArea.getSelectionStart();
			theSelectionEnd = theCloneTextArea.getSelectionEnd();
			
			// Modify the UI....
			
			theCloneTextArea.setUI( new PrintTextAreaUI( isToUseGlyphDrawing() ) );
			
			// Restore modified properties...
			
			theCloneTextArea.setSelectionEnd( theSelectionEnd );
			// The selection end is restored before the start, for the same clamping reason as in
			// cloneTextAreaView.
			theCloneTextArea.setSelectionStart( theSelectionStart );
			theCloneTextArea.setOpaque( isOpaque );
		}

		// Double buffering is switched off whether or not the UI was replaced, so that painting
		// goes straight to the print graphics.
		theCloneTextArea.setDoubleBuffered( false );
	}
	

	/**
	This method copies the line wrap settings and the common text component
	properties from the original text area to the clone.
	@param theOriginalTextArea
	This parameter represents the text area whose properties are copied.
	@param theClone
	This parameter represents the clone receiving the properties.
	*/
	public static void setTextAreaCloneProperties( JTextArea theOriginalTextArea, 
			JTextArea theClone ) {
		
		theClone.setLineWrap( theOriginalTextArea.getLineWrap() );
		theClone.setWrapStyleWord( theOriginalTextArea.getWrapStyleWord() );
		setTextComponentCloneProperties( theOriginalTextArea, theClone );
	}
	
	
	/**
	This method configures the clone for printing.  If the clone shares the
	document of the original text area, then it gets a default document of
	its editor kit holding the original text.  If the clone is not using a 
	print UI then it will be updated to use one.
	@param theOriginalTextArea
	This parameter represents the text area that was cloned.
	@param theClone
	This parameter represents the clone to be configured for printing.
	*/
	protected void configureCloneForPrinting( JTextArea theOriginalTextArea, 
			JTextArea theClone ) {

		TextUI theCloneUi = theClone.getUI();
		EditorKit theCloneEditorKit = theCloneUi.getEditorKit( theClone );

		// Take care of the document....
		
		if( theOriginalTextArea.getDocument() == theClone.getDocument() ) {
			
			// Give the clone its own document so that printing does not
			// touch the original document....
			
			theClone.setDocument( theCloneEditorKit.createDefaultDocument() );
			// The text is copied as plain text into the new document, so styling held by the
			// original document is not carried over.
			theClone.setText( theOriginalTextArea.getText() );
		}

		if( ( theCloneUi instanceof PrintTextAreaUI ) == false ) {
			
			// This is not a print text area and so it must be configured
			// to be a proper print text area.  Pass along the glyph vector
			// drawing preference....
			
			theClone.setUI( new PrintTextAreaUI( isToUseGlyphDrawing() ) );
			
			// These values shold be fixed on the clone, if possible,
			// to prevent oddities...
			
			theClone.setSelectionEnd( theOriginalTextArea.getSelectionEnd() );
			// The selection end is set before the start, so that a start beyond the clone's
			// current end is not clamped.
			theClone.setSelectionStart( theOriginalTextArea.getSelectionStart() );
		}
		
		theClone.setDoubleBuffered( false );
	}
	
	
	private static JTextArea createTextAreaClone( JTextArea theOriginalTextArea ) {
		
		Constructor theConstructor = null;
		JTextArea theClone = null;
		Object[] theArgList = null;
		Class[] theArgClassList = null;
		
		// Take care of the most efficient manner of cloning the original text
		// area.  When a clone is made in this manner, it's document will be
		// set to the document of the original text area....
		
		try {
			// The first attempt uses the runtime class's public constructor that takes a Document,
			// so the clone keeps the original's subclass and shares its document.
			theArgClassList = new Class[] { Document.class };
			theConstructor = theOriginalTextArea.getClass()
					.getConstructor( theArgClassList );
			theArgList = new Object[] { theOriginalTextArea.getDocument() };
			theClone = ( JTextArea )theConstructor.newInstance( theArgList );
		}
		catch( Exception theEx ) {

			// Try with the no args constructor....
			
			try {
				// The second attempt uses the public no argument constructor of the same runtime
				// class, after which the document is attached separately.
				theArgClassList = new Class[0];
				theConstructor = theOriginalTextArea.getClass()
						.getConstructor( theArgClassList );
				theArgList = new Object[0];
				theClone = ( JTextArea )theConstructor.newInstance( theArgList );
				
				// Update the clone to contain the original document....
				
				theClone.setDocument( theOriginalTextArea.getDocument() );
			}
			catch( Exception theNestedEx ) {

				// The target text component does not support these constructors.
				// So just make a JTextArea with the original document....
				
				theClone = new JTextArea();
				// This last resort always succeeds, but it loses the subclass and its behaviour,
				// keeping only the shared document.
				theClone.setDocument( theOriginalTextArea.getDocument() );
			}
		}
		
		return( theClone );
	}
}
