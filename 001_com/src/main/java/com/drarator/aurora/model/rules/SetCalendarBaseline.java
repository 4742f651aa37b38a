/*
 * Sets a new calendar baseline from the message's "new baseline" field. The value is stored as the
 * global "calendarBaseline" through a SetGlobalValue rule message, and then an EditAuroraCalendar
 * message carrying it goes to each calendar element. The field must hold a Long, or the cast
 * fails; an absent field passes null along.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.List;

public class SetCalendarBaseline extends SchedulingMessageRule {
	
	public static final String SET_CALENDAR_BASELINE_MESSAGE = "SetCalendarBaseline";
	
	public static final String BASELINE_PARAM = "new baseline";

	public SetCalendarBaseline() {
		super(SET_CALENDAR_BASELINE_MESSAGE);
	}

	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		Long baseline = (Long)msg.getField(BASELINE_PARAM);
		System.out.println( new StringBuilder("New baseline = ").append(baseline).toString() );
		AttributeValue[] changes = new AttributeValue[] {
				new AttributeValue("prop", "calendarBaseline"),
				new AttributeValue("value", baseline)
		};
		srah.sendRuleMessage("SetGlobalValue", changes);
		// One attribute list is shared by every calendar's edit message, since each calendar gets
		// the same baseline.
		List<AttributeValue> attList = new ArrayList<AttributeValue>();
		attList.add( new AttributeValue("baseline", baseline ));

		List<ModelElement> calendars = srah.getElementsOfType("calendar");
		for ( ModelElement cal : calendars ) {
			AttributeValue[] calSetVals = new AttributeValue[] {
					new AttributeValue("uniqueName", cal.getId() ),
					new AttributeValue("changedAttributes", attList )
			};
			srah.sendAuroraMessage("EditAuroraCalendar", calSetVals );
		}
	}

}
