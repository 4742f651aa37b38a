package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;

import jpdf.attribute.PageFooterIncludedAttribute;
import jpdf.attribute.PageFooterOnFirst2LastPages;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

////////////////////////////////////////////////////////////////////////////////
//
// PageFooterOnFirst2LastPagesPanel
// ================================
/// A Swing control panel for the {@link
/// jpdf.attribute.PageFooterOnFirst2LastPages} attribute. This panel consists of
/// two checkboxes.
/// 
////////////////////////////////////////////////////////////////////////////////

public class PageFooterOnFirst2LastPagesPanel extends AbstractImmediateUpdateCheckBoxPanel {

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final int FIRST_PAGE_INDEX = 0;
	/**
	 * Indices double as the checkbox slots passed to createControlCheckBox and as the page indices
	 * queried on the included attribute, so index 0 must stay the first page and index 1 the pages
	 * from two to last.
	 */
	private static final int TWO_TO_LAST_PAGE_INDEX = 1;

	///
	/// Constants for the indices of the control checkboxes.
	///

	////////////////////////////////////////////////////////////////////////////
	// Public Constructor
	////////////////////////////////////////////////////////////////////////////

	public PageFooterOnFirst2LastPagesPanel (boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (null, "Include On Pages", isUpdatedImmediately);

	} // Public PageFooterOnFirst2LastPagesPanel (boolean)
	/**
	 * The locale here only selects localized checkbox labels; a null locale falls back to the
	 * fixed English labels.
	 */
	public PageFooterOnFirst2LastPagesPanel (Locale theLocale,
											 boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (theLocale, 
			  ResourceAdministrator.getLocalizedString ("includeOnPages"),
			  isUpdatedImmediately);

	} // Public PageFooterOnFirst2LastPagesPanel (Locale, boolean)
	public PageFooterOnFirst2LastPagesPanel (String theName,
											 boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (null, theName, isUpdatedImmediately);

	} // Public PageFooterOnFirst2LastPagesPanel (String, boolean)
	/**
	 * The count of 2 must match the two checkboxes created in initializeContents, one per index
	 * constant.
	 */
	public PageFooterOnFirst2LastPagesPanel (Locale theLocale,
											 String theName,
											 boolean isUpdatedImmediately)
	{
		// Call the superclass constructor with two checkboxes
		super (theName, 2);

		// Initialize the contents
		initializeContents (theLocale, theName, isUpdatedImmediately);

	} // Public PageFooterOnFirst2LastPagesPanel (Locale, String, boolean)

	////////////////////////////////////////////////////////////////////////////
	// Public Methods Inherited
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		// Reads the footer inclusion state through PageFooterIncludedAttribute but writes it back
		// as PageFooterOnFirst2LastPages, so the latter must implement the former for a round trip
		// to restore the checkboxes.
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageFooterIncludedAttribute theFooterIncludedAttribute = null;
		boolean isFooterIncluded = false;

		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageFooterIncludedAttribute from the attribute set
		theFooterIncludedAttribute = (PageFooterIncludedAttribute)
			theAttributeSet.get (PageFooterIncludedAttribute.class);

		// Set the state of each checkbox according to the results of the
		// query
		if (theFooterIncludedAttribute != null) {
			// With no inclusion attribute in the set, both checkboxes keep their current state,
			// which is selected at construction.
			isFooterIncluded = 
				theFooterIncludedAttribute.isFooterIncludedOnPage
				   (FIRST_PAGE_INDEX);
			getControlCheckBox (FIRST_PAGE_INDEX).setSelected
				(isFooterIncluded);

			isFooterIncluded = 
				theFooterIncludedAttribute.isFooterIncludedOnPage
				   (TWO_TO_LAST_PAGE_INDEX);
			getControlCheckBox (TWO_TO_LAST_PAGE_INDEX).setSelected
				(isFooterIncluded);
		} // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (PrintInfoHolder)

	/**
	 * Maps the two checkbox states onto one of four constants, so both boxes cleared still stores
	 * NO_PAGES rather than removing the attribute.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageFooterOnFirst2LastPages theAttribute = null;
		boolean isFirstSelected = false;
		boolean is2ToLastSelected = false;

		// Obtain the states of the two checkboxes
		isFirstSelected = getControlCheckBox (FIRST_PAGE_INDEX).isSelected ();
		is2ToLastSelected = getControlCheckBox (TWO_TO_LAST_PAGE_INDEX).
			isSelected ();

		// Update the print request attribute set accordingly
		if (isFirstSelected && is2ToLastSelected) {
			theAttribute = PageFooterOnFirst2LastPages.ALL_PAGES;
		} else if (isFirstSelected) {
			theAttribute = PageFooterOnFirst2LastPages.FIRST_PAGE_ONLY;
		} else if (is2ToLastSelected) {
			theAttribute = PageFooterOnFirst2LastPages.TWO_TO_LAST_PAGES_ONLY;
		} else {
			theAttribute = PageFooterOnFirst2LastPages.NO_PAGES;
		} // End if-else-if
		// Adding replaces any earlier value of the same attribute category in the set.
		theAttributeSet.add (theAttribute);

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

		// Always reports success; there is no invalid checkbox combination.
		return (true);

	} // void updatePrintOptions (PrintInfoHolder)

	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////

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
			// Fixed English labels used when no locale is given.
			theFirstPageLabel = "First";
			theRemainingPagesLabel = "2 to Last";
		} else {
			theFirstPageLabel = ResourceAdministrator.getLocalizedString
				("page.first");
			theRemainingPagesLabel = ResourceAdministrator.getLocalizedString
				("page.2ToLast");
		} // End if
		// Both checkboxes start selected, matching an ALL_PAGES state until initializePrintOptions
		// reads the set.
		add (createControlCheckBox (theFirstPageLabel,
									isUpdatedImmediately,
									true,
									FIRST_PAGE_INDEX));
		add (createControlCheckBox (theRemainingPagesLabel,
									isUpdatedImmediately,
									true,
									TWO_TO_LAST_PAGE_INDEX));

	} // void initializeContents (Locale, String, boolean)

} // End public class PageFooterOnFirst2LastPagesPanel
