package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This rule edits an Aurora capacity routine.
 *
 *
 */
public class EditAuroraCapacityRoutine extends MessageRule
{	
	public EditAuroraCapacityRoutine()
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
				if (rah.getPropertyValueSingle(element, "elem_type").equals("capacity_routine"))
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
		Identifier name = (Identifier) msg.getField("uniqueName");
		List<AttributeValue> changes = (List<AttributeValue>) msg.getField("changedAttributes");

		// The durations are corrected before the loop below, because fixDaylightSavingsTime
		// replaces the value inside the same AttributeValue that is then sent.
		if(HONOR_DAYLIGHT_SAVINGS_TIME)
		{
			
			/*
			 * Shift durations are corrected so that they contain no
			 * Daylight Savings Time. If there is a start date in the 
			 * set, it is used instead of the server's start date. 
			 */
			fixDaylightSavingsTime(rah, name, changes);
		}
		
		for(AttributeValue attrib : changes)
		{
			if("start date".equals(attrib.getName()) || "end date".equals(attrib.getName()))
			{
				ShaiCalendar dateVal = (ShaiCalendar)attrib.getValue();
				Object baselineObj = rah.getGlobal("calendarBaseline");
				// A baseline of zero, a missing baseline, or a non-Long baseline leaves the dates
				// as they are. Note that intValue truncates, so a Long whose low 32 bits are zero
				// is also treated as no baseline.
				if(baselineObj != null && baselineObj instanceof Long && ((Long)baselineObj).intValue() != 0)
				{
					ShaiCalendar updatedDateVal = CreateAuroraCapacityRoutine.correctDateForBaseline(dateVal, (Long)baselineObj);
					// A new AttributeValue is built instead of changing the one in the message, so
					// the message's own date stays uncorrected.
					attrib = new AttributeValue(attrib.getName(), updatedDateVal);
				}
			}
			
			AttributeValue[] fields = new AttributeValue[]
			{
					new AttributeValue("id", name),
					new AttributeValue("type", "CapacityRoutine"),
					new AttributeValue("attribute", attrib),
			};
			
			
			rah.sendAppMessage("OgSetAttribute", fields);
			
		}
	}
	
	/**
	 * This changes the "shift durations" entry of the changes list in place. With no such entry,
	 * nothing happens.
	 */
	@SuppressWarnings("unchecked")
	protected void fixDaylightSavingsTime(RuleActionHandler rah, Identifier name,
			List<AttributeValue> changes) throws DomainException
	{
		AttributeValue durationAttribute = AttributeValue.findAttribute(changes, "shift durations");
		List<Long> durations = null;
		ShaiCalendar startDate = null;
		if(durationAttribute != null)
		{
			// The durations need to be modified to take daylight savings time out.
			durations = (List<Long>) durationAttribute.getValue();
			AttributeValue startDateAttribute = AttributeValue.findAttribute(changes, "start date");
			if(startDateAttribute != null)
			{
				// If the start date was one of the edits, use it.
				startDate = (ShaiCalendar) startDateAttribute.getValue();
			}
			else
			{
				// If the edit carries no start date, the stored start date is used, so the
				// correction follows the routine's existing anchor.
				startDate = (ShaiCalendar) rah.getPropertyValueSingle(name, "start date");
			}
			
			List<Long> newDurations = calculateDurationsWithoutDST(startDate, durations);
			durationAttribute.setValue(newDurations);
		}
	}
	
	private List<Long> calculateDurationsWithoutDST(ShaiCalendar startDate, List<Long> durs)
	{
		// Without a start date there is nothing to anchor the correction to, so the durations are
		// returned unchanged.
		if(startDate == null)
		{
			return durs;
		}
		List<Long> newDurs = new ArrayList<Long>();
		ShaiCalendar prev = startDate;
		// Durations are in seconds and are chained: each shift starts where the previous one
		// ended. For example, a 24 hour shift, 86400 s, that crosses a spring-forward change can
		// come back as 82800 s.
		for (long dur : durs)
		{
			// Calculate a new date that has no DST.
			ShaiCalendar curr = prev.getRelativeDayFromMilli(dur * 1000, false);
			// Get the difference between it and the previous date.
			// This is accurate for reasable day lengths. 
			long newDur = curr.getMilliDifference(prev, true) / 1000;
			newDurs.add(newDur);
			prev = curr;
		}
		return newDurs;
	}
	
	/**
	 * This is a mutable global switch. Setting it to false sends the shift durations exactly as
	 * received.
	 */
	public static boolean HONOR_DAYLIGHT_SAVINGS_TIME = true;

}
