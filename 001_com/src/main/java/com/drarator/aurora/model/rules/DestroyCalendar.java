package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes a calendar. It takes the calendar out of its holidays element's "calendars" list. Each
 * element in the calendar's "activities" list that still exists and still names this calendar is
 * then sent an edit message that points it at the global root calendar. The calendar element is
 * deleted and DomainRemoveCalendar is announced.
 */
public class DestroyCalendar extends SchedulingMessageRule 
{
	public DestroyCalendar()
	{
		super("GuiDestroyCalendar");
	}
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		Identifier calendar = (Identifier)msg.getField("name");

		Identifier holidays = (Identifier)srah.getPropertyValueSingle(calendar, "holidays");
		if(holidays != null)
			srah.getPropertyValueMultiple(holidays, "calendars", false).remove(calendar);
		
		
		List<Identifier> schedulableList = srah.getPropertyValueMultiple(calendar, "activities", false);
		// The set drops duplicate entries, so each element is edited at most once, and it is built
		// before the calendar is deleted.
		Set<Identifier> schedulables = new HashSet<Identifier>(schedulableList);
		// Back-links are fixed before deleteElement, while the calendar's own properties can still
		// be read.
		manageBackLinks(srah, calendar, schedulables);
		srah.deleteElement(calendar);
		AttributeValue[] fields = {new AttributeValue("uniqueName", calendar)};
		srah.sendAuroraMessage("DomainRemoveCalendar", fields);
	}
	
	protected void manageBackLinks(SchedulingRuleActionHandler srah, Identifier calendar, Set<Identifier> schedulables) throws DomainException
	{
		Identifier root = (Identifier)srah.getGlobal("rootCalendarId");
		manageBackLinks(srah, calendar, "calendar", schedulables, root);
	}
	
	/**
	 * Builds a one-slot change that sets targetPropName to newVal, and reuses that same slot list
	 * in every edit message sent by the loop.
	 */
	protected void manageBackLinks(SchedulingRuleActionHandler srah, Identifier calendar, String targetPropName, Set<Identifier> schedulables, Identifier newVal) throws DomainException
	{
		List<AttributeValue> slots = new ArrayList<AttributeValue>(1);
		slots.add(new AttributeValue(targetPropName, newVal));
		for(Identifier schedulable : schedulables)
		{
			AttributeValue[] fields = {new AttributeValue("name", schedulable), new AttributeValue("inherit", Boolean.FALSE), new AttributeValue("slotsChangedArray", slots) };
			String editMsg = null;
			
			// Elements already deleted are skipped rather than edited.
			if(!srah.hasElement(schedulable))
				continue;
			ModelElement element = srah.getElement(schedulable);
			if(element instanceof Activity)
				editMsg = "EditActivity";
			else if(element instanceof Flow)
				editMsg = "EditFlow";
			else if(element instanceof Resource)
				editMsg = "EditResource";
			if(editMsg == null)
				System.out.println("ERROR: Deleted calendar has an element referring to it which isn't an activity, flow, or resource");
			else
			{
				ElementProperty ep = element.getProperty(targetPropName);
				// Only elements whose property still holds this calendar are edited, so one
				// already moved to another calendar keeps it.
				if(ep != null && calendar.equals(ep.getValue()))
					srah.sendRuleMessage(editMsg, fields);
			}
		}
	}
}
