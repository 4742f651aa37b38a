/*
 * Handles a message that resets the active duration of every open job from a job property named in
 * the message. fire passes that property name to setDurations, which scans all identifiers for
 * activity instances that are neither canceled nor complete and has setDuration send each one an
 * EditActivity rule message. setDurations then records the property name as the global "active
 * duration" value. fire sends a completion message and, when some jobs lacked a usable value, a
 * ShowMessage notification that gives their count.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This rule is a model listener for messages saying the active durations of all
 * jobs should be set from a named duration property.<br>
 * 
 */
public class SetActiveDuration extends SchedulingMessageRule 
{
	
	/**
	 * Trigger name handed to the superclass; the message is expected to carry a TARGET_DURATION
	 * field holding the name of the job property to copy durations from.
	 */
	public static final String SET_ACTIVE_DURATION_MSG =
	    "SetManipulateDuration";
	public static final String TARGET_DURATION = "target duration";
	/**
	 * Sent with an empty attribute map after every run, before any notice about jobs that were
	 * skipped.
	 */
	public static final String COMPLETE_SET_ACTIVE_DURATION_MSG = 
	    "CompleteSendSetDuration";
		
	public SetActiveDuration()
	{
		super(SET_ACTIVE_DURATION_MSG);
	}
		
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		// Set durations to target standard.
		String targetProp = (String) msg.getField(TARGET_DURATION);
		int numSansTargetDur = setDurations(srah, targetProp);
		// After durations have been set, notify listeners.
		Map<String, Object> attribs = new HashMap<String, Object>();
		AuroraMessage message =
		    new AuroraMessage(COMPLETE_SET_ACTIVE_DURATION_MSG, attribs);
		srah.sendAuroraMessage(message);		

		// Wording follows the count: with 1 the text reads "1 job did not have X set." then "Its
		// active duration will retain its old value."; with 3 it reads "3 jobs ..." then "Their
		// active durations will retain their old values."
		if(numSansTargetDur > 0){
			String pronoun = (numSansTargetDur != 1) ? "their" : "its";
			String suffix = (numSansTargetDur != 1) ? "s" : "";
			String msgText = numSansTargetDur+" job"+suffix+" did not have "
				+targetProp+" set.\n"
				+GuiUtil.capitalizeFirstLetter(pronoun)
				+" active duration"+suffix+" will retain "+pronoun+" old value"
				+suffix+".";
			AuroraMessage notification = new AuroraMessage("ShowMessage");
			notification.setField("title", "Duration Properties Missing");
			notification.setField("message", msgText);
			srah.sendAuroraMessage(notification);
		}
	}
	
	/**
	 * Sets durations to target standard. 
	 * @return The number of jobs that did not have the specified duration.
	 */
	protected int setDurations(SchedulingRuleActionHandler srah,
	            String durationStandard) throws DomainException 
	{
		// Only open activity instances are updated.
		int numSansTargetDur = 0;
		Identifier[] elements = srah.getAllIdentifiers();
		for (Identifier element : elements) {
			String elType = (String) srah.getPropertyValueSingle(element, "elem_type");
			// Both tests must pass before the status checks run: elem_type must equal "activity"
			// and isInstance must be true.
			if ("activity".equals(elType) && ((Boolean) srah.getPropertyValueSingle(element, "isInstance")).booleanValue())
				if (!isCanceled(srah, element) && !isComplete(srah, element))
					if(!setDuration(srah, element, durationStandard)) {
						// Counts jobs where setDuration returned false because the target property
						// was null or negative; those jobs get no edit.
						numSansTargetDur++;
					}
		}
		// The property name is stored as the global "active duration" after the loop, whether or
		// not every job had it.
		AttributeValue[] fields = new AttributeValue[] {
		        new AttributeValue("prop", "active duration")
		        , new AttributeValue("value", durationStandard) };
		srah.sendRuleMessage("SetGlobalValue", fields);
		return numSansTargetDur;		
	}
	
	protected boolean isCanceled(SchedulingRuleActionHandler srah, Identifier element) throws DomainException {
		return statusIs(srah, element, "Canceled");
	}
	
	protected boolean isComplete(SchedulingRuleActionHandler srah, Identifier element) throws DomainException {
		return statusIs(srah, element, "Complete");
	}
	
	protected boolean statusIs(SchedulingRuleActionHandler srah, Identifier element, String targetStatus) throws DomainException {
		String status = null;
		if (srah.hasProperty(element, "job status"))
			status = (String) srah.getPropertyValueSingle(element, "job status");
		// A job with no "job status" property, or a null status, matches no status, so it counts
		// as neither canceled nor complete.
		if (status == null)
			return false;
		return targetStatus.equals(status);
	}
	
	protected boolean setDuration(SchedulingRuleActionHandler srah, Identifier activity, String durationStandard) throws DomainException {
		Double targetDurHours = (Double) srah.getPropertyValueSingle(activity, durationStandard);
		// Zero is accepted, while null and negative values are refused.
		if (targetDurHours == null || targetDurHours.doubleValue() < 0.0) {
			return false;
		}
		Double daysDuration = targetDurHours;
		// The property holds hours, so 36.0 becomes 1.5 days; 0.0 is not divided and is sent as
		// 0.0 days.
		if (targetDurHours != null && targetDurHours.doubleValue() > 0.0)
			daysDuration = new Double(targetDurHours.doubleValue() / 24.0);
		if (srah.hasProperty(activity, "remaining duration")) {
			Double remainingDuration = (Double) srah.getPropertyValueSingle(activity, "remaining duration");
			// A positive remaining duration wins over the target and is sent unchanged as the days
			// duration, so a job with 2.0 remaining gets 2.0 whatever the target property holds.
			if (remainingDuration != null && remainingDuration.doubleValue() > 0.0)
				daysDuration = remainingDuration;			
		}
		srah.sendRuleMessage("EditActivity",
			new AttributeValue(EditSchedulable.ID_PROP, activity),
			new AttributeValue(EditSchedulable.EDIT_CONTEXT_PROP, "set active duration"),
			new AttributeValue(EditSchedulable.SLOTS_CHANGED_PROP, Arrays.asList( new AttributeValue[] { new AttributeValue("days duration", daysDuration) } )));
		return true;
	}
	
}
