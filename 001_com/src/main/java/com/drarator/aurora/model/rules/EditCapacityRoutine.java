/*
 * Applies a batch of property edits to a capacity routine and keeps its dates consistent. For each
 * changed slot the element has, fire records the old value, sets the new one, adjusts dates, sets
 * or clears the flag according to whether the edit was automatic, and collects the value with its
 * flags. All changes and old values are then reported in one sendDomainSetValue call. An end-date
 * change pushes that date to the start of the next routine in the client resource's capacity plan,
 * and a start-date change moves the end date up to the start if the end now comes first.
 * Subclasses can hook in through the empty pre- and post-processing methods, which run before the
 * loop and after the report.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class EditCapacityRoutine extends EditRule {



	public static final String GUI_EDIT_CAPACITY_ROUTINE_MSG = "GuiEditCapacityRoutine"; 
	
	public EditCapacityRoutine() {
		super( GUI_EDIT_CAPACITY_ROUTINE_MSG );
	}

	
	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		
    	Identifier name = (Identifier)msg.getField( ID_PROP );
        // Expected to be non-null; its size also sets the initial capacity of the output list.
        List<AttributeValue> slotsChanged = (List)msg.getField( SLOTS_CHANGED_PROP );
        boolean automatic = isFieldValue(msg, "automatic", true);
        
    	List<AttributeValue> attList = new ArrayList<AttributeValue>( slotsChanged.size() );
    	List<Object> oldVals = new ArrayList<Object>();
    	
        // Receives attList, so an override can place entries ahead of the per-slot ones.
        doPreSetProcessing(srah, name, slotsChanged, attList, automatic);
        
    	for (AttributeValue prop : slotsChanged) {
    		String propName = prop.getAttribute();
    		// A slot naming a property the routine doesn't have is skipped and gets no old value
    		// and no output entry.
    		if (srah.hasProperty(name, propName)) {
    			if (DEBUG) {
    				checkForAggregate(srah, name, propName, prop.getValue());
    			}
    			if (propName.equals("shift quantities")) {
                    List<Double> quantList = (List<Double>)prop.getValue();
                    // Replaces nulls inside the message's own list, so the zeros are what gets
                    // stored and reported.
                    setNullQuantitiesTo0(quantList);
                }
                // Read before setProperty so the report carries the value from before the edit.
                ElementProperty oldVal = srah.getElementProperty(name, propName);
                oldVals.add(oldVal == null ? null : oldVal.getValue());
                
    			srah.setProperty( name, propName, prop.getValue() );
    			
    			if (isEndDate(propName)) {
        			enforceContinuity( srah, name );
    			}
    			else if (isStartDate(propName)) {
        			preventInsideOut( srah, name );
    			}
                
    			// Flag 2 marks an edit that was not made automatically
    			if (!automatic) {
    				srah.setFlag(name, propName, 2);
    			}
    			else {
    				srah.clearFlag(name, propName, 2);
    			}
    			
                attList.add(new AttributeValue( propName, prop.getValue(), srah.getFlags(name, propName)));
    		}
    	}
		srah.sendDomainSetValue( name, attList, oldVals );
        
        doPostSetProcessing(srah, name, slotsChanged, automatic);
	}
	
	
	protected boolean isEndDate(String propName) {
		return propName.equals("end date");
	}
	
	protected boolean isStartDate(String propName) {
		return propName.equals("start date");
	}
	
	/**
	 * Finds this routine in its client's capacity plan and passes the next entry on. Example: with
	 * plan [A, B, C], changing B's end date makes C's start date equal to B's end date; for C, the
	 * last entry, nothing happens. No client, an unknown client or a null plan also do nothing,
	 * and a routine missing from the plan only prints a warning.
	 */
	protected void enforceContinuity( SchedulingRuleActionHandler srah, Identifier name  ) throws DomainException {
    	Identifier clientRsrc = (Identifier)srah.getPropertyValueSingle( name, "client" );
    	if (clientRsrc != null && srah.hasElement( clientRsrc )) {
    		List<Identifier> capRoutines = srah.getPropertyValueMultiple( clientRsrc, "capacity plan", false );
    		if (capRoutines != null) {
    			int currIndex = capRoutines.indexOf(name);
    			if (currIndex == -1) {
    				System.out.println("WARNING: could not find current capacity routine to enforce dates");
    			}
    			else if (currIndex < capRoutines.size()-1) {
    				enforceContinuity(srah, name, capRoutines.get(currIndex+1));
    			}
    		}
    	}
	}
	
	protected void enforceContinuity( SchedulingRuleActionHandler srah,
			Identifier currRoutine, Identifier nextRoutine ) throws DomainException {
		
		ShaiCalendar currEnd = (ShaiCalendar)srah.getPropertyValueSingle( currRoutine, "end date" );
		
		// The next routine's start date is changed through EditUtilities.editElement as a full
		// edit under the EditCapacityRoutine rule name, not with a plain setProperty.
		EditUtilities.editElement(srah, nextRoutine, "start date", currEnd, "EditCapacityRoutine");
	}
	

	protected void preventInsideOut( SchedulingRuleActionHandler srah, Identifier name  ) throws DomainException {
		ShaiCalendar currStart = (ShaiCalendar)srah.getPropertyValueSingle( name, "start date" );
		ShaiCalendar currEnd = (ShaiCalendar)srah.getPropertyValueSingle( name, "end date" );
		
		// Acts only when both dates are set, and leaves equal dates alone. Example: the start
		// moves to the 20th while the end is the 15th, so the end becomes the 20th.
		if (currStart != null && currEnd != null && currStart.after(currEnd)) {
			EditUtilities.editElement(srah, name, "end date", currStart, "EditCapacityRoutine");
		}
		
	}
	
	/**
	 * Empty hook for subclasses, called before any slot is set.
	 */
	protected void doPreSetProcessing(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> slotsChanged, List<AttributeValue> attList, boolean automatic) throws DomainException {
	}
	

	/**
	 * Empty hook for subclasses, called after the change report is sent.
	 */
	protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> slotsChanged, boolean automatic) throws DomainException {
	}
	
	
	private void setNullQuantitiesTo0(List<Double> quantList) {
		// Example: [1.0, null, 2.0] becomes [1.0, 0.0, 2.0]. Removing and then adding at the same
		// index keeps the list length and the positions of the other entries.
		for (int ii = 0; ii < quantList.size(); ii++) {
			if (quantList.get(ii) == null) {
				quantList.remove(ii);
				quantList.add(ii, new Double(0));
			}
		}
	}
}
