/*
 * Variant of UpdateActiveDurations, triggered by the UpdateActiveDurationsPessimistic message.
 * After the inherited pass over all activities, it sends DoneUpdatingActiveDurationsPessimistic so
 * that listeners know the pass has ended. Its calcActiveDuration returns the work time elapsed
 * since the actual start plus the full safe duration, in days, instead of subtracting progress.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A less forgiving variant of UpdateActiveDurations, whose active duration is based on the safe duration.
 * Sends a done message after updating the active durations.
 */
public class UpdateActiveDurationsPessimistic extends UpdateActiveDurations
{
	public static final String UPDATE_ACTIVE_DURATIONS_PESSIMISTIC_MSG = "UpdateActiveDurationsPessimistic";
	public static final String DONE_UPDATING_ACTIVE_DURATIONS_PESSIMISTIC_MSG = "DoneUpdatingActiveDurationsPessimistic";

	public UpdateActiveDurationsPessimistic()
	{	
		super(UPDATE_ACTIVE_DURATIONS_PESSIMISTIC_MSG);
	}

	@Override
	protected void updateActiveDurations(SchedulingRuleActionHandler srah, ShaiCalendar now) throws DomainException
	{
		// The done message follows the inherited pass even when that pass returns early because
		// pinning is off.
		super.updateActiveDurations(srah, now);
		srah.sendAuroraMessage(new AuroraMessage(DONE_UPDATING_ACTIVE_DURATIONS_PESSIMISTIC_MSG));
	}

	@Override
	protected Double calcActiveDuration (SchedulingRuleActionHandler srah, Identifier activity, ShaiCalendar now) throws DomainException
    {
		// Requires the safe duration, actual start, actual end and job status slots; finished or
		// canceled activities, and those with no safe duration, give null.
		if (!srah.hasProperty(activity, "safe duration") || !srah.hasProperty(activity, "actual start")
	        || !srah.hasProperty(activity, "actual end") || !srah.hasProperty(activity, "job status"))
            return null;
		Double safeDurHours = (Double) srah.getPropertyValueSingle(activity, "safe duration");
		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual end");
		String status = (String) srah.getPropertyValueSingle(activity, "job status");
		if (actualEnd != null || safeDurHours == null || "Canceled".equals(status))
            return null;
		// An activity that has not started gets the whole safe duration in days, for example 36
		// hours gives 1.5.
		if (actualStart == null)
			return safeDurHours / 24;

		double timeWorked;
		// A start at or after now counts as no work done, which avoids asking for work time over
		// an empty or reversed span.
		if (!actualStart.before(now))
			timeWorked = 0;
		else
		{
			System.out.println("Trying to find work time for " + activity + ", " + actualStart + ", " + now);
			timeWorked = CoreFacade.getAuroraCalcSupport().getWorkTime(activity, actualStart, now);
			timeWorked = timeWorked / 60 / 60 / 24;
		}
		// A negative work time is replaced by the calendar day difference from start to now; for
		// example, 0.5 days worked with a safe duration of 24 h returns 1.5.
		if (timeWorked < 0)
			timeWorked = actualStart.getDayDifference(now);
		return timeWorked + (safeDurHours / 24);
	}
}
