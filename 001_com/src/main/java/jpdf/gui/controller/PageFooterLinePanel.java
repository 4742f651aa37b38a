/*
 * Drives a single check box that mirrors the PageFooterLine attribute, TRUE or FALSE, in the print
 * request set of a PrintInfoHolder. Construction places the box in a BorderLayout at the given
 * constraint, starting from PageFooterLine.getDefaultValue(). initializePrintOptions ticks the box
 * from a stored attribute, and updatePrintOptions writes the current state back. Both then hand
 * the holder to the updatable container.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageFooterLine;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class PageFooterLinePanel extends AbstractImmediateUpdateCheckBoxPanel{

	//Constructors		
	public PageFooterLinePanel(boolean isUpdatedImmediately){
		// The fixed English label is used when no name or locale is given, placed in the centre.
		this("Line", isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	public PageFooterLinePanel(Locale theLocale, boolean isUpdatedImmediately){
		this(ResourceAdministrator.getLocalizedString("line"), isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	public PageFooterLinePanel(String theName, boolean isUpdatedImmediately){
		this(theName, isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	/**
	 * All other constructors end here with BorderLayout.CENTER. The name serves both as the
	 * superclass name and as the check box title.
	 */
	public PageFooterLinePanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
		super(theName);
		initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
	}

	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
		PageFooterLine theLineAttribute = null;
		
		//Set holder
		setPrintInfoHolder(theInfoHolder);

		//Set main properties
		theLineAttribute = (PageFooterLine)(theAttributeSet.get(PageFooterLine.class));
		// Only a stored value equal to PageFooterLine.TRUE ticks the box. With no attribute, the
		// box keeps its construction default.
		if (theLineAttribute != null){ getControlCheckBox().setSelected(theLineAttribute.equals(PageFooterLine.TRUE)); }
		
		//Initialize UpdateComponents if there are some
		initializeUpdatableContainer(theInfoHolder);

	}
	
	
	/**
	 * @see AbstractPrintOptionsPanel#updatePrintOptions
	 * @return always true
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
		
		// The state is written on every call without comparing first, so after one update the set
		// always holds TRUE or FALSE for the footer line.
		PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
		
		//Update print options
		theAttributeSet.add((getControlCheckBox().isSelected())? PageFooterLine.TRUE : PageFooterLine.FALSE);

		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// Always true; a check box has no invalid input.
		return true;
		
	}
	
	
    //Private/Protected Methods
	private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    	
    	//Initialize
    	setLayout(new BorderLayout(7, 7));
    	// The initial state comes from PageFooterLine.getDefaultValue(), and isUpdatedImmediately
    	// is handed to the superclass along with the title.
    	add(createControlCheckBox(theTitle, isUpdatedImmediately, PageFooterLine.getDefaultValue()), theBorderLayoutConstraint);
    	
 
    }


}
