/*
 * Handles the GuiCreateHolidaySet message. It creates a visible holiday set from the message's
 * name and description and announces it with DomainInsertHolidaySet. It then sends one
 * EditHolidaySet rule message per entry in the edit list and, when a calendar is given, an
 * EditCalendar message that sets that calendar's holidays to the new set. The new identifier goes
 * back to the caller, and the pending change-tracker event is closed last.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.List;

public class CreateHolidaySet extends SchedulingMessageRule
{
/**
 * Per-instance count that goes up on every fire, even when a name is supplied; the third message
 * to this instance, if it has no name, gets the name "Holiday Set 3".
 */
int counter = 0;

public static final String GUI_CREATE_HOLIDAY_SET_MSG = "GuiCreateHolidaySet";

public CreateHolidaySet()
	{
	super(GUI_CREATE_HOLIDAY_SET_MSG);
	}

@Override
public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
   throws DomainException
	{
	String name = (String) msg.getField("name");
	String description = (String) msg.getField("description");
	List<AttributeValue> editList = (List<AttributeValue>) msg.getField("editList");
	Identifier addCalendar = (Identifier) msg.getField("calendar");
	counter++;
	if (name == null || name.length() == 0)
		name = "Holiday Set " + counter;
	if (description == null) {
		description = "";
	}
		Identifier holidays = srah.createHolidaySet();
		srah.setProperty(holidays,"isVisible", Boolean.valueOf(true));
		srah.setProperty(holidays,"name", name);
		srah.setProperty(holidays,"description", description);
		// The property map sent here holds only the visibility, name and description just set;
		// entries from editList reach the set afterwards through separate rule messages.
		srah.sendAuroraMessage("DomainInsertHolidaySet", new AttributeValue("uniqueName", holidays),
				  new AttributeValue("properties", srah.getPropertyMap(holidays)));
		if (editList != null)
			for (AttributeValue prop : editList)
			srah.sendRuleMessage("EditHolidaySet", new AttributeValue("name", holidays),
					new AttributeValue("property", prop.getAttribute()),
					new AttributeValue("action", "edit"),
					new AttributeValue("value", prop.getValue()));
		if (addCalendar != null)
			srah.sendRuleMessage("EditCalendar", new AttributeValue("name", addCalendar),
					new AttributeValue("property", "holidays"),
					new AttributeValue("value", holidays));
		srah.returnValue(msg,holidays);
	ChangeTracker.getChangeTracker().closeOutPendingEvent();

	}

}
