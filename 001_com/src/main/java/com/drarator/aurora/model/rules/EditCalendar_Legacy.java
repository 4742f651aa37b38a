/*
 * Applies a single-property edit to a scheduling calendar. The message names the property, an
 * optional action and a value. fire handles name, description and holidays directly, rebuilds the
 * routines list for add, edit or remove, and sets any other named property as given. After the
 * change it reports the new value, asks for the capacity routine shifts of resources on this
 * calendar to be updated, and then calls finalizeEdit on the calendar, in that order. isLegacyEdit
 * lets a caller send only messages that carry a property field to this rule.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule that responds to requests to modify a calendar
 */
public class EditCalendar_Legacy extends EditRule {
	
	public static final String GUI_EDIT_CALENDAR_MSG = "GuiEditCalendar";
	private static final Logger LOGGER = LoggerFactory.getLogger(EditCalendar.class);
	
	/**
	 * When true, a routines request acts on the first stored routine whatever its dates. When
	 * false, routines are kept ordered and non-overlapping, and only add can succeed.
	 */
	protected static boolean ASSUME_SINGLE_CAPACITY_ROUTINE = true;
	
	public EditCalendar_Legacy() {
		super(GUI_EDIT_CALENDAR_MSG);
	}
	
	/**
	 * True whenever the message has a non-null property field, whatever its value.
	 */
	public boolean isLegacyEdit(AuroraMessage msg) {
		String editType = (String)msg.getField("property");
		if (editType != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		Identifier calendar = (Identifier)msg.getField(ID_PROP);
		String editType = (String)msg.getField("property");
		String action = (String)msg.getField("action");
		
		Object value = msg.getField( "value" );
		
    	// A missing or unknown calendar ends the rule quietly, before anything is set or reported.
    	if (calendar == null || !srah.hasElement(calendar)) {
    		return;
    	}
    	
    	// Possible edit request types:
    	//   name
    	//   description
    	//   holidays
    	//   routines  (add, edit, remove)
    	
    	if (editType.equals("name")) {
    		srah.setProperty( calendar, "name", value );
    	}
    	else if (editType.equals("description")) {
    		srah.setProperty( calendar, "description", value );    		
    	}
    	else if (editType.equals("holidays")) {
    		Identifier holidays = null;
    		if (value != null) {
    			// A null value clears the calendar's holidays without registering it with any set;
    			// a value that is not an Identifier is rejected before any change is made.
    			if (!(value instanceof Identifier)) {
    				throw new DomainException("holidays must be of type 'Identifier'");
    			}
    			holidays = (Identifier)value;
    			
	    		// Register this calendar with the holiday set
	    		srah.addToList( holidays, "calendars", calendar );    			
    		}
    		srah.setProperty( calendar, "holidays", holidays );    		
    	}
    	else if (editType.equals("routines")) {
    		Routine routine = (Routine)value;
			List<Routine> routines = srah.getPropertyValueMultiple( calendar, "routines", false );
			// Changes are made on the list returned by MasterCloner.clone, and the whole list is
			// stored back with setProperty below.
			routines = MasterCloner.clone(routines);
    		
    		boolean foundRoutine = false;
    		for (int i = 0; i < routines.size() &&  !foundRoutine; i++) {
    			Routine myRoutine = routines.get(i);
    			
    			// In this mode the loop stops at index 0: edit replaces the first routine, remove
    			// deletes it and add throws. Add therefore only succeeds on an empty list, where
    			// the routine is appended after the loop. A date mismatch is only logged.
    			if (ASSUME_SINGLE_CAPACITY_ROUTINE) {
    				if (!myRoutine.datesMatch(routine)) {
    					// TODO: fire a warning
    					LOGGER.error("routines do not match; "+routine.getStart()+"-"+routine.getEnd()+" vs "+myRoutine.getStart()+"-"+myRoutine.getEnd());
    				}
        			if (action.equals("edit")) {
        				routines.set(i, routine);
        				foundRoutine = true;
        			}
        			else if (action.equals("remove")) {
        				routines.remove(i);
        				foundRoutine = true;
        			}
        			else if (action.equals("add")) {
        				throw new DomainException("Cannot add same routine");
        			}            						
    			}
    			else {
	    			if (myRoutine.overlaps(routine)) {
		    			// TODO: report that routine being added can't overlap with existing routines
	    				throw new DomainException("Error updating calendar - overlapping routines");
	    			}
	    			
	    			// Example: stored routines start on day 1 and day 10, and a new
	    			// non-overlapping one starts on day 5; at i=1 the day-10 routine is after it,
	    			// so the new one is inserted at index 1, giving days 1, 5 and 10.
	    			if (myRoutine.after(routine) && action.equals("add")) {
		    			// Found a place to insert the routine into the list in order
	    				routines.add(i, routine);
	    				foundRoutine = true;
		    		}
            	}
    		}
    		// When no routine matched, add appends at the end. In the ordered mode edit and remove
    		// never set foundRoutine, so they always reach this exception.
    		if (! foundRoutine) {
    			if (!action.equals("add")) {
        			throw new DomainException("Routine process request unknown"); // throw this if routine not found
    			}
    			routines.add(routines.size(), routine);
    		}
    		
    		// Reports the whole updated list rather than the single routine from the message.
    		value = routines;  // put this here to be able to use below easily in sendDomainSetValue()
    		srah.setProperty( calendar, "routines", routines );
    	}
    	else {
    		srah.setProperty( calendar, editType, value );    		
    	}
    	
    	srah.sendDomainSetValue(calendar, new AttributeValue(editType, value), null);
    	
    	// Runs for every edit type, not only for routines.
    	resetCapacityRoutineShiftDurations(srah, calendar);
    	
    	((SchedulingCalendar)srah.getElement(calendar)).finalizeEdit();
	}

	
	/**
	 * Gathers the capacity plan identifiers of every resource whose calendar equals this one and
	 * sends them in one UpdateCapacityRoutineShifts message marked interactive. The message goes
	 * out even when no resource uses the calendar and the list is empty.
	 */
	protected void resetCapacityRoutineShiftDurations(SchedulingRuleActionHandler srah, Identifier calendarId) throws DomainException {
		List<Identifier> capRoutineIds = Lists.newArrayList();
		
        List<ModelElement> elements = srah.getObjectModel().getElementsOfType("resource");
        for (ModelElement element : elements) {
        	Resource resource = (Resource)element;
        	if (calendarId.equals(resource.getCalendar())) {
        		capRoutineIds.addAll(resource.getCapacityPlan());
        	}
        }
        
        srah.sendRuleMessage("UpdateCapacityRoutineShifts", 
        		new AttributeValue("capacity routines", capRoutineIds),
        		new AttributeValue("interactive", Boolean.TRUE));
	}
}
