package jpdf.attribute;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.print.attribute.Attribute;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jpdf.manage.PrintParameterHolder;

import priritec.system.utility.SerializationUtility;

/*********************************************************************************** 
 * [A TextDocumentSyntax is an immutable verion of a
 * <CODE>javax.swing.text.AbstractDocument</CODE>.  This class is to 
 * be extended by other classes and these classes can be placed in the JPDF 
 * system. Thus, the classes extending this abstract class offer an immutable
 * text document.  These classes can have constants.
 * <P>
 * A clone of the <CODE>AbstractDocument</CODE> is retained at instantiation,
 * and a further clone is returned by the <CODE>getDocumentClone</CODE> 
 * method.
 * ]
 *
 **********************************************************************************/
public abstract class TextDocumentSyntax implements Serializable, CloneableValueAttribute {

	private static final long serialVersionUID = 120;

	// Document Reference
	protected final AbstractDocument DOCUMENT;

	/**
	 * Constructs a TextDocumentSyntax for immutable <CODE>AbstractDocument
	 * </CODE> value.
 	 *
 	 * @param theDocument Document to contains.
	 */
   	protected TextDocumentSyntax(AbstractDocument theDocument) {
		// The document is cloned on the way in so that later edits by the caller do not reach this
		// attribute.
		DOCUMENT = cloneDocument(theDocument);
	}

	/**
	 * Returns a copy of this <CODE>Attribute</CODE> created through 
	 * <CODE>createNewInstance</CODE>.
	 *
	 * @return Returns a copy of this <CODE>Attribute</CODE>.
	 */
	public Attribute cloneAttribute() {
		// Used createNewInstance so that new instance is of lowest sub-clas
		return createNewInstance(DOCUMENT);
	}
	
	/**
	 * Tests this object for equality with the given object.
	 *
	 * @param	theObject	The object to test equality with
	 *
	 * @return	Returns <CODE>TRUE</CODE> if the object is equal to this attribute 
	 *			object; Otherwise, returns <CODE>FALSE</CODE>.
	 */
	public boolean equals(Object theObject) {

		TextDocumentSyntax theDocSyntax = null;
		if ( !(theObject instanceof TextDocumentSyntax) )
			return false;
		theDocSyntax = (TextDocumentSyntax) theObject;
		// Equality is by reference to the stored document, so two attributes built from identical
		// text are still unequal unless they share one document.
		if (DOCUMENT == theDocSyntax.getValue())
			return true;
		return false;
	}

	/**
	 * Returns a clone of the internal document of this immutable object
	 *
	 * @return Returns a clone of the internal document of this immutable 
	 * object.
	 */
	public AbstractDocument getDocumentClone() {
		return cloneDocument();
	}

	/**
	 * Returns the internal document of this immutable object.
	 *
	 * @return Returns the internal document of this immutable object.
	 */
	public AbstractDocument getValue() {
		return DOCUMENT;
	}

	/**
	 * Returns a hash code value for this text document SyntaxDocument Value.  The
	 * hash code is based on the hashcode of the <CODE>DOCUMENT</CODE>
	 */	
	public int hashCode() {
		// The hash follows the same identity rule as equals, so the two stay consistent.
		return DOCUMENT.hashCode();
	}

	/**
	 * Returns whether the SyntaxDocument is empty or contains only whitespace
	 * characters.  The <CODE>java.lang.Character.isWhitespace()</CODE> method 
	 * is used to evalaute if the document is empty or only consists of white 
	 * spaces.
	 *
	 * @return	<CODE><B>TRUE</B></CODE> if the SyntaxDocument is empty or 
	 *			consists only of whitespace characters; otherwise, 
	 *			<CODE><B>FALSE</B></CODE> is returned.
	 */
	public boolean isContainingOnlyWhitespace() {
		return isContainingOnlyWhitespace(DOCUMENT);
	}
	
	public static boolean isContainingOnlyWhitespace(AbstractDocument theDocument) {
		String theText = null;
		int theLength = theDocument.getLength();
		// An empty document counts as whitespace without reading any text.
		if (theLength == 0)
				return true;
	
		try {
			theText = theDocument.getText(0, theLength);
			for (int ii = 0; ii < theLength; ii++)
				if (!Character.isWhitespace(theText.charAt(ii)))
					return false;
			return true;
		} catch (BadLocationException theEx) {
			// This should never occur
			return false;
		}
	}

	/**
	 * Returns a print string of the syntax document.  First it tries to print 
	 * out a preview of the text; however, when an error occur, it attempts to 
	 * print out the length of the document.
	 * 
	 * @return	Returns a print string of the syntax document.
	 */
	public String toString() {

		String theString = null;
		int theDocLength = DOCUMENT.getLength();

		try {		
			// Only the first 40 characters are previewed; a 100-character document prints 40
			// characters, then "... [length=100]".
			if (theDocLength > 40)
				theString = new StringBuilder(DOCUMENT.getText(0, 40)).append("... [length=").append(theDocLength).append("]").toString();
			else
				theString = new StringBuilder(DOCUMENT.getText(0, theDocLength)).append(" [length=").append(theDocLength).append("]").toString();
			// Newlines become the pilcrow sign so that the whole preview stays on one line.
			theString = theString.replace('\n', '\u00B6');  
		}	catch (BadLocationException theEx) {
			theString = new StringBuilder("Document Length = ").append(theDocLength).toString();
		}
		return theString;
	}

	/**
	 * Creates a Text Document Syntax Attribute of same type.
	 */
	protected abstract TextDocumentSyntax createNewInstance(AbstractDocument theDocument);
	
	/**
	 * Returns the internal document when no parameter holder is given or its
	 * title is the "[[No Replace]]" marker; otherwise, returns a clone of the
	 * internal document with its markers replaced by the parameter holder.
	 *
	 * @param theParamHolder 	Paramater Holder to perform the substitution.
	 */
	protected AbstractDocument getFormattedDocument(PrintParameterHolder theParamHolder) {
		AbstractDocument theDocumentClone = null;
		if (theParamHolder == null)
			return DOCUMENT;
		// The marker is compared by reference with ==, so only the same string instance, such as
		// an interned literal, skips replacement.
		if (theParamHolder.title == "[[No Replace]]")
			return DOCUMENT;			
		// Markers are replaced in a clone, so the stored document is never changed by formatting.
		theDocumentClone = cloneDocument();			
		// A styled document goes to the DefaultStyledDocument overload of replaceMarkers so that
		// the more specific one is chosen.
		if (theDocumentClone instanceof DefaultStyledDocument) 
			theParamHolder.replaceMarkers((DefaultStyledDocument) theDocumentClone);
		else
			theParamHolder.replaceMarkers(theDocumentClone);	
		return theDocumentClone;		
	}

	/**
	 * Performs a clone of the current document.
	 *
	 * @return Returns a cloned document of the internal document.
	 */	
	private AbstractDocument cloneDocument() {
		IllegalStateException theCloneEx = null;
		AbstractDocument theDocumentClone = null;

		try {
			// The deep copy goes through serialization; a document that fails to serialize
			// produces IllegalStateException with the original cause attached.
			theDocumentClone = (AbstractDocument) SerializationUtility.cloneSerializable(DOCUMENT);
			return theDocumentClone;
		}
		catch (Exception theEx) {
			theCloneEx = new IllegalStateException("Could not clone Text Document.");
			theCloneEx.initCause(theEx);
			throw theCloneEx;
		}
	}	

	/**
	 * Performs a clone of the passed document.
	 *
	 * @return Returns a cloned document of the passed document.
	 */	
	private AbstractDocument cloneDocument(AbstractDocument theDocument) {
		UndoableEditListener[] theUndoableEditListenerList = theDocument.getUndoableEditListeners();
		DocumentListener[] theDocumentListenerList = theDocument.getDocumentListeners();
		IllegalStateException theCloneEx = null;
		AbstractDocument theDocumentClone = null;
			
		// Remove all Listeners
		for (int ii = 0; ii < theUndoableEditListenerList.length; ii++)
			theDocument.removeUndoableEditListener(theUndoableEditListenerList[ii]);			
		for (int ii = 0; ii < theDocumentListenerList.length; ii++)
			theDocument.removeDocumentListener(theDocumentListenerList[ii]);			
	
		try {
			// A failure is held, not thrown, so the listeners below are always put back before the
			// error reaches the caller.
			theDocumentClone = (AbstractDocument) SerializationUtility.cloneSerializable(theDocument);
		} catch (Exception theEx) {
			theCloneEx = new IllegalStateException("Could not clone Text Document.");
			theCloneEx.initCause(theEx);		
		}
	
		// Add all Listeners back to passed document
		for (int ii = 0; ii < theUndoableEditListenerList.length; ii++)
			theDocument.addUndoableEditListener(theUndoableEditListenerList[ii]);			
		for (int ii = 0; ii < theDocumentListenerList.length; ii++)
			theDocument.addDocumentListener(theDocumentListenerList[ii]);		

		// The saved exception is thrown only after the passed document has its listeners back.
		if (theCloneEx != null)
			throw theCloneEx;
	
		return theDocumentClone;
	}

	/**
	 * Returns a DefaultStyledDocument based on the parameters
	 *
	 * @param theText				Text contains
	 * @param theFontFamility		Font Family (e.g. Arial, Times)
	 * @param theFontSize 			Font Size
	 * @param theForgroundColor 	Font color
	 * @param isCenterAligned		is Centered
	 *
	 */
	static DefaultStyledDocument createDocument(String theText, String theFontFamility, 
							int theFontSize, Color theForgroundColor, boolean isCenterAligned) {
	  			
		DefaultStyledDocument theDoc = null;
		SimpleAttributeSet theDocAttributeSet = new SimpleAttributeSet();
	  	
		// A size of zero or below leaves the font size unset.
		if (theFontSize > 0)
			StyleConstants.setFontSize(theDocAttributeSet, theFontSize);  	
		if (theFontFamility != null)
			StyleConstants.setFontFamily(theDocAttributeSet, theFontFamility);
		if (theForgroundColor != null)
			StyleConstants.setForeground(theDocAttributeSet, theForgroundColor);			
		if (isCenterAligned)
			StyleConstants.setAlignment(theDocAttributeSet, StyleConstants.ALIGN_CENTER);
	   
		theDoc = new DefaultStyledDocument();
		try {		      
			// A null text makes insertString fail; that failure and any other here are swallowed,
			// so the returned document may be empty.
			theDoc.insertString(0, theText, theDocAttributeSet);
			if (isCenterAligned)
				theDoc.setParagraphAttributes(0, theText.length(),theDocAttributeSet, true);
		} catch (Exception ble) {
			// Ignore document modification exception
		} 		
	
		return theDoc;    
	}
	
	/**
	 * Writes the object to the provided stream.  Calls default write objet.
	 */
	private void writeObject(ObjectOutputStream theOutputStream) throws IOException {
        theOutputStream.defaultWriteObject();
    }

}
