package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * <code>DestroyHolidaySet</code> is a rule that removes the listed holiday set from all calendars that use it.
 *
 */
public class DestroyHolidaySet extends SchedulingMessageRule {

	public DestroyHolidaySet() {
		super("GuiDestroyHolidaySet");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		Identifier holidays = (Identifier) msg.getField("name");

		//1. Get calendars associated with it.
		List<Identifier> calendars = srah.getPropertyValueMultiple(holidays, "calendars", false);

		// Fails if the calendars property comes back null.
		for (Identifier calendar : calendars) {
			//Tell the calendar to clear itself of the reference...
			clearHolidaySet(srah, calendar);
		}

		/*
		 * Some calendars may still reference the holiday set without being listed
		 * as its inverse properties, so every calendar is checked as well.
		 */

		List<ModelElement> allCalendars = srah.getElementsOfType("calendar");
		// Second pass catches calendars that reference the set without being listed; clearing one
		// twice just sets holidays to null again.
		for (ModelElement calendar : allCalendars) {
			Identifier holidaySetId = (Identifier) calendar.getPropertyValue("holidays");
			if (Objects.equal(holidays, holidaySetId)) clearHolidaySet(srah, calendar.getId());
		}

		//Now, we shall destroy the holiday set.
		srah.deleteElement(holidays);

		AttributeValue[] bucketofpickles = {new AttributeValue("uniqueName", holidays)};
		srah.sendAuroraMessage("DomainRemoveHolidaySet", bucketofpickles);
	}

	/**
	 * Goes through EditCalendar rather than setting the property directly, so that rule's side
	 * effects also run.
	 */
	protected void clearHolidaySet(SchedulingRuleActionHandler srah, Identifier calendar) throws DomainException {
		AttributeValue[] toBeFamousIsSoNice = {
				new AttributeValue("name", calendar),
				new AttributeValue("property", "holidays"), new AttributeValue("value", null)};
		srah.sendRuleMessage("EditCalendar", toBeFamousIsSoNice);
	}
}
