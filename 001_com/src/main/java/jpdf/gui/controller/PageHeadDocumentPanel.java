package jpdf.gui.controller;

import java.awt.Dimension;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.DefaultStyledDocument;

import jpdf.attribute.PageHeadDocument;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.text.StyledEditorPanel;

/**
 * Editor panel for a styled head document stored as PageHeadDocument in the header attribute
 * category.
 */
public class PageHeadDocumentPanel
    extends AbstractPageDocumentPanel 
{
	////////////////////////////////////////////////////////////////////////////
	// Public Constructor
	////////////////////////////////////////////////////////////////////////////

	public PageHeadDocumentPanel (boolean isUpdatedImmediately,
								  boolean isToUpdateWhenChanged,
								  boolean isToMinimizeHeight) 
	{
		// Call the superclass constructor
		super (null, "Head Notes", 
			   isUpdatedImmediately, isToUpdateWhenChanged,
			   (isToMinimizeHeight) ? null : DEFAULT_SIZE);

		// Initialize the contents
		initializeContents (isToMinimizeHeight);

	} // Public PageHeadDocumentPanel (boolean, boolean, boolean)
	/**
	 * A null size passed upward lets the height be fixed later in initializeContents instead of
	 * using DEFAULT_SIZE.
	 */
	public PageHeadDocumentPanel (Locale theLocale,
								  boolean isUpdatedImmediately,
								  boolean isToUpdateWhenChanged,
								  boolean isToMinimizeHeight) 
	{
		// Call the superclass constructor
		super (theLocale, ResourceAdministrator.getLocalizedString ("headnote"), 
			   isUpdatedImmediately, isToUpdateWhenChanged,
			   (isToMinimizeHeight) ? null : DEFAULT_SIZE);

		// Initialize the contents
		initializeContents (isToMinimizeHeight);

	} // Public PageHeadDocumentPanel (Locale, boolean, boolean, boolean)
	public PageHeadDocumentPanel (String theName,
								  boolean isUpdatedImmediately,
								  boolean isToUpdateWhenChanged,
								  boolean isToMinimizeHeight) 
	{
		// Call the superclass constructor
		super (null, theName, 
			   isUpdatedImmediately, isToUpdateWhenChanged,
			   (isToMinimizeHeight) ? null : DEFAULT_SIZE);

		// Initialize the contents
		initializeContents (isToMinimizeHeight);

	} // Public PageHeadDocumentPanel (String, boolean, boolean, boolean)
	public PageHeadDocumentPanel (Locale theLocale,
								  String theName,
								  boolean isUpdatedImmediately,
								  boolean isToUpdateWhenChanged,
								  boolean isToMinimizeHeight) 
	{
		// Call the superclass constructor
		super (theLocale, theName, 
			   isUpdatedImmediately, isToUpdateWhenChanged,
			   (isToMinimizeHeight) ? null : DEFAULT_SIZE);

		// Initialize the contents
		initializeContents (isToMinimizeHeight);

	} // Public PageHeadDocumentPanel (Locale, String, boolean, boolean, boolean)

	////////////////////////////////////////////////////////////////////////////
	// Public Methods Inherited
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderAttribute theHeaderAttribute = null;
		PageHeadDocument theDocAttribute = null;
        
		// Obtain the PageHeadDocument attribute from the attribute set
		theHeaderAttribute = (PageHeaderAttribute)
			thePrintRequestAttributeSet.get (PageHeaderAttribute.class);
		// The header category may hold another header kind, such as PageHeadNotes; only a
		// PageHeadDocument is loaded into the editor.
		if (theHeaderAttribute instanceof PageHeadDocument) {
			theDocAttribute = (PageHeadDocument) theHeaderAttribute;
		} // End if

		// Set the state of the controls according to the results of the
		// query
		if (theDocAttribute != null) {
			// A clone is loaded so editing cannot alter the document held by the stored attribute.
			setDocument ((DefaultStyledDocument) 
						 theDocAttribute.getDocumentClone ());
		} // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (PrintInfoHolder)

	/**
	 * Only an edited document touches the set, so an unedited editor keeps whatever header
	 * attribute is present, including one of another kind.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();
		StyledEditorPanel theEditorPanel = getEditorPanel ();
		DefaultStyledDocument theTextPaneDocument = null;
		PageHeadDocument theDocAttribute = null;

		// Check to see whether the text pane has been modified and
		// updates the attribute set with a new PageHeadDocument accordingly
		if (theEditorPanel.isEditedFlagSet ()) {
			theTextPaneDocument = theEditorPanel.getStyledDocument ();
			// Whitespace-only text removes the whole header category rather than storing an empty
			// document.
			if (PageHeadDocument.isContainingOnlyWhitespace
				(theTextPaneDocument)) {
				thePrintRequestAttributeSet.remove (PageHeaderAttribute.class);
			} else {
				theDocAttribute = new PageHeadDocument
					(theTextPaneDocument);
				thePrintRequestAttributeSet.add (theDocAttribute);
			} // End if-else
			// Clearing the flag prevents the same edit from being reapplied on the next update.
			theEditorPanel.resetEditedFlag ();
		} // End if

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

		return (true);

	} // void updatePrintOptions (PrintInfoHolder)

	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////

	private void initializeContents (boolean isToMinimizeHeight) {

		Dimension theSize = null;

		// Minimize height if necessary
		if (isToMinimizeHeight) {
			// A single toolbar row is laid out first so the preferred width reflects it before the
			// height is clamped to 80 pixels.
			getEditorPanel ().layoutToolBarSingleRow ();
			theSize = getPreferredSize ();
			theSize.height = 80;
			setPreferredSize (theSize);
		} // End if

	} // void initializeContents (boolean)

} // End public class PageHeadDocumentPanel
