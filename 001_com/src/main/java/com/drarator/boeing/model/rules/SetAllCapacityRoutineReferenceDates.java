package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

/**
 * This rule is a model listener for messages saying the reference dates on all
 * capacity routines should be set to a particular value.<br>
 * 
 */
public class SetAllCapacityRoutineReferenceDates extends
		CapacityRoutineReferenceDateRule 
{
	
	public SetAllCapacityRoutineReferenceDates()
	{
		super("SetAllCapacityRoutineReferenceDates");
	}
		
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// Every capacity routine in the model gets the same date from the message.
		List<ModelElement> capacityRoutineList = srah.getObjectModel().getElementsOfType("capacity_routine");
		
		ShaiCalendar date = (ShaiCalendar)msg.getField("date");
		
		for (ModelElement capacityRoutine : capacityRoutineList)
		{
			// The final argument is passed as true for each routine; its meaning lies in the
			// parent class.
			setReferenceDate(srah, capacityRoutine.getId(), date, true);
		}
	}
}
