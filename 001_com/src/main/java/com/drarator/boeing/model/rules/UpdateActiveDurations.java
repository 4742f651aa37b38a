/*
 * For each started but unfinished activity instance, recomputes how many days remain to be
 * scheduled and writes that value and a text explanation to the activity's duration to schedule
 * slots. fire takes the current time from the message's now field or the now global and passes it
 * to updateActiveDurations. That method does nothing unless EditActivity.PIN_IN_WORK_AT_START is
 * set; otherwise it walks every element whose type is activity and whose isInstance is true.
 * calcActiveDurationNew subtracts the work time elapsed since the flow-adjusted actual start from
 * the expected active duration. It falls back to an estimated remaining amount when elapsed work
 * is unavailable or already exceeds the expectation.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

public class UpdateActiveDurations extends SchedulingMessageRule
{
    public static final boolean USE_AS_OF_TIME = false;
    
	public UpdateActiveDurations () 
	{
		this("UpdateActiveDurations");
	}
    /** 
     * @param triggerMsg the message name that triggers this rule
     */
	public UpdateActiveDurations (String triggerMsg)
	{
		super(triggerMsg);	
	}

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
    {
    	// The message's now field wins; the global is read only when the message has none.
    	ShaiCalendar nowProp = (ShaiCalendar)msg.getField("now");
    	if (nowProp == null)
    		nowProp =  (ShaiCalendar)srah.getGlobal("now");
        updateActiveDurations(srah, nowProp);
    }
    
    protected void updateActiveDurations(SchedulingRuleActionHandler srah, ShaiCalendar now) throws DomainException
    {
        if (!EditActivity.PIN_IN_WORK_AT_START) return;
        for (Identifier element : srah.getAllIdentifiers())
        {
            String elType = (String)srah.getPropertyValueSingle(element, "elem_type");
            // isInstance is unboxed directly, so it must be present on every element of type
            // activity.
            if ("activity".equals(elType) && ((Boolean)srah.getPropertyValueSingle(element, "isInstance")))
            {
                Pair<Double, String> newDuration = calcActiveDurationNew(srah, element, now);
                // A null result skips the activity, leaving its slots unchanged.
                if (newDuration != null)
                {
                    updateActiveDuration(srah, element, newDuration);
                }
            }
        }
    }
    protected Pair<Double, String> calcActiveDurationNew (SchedulingRuleActionHandler srah, Identifier activity, ShaiCalendar now) throws DomainException {
        // All five slots must exist on the activity, even with null values, or it is left alone.
        if (!srah.hasProperty(activity, "safe duration") || !srah.hasProperty(activity, "aggressive duration") || !srah.hasProperty(activity, "actual start")
            || !srah.hasProperty(activity, "actual end") || !srah.hasProperty(activity, "as of time"))
            return null;
        String ipNumber = (String) srah.getPropertyValueSingle(activity, "IP Number");
        Double safeDurHours = (Double) srah.getPropertyValueSingle(activity, "safe duration");
        Double aggrDurHours = (Double) srah.getPropertyValueSingle(activity, "aggressive duration");
        ShaiCalendar asOfTime = (ShaiCalendar) srah.getPropertyValueSingle(activity, "as of time");
        ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual start");
        ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual end");
        Boolean actualStartSet = (Boolean) srah.getPropertyValueSingle(activity, "actual start set");
        Double remainingDuration = (Double) srah.getPropertyValueSingle(activity, "remaining duration");
        boolean startSet = actualStartSet != null ? actualStartSet : false;
        // Only activities whose start is flagged as set, that have an actual start and that have
        // no actual end go on.
        if (!startSet || actualEnd != null || actualStart == null)
            return null;  // Dont bother touching these
        // Missing or negative durations are clamped to zero hours.
        if (safeDurHours == null || safeDurHours < 0)
            safeDurHours = 0.0;
        if (aggrDurHours == null || aggrDurHours < 0)
            aggrDurHours = 0.0;
        
        String status = (String) srah.getPropertyValueSingle(activity, "job status");
        if ("Canceled".equals(status))
            return null;
        
        double activeDurDays;
        // Expected active duration in days: the stored days duration if present, else aggressive
        // hours over 24; for example, 48 hours gives 2 days.
        Double oldAD = (Double) srah.getPropertyValueSingle(activity, "days duration");
        if (oldAD != null)
            activeDurDays = oldAD;
        else
            activeDurDays = aggrDurHours / 24;
        
        String explanation = "Based on active duration";
        boolean deltaBasedOnActiveDur = false;
        String estimatedRemainingExplanation = null;
        // The default estimate of remaining work is the safe-minus-aggressive gap in days; safe 60
        // h and aggressive 48 h give 0.5. A zero or negative gap falls back to 10% of the active
        // duration, and a positive remaining duration overrides both.
        double estimatedRemainingWork = (safeDurHours - aggrDurHours)/24;
        estimatedRemainingExplanation = "based on the difference between safe and agressive";
        if (estimatedRemainingWork <= 0)
        {
            estimatedRemainingWork = activeDurDays * 0.1;
            estimatedRemainingExplanation = "based on 10% of active duration";
            deltaBasedOnActiveDur = true;
        }
        if (remainingDuration != null && remainingDuration > 0)
        {
            estimatedRemainingWork = remainingDuration;
            estimatedRemainingExplanation = "based on remaining duration";
        }
        // One minute expressed in days (1/1440), used as the floor for the estimate.
        final double minute = 1d/24d/60d;
        if (estimatedRemainingWork < minute)
            estimatedRemainingWork = minute; // No less than 1 minute remaining
        
        Identifier flowId = (Identifier) srah.getPropertyValueSingle(activity, "flow");
        // Work is counted from the later of the actual start and the flow's early start date.
        ShaiCalendar flowStart = (ShaiCalendar) srah.getPropertyValueSingle(flowId, "early start date");
        if (flowStart != null)
        {
            if (flowStart.after(actualStart))
                actualStart = flowStart;
        }
        
        ShaiCalendar currentBatchStart = actualStart;
        
        // With a remaining duration, the expected duration becomes work done up to the as-of time
        // plus that remaining amount. An as-of time that is missing or earlier than the batch
        // start is replaced by now, and the work time is divided by 60, 60 and 24 to turn it into
        // days.
        if (remainingDuration != null)
        {
            if (asOfTime == null || asOfTime.before(currentBatchStart))
                asOfTime = now;
            double workToAsOf = CoreFacade.getAuroraCalcSupport().getWorkTime(activity, currentBatchStart, asOfTime);
            workToAsOf = workToAsOf / 60 / 60 / 24;
            activeDurDays = workToAsOf + remainingDuration;
            explanation += " and remaining duration";
        }
        
        // Elapsed work from the batch start to now; a negative value is treated as unavailable,
        // and the estimate is scheduled directly.
        double workTimeNeededSecs = CoreFacade.getAuroraCalcSupport().getWorkTime(activity, currentBatchStart, now);
        double scheduleDuration = 0;
        if (workTimeNeededSecs < 0)
        {
            scheduleDuration = estimatedRemainingWork;
            
            explanation = "Based on automatic delta of " + estimatedRemainingWork + " hours";
        }
        else
        {
            // Days still due: 2 days expected and 1.5 days worked leave 0.5. If the work already
            // exceeds the expectation, the estimate is used with an explanation saying so.
            double remainder = activeDurDays - (workTimeNeededSecs / 60 / 60 / 24);
            scheduleDuration = remainder;
            if (scheduleDuration < 0.0)
            {
                scheduleDuration = estimatedRemainingWork;
                explanation = estimatedRemainingExplanation + " (we expected to be done by now)";
            }
        }
        
        return new Pair<>(scheduleDuration, explanation);
    }
    
    /**
     * Older calculation that returns only the days value. It grows the expected duration by a
     * fixed delta until it covers the elapsed work; for example, expected 1 day, delta 0.25 and
     * 1.6 days worked step through 1.25 and 1.5 and return 1.75. When work time is unavailable, it
     * instead steps until the date that far past the batch start reaches now.
     */
    @Deprecated
	protected Double calcActiveDuration (SchedulingRuleActionHandler srah, Identifier activity, ShaiCalendar now) throws DomainException {
        if (!srah.hasProperty(activity, "safe duration") || !srah.hasProperty(activity, "aggressive duration") || !srah.hasProperty(activity, "actual start")
			|| !srah.hasProperty(activity, "actual end") || !srah.hasProperty(activity, "as of time"))
            return null;
		Double safeDurHours = (Double) srah.getPropertyValueSingle(activity, "safe duration");
        Double aggrDurHours = (Double) srah.getPropertyValueSingle(activity, "aggressive duration");
		ShaiCalendar asOfTime = (ShaiCalendar) srah.getPropertyValueSingle(activity, "as of time");
		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(activity, "actual end");
		Boolean actualStartSet = (Boolean) srah.getPropertyValueSingle(activity, "actual start set");
		boolean startSet = actualStartSet != null ? actualStartSet : false;
		if (!startSet || actualEnd != null || actualStart == null)
            return null;  // Dont bother touching these
		if (safeDurHours == null || safeDurHours < 0)
            safeDurHours = 0.0;
        if (aggrDurHours == null || aggrDurHours < 0)
            aggrDurHours = 0.0;
        
		String status = (String) srah.getPropertyValueSingle(activity, "job status");
		if ("Canceled".equals(status))
		    return null;
		
		double activeDurDays;
		Double oldAD = (Double) srah.getPropertyValueSingle(activity, "days duration");
		if (oldAD != null)
		    activeDurDays = oldAD;
		else
		    activeDurDays = aggrDurHours / 24;
		// The delta is the safe-minus-aggressive gap in days, floored at one minute so that each
		// loop iteration below makes progress.
		double delta = Math.max((safeDurHours - aggrDurHours)/24, 1d/24/60);  // No less than 1 minute delta
		
		Identifier flowId = (Identifier) srah.getPropertyValueSingle(activity, "flow");
		ShaiCalendar flowStart = (ShaiCalendar) srah.getPropertyValueSingle(flowId, "early start date");
		if (flowStart != null)
		{
		    if (flowStart.after(actualStart))
		        actualStart = flowStart;
		}
		
		ShaiCalendar currentBatchStart = actualStart;
		
		Double remainingDuration = (Double) srah.getPropertyValueSingle(activity, "remaining duration");
		if (remainingDuration != null)
		{
		    if (asOfTime == null || asOfTime.before(currentBatchStart))
		        asOfTime = now;
		    double workToAsOf = CoreFacade.getAuroraCalcSupport().getWorkTime(activity, currentBatchStart, asOfTime);
		    workToAsOf = workToAsOf / 60 / 60 / 24;
		    activeDurDays = workToAsOf + remainingDuration;
		}
		
		System.out.println("Trying to find work time for " + activity + ", " + currentBatchStart + ", " + now);
		double workTimeNeeded = CoreFacade.getAuroraCalcSupport().getWorkTime(activity, currentBatchStart, now);
		if (workTimeNeeded < 0)
		{
			System.out.println("Error getting work time from Aurora");
			ShaiCalendar estimatedEnd = currentBatchStart.getRelativeDayFromMilli((long) (activeDurDays * 24 * 60 * 60 * 1000), true);
			while (estimatedEnd.before(now))
			{
				activeDurDays += delta;
				estimatedEnd = currentBatchStart.getRelativeDayFromMilli((long) (activeDurDays * 24 * 60 * 60 * 1000), true);
			}
		}
		else
		{
			workTimeNeeded = workTimeNeeded / 60 / 60 / 24;
			while (activeDurDays < workTimeNeeded)
				activeDurDays += delta;
		}
			
		return activeDurDays;
	}

	/**
	 * Writes both parts through EditUtilities as two separate edits: the days value first, then
	 * its explanation.
	 */
	private void updateActiveDuration(SchedulingRuleActionHandler srah, Identifier activity, Pair<Double, String> newDuration)
	        throws DomainException
	{
        EditUtilities.editActivity(srah, activity, "duration to schedule", newDuration.first);
        EditUtilities.editActivity(srah, activity, "duration to schedule explanation", newDuration.second);
	}
	
}
