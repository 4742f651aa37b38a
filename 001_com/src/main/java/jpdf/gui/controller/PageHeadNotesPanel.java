package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageHeadNotes;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Three-field notes panel stored as PageHeadNotes in the header attribute category.
 */
public class PageHeadNotesPanel
    extends AbstractPageNotesPanel {
        
	////////////////////////////////////////////////////////////////////////////
	// Public Constructor
	////////////////////////////////////////////////////////////////////////////

	public PageHeadNotesPanel (boolean isUpdatedImmediately,
							   boolean isToMinimizeHeight,
							   boolean isFontPreviewIncluded) 
	{
		// Call the basic constructor
		this (null, "Head Notes", 
			  isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);

	} // Public PageHeadNotesPanel (boolean, boolean, boolean)
	public PageHeadNotesPanel (Locale theLocale, 
							   boolean isUpdatedImmediately,
							   boolean isToMinimizeHeight,
							   boolean isFontPreviewIncluded) 
	{
		// Call the basic constructor
		this (theLocale, 
			  ResourceAdministrator.getLocalizedString ("headnote"),
			  isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);

	} // Public PageHeadNotesPanel (Locale, boolean, boolean, boolean)
	public PageHeadNotesPanel (String theName,
							   boolean isUpdatedImmediately,
							   boolean isToMinimizeHeight,
							   boolean isFontPreviewIncluded) 
	{
		// Call the basic constructor
		this (null, theName, 
			  isUpdatedImmediately, isToMinimizeHeight, isFontPreviewIncluded);

	} // Public PageHeadNotesPanel (String, boolean, boolean, boolean)
	/**
	 * The content panel is built before the border layout is applied with the name as title.
	 */
	public PageHeadNotesPanel (Locale theLocale,
							   String theName,
							   boolean isUpdatedImmediately,
							   boolean isToMinimizeHeight,
							   boolean isFontPreviewIncluded) 
	{
		// Call the superclass constructor
		super (theName, isUpdatedImmediately);

		// Initialize the Contents
		initializeBorderLayoutContents (createContentPanel (theLocale,
															isToMinimizeHeight,
															isFontPreviewIncluded),
										theName);

	} // Public PageHeadNotesPanel (Locale, String, boolean, boolean, boolean)

	////////////////////////////////////////////////////////////////////////////
	// Public Methods Inherited
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderAttribute theHeaderAttribute = null;
		PageHeadNotes theHeadNotesAttribute = null;
        
		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageHeadNotes attribute from the attribute set
		theHeaderAttribute = (PageHeaderAttribute)
			thePrintRequestAttributeSet.get (PageHeaderAttribute.class);
		// A header of another kind, such as PageHeadDocument, is treated as absent and passes null
		// to initializeControls.
		if (theHeaderAttribute instanceof PageHeadNotes) {
			theHeadNotesAttribute = (PageHeadNotes) theHeaderAttribute;
		} // End if

		// Set the state of the controls according to the results of the
		// query
		initializeControls (theHeadNotesAttribute);

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (PrintInfoHolder)

	/**
	 * Unlike the document panel, this runs on every update and may replace or remove a header of
	 * another kind.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderAttribute theHeaderAttribute = null;
		String[] theNoteArray = getInputNotesArray ();

		// Obtain the page header attribute from the attribute set
		theHeaderAttribute = (PageHeaderAttribute)
			thePrintRequestAttributeSet.get (PageHeaderAttribute.class);    

		// We will add a new attribute to the attribute set only if
		// there is at least one non-whitespace string
		if (PageHeadNotes.isContainingOnlyWhitespace (theNoteArray)) {
			// Removing the exact stored instance clears the header even when it is a
			// PageHeadDocument.
			if (theHeaderAttribute != null) {
				thePrintRequestAttributeSet.remove (theHeaderAttribute);
			} // End if
		} else {
			// Expects at least three entries in the notes array, one per head note position.
			thePrintRequestAttributeSet.add
				(new PageHeadNotes (theNoteArray [0],
									theNoteArray [1],
									theNoteArray [2],
									getColorSelectionPanel ().getSelectedColor
									(),
									getFontSelectionPanel ().getSelectedFont
									()));
		} // End if-else

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

        return (true);

	} // void updatePrintOptions (PrintInfoHolder)

} // End public class PageHeadNotesPanel
