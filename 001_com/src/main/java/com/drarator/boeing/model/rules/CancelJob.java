/*
 * Turns a "CancelJob" message into a single "EditActivity" rule message for the activity named in
 * the message. The edit sets the duration to schedule to zero with an explanation, clears both
 * actual-date flags and sets the late end date to the "end_of_time" global. The list of slot
 * changes comes from the protected getSlotsChanged, so a subclass can alter the edit without
 * touching how it is sent.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CancelJob extends SchedulingMessageRule
{
	protected static boolean SET_CANCEL_LED_TO_INF = true;

	public CancelJob()
	{
		super("CancelJob");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// The "name" field must hold an Identifier; any other type makes this cast throw.
		Identifier name = (Identifier) msg.getField("name");
		sendCancelationEdits(srah, name);
	}

	/**
	 * Sends the appropriate edit activity message.
	 * @param srah
	 * @param activity the activity to cancel
	 * @throws DomainException
	 */
	private void sendCancelationEdits(SchedulingRuleActionHandler srah, Identifier activity)
            throws DomainException
	{
		List<AttributeValue> slotsChanged = getSlotsChanged(srah, activity);
		// EditActivity receives the target activity plus the whole list of slot changes as one
		// "slotsChangedArray" field.
		AttributeValue[] fields = new AttributeValue[]{new AttributeValue("name", activity),
				new AttributeValue("slotsChangedArray", slotsChanged)};

		srah.sendRuleMessage("EditActivity", fields);
	}

	protected List<AttributeValue> getSlotsChanged(SchedulingRuleActionHandler srah,
            Identifier activity) throws DomainException
	{
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);

		// A zero duration leaves the activity with no work left to schedule, and the explanation
		// string records why.
		slotsChanged.add(new AttributeValue("duration to schedule", Double.valueOf(0.0)));
		slotsChanged.add(new AttributeValue("duration to schedule explanation",
				"Based on Job Cancelation"));
		// Both actual flags are cleared so that no recorded actual start or end remains on the
		// cancelled activity.
		slotsChanged.add(new AttributeValue("actual start set", Boolean.FALSE));
		slotsChanged.add(new AttributeValue("actual end set", Boolean.FALSE));
		// The global is read at send time and passed on without a null check.
		slotsChanged.add(new AttributeValue("late end date", srah
				.getGlobal("end_of_time")));

		return slotsChanged;
	}
}
