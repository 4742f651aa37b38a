/*
 * After schedule information has been sent in buffer scheduling mode, pins each buffer activity so
 * that it is scheduled backward from its current end date. fire returns early unless the message's
 * "mode" field equals CriticalChainAnalyzer.BUFFER_SCHED_MODE. It then checks every activity with
 * isBuffer and edits each buffer through setBufferTimes. Only after all buffers are edited does it
 * send one DeleteBufferConstraints rule message.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class SetBufferInformation extends SchedulingMessageRule {
	
	public SetBufferInformation()
	{
		super("DoneSendingScheduleInfo");
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		
 		Integer mode = (Integer) msg.getField("mode");
		// A missing mode field, or any other mode, leaves every activity untouched and sends no
		// messages.
		if (mode == null || !CriticalChainAnalyzer.BUFFER_SCHED_MODE.equals(mode))
			return;
		
		List<ModelElement> activities = srah.getObjectModel().getElementsOfType("activity");
		
		for (ModelElement activity : activities) {
			Identifier id = activity.getId();
			if (isBuffer(id, srah)) {
				setBufferTimes(id, srah);
			}
		}

		srah.sendRuleMessage("DeleteBufferConstraints");
	}
	
	protected boolean isBuffer(Identifier elId, SchedulingRuleActionHandler srah) throws DomainException {
		if (srah.hasProperty(elId, "is buffer element")) {
			Boolean isBuffer = (Boolean) srah.getPropertyValueSingle(elId, "is buffer element");
			// A false or null flag and a missing property all count as not a buffer.
			if (isBuffer == null || !isBuffer.booleanValue())
				return false;
			return true;
		}
		return false;
	}
	
	protected void setBufferTimes(Identifier bufferId, SchedulingRuleActionHandler srah) throws DomainException {
			/*
			 * Set the late end to the scheduled end date and schedule
			 * the buffer backward.
			 */
		ShaiCalendar bufferScheduledStart = (ShaiCalendar) srah.getPropertyValueSingle(bufferId, "start date");
		// The current end date becomes the late end date, so backward scheduling keeps the buffer
		// ending where it now ends.
		ShaiCalendar bufferScheduledEnd = (ShaiCalendar) srah.getPropertyValueSingle(bufferId, "end date");
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);
		slotsChanged.add(new AttributeValue("late end date", bufferScheduledEnd));
		slotsChanged.add(new AttributeValue("schedule method", "backward schedule"));
		AttributeValue[] changes = new AttributeValue[] {
			new AttributeValue(EditSchedulable.ID_PROP, bufferId)
			, new AttributeValue("slotsChangedArray", slotsChanged)
		};
		srah.sendRuleMessage("EditActivity", changes);
	}

}
