package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageFooterIncludedAttribute;
import jpdf.attribute.PageFooterOnFirstPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

////////////////////////////////////////////////////////////////////////////////
//
// PageFooterOnFirstPagePanel
// ==========================
/// A Swing control panel for the {@link jpdf.attribute.PageFooterOnFirstPage}
/// attribute. This panel consists of one checkbox.
/// 
////////////////////////////////////////////////////////////////////////////////

public class PageFooterOnFirstPagePanel extends AbstractImmediateUpdateCheckBoxPanel {

	////////////////////////////////////////////////////////////////////////////
	// Public Constructor
	////////////////////////////////////////////////////////////////////////////

	public PageFooterOnFirstPagePanel (boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this("On First Page", isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageFooterOnFirstPagePanel (boolean)
	/**
	 * The locale itself is not used; only the localized name is passed on.
	 */
	public PageFooterOnFirstPagePanel (Locale theLocale, 
									   boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (ResourceAdministrator.getLocalizedString ("onFirstPage"),
			  isUpdatedImmediately,
			  BorderLayout.CENTER);

	} // Public PageFooterOnFirstPagePanel (Locale, boolean)
	public PageFooterOnFirstPagePanel (String theName, 
									   boolean isUpdatedImmediately) 
	{
		this (theName, isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageFooterOnFirstPagePanel (String, boolean)
	/**
	 * The name serves both as the panel name and as the checkbox label; the constraint places the
	 * checkbox within the BorderLayout.
	 */
	public PageFooterOnFirstPagePanel (String theName, 
									   boolean isUpdatedImmediately,
									   String theBorderLayoutConstraint)
	{
		// Call the superclass constructor
		super (theName);

		// Initialize the contents
		initializeContents (theName, 
							isUpdatedImmediately, 
							theBorderLayoutConstraint);

	} // Public PageFooterOnFirstPagePanel (String, boolean, String)

	////////////////////////////////////////////////////////////////////////////
	// Public Methods Inherited
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageFooterIncludedAttribute theFooterIncludedAttribute = null;

		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageFooterIncludedAttribute from the attribute set
		theFooterIncludedAttribute = (PageFooterIncludedAttribute)
			theAttributeSet.get (PageFooterIncludedAttribute.class);

		// Set the state of the checkbox according to the results of the
		// query
		if (theFooterIncludedAttribute != null) {
			// Page index 0 is the first page; nothing changes when the set holds no footer
			// inclusion attribute, leaving the attribute default.
			getControlCheckBox ().setSelected
				(theFooterIncludedAttribute.isFooterIncludedOnPage (0));
		} // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (PrintInfoHolder)

	/**
	 * Always writes TRUE or FALSE, so after an update the set always holds this attribute.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();

		// Update the print request attribute set accordingly
		theAttributeSet.add ((getControlCheckBox ().isSelected ()) ? 
							 PageFooterOnFirstPage.TRUE :
							 PageFooterOnFirstPage.FALSE);

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

		// Always reports success.
		return (true);

	} // void updatePrintOptions (PrintInfoHolder)

	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////

	private void initializeContents (String theTitle,
									 boolean isUpdatedImmediately,
									 String theBorderLayoutConstraint) 
	{
		// Layout the contents
		setLayout (new BorderLayout (7, 7));

		// Create and add the checkbox
		add (createControlCheckBox (theTitle,
									isUpdatedImmediately,
									PageFooterOnFirstPage.getDefaultValue ()),
			 theBorderLayoutConstraint);

	} // void initializeContents (String, boolean, String)

} // End public class PageFooterOnFirstPagePanel
