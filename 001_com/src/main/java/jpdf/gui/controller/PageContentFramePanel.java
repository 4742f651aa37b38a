/*
 * Drives a single check box that mirrors the PageContentFrame attribute, TRUE or FALSE, in the
 * print request set of a PrintInfoHolder. Construction places the box in a BorderLayout at the
 * given constraint, starting from the attribute's default value. initializePrintOptions ticks the
 * box from a stored attribute, and updatePrintOptions writes the box state back. Both then pass
 * the holder to the updatable container.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageContentFrame;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class PageContentFramePanel extends AbstractImmediateUpdateCheckBoxPanel{

	//Constructors		
	public PageContentFramePanel(boolean isUpdatedImmediately){
		// The fixed English label is used when no name or locale is given, placed in the centre of
		// the layout.
		this("Page Content Frame", isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	public PageContentFramePanel(Locale theLocale, boolean isUpdatedImmediately){
		this(ResourceAdministrator.getLocalizedString("pageContentFrame"), isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	public PageContentFramePanel(String theName, boolean isUpdatedImmediately){
		this(theName, isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	/**
	 * Every other constructor ends here with BorderLayout.CENTER. The same name goes to the
	 * superclass and becomes the check box title.
	 */
	public PageContentFramePanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
		super(theName);
		initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
	}

	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		PageContentFrame theFrameAttribute = null;
		
		//Set holder
		setPrintInfoHolder(theInfoHolder);

		//Set main properties
		theFrameAttribute = (PageContentFrame)(thePrintRequestAttributeSet.get(PageContentFrame.class));
		// The box is ticked only when the stored value equals PageContentFrame.TRUE; any other
		// stored value clears it. With no attribute, the box keeps the default given at
		// construction.
		if (theFrameAttribute != null){ getControlCheckBox().setSelected(theFrameAttribute.equals(PageContentFrame.TRUE)); }
		
		//Initialize UpdateComponents if there are some
		initializeUpdatableContainer(theInfoHolder);

	}
	
	
	/**
	 * @see AbstractPrintOptionsPanel#updatePrintOptions
	 * @return always true
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
		
		// The box state is written on every call, with no comparison first, so after one update
		// the set always holds TRUE or FALSE for this attribute.
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		
		//Update print options
		thePrintRequestAttributeSet.add((getControlCheckBox().isSelected())? PageContentFrame.TRUE : PageContentFrame.FALSE);

		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// Always true; the check box has no invalid state.
		return true;
		
	}
	
	
    //Private/Protected Methods
	private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    	
    	//Initialize
    	setLayout(new BorderLayout(7, 7));
    	// The check box starts from PageContentFrame.getDefaultValue() and receives
    	// isUpdatedImmediately, so the superclass decides whether toggling applies at once.
    	add(createControlCheckBox(theTitle, isUpdatedImmediately, PageContentFrame.getDefaultValue()), theBorderLayoutConstraint);
    	
 
    }
	
}
