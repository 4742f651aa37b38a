/*
 * Turns edits on calendar elements into engine messages. isTriggered accepts a message only when
 * the base check passes, the named element exists, and its elem_type is "calendar". fire reads
 * only the first changed attribute and picks a branch by its name. Routines and work exceptions
 * are first converted through rule messages, holidays are renamed, and baseline is passed through
 * unchanged. Each branch ends in one OgSetAttribute app message carrying the calendar id, the
 * engine type "Calendar" and the nested attribute.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * 
 * This rule catches edit messages on calendars, converts their
 * attributes into Aurora properties, and then sends them to the Aurora engine.
 * 
 */
public class EditAuroraCalendar extends MessageRule
{

	public EditAuroraCalendar()
	{
		super("DomainSetValue");
		addTriggerMessageType("EditAuroraCalendar");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		if (super.isTriggered(rah, msg))
		{
			Identifier element = (Identifier) msg.getField("uniqueName");
			if (rah.hasElement(element))
			{
				// The element's type is read only after hasElement confirms the element exists.
				if (rah.getPropertyValueSingle(element, "elem_type").equals(
						"calendar"))
				{
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		Identifier calendar = (Identifier) msg.getField("uniqueName");
		List<AttributeValue> attList = (List<AttributeValue>) msg
				.getField("changedAttributes");

		/*
		 * There shouldn't be more than change at once, so I'll just check the
		 * first one, and ignore the others.
		 */

		if (attList == null || attList.size() == 0)
		{
			// An absent or empty change list sends nothing to the engine.
			return;
		}

		AttributeValue prop = attList.get(0);

		if (prop.getAttribute().equals("routines"))
		{
			AttributeValue homies[] = new AttributeValue[] { new AttributeValue(
					"routines", prop.getValue()) };
			// The rule message returns a list of results, and only its first element, the
			// converted routine list, is used.
			List<List<Map<String, Object>>> convertedRoutines = rah
					.<List<Map<String, Object>>>sendRuleMessage("ConvertAuroraRoutine", homies);
			List<Map<String, Object>> routines = convertedRoutines.get(0);
			// The converted routines keep the attribute name "routines" when nested inside the
			// engine message.
			AttributeValue blarg[] = new AttributeValue[] {
					new AttributeValue("id", calendar),
					new AttributeValue("type", "Calendar"),
					new AttributeValue("attribute", new AttributeValue(
							"routines", routines)) };
			rah.sendAppMessage("OgSetAttribute", blarg);
		}
		else if (prop.getAttribute().equals("holidays"))
		{
			// Holidays are not converted here; the raw value is renamed to "exception set" before
			// it is sent.
			AttributeValue blarg[] = new AttributeValue[] {
					new AttributeValue("id", calendar),
					new AttributeValue("type", "Calendar"),
					new AttributeValue("attribute", new AttributeValue(
							"exception set", prop.getValue())) };
			rah.sendAppMessage("OgSetAttribute", blarg);
		}
		else if (prop.getAttribute().equals("work exceptions"))
		{
			List<?> workExceptions = (List<?>) prop.getValue();
			AttributeValue convArg[] = new AttributeValue[] { new AttributeValue(
					"holidays", workExceptions) };
			// This uses the same ConvertAuroraHolidaySet conversion that EditAuroraExceptionSet
			// applies to holiday lists. The first result replaces the raw list, and the "work
			// exceptions" name is kept.
			workExceptions = (List<Object>) rah.sendRuleMessage(
					"ConvertAuroraHolidaySet", convArg).get(0);
			AttributeValue blarg[] = new AttributeValue[] {
					new AttributeValue("id", calendar),
					new AttributeValue("type", "Calendar"),
					new AttributeValue("attribute", new AttributeValue(
							"work exceptions", workExceptions)) };
			rah.sendAppMessage("OgSetAttribute", blarg);
		}
		else if (prop.getAttribute().equals("baseline"))
		{
			// Baseline values go out unchanged. An attribute whose name matches none of the four
			// branches produces no message.
			sendCalendarMessage(rah, calendar, "baseline", prop.getValue());
		}
	}

	/**
	 * 
	 * This sends an OG Set Attribute message for Aurora Calendar elements.
	 * 
	 * @param rah
	 *            The rule action handler.
	 * @param calendar
	 *            The calendar.
	 * @param propName
	 *            The property name.
	 * @param propVal
	 *            The property value.
	 * @throws DomainException
	 */
	void sendCalendarMessage(RuleActionHandler rah, Identifier calendar, String propName,
			Object propVal) throws DomainException
	{
		// This builds the same three-field payload as the inline branches, so the engine sees
		// identical message shapes whichever path is taken.
		AttributeValue blarg[] = new AttributeValue[] {
				new AttributeValue("id", calendar),
				new AttributeValue("type", "Calendar"),
				new AttributeValue("attribute", new AttributeValue(propName, propVal)) };
		rah.sendAppMessage("OgSetAttribute", blarg);
	}

}
