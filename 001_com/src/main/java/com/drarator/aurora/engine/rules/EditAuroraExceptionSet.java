/*
 * Translates edits on elements whose elem_type is "holiday_set" into engine messages. fire reads
 * the first changed attribute and acts only when it is "holidays". The holiday value is converted
 * by the ConvertAuroraHolidaySet rule message, and the first result is sent as the "exceptions"
 * attribute of a CalendarExceptionSet through OgSetAttribute.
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
 * Catches edit messages on exception sets, converts their
 * attributes into Aurora properties, and then sends them to the Aurora engine.
 *
 */
public class EditAuroraExceptionSet extends MessageRule
{

	public EditAuroraExceptionSet()
	{
		super("DomainSetValue");
	}
	
	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		if (super.isTriggered(rah, msg))
		{
			Identifier element = (Identifier) msg.getField("uniqueName");
			if (rah.hasElement(element))
			{
				if (rah.getPropertyValueSingle(element, "elem_type").equals("holiday_set"))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		Identifier holidaySet = (Identifier) msg.getField("uniqueName");
		List<AttributeValue> attList = (List<AttributeValue>) msg.getField("changedAttributes");

		/*
		 * There shouldn't be more than change at once, so I'll just check the
		 * first one, and ignore the others.
		 */
		AttributeValue prop = attList.get(0);

		// Any attribute other than "holidays" is silently ignored.
		if (prop.getAttribute().equals("holidays"))
		{
			AttributeValue homies[] = new AttributeValue[] { new AttributeValue(
					"holidays", prop.getValue()) };
			// Only the first entry of the returned result list is used, as the list of converted
			// exception maps.
			List<List<Map<String, Object>>> exceptionList = rah
					.<List<Map<String, Object>>>sendRuleMessage("ConvertAuroraHolidaySet", homies);
			List<Map<String, Object>> exceptions = exceptionList.get(0);

			// The attribute is renamed from "holidays" to "exceptions" for the engine.
			AttributeValue blarg[] = new AttributeValue[] {
					new AttributeValue("id", holidaySet),
					new AttributeValue("type", "CalendarExceptionSet"),
					new AttributeValue("attribute", new AttributeValue(
							"exceptions", exceptions)) };
			rah.sendAppMessage("OgSetAttribute", blarg);
		}
		
	}

}
