/*
 * Ties the spinner from AbstractOffsetPanel to the OffsetTop attribute of the print request set
 * inside a PrintInfoHolder. initializePrintOptions shows the stored length in the spinner and
 * updatePrintOptions saves the spinner back, with both sides measured in OFFSET_UNITS. Each method
 * ends by passing the holder to the updatable container so that dependent components are refreshed
 * from it.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.OffsetTop;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class OffsetTopPanel extends AbstractOffsetPanel{

	//Constructors		
	public OffsetTopPanel(boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		// The fixed English label is used when no name or locale is given.
		super("Top", isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetTopPanel(Locale theLocale, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(ResourceAdministrator.getLocalizedString("marginTop"), isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetTopPanel(String theName, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(theName, isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		OffsetTop theOffsetAttribute = null;
		
		//Set holder
		setPrintInfoHolder(theInfoHolder);

		//Set main properties
		theOffsetAttribute = (OffsetTop)(thePrintRequestAttributeSet.get(OffsetTop.class));
		// A set without OffsetTop leaves the spinner at its current value.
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
		OffsetTop theOffsetAttribute = null;
		// This float is compared exactly with the stored length below.
		float theInputOffset = getMeasurementSpinner().getFloatValue();
		
		//Retrieve the current attribute
		theOffsetAttribute = (OffsetTop)(thePrintRequestAttributeSet.get(OffsetTop.class));
		
		//Update print options if nessessary
		if (theOffsetAttribute == null || theOffsetAttribute.getLength(OFFSET_UNITS) != theInputOffset){

			// Only a missing attribute or a different length causes a write. A stored 15.0 with
			// the spinner at 15.0 adds nothing, while 14.0 adds an OffsetTop that replaces the
			// previous value of its category.
			thePrintRequestAttributeSet.add(new OffsetTop(theInputOffset, OFFSET_UNITS));
			
		}

		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// The result is always true.
		return true;
		
	}

}
