/*
 * Maps the spinner from AbstractOffsetPanel onto the OffsetRight attribute in the print request
 * set of a PrintInfoHolder. initializePrintOptions fills the spinner from the stored length and
 * updatePrintOptions writes the spinner back, both in OFFSET_UNITS. Each method closes by giving
 * the holder to the updatable container so that linked components read the same set.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.OffsetRight;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class OffsetRightPanel extends AbstractOffsetPanel{

	//Constructors		
	public OffsetRightPanel(boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		// The fixed English label is used when no name or locale is given.
		super("Right", isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetRightPanel(Locale theLocale, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(ResourceAdministrator.getLocalizedString("marginRight"), isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetRightPanel(String theName, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(theName, isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		OffsetRight theOffsetAttribute = null;
		
		//Set holder
		setPrintInfoHolder(theInfoHolder);

		//Set main properties
		theOffsetAttribute = (OffsetRight)(thePrintRequestAttributeSet.get(OffsetRight.class));
		// If no OffsetRight is stored, the spinner is left unchanged rather than cleared.
		if (theOffsetAttribute != null){ getMeasurementSpinner().setValue(theOffsetAttribute.getLength(OFFSET_UNITS)); }
		
		//Initialize UpdateComponents if there are some
		initializeUpdatableContainer(theInfoHolder);

	}
	
	
	/**
	 * @see AbstractPrintOptionsPanel#updatePrintOptions
	 * @return always true
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
		
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		OffsetRight theOffsetAttribute = null;
		// Read once, then compared exactly against the stored length.
		float theInputOffset = getMeasurementSpinner().getFloatValue();
		
		//Retrieve the current attribute
		theOffsetAttribute = (OffsetRight)(thePrintRequestAttributeSet.get(OffsetRight.class));
		
		//Update print options if nessessary
		if (theOffsetAttribute == null || theOffsetAttribute.getLength(OFFSET_UNITS) != theInputOffset){

			// Written only when the attribute is missing or its length differs. Stored 20.0 with
			// the spinner at 20.0 keeps the set as is, while 18.0 adds an OffsetRight that
			// replaces the old value of its category.
			thePrintRequestAttributeSet.add(new OffsetRight(theInputOffset, OFFSET_UNITS));
			
		}

		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// Returns true in every case, with no input check.
		return true;
		
	}

}
