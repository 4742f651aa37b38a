package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageHeaderLine;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class PageHeaderLinePanel
    extends AbstractImmediateUpdateCheckBoxPanel 
{
	/**
	 * Checkbox panel that stores PageHeaderLine.TRUE or PageHeaderLine.FALSE.
	 */
	public PageHeaderLinePanel (boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this("Line", isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageHeaderLinePanel (boolean)
	/**
	 * The locale is used only to fetch the localized name.
	 */
	public PageHeaderLinePanel (Locale theLocale, 
						   boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (ResourceAdministrator.getLocalizedString ("line"),
			  isUpdatedImmediately,
			  BorderLayout.CENTER);

	} // Public PageHeaderLinePanel (Locale, boolean)
	public PageHeaderLinePanel (String theName,
						   boolean isUpdatedImmediately) 
	{
		this (theName, isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageHeaderLinePanel (String, boolean)
	/**
	 * The name labels the checkbox; the constraint sets its BorderLayout position.
	 */
	public PageHeaderLinePanel (String theName,
						   boolean isUpdatedImmediately,
						   String theBorderLayoutConstraint)
	{
		// Call the superclass constructor
		super (theName);

		// Initialize the contents
		initializeContents (theName, 
							isUpdatedImmediately, 
							theBorderLayoutConstraint);

	} // Public PageHeaderLinePanel (String, boolean, String)

	/**
	 * Only a TRUE value selects the box; a missing attribute leaves the default.
	 */
	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageHeaderLine theLineAttribute = null;
        
		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageHeaderLine attribute from the attribute set
		theLineAttribute = (PageHeaderLine)
			theAttributeSet.get (PageHeaderLine.class);

		// Set the state of the checkbox according to the results of the
		// query
		if (theLineAttribute != null) {
			getControlCheckBox ().setSelected
				(theLineAttribute.equals (PageHeaderLine.TRUE));
		} // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (...)

	/**
	 * Always writes an explicit value, so the attribute is present after any update.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet theAttributeSet =
			theInfoHolder.getAttributeSet ();

		// Update the print request attribute set accordingly
		theAttributeSet.add 
			((getControlCheckBox ().isSelected ()) ? 
			 PageHeaderLine.TRUE :
			 PageHeaderLine.FALSE);

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

        return (true);

	} // void updatePrintOptions (PrintInfoHolder)

	/**
	 * Initial selection follows the attribute default until initializePrintOptions runs.
	 */
	private void initializeContents (String theTitle,
									 boolean isUpdatedImmediately,
									 String theBorderLayoutConstraint) 
	{
        // Layout the contents
		setLayout (new BorderLayout (7, 7));

		// Create and add the checkbox
		add (createControlCheckBox (theTitle,
									isUpdatedImmediately,
									PageHeaderLine.getDefaultValue ()),
			 theBorderLayoutConstraint);

	} // void initializeContents (String, boolean, String)

} // End public class PageHeaderLinePanel
