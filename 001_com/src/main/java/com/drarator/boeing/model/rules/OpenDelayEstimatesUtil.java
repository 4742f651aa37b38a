package com.drarator.boeing.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditTask;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;
import com.drarator.boeing.model.elements.OpenDelayEstimates;

import java.util.Arrays;
import java.util.List;

/**
 * Static utility class that checks if an activity's duration
 * should be reapplied with its open delay estimates and encapsulates 3 main
 * functions used when doing so:
 * <ul>
 * <li><b>UnApply Delay Estimates:</b> should be called BEFORE actually editing
 * the activity's duration</li>
 * <li><b>Should Reapply Delay Estimates:</b> should be called to determine if
 * the delays should be reapplied depending on the edit context</li>
 * <li><b>Apply Delay Estimates:</b> should be called AFTER actually editing the
 * activity's duration</li>
 * </ul>
 * 
 * 
 */
public class OpenDelayEstimatesUtil {
    private OpenDelayEstimatesUtil() {
        // static utility class should not allow for instantiation
    }

    /**
     * Check if the activity should be redurationed with open delay estimates
     * given the edit context.
     * 
     * @param editContext
     *            the context in which the edit happens, this context would be
     *            available in the duration edit task
     * @return true if edit context demands a duration reapplication, false
     *         otherwise
     */
    public static boolean shouldReapplyDelaysForDurationEdit(String editContext) {
        // Only these two contexts reapply delays; the "apply delay" context used by applyDelay
        // below returns false, which keeps delay edits from retriggering themselves.
        if ("import".equals(editContext)
                || "set active duration".equals(editContext)) {
            return true;
        }
        return false;
    }

    /**
     * Reverses the delay edits. In other words, right before an actual edit in
     * the activity's durations, this method is called to undo the impact of any
     * delays associated with the activity on the activity's duration.
     */
    public static void unapplyDelayEstimate(Identifier activityId,
            OpenDelayEstimates estimates, SchedulingRuleActionHandler srah)
            throws DomainException {
        Duration delayEstimate = getOpenDelayEstimate(activityId, estimates,
                srah);
        // Applies the negated total, so calling this and then applyDelayEstimate with the same
        // estimates and delays leaves the duration unchanged.
        applyDelay(activityId, delayEstimate.inverse(), srah);
    }

    /**
     * When a duration edit needs a refresh of its delay estimates, this method
     * is called to re-apply the delays. It is assumed that the old delay
     * estimates have already been reversed.
     * 
     * @see #unapplyDelayEstimate(Identifier, OpenDelayEstimates,
     *      SchedulingRuleActionHandler)
     */
    public static void applyDelayEstimate(Identifier activityId,
            OpenDelayEstimates estimates, SchedulingRuleActionHandler srah)
            throws DomainException {
        Duration delayEstimate = getOpenDelayEstimate(activityId, estimates,
                srah);
        applyDelay(activityId, delayEstimate, srah);
    }

    /**
     * Calculates the total duration caused by the specified open delay
     * estimates.
     */
    protected static Duration getOpenDelayEstimate(Identifier activityId,
            OpenDelayEstimates estimates, SchedulingRuleActionHandler srah)
            throws DomainException {
        // Null or disabled estimates yield zero, which applyDelay treats as no edit.
        Duration totalDelay = Duration.ZERO;
        if ((estimates != null) && estimates.isEnabled()) {
            List<String> openDelayTypes = getOpenDelayTypes(activityId, srah);
            // Each open delay adds its type's estimate, so two open delays of the same type count
            // twice.
            for (String openDelayType : openDelayTypes) {
                Duration delay = estimates
                        .getEstimatedDuration(openDelayType);
                totalDelay = totalDelay.add(delay);
            }
        }
        return totalDelay;
    }

    private static List<String> getOpenDelayTypes(Identifier activityId,
            SchedulingRuleActionHandler srah) throws DomainException {
        List<String> delayTypes = Lists.newArrayList();
        List<DelayInformation> delayInfos = (List<DelayInformation>) srah
                .getPropertyValueSingle(activityId,
                        "delays");
        if (delayInfos != null) {
            for (DelayInformation delayInfo : delayInfos) {
                // The status match ignores case, so "open" and "OPEN" also count.
                if ("Open"
                        .equalsIgnoreCase(delayInfo.getStatus())) {
                    delayTypes.add(delayInfo.getDelayType());
                }
            }
        }
        return delayTypes;
    }

    private static void applyDelay(Identifier activityId, Duration delay,
            SchedulingRuleActionHandler srah) throws DomainException {
        // A zero total sends no edit message at all.
        if (!Duration.ZERO.equals(delay)) {
            Double durationObj = (Double) srah.getPropertyValueSingle(
                    activityId, "days duration");
            // A missing duration is treated as zero days.
            double duration = (durationObj == null) ? 0 : durationObj;


            // Negative durations are left unchanged, so no delay is added or removed for them.
            if (Double.compare(duration, 0) >= 0) {

                // The delay is added in days: a 2-day duration with a 0.5-day delay becomes 2.5.
                double delayedDuration = duration + delay.toDays();
                // The edit is sent as a message with context "apply delay" and is not applied
                // directly here.
                srah.sendRuleMessage(
                        "EditActivity",
                        new AttributeValue(EditTask.ID_PROP, activityId),
                        new AttributeValue(EditTask.EDIT_CONTEXT_PROP,
                                "apply delay"),
                        new AttributeValue(EditTask.SLOTS_CHANGED_PROP, Arrays
                                .asList(new AttributeValue(
                                        "days duration",
                                        delayedDuration))));
            }
        }
    }
}
