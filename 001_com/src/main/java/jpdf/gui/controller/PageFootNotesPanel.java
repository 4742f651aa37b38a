/*
 * Edits three footer note strings plus a color and a font. These are stored in the print request
 * set as a PageFootNotes or ProprietaryPageFootNotes, found under the PageFooterAttribute lookup.
 * initializePrintOptions records the holder and passes the matching attribute, or null, to
 * initializeControls in the superclass. updatePrintOptions then does one of three things: removes
 * a footer that would print nothing, rebuilds a proprietary footer while keeping its static note,
 * or writes a plain PageFootNotes. Both methods end by passing the holder to the updatable
 * container.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageFootNotes;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.ProprietaryPageFootNotes;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class PageFootNotesPanel extends AbstractPageNotesPanel{

	//Constructors		
	public PageFootNotesPanel(boolean isUpdatedImmediately, boolean isToMinimizeHeight, boolean isFontPreviewIncluded){
		// The fixed English label is used when no name is given, and the null locale reaches
		// createContentPanel unchanged.
		this((Locale)null, "Foot Notes", isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);
	}
	
	public PageFootNotesPanel(Locale theLocale, boolean isUpdatedImmediately, boolean isToMinimizeHeight, boolean isFontPreviewIncluded){
		this(theLocale, ResourceAdministrator.getLocalizedString("footnote"), isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);
	}
	
	public PageFootNotesPanel(String theName, boolean isUpdatedImmediately, boolean isToMinimizeHeight, boolean isFontPreviewIncluded){
		this((Locale)null, theName, isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);
	}
	
	public PageFootNotesPanel(Locale theLocale, String theName, boolean isUpdatedImmediately, boolean isToMinimizeHeight, boolean isFontPreviewIncluded){
		// The name goes to the superclass and again to initializeBorderLayoutContents, which
		// places the content panel built for the locale and size options.
		super(theName, isUpdatedImmediately);
		initializeBorderLayoutContents(createContentPanel(theLocale, isToMinimizeHeight, isFontPreviewIncluded), theName);
	}

	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		PageFooterAttribute theFooterAttribute = null;
		PageFootNotes theFootNotesAttribute = null;

		//Set main properties
		setPrintInfoHolder(theInfoHolder);
		theFooterAttribute = (PageFooterAttribute)(thePrintRequestAttributeSet.get(PageFooterAttribute.class));
		// A PageFootDocument, or any other footer kind, counts as absent here, so
		// initializeControls receives null.
		if (theFooterAttribute instanceof PageFootNotes){ theFootNotesAttribute = (PageFootNotes)theFooterAttribute; }
		
		//Set main properties
		initializeControls(theFootNotesAttribute);

		//Initialize UpdateComponents if there are some
		initializeUpdatableContainer(theInfoHolder);
		
	}
	
	
	/**
	 * @see AbstractPrintOptionsPanel#updatePrintOptions
	 * @return always true
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
		
		// The footer is removed when every note is whitespace and the stored attribute is missing,
		// not proprietary, or itself whitespace-only. Blank notes therefore also remove a stored
		// PageFootDocument.
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		PageFooterAttribute theFooterAttribute = null;
		// Entries 0 to 2 are read below, so getInputNotesArray must return at least three entries.
		String[] theNoteArray = getInputNotesArray();
		
		//Retrieve the current attribute
		theFooterAttribute = (PageFooterAttribute)(thePrintRequestAttributeSet.get(PageFooterAttribute.class));
		
		//Check for whitespace-only-content
		if (PageFootNotes.isContainingOnlyWhitespace(theNoteArray) && (theFooterAttribute == null || !(theFooterAttribute instanceof ProprietaryPageFootNotes) || ((ProprietaryPageFootNotes)theFooterAttribute).isContainingOnlyWhitespace())){

			//Remove the current attribute as no text will be printed anyway
			if (theFooterAttribute != null){ thePrintRequestAttributeSet.remove(theFooterAttribute); }
			
		//An existing proprietary attribute keeps its static note
		}else if (theFooterAttribute instanceof ProprietaryPageFootNotes){

			// Reached when a note has text, or when a stored proprietary footer's own
			// isContainingOnlyWhitespace is false. For example, blank notes plus a proprietary
			// footer that still has content keep the footer, rebuilt with empty notes and the old
			// static note.
			ProprietaryPageFootNotes theFootNotes = (ProprietaryPageFootNotes)theFooterAttribute;//No cloning here - will be overwritten anyway
			
			//Set the attribute with possibly old static note
			thePrintRequestAttributeSet.add(new ProprietaryPageFootNotes(theNoteArray[0], theNoteArray[1], theNoteArray[2], theFootNotes.getStaticNote(), getColorSelectionPanel().getSelectedColor(), getFontSelectionPanel().getSelectedFont()));

		}else{

			// Reached when a note has text and no proprietary footer is stored. The new
			// PageFootNotes carries no static note, only the three notes, color and font.
			thePrintRequestAttributeSet.add(new PageFootNotes(theNoteArray[0], theNoteArray[1], theNoteArray[2], getColorSelectionPanel().getSelectedColor(), getFontSelectionPanel().getSelectedFont()));

		}
		
		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// Always true, whichever branch ran.
		return true;

	}


}
