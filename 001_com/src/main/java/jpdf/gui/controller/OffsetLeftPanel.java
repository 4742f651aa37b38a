/*
 * Links the spinner from AbstractOffsetPanel to the OffsetLeft attribute of the print request set
 * in a PrintInfoHolder. initializePrintOptions loads the stored length into the spinner and
 * updatePrintOptions stores the spinner's value, both converted through OFFSET_UNITS. Each method
 * finishes by passing the holder to the updatable container so that dependent components stay in
 * step.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.OffsetLeft;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class OffsetLeftPanel extends AbstractOffsetPanel{

	//Constructors		
	public OffsetLeftPanel(boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		// The fixed English label is used when no name or locale is given.
		super("Left", isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetLeftPanel(Locale theLocale, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(ResourceAdministrator.getLocalizedString("marginLeft"), isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	public OffsetLeftPanel(String theName, boolean isInInches, boolean isLabelOnTop, boolean isUpdatedImmediately){
		super(theName, isInInches, isLabelOnTop, isUpdatedImmediately);
	}
	
	//Public Methods
	/**
	 * @see AbstractPrintOptionsPanel#initializePrintOptions
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder){

		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		OffsetLeft theOffsetAttribute = null;
		
		//Set holder
		setPrintInfoHolder(theInfoHolder);

		//Set main properties
		theOffsetAttribute = (OffsetLeft)(thePrintRequestAttributeSet.get(OffsetLeft.class));
		// When the set has no OffsetLeft, the spinner keeps whatever value it already shows.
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
		OffsetLeft theOffsetAttribute = null;
		// The spinner's float is compared exactly with the stored length below.
		float theInputOffset = getMeasurementSpinner().getFloatValue();
		
		//Retrieve the current attribute
		theOffsetAttribute = (OffsetLeft)(thePrintRequestAttributeSet.get(OffsetLeft.class));
		
		//Update print options if nessessary
		if (theOffsetAttribute == null || theOffsetAttribute.getLength(OFFSET_UNITS) != theInputOffset){

			// Added only when no attribute exists or the lengths differ. A stored 5.0 against a
			// spinner value of 5.0 writes nothing, while 7.5 adds an OffsetLeft that replaces the
			// earlier value of its category.
			thePrintRequestAttributeSet.add(new OffsetLeft(theInputOffset, OFFSET_UNITS));
			
		}

		//Update UpdateComponents if there are some
		updateUpdatableContainer(theInfoHolder);
		// Always true; the spinner value is not checked here.
		return true;
		
	}

}
