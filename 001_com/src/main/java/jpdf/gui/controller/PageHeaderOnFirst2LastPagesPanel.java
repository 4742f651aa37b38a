package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;

import jpdf.attribute.PageHeaderIncludedAttribute;
import jpdf.attribute.PageHeaderOnFirst2LastPages;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Header counterpart of the footer page-range panel with the same index rules.
 */
public class PageHeaderOnFirst2LastPagesPanel 
    extends AbstractImmediateUpdateCheckBoxPanel
{
	/**
	 * Index 0 is the first page and index 1 the pages from two to last, used both as checkbox
	 * slots and as page indices on the included attribute.
	 */
	private static final int FIRST_PAGE_INDEX = 0;
	private static final int TWO_TO_LAST_PAGE_INDEX = 1;

	////////////////////////////////////////////////////////////////////////////
	// Public Constructor
	////////////////////////////////////////////////////////////////////////////

	public PageHeaderOnFirst2LastPagesPanel (boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (null, "Include On Pages", isUpdatedImmediately);

	} // Public PageHeaderOnFirst2LastPagesPanel (boolean)
	public PageHeaderOnFirst2LastPagesPanel (Locale theLocale,
											 boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (theLocale, 
			  ResourceAdministrator.getLocalizedString ("includeOnPages"),
			  isUpdatedImmediately);

	} // Public PageHeaderOnFirst2LastPagesPanel (Locale, boolean)
	public PageHeaderOnFirst2LastPagesPanel (String theName,
											 boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (null, theName, isUpdatedImmediately);

	} // Public PageHeaderOnFirst2LastPagesPanel (String, boolean)
	/**
	 * Two checkboxes are reserved to match the two index constants.
	 */
	public PageHeaderOnFirst2LastPagesPanel (Locale theLocale,
											 String theName,
											 boolean isUpdatedImmediately)
	{
		// Call the superclass constructor with two checkboxes
		super (theName, 2);

		// Initialize the contents
		initializeContents (theLocale, theName, isUpdatedImmediately);

	} // Public PageHeaderOnFirst2LastPagesPanel (Locale, String, boolean)

	/**
	 * Reads PageHeaderIncludedAttribute but writes PageHeaderOnFirst2LastPages, so the latter must
	 * implement the former for the state to round-trip.
	 */
	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderIncludedAttribute theHeaderIncludedAttribute = null;
		boolean isHeaderIncluded = false;

		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageHeaderIncludedAttribute from the attribute set
		theHeaderIncludedAttribute = (PageHeaderIncludedAttribute)
            theAttributeSet.get (PageHeaderIncludedAttribute.class);

		// Set the state of each checkbox according to the results of the
		// query
		if (theHeaderIncludedAttribute != null) {
			// Without an inclusion attribute both boxes keep their selected initial state.
			isHeaderIncluded = 
				theHeaderIncludedAttribute.isHeaderIncludedOnPage
				   (FIRST_PAGE_INDEX);
			getControlCheckBox (FIRST_PAGE_INDEX).setSelected
				(isHeaderIncluded);

			isHeaderIncluded = 
				theHeaderIncludedAttribute.isHeaderIncludedOnPage
				   (TWO_TO_LAST_PAGE_INDEX);
			getControlCheckBox (TWO_TO_LAST_PAGE_INDEX).setSelected
				(isHeaderIncluded);
        } // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

    } // Public initializePrintOptions (PrintInfoHolder)

	/**
	 * Four combinations map to four constants; both cleared stores NO_PAGES rather than removing
	 * the attribute.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderOnFirst2LastPages theAttribute = null;
		boolean isFirstSelected = false;
		boolean is2ToLastSelected = false;

		// Obtain the states of the two checkboxes
		isFirstSelected = getControlCheckBox (FIRST_PAGE_INDEX).isSelected ();
		is2ToLastSelected = getControlCheckBox (TWO_TO_LAST_PAGE_INDEX).
			isSelected ();

		// Update the print request attribute set accordingly
		if (isFirstSelected && is2ToLastSelected) {
			theAttribute = PageHeaderOnFirst2LastPages.ALL_PAGES;
		} else if (isFirstSelected) {
			theAttribute = PageHeaderOnFirst2LastPages.FIRST_PAGE_ONLY;
		} else if (is2ToLastSelected) {
			theAttribute = PageHeaderOnFirst2LastPages.TWO_TO_LAST_PAGES_ONLY;
		} else {
			theAttribute = PageHeaderOnFirst2LastPages.NO_PAGES;
		} // End if-else-if
		// Replaces any earlier value in the same attribute category.
		theAttributeSet.add (theAttribute);

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

		return (true);

    } // void updatePrintOptions (PrintInfoHolder)

	/**
	 * The locale only chooses between localized and fixed English labels.
	 */
	private void initializeContents (Locale theLocale,
									 String theTitle,
									 boolean isUpdatedImmediately) {

		String theFirstPageLabel;
		String theRemainingPagesLabel;

		// Layout the contents
		setLayout (new FlowLayout (FlowLayout.CENTER, 5, 0));
		setBorder (BorderFactory.createTitledBorder (theTitle));

		// Create and add the checkboxes
		if (theLocale == null) {
			theFirstPageLabel = "First";
			theRemainingPagesLabel = "2 to Last";
		} else {
			theFirstPageLabel = ResourceAdministrator.getLocalizedString
				("page.first");
			theRemainingPagesLabel = ResourceAdministrator.getLocalizedString
				("page.2ToLast");
		} // End if
		// Both boxes start selected, which corresponds to ALL_PAGES.
		add (createControlCheckBox (theFirstPageLabel,
									isUpdatedImmediately,
									true,
									FIRST_PAGE_INDEX));
		add (createControlCheckBox (theRemainingPagesLabel,
									isUpdatedImmediately,
									true,
									TWO_TO_LAST_PAGE_INDEX));

    } // void initializeContents (Locale, String, boolean)

} // End public class PageHeaderOnFirst2LastPagesPanel
