package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.helpers.UpdateLineResults;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * SUMMARY: <BR>
 * Message-driven rule for updating the line numbers of flow instances.
 * <BR>
 * <BR>
 * Triggering message carries the initial and destination line numbers; flows
 * on the initial line are moved to the destination line. A completion message
 * reports the updated flows and activities. <BR>
 * <BR>
 **/

public class UpdateLineNumber extends SchedulingMessageRule
{
    // //////////////////////////////////////////////
    // CONSTANTS
    // //////////////////////////////////////////////

    /** Message that triggers this rule. */
    public static final String UPDATE_LINE_NUM_MSG = "UpdateLineNumber";

    /** Message that forwards update line number info. */
    public static final String UPDATE_LINE_NUM_COMPLETE_MSG = "UpdateLineNumberComplete";

    /** Parameter for source line number. If absent, all flows are updated. */
    public static final String PREV_LN_PARAM = "prev line";

    /** Parameter for destination line number. */
    public static final String NEXT_LN_PARAM = "next line";

    /**
   * Boolean parameter for whether to check for a duration recalculation.
   * Optional; defaults to true.
   */
    public static final String CHECK_FOR_DUR_RECALC = "check for duration recalc";

    /**
   * Optional identifier specifying source for durations when autorecalc is
   * requested.
   */
    public static final String AUTO_DUR_RECALC_PROP_BASIS = "duration basis";

    // /////////////////////////////////////////////
    // PROTECTED VARIABLES
    // /////////////////////////////////////////////

    /**
   * Whether a batch line update operation is currently in progress. If so,
   * don't fire a recalc notice.
   */
    protected transient boolean _isUpdatingLines = false;

    // ///////////////////////////////////////////////
    // PUBLIC METHODS
    // ///////////////////////////////////////////////

    /**
   * Simple constructor that listens to a user-defined message.
   */
    public UpdateLineNumber()
    {
        super(UPDATE_LINE_NUM_MSG);
    }

    /**
   * Fired upon receipt of UPDATE_LINE_NUM_MSG.
   */
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
        throws DomainException
    {
        // Set for the whole batch so that queryForDurationUpdateIfAppropriate returns early during
        // it.
        _isUpdatingLines = true;

        // update the flows and activities we were given
        List<Identifier> allFlows = srah.getFlowInstances();
        List<Identifier> updatedFlows = new ArrayList<>();
        UpdateLineResults resultPacket = new UpdateLineResults();
        // Null prev line updates every flow; null next line is written through as the new line
        // number.
        List<Identifier> actsToUpdate = updateFlows(resultPacket, srah,
                                                    allFlows, updatedFlows,
                                                    (Integer) msg
                                                        .getField(PREV_LN_PARAM),
                                                    (Integer) msg
                                                        .getField(NEXT_LN_PARAM));

        updateActivities(srah, actsToUpdate);
        // Cleared before the recalc check below; if an update throws, the flag is never reset and
        // later recalc checks stay suppressed.
        _isUpdatingLines = false;

        Boolean checkForDurationRecalc = msg
            .getBooleanField(CHECK_FOR_DUR_RECALC, Boolean.TRUE.booleanValue());
        if (checkForDurationRecalc)
        {
            String autoRecalcBasisProp = (String) msg
                .getField(AUTO_DUR_RECALC_PROP_BASIS);
            queryForDurationUpdateIfAppropriate(srah, updatedFlows,
                                                actsToUpdate,
                                                autoRecalcBasisProp);
        }

        // The completion message is sent whether or not a recalc was queued or offered.
        AuroraMessage completeMsg = new AuroraMessage(
            UPDATE_LINE_NUM_COMPLETE_MSG);
        completeMsg.setField("update details", resultPacket);
        srah.sendAuroraMessage(completeMsg);
    }

    // ///////////////////////////////////////////////
    // PROTECTED METHODS
    // ///////////////////////////////////////////////

    protected List<Identifier> updateFlows(UpdateLineResults results,
                                           SchedulingRuleActionHandler srah,
                                           List<Identifier> allFlows,
                                           List<Identifier> updatedFlows,
                                           Integer oldLn, Integer newLn)
        throws DomainException
    {
        results.setOldLine(oldLn);
        results.setNewLine(newLn);

        // temporarily turn off multiship mode if only one line is active
        List<Integer> activeLns = SwitchToMultishipMode.getLineNumbers(srah);
        // Multiship support is switched off only when exactly one line is active, and the previous
        // setting is restored after the loop.
        boolean turnMultiShipOff = (activeLns.size() == 1);
        boolean supportMultiShip = EditFlow.getSupportMultiShip();
        if (turnMultiShipOff)
            EditFlow.setSupportMultiShip(false);

        List<Identifier> targetActivities = new LinkedList<Identifier>();
        for (Identifier flowId : allFlows)
        {
            Integer old = (Integer) srah.getPropertyValueSingle(flowId,
                                                                "line number");
            // Objects.equals treats a flow with no line number as not matching a non-null prev
            // line.
            if (oldLn != null && !Objects.equals(old, oldLn))
                continue;

            // The line number is written before activities are collected; only flows that pass the
            // filter are edited and reported.
            EditUtilities.editFlow(srah, flowId, "line number",
                                   newLn);

            List<Identifier> activities = (List<Identifier>) srah
                .getPropertyValueMultiple(flowId, "activities",
                                          false);
            
            // A flow with no activities is still counted as updated.
            if (activities != null)
                targetActivities.addAll(activities);
            updatedFlows.add(flowId);
            results.addUpdatedFlow(flowId);
        } // for each flow

        // Restored only on normal completion; an exception from editFlow leaves the setting
        // changed.
        EditFlow.setSupportMultiShip(supportMultiShip);

        results.setUpdatedActivities(targetActivities);
        return targetActivities;
    }

    /**
   * Resets activities to reflect their future form.
   */
    protected void updateActivities(SchedulingRuleActionHandler srah,
                                    List<Identifier> targetActs)
        throws DomainException
    {
        for (Identifier actId : targetActs)
        {
            // skip buffer elements
            Boolean isBuffer = (Boolean) srah.getPropertyValueSingle(actId,
                                                                     "is buffer element");
            // Buffer elements keep their status and progress data.
            if (isBuffer != null && isBuffer)
                continue;

            // clear some basic properties that will no longer reflect a future
            // state
            List<AttributeValue> slots = new ArrayList<AttributeValue>();
            slots.add(new AttributeValue("job status", null));
            slots.add(new AttributeValue("actual start", null));
            slots.add(new AttributeValue("actual end", null));
            slots.add(new AttributeValue("remaining duration", null));
            slots.add(new AttributeValue("as of time", null));
            slots.add(new AttributeValue("job status", null));
            slots.add(new AttributeValue(
                "penetrating chain memberships", null));
            slots.add(new AttributeValue("open operations", null));
            slots.add(new AttributeValue("total operations", null));
            slots.add(new AttributeValue("job status", null));
            slots.add(new AttributeValue("Velocity notes", null));
            slots.add(new AttributeValue(
                "barchart entry date", null));
            slots.add(new AttributeValue("delays", null));

            // All slots are applied in one edit per activity.
            EditUtilities.editActivity(srah, actId, slots);
        } // for each activity
    }

    /**
   * Either triggers an automatic duration recalculation or asks the user
   * about recalculating durations for the modified activities.
   */
    protected void queryForDurationUpdateIfAppropriate(
                                                       SchedulingRuleActionHandler srah,
                                                       List<Identifier> updatedFlows,
                                                       List<Identifier> targetActs,
                                                       String autoRecalcBasisProp)
        throws DomainException
    {
        // Always returns at the call in fire, because fire clears the flag before calling; runs
        // only when the flag is already false.
        if (_isUpdatingLines)
            return; // in the midst of a big batch update

        // don't notify if all the modified jobs lack a learning rate
        int numActsWithRate = 0;
        int numContainersWithRate = 0;
        int numActivities = 0;
        int numSchedulableContainers = 0;
        for (Identifier actId : targetActs)
        {
            // Jobs without the learning percent property are left out of every count, including
            // the totals shown to the user.
            if (!srah.hasProperty(actId, "learning percent"))
                continue;

            // containers are counted separately from activities
            Boolean isContainer = (Boolean) srah
                .getPropertyValueSingle(actId, "is intermediate layer representative");
            if (isContainer == null)
                isContainer = Boolean.FALSE;
            if (isContainer)
            {
                Boolean isSchedRep = (Boolean) srah
                    .getPropertyValueSingle(actId,
                                            "intermediate layer is scheduled directly");
                // don't count unschedulable containers
                if (isSchedRep == null || !isSchedRep)
                    continue;
                else
                    numSchedulableContainers++;
            }
            else
            {
                numActivities++;
            }

            // count jobs with learning rate data
            Double learningRate = (Double) srah.getPropertyValueSingle(actId,
                                                                       "learning percent");
            // A rate of exactly 1 is treated as no learning data.
            if (learningRate != null && learningRate != 1)
            {
                if (isContainer)
                    numContainersWithRate++;
                else
                    numActsWithRate++;
            }
        } // for each activity

        // With no job carrying learning data, neither the automatic recalc nor the user query is
        // sent.
        if (numContainersWithRate + numActsWithRate == 0)
            return;

        // bundle up the message
        if (autoRecalcBasisProp != null) // do automatically
        {
            // The automatic recalc carries no flow list, so it processes every flow, with its
            // warning report suppressed.
            AttributeValue[] directTriggerFields = new AttributeValue[] {
                new AttributeValue("duration source", autoRecalcBasisProp),
                new AttributeValue(UpdateDurationsBasedOnLearningCurve.SUPPRESS_WARNING_REPORT,
                                   Boolean.TRUE) };
            srah.sendRuleMessage("UpdateDurationsBasedOnLearningCurve",
                                 directTriggerFields);
        }
        else
        { // just recommend
            String userQuery = new StringBuilder()
                .append(numActsWithRate)
                .append(" of the ")
                .append(numActivities)
                .append(" updated activities ")
                .append(numSchedulableContainers > 0 ? // subclause for schedulable containers
                             new StringBuilder().append("and ")
                                 .append(numContainersWithRate).append(" of the ")
                                 .append(numSchedulableContainers)
                                 .append(" schedulable containers").toString() : "")
                .append((numActsWithRate + numContainersWithRate) == 1 ? " has " : " have ")
                .append("learning rate data.\n")
                .append("Do you want to recalculate durations for the new line?\n")
                .append("This will reset your active duration values.")
                .toString();
            AttributeValue[] fields = new AttributeValue[] {
                new AttributeValue("message", userQuery),
                new AttributeValue("flows", updatedFlows) };
            srah.sendAuroraMessage("RecalculateDurationQueryMsg", fields);
        }
    }

}
