/*
 * Splits a job in two: it copies the target job, gives the copy the requested duration, and links
 * the original to the copy with a new constraint. fire reads the target identifier, duration in
 * minutes and job status from the message and passes them to splitJob. The status decides which
 * progress fields are cleared on the copy and which edits the original gets. With no status the
 * original can be shortened by the split length; with "In Work" it can be closed out as complete,
 * and any other status leaves the original unchanged.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplitJob extends SchedulingMessageRule
{
    public static final String TRIGGER_MSG = "SplitJobMsg";

    public static final String PARAM_TARGET = "target job";
    public static final String PARAM_DUR_MINUTES = "duration minutes";
    public static final String PARAM_JOB_STATUS = "job status";
    public static final String STATUS_IN_WORK = "In Work";
    public static final String STATUS_COMPLETE = "Complete";
    public static final String PARAM_CLOSEOUT_ORIG = "closeout orig";
    public static final String PARAM_SUBTRACT_DUR_FROM_ORIG = "shorten orig";

    public SplitJob() {
        super(TRIGGER_MSG);
    }

    public void fire(SchedulingRuleActionHandler srah,
            AuroraMessage msg) throws DomainException {
        // Collect the necessary fields from the message.
        Identifier origId = (Identifier) msg.getField(PARAM_TARGET);
        // Duration of the new part in minutes; null is treated as zero further down.
        Integer durMinutes = (Integer) msg.getField(PARAM_DUR_MINUTES);
        String jobStatus = (String) msg.getField(PARAM_JOB_STATUS);
        splitJob(srah, msg, origId, durMinutes, jobStatus);
    }

    protected void splitJob(SchedulingRuleActionHandler srah, AuroraMessage msg,
            Identifier origId, Integer durMinutes, String jobStatus) throws DomainException {
               // Copy the original to create the new job.
        List<Object> results =
                srah.sendRuleMessage("CopyActivity",
                new AttributeValue("orig",
                origId),
                new AttributeValue(
                "create simple copy of constraints",
                Boolean.TRUE));

        // Get the new identifier
        Identifier copyId = results.size() > 0 ? (Identifier) results.get(
                0) : null;
        if (copyId == null) {
            // When the copy yields no identifier, nothing else happens: the original gets no edits
            // and no constraint is created.
            return;
        }

        // Give the copy the split duration and clear progress data
        // carried over from a started job.
        if (durMinutes == null)
        {
            durMinutes = 0;
        }
        // Minutes are turned into days, so 90 minutes gives 90 / 60 / 24 = 0.0625 days.
        double splitDaysDuration = ((double) durMinutes) / 60 / 24;
        List<AttributeValue> edits =
                    new ArrayList<AttributeValue>(Arrays.asList(
                    new AttributeValue("days duration",
                    splitDaysDuration),
                    new AttributeValue(
                    "remaining duration", null)));

            // A started or finished original would pass its progress on to the copy, so an "In
            // Work" or "Complete" split resets the copy to "Available" with no actual start and no
            // operation counts.
            if (STATUS_IN_WORK.equals(jobStatus) || STATUS_COMPLETE.equals(jobStatus))
            {
                edits.add(new AttributeValue(
                        "actual start",
                        null));
                edits.add(new AttributeValue(
                        "job status",
                        "Available"));
                edits.add(new AttributeValue(
                    "open operations", null));
                edits.add(new AttributeValue(
                    "total operations", null));
            }

            // A complete original also passes on its actual end and calculated actual duration,
            // which are cleared too.
            if (STATUS_COMPLETE.equals(jobStatus))
            {
                edits.add(new AttributeValue(
                        "actual end",
                        null));
                edits.add(new AttributeValue(
                        "calculated actual duration",
                        null));
            }

            // Send the edit message for the new copy.
            EditUtilities.editActivity(srah,
                    copyId, edits);
            // Created after the copy has been edited, running from the original to the copy.
            CreationUtilities.createConstraint(srah,
                    origId, copyId, 0.0, "auto-generated for split job");

        List<AttributeValue> origJobEdits = new ArrayList<AttributeValue>();
        if (jobStatus == null)
        {
            // get duration of original job
            // subtract from original duration
            boolean subtractDur = msg.getBooleanField(PARAM_SUBTRACT_DUR_FROM_ORIG,
                    false);
            // Shortening is off unless the message sets "shorten orig" to true.
            if (subtractDur)
            {
                Double origDuration = (Double) srah.getPropertyValueSingle(
                    origId, "days duration");
                // A null or negative original duration is left as it is.
                if (origDuration != null && origDuration >= 0)
                {
                    double newDuration = origDuration - splitDaysDuration;
                    if (newDuration < 0d)
                    {
                        // The result cannot go below zero: an original of 0.05 days split by
                        // 0.0625 days becomes 0.
                        newDuration = 0;
                    }
                    origJobEdits.add(new AttributeValue(
                        "days duration",
                        newDuration));
                }
            }
        }
        else if (STATUS_IN_WORK.equals(jobStatus))
        {
            // if "closeout orig" flag is set, finish original
            boolean closeout = msg.getBooleanField(PARAM_CLOSEOUT_ORIG,
                    false);
            // Closing out is off unless the message sets "closeout orig" to true.
            if (closeout)
            {
                ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(origId,
                    "actual start");
                ShaiCalendar actualEnd = (ShaiCalendar) srah.getGlobal("now");
                // The current "now" global is used as the actual end unless it is missing or
                // earlier than the actual start, in which case the actual start is used so the job
                // has zero actual length.
                if (actualEnd == null || actualStart.after(actualEnd))
                {
                    actualEnd = actualStart;
                }
                origJobEdits.add(new AttributeValue(
                    "actual end",
                    actualEnd));
                origJobEdits.add(new AttributeValue(
                    "job status",
                    STATUS_COMPLETE));
            }
        }
        // With a "Complete" or other status, or when neither flag is set, the list stays empty and
        // no edit is sent for the original.
        if (origJobEdits.size() > 0)
        {
            EditUtilities.editActivity(srah, origId, origJobEdits);
        }
    }

}
