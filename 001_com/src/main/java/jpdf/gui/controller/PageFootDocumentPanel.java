/*
 * Edits the page footer as a styled document in a StyledEditorPanel and keeps it in the print
 * request set as a PageFootDocument, found through the PageFooterAttribute lookup.
 * initializePrintOptions loads a stored PageFootDocument into the editor. updatePrintOptions
 * writes back only after the editor reports an edit, and removes the footer when the text is only
 * whitespace. Each constructor hands sizing to the superclass: DEFAULT_SIZE, or null when the
 * height is to be minimized. initializeContents then shrinks the toolbar and fixes the preferred
 * height for that case.
 */
package jpdf.gui.controller;

import java.awt.Dimension;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.DefaultStyledDocument;

import jpdf.attribute.PageFootDocument;
import jpdf.attribute.PageFooterAttribute;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.text.StyledEditorPanel;

public class PageFootDocumentPanel extends AbstractPageDocumentPanel{

	
	//Constructors		
	public PageFootDocumentPanel(boolean isUpdatedImmediately, boolean isToUpdateWhenChanged, boolean isToMinimizeHeight){
		// The fixed English label and a null locale are used when neither is given. With
		// isToMinimizeHeight, null replaces DEFAULT_SIZE, so initializeContents alone decides the
		// height.
		super(null, "Foot Notes", isUpdatedImmediately, isToUpdateWhenChanged, ((isToMinimizeHeight)? null : DEFAULT_SIZE));
		initializeContents(isToMinimizeHeight);
	}
	
	public PageFootDocumentPanel(Locale theLocale, boolean isUpdatedImmediately, boolean isToUpdateWhenChanged, boolean isToMinimizeHeight){
		super(theLocale, ResourceAdministrator.getLocalizedString("footnote"), isUpdatedImmediately, isToUpdateWhenChanged, ((isToMinimizeHeight)? null : DEFAULT_SIZE));
		initializeContents(isToMinimizeHeight);
	}
	
	public PageFootDocumentPanel(String theName, boolean isUpdatedImmediately, boolean isToUpdateWhenChanged, boolean isToMinimizeHeight){
		super(null, theName, isUpdatedImmediately, isToUpdateWhenChanged, ((isToMinimizeHeight)? null : DEFAULT_SIZE));
		initializeContents(isToMinimizeHeight);
	}
	
	public PageFootDocumentPanel(Locale theLocale, String theName, boolean isUpdatedImmediately, boolean isToUpdateWhenChanged, boolean isToMinimizeHeight){
		super(theLocale, theName, isUpdatedImmediately, isToUpdateWhenChanged, ((isToMinimizeHeight)? null : DEFAULT_SIZE));
		initializeContents(isToMinimizeHeight);
	}
	
	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		PageFooterAttribute theFooterAttribute = null;
		PageFootDocument theDocAttribute = null;
		
		
		//Set main properties
		theFooterAttribute = (PageFooterAttribute)(thePrintRequestAttributeSet.get(PageFooterAttribute.class));				
		// The footer lookup can return another footer kind, such as PageFootNotes. Only a
		// PageFootDocument is loaded; any other kind leaves the editor as it was.
		if (theFooterAttribute instanceof PageFootDocument){ theDocAttribute = (PageFootDocument)theFooterAttribute; }	

		// The document returned is cast to DefaultStyledDocument, so another document type would
		// throw a ClassCastException here.
		if (theDocAttribute != null){ setDocument((DefaultStyledDocument)(theDocAttribute.getDocumentClone())); }//Set document

		
		//Initialize UpdateComponents if there are some
		initializeUpdatableContainer(theInfoHolder);

	}
	
	
	/**
	 * @see AbstractPrintOptionsPanel#updatePrintOptions
	 * @return always true
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
		
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();

		// The editor panel's edited flag controls whether anything is written below.
		StyledEditorPanel theEditorPanel = getEditorPanel();
		DefaultStyledDocument theTextPaneDocument = null;
		PageFootDocument theDocAttribute = null;
		
		// Without an edit since the last reset, the set is left alone, so repeated updates do not
		// overwrite a footer stored by another panel.
		if (theEditorPanel.isEditedFlagSet()){
			
			//Retrieve document from textPane
			theTextPaneDocument = theEditorPanel.getStyledDocument();
			
			//Plausibility check - remove the footer completely if there is no text
			if (PageFootDocument.isContainingOnlyWhitespace(theTextPaneDocument)){

				// Removing by class drops whatever PageFooterAttribute is stored, not only a
				// PageFootDocument, so blank text clears the footer entirely.
				thePrintRequestAttributeSet.remove(PageFooterAttribute.class);
	
			}else{
				
				//Create new attribute to be set
				theDocAttribute = new PageFootDocument(theTextPaneDocument);
				// Under the AttributeSet contract, add replaces any existing value of the same
				// category.
				thePrintRequestAttributeSet.add(theDocAttribute);

			}
			
			// The flag is reset after writing, so the next update acts only on new edits.
			theEditorPanel.resetEditedFlag();//Reset editedFlag in the editorPanel
				
		}
				
		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		return true;
		
	}

	
    //Private/Protected Methods
	private void initializeContents(boolean isToMinimizeHeight){

		Dimension theSize = null;
		
		//Change the preferred size of the Panel if nessessary
		if (isToMinimizeHeight){
			
			// The toolbar is laid out in a single row before the preferred size is read, so the
			// width measured next already reflects the smaller toolbar.
			getEditorPanel().layoutToolBarSingleRow();//Minimize the Toolbar
			
			theSize = getPreferredSize();
			// Only the height is forced, to 80 pixels; the width keeps the value just computed.
			theSize.height = 80;//Set the Panel's preferred size
			setPreferredSize(theSize);

		}
		
	}


	
}
