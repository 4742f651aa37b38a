/*
 * Turns a per-day capacity list from the trigger message into consecutive capacity routines for
 * one resource. fire walks the list in its given order and passes each entry to addCapacityRoutine
 * with the date of the following entry. addCapacityRoutine sends a CreateCapacityRoutine rule
 * message with the client resource plus the start date, end date and shift quantities.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.ui.view.resource.SingleDayCapacity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

public class CreateCapacityRoutines extends SchedulingMessageRule {
	
	public final static String TRIGGER_MSG        = "CreateCapacityRoutinesMsg";
	public final static String PARAM_RESOURCE     = "resource";
	public final static String PARAM_CAP_DEF      = "capacity definition by day";
	
	
	public CreateCapacityRoutines() {
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		Identifier rsrcId = (Identifier)msg.getField(PARAM_RESOURCE);
		List<SingleDayCapacity> capacity = (List<SingleDayCapacity>)msg.getField(PARAM_CAP_DEF);
		// A missing capacity field throws NullPointerException here; an empty list creates no
		// routines.
		for (int ii=0; ii<capacity.size(); ii++) {
			SingleDayCapacity capForDay = capacity.get(ii);
			SingleDayCapacity nextCapForDay = ii + 1 < capacity.size() ? capacity.get(ii+1) : null;
			addCapacityRoutine(srah, rsrcId, capForDay, nextCapForDay == null ? null : nextCapForDay.getDate());
		}
	}
	
	protected void addCapacityRoutine(SchedulingRuleActionHandler srah, Identifier rsrcId, SingleDayCapacity capForDay, ShaiCalendar startOfNext) throws DomainException {
		ShaiCalendar routineStart = capForDay.getDate();
		// Each routine ends where the next entry starts, so gaps or overlaps between entry dates
		// carry into the routines. For example, entries dated the 1st, 2nd and 5th give routines
		// from the 1st to the 2nd and from the 2nd to the 5th. The last entry ends at
		// routineStart.getRelativeDay(1.0, true).
		ShaiCalendar routineEnd   = startOfNext == null ? routineStart.getRelativeDay(1.0, true) : startOfNext;
		List<AttributeValue> edits = Arrays.asList(new AttributeValue("start date",       routineStart),
												   new AttributeValue("end date",         routineEnd),
												   new AttributeValue("shift quantities", capForDay.getShiftCapacityDoubles()));
		// The rule message is named by the simple class name "CreateCapacityRoutine", and the
		// edits go in the "slotsChangedArray" field.
		srah.sendRuleMessage(CreateCapacityRoutine.class.getSimpleName(), 
							 new AttributeValue("client", rsrcId),
							 new AttributeValue("slotsChangedArray", edits));
	}
}
