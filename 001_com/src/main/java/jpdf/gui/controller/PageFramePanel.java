package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageFrame;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Checkbox panel that stores PageFrame.TRUE or PageFrame.FALSE in the print request attribute set.
 */
public class PageFramePanel
    extends AbstractImmediateUpdateCheckBoxPanel 
{
	public PageFramePanel (boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this("Page Frame", isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageFramePanel (boolean)
	/**
	 * The locale is not used beyond fetching the localized name.
	 */
	public PageFramePanel (Locale theLocale, 
						   boolean isUpdatedImmediately) 
	{
		// Call the basic constructor
		this (ResourceAdministrator.getLocalizedString ("pageFrame"),
			  isUpdatedImmediately,
			  BorderLayout.CENTER);

	} // Public PageFramePanel (Locale, boolean)
	public PageFramePanel (String theName,
						   boolean isUpdatedImmediately) 
	{
		this (theName, isUpdatedImmediately, BorderLayout.CENTER);

	} // Public PageFramePanel (String, boolean)
	public PageFramePanel (String theName,
						   boolean isUpdatedImmediately,
						   String theBorderLayoutConstraint)
	{
		// Call the superclass constructor
		super (theName);

		// Initialize the contents
		initializeContents (theName, 
							isUpdatedImmediately, 
							theBorderLayoutConstraint);

	} // Public PageFramePanel (String, boolean, String)

	/**
	 * Any PageFrame value other than TRUE clears the checkbox; a missing attribute leaves the
	 * default state.
	 */
	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();
		PageFrame theFrameAttribute = null;

		// Store the PrintInfoHolder
		setPrintInfoHolder (theInfoHolder);

		// Obtain the PageFrame attribute from the attribute set
		theFrameAttribute = (PageFrame)
			thePrintRequestAttributeSet.get (PageFrame.class);

		// Set the state of the checkbox according to the results of the
		// query
		if (theFrameAttribute != null) {
			getControlCheckBox ().setSelected
				(theFrameAttribute.equals (PageFrame.TRUE));
		} // End if

		// Initialize the updatable container with the PrintInfoHolder
		initializeUpdatableContainer (theInfoHolder);

	} // Public initializePrintOptions (...)

	/**
	 * Always writes an explicit TRUE or FALSE value.
	 */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) 
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet =
			theInfoHolder.getAttributeSet ();

		// Update the print request attribute set accordingly
		thePrintRequestAttributeSet.add 
			((getControlCheckBox ().isSelected ()) ? 
			 PageFrame.TRUE :
			 PageFrame.FALSE);

		// End the print options update cycle by updating other components
		// listening to (having dependencies on) this object with the
		// PrintInfoHolder
		updateUpdatableContainer (theInfoHolder);

        return (true);

	} // void updatePrintOptions (PrintInfoHolder)

	/**
	 * The initial selection comes from the attribute default, not from the attribute set.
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
									PageFrame.getDefaultValue ()),
			 theBorderLayoutConstraint);

	} // void initializeContents (String, boolean, String)

} // End public class PageFramePanel
