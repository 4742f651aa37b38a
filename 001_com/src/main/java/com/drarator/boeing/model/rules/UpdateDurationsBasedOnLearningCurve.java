package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SUMMARY: <BR>
 * Message-triggered rule to calculate per-line durations of flow activities
 * based on: <BR>
 * a) the steady-state ship set and line number of each flow <BR>
 * b) the learning rate of each activity <BR>
 * c) a duration source property (e.g., scheduling standard), which is also
 * stored as a global value <BR>
 * <BR>
 * 
 **/

public class UpdateDurationsBasedOnLearningCurve extends SchedulingMessageRule
{

    // //////////////////////////////////////////////
    // CONSTANTS
    // //////////////////////////////////////////////
    public static final String TRIGGER_MSG = "UpdateDurationsBasedOnLearningCurveMsg";

    public static final String FLOWS_PARAM = "target flows";

    public static final String DURATION_PROPERTY = "duration source";

    public static final String SUPPRESS_WARNING_REPORT = "suppress warning rep";

    // /////////////////////////////////////////////
    // PUBLIC METHODS
    // /////////////////////////////////////////////

    /**
   * Specifies which message to listen for.
   **/
    public UpdateDurationsBasedOnLearningCurve()
    {
        super(TRIGGER_MSG);
    }

    /**
   * Recalculates per-line durations for the target flows.
   **/
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
        throws DomainException
    {
        // When the message carries no flow list, every flow instance is processed.
        List<Identifier> flowIds = (List<Identifier>) msg.getField(FLOWS_PARAM);
        if (flowIds == null)
            flowIds = srah.getFlowInstances();
        if (flowIds == null)
            return;

        String durationProperty = (String) msg.getField(DURATION_PROPERTY);
        if (durationProperty == null)
            durationProperty = "duration standard";

        // calculate new per-line durations, error out if flow properties are
        // missing
        Set<Identifier> missingStableShipSetFlows = new HashSet<Identifier>();
        Set<Identifier> missingLineFlows = new HashSet<Identifier>();
        Set<Identifier> noDurationActs = new HashSet<Identifier>();
        Set<Identifier> noLearningRateActs = new HashSet<Identifier>();
        for (Identifier flowId : flowIds)
        {
            List<Identifier> activities = (List<Identifier>) srah
                .getPropertyValueMultiple(flowId, "activities",
                                          false);
            if (activities == null || activities.size() == 0)
                continue;
            // A flow with activities but no steady state ship set property ends the whole run
            // here: later flows are not updated, and no report, global value or out-of-date reset
            // is sent.
            if (!srah.hasProperty(flowId, "steady state ship set"))
                return;
            Integer flowLineNumber = (Integer) srah.getPropertyValueSingle(
                                                                           flowId,
                                                                           "line number");
            Integer stableShipSetLine = (Integer) srah
                .getPropertyValueSingle(flowId, "steady state ship set");
            // Flows missing either property are recorded for the report and their activities are
            // left unchanged.
            if (flowLineNumber == null)
                missingLineFlows.add(flowId);
            if (stableShipSetLine == null)
                missingStableShipSetFlows.add(flowId);
            if (flowLineNumber == null || stableShipSetLine == null)
                continue;

            for (Identifier actId : activities)
            {
                // pull the duration specified for the activity
                Double durationProp = (Double) srah.getPropertyValueSingle(actId,
                                                                        durationProperty);
                Duration stableStateDuration = durationProp == null ? null
                                                                   : Duration
                                                                       .minutes(durationProp);

                // figure out the learning rate
                Double learningRate = (Double) srah.getPropertyValueSingle(actId,
                                                                        "learning percent");
                
                // A negative duration or learning percent is reported as missing, yet it is still
                // used below, because the skip test only checks for null.
                if(durationProp == null || durationProp < 0)
                    noDurationActs.add(actId);
                if(learningRate == null || learningRate < 0)
                    noLearningRateActs.add(actId);

                // Only null values skip the edit; the activity keeps its previous days duration.
                if (stableStateDuration == null || learningRate == null)
                    continue;

                // The flow's line number is the target and the steady state ship set is the
                // baseline, so an activity on the baseline line keeps its source duration.
                Duration calculatedDuration = calculateDuration(stableStateDuration,
                                                                flowLineNumber,
                                                                stableShipSetLine,
                                                                learningRate);
                EditUtilities.editActivity(srah, actId,
                                           "days duration",
                                           calculatedDuration.toDays());
            } // for each activity
        } // for each flow object

        // create and display appropriate errors
        StringBuilder results = new StringBuilder();

        // The flow heading is added only when some flow lacks a property, so results is empty here
        // exactly when no flow was reported.
        if ((missingLineFlows.size() + missingStableShipSetFlows.size()) > 0)
            results.append("Flow properties required for per-line duration calculation are missing.\nAny jobs under these flows have not been updated.\n\n");

        if (missingLineFlows.size() > 0)
        {
            results.append("The following flows are missing line number:\n");
            appendOrderedNames(srah, results, missingLineFlows,
                               "name", "\n");
            results.append("\n");
        }
        if (missingStableShipSetFlows.size() > 0)
        {
            results.append("The following flows are missing steady state ship set:\n");
            appendOrderedNames(srah, results, missingStableShipSetFlows,
                               "name", "\n");
            results.append("\n");
        }

        // Results holds only flow messages at this point, so this closing advice follows the flow
        // section only.
        if (results.length() > 0)
        {
            results.append("\n");
            results.append("Please go to the flow(s) in question and edit the properties appropriately.\n\n");
        }

        if ((noDurationActs.size() + noLearningRateActs.size()) > 0)
            results.append("Job properties required for per-line duration calculation are missing.\nThe following jobs have not been updated.\n\n");
        
        if (noDurationActs.size() > 0)
        {
            results.append("The following jobs are missing "
                           + durationProperty + ":\n");
            appendOrderedNames(srah, results, noDurationActs,
                               "IP Number", "\n");
            results.append("\n");
        }
        if (noLearningRateActs.size() > 0)
        {
            results.append("The following jobs are missing learning percent:\n");
            appendOrderedNames(srah, results, noLearningRateActs,
                               "IP Number", "\n");
            results.append("\n");
        }

        // store the duration source as a global value
        AttributeValue[] durationBasisGlobalFields = new AttributeValue[] {
            new AttributeValue("prop", "learned duration basis property"),
            new AttributeValue("value", durationProperty) };
        // The duration source is stored even when some flows or jobs could not be updated.
        srah.sendRuleMessage("SetGlobalValue", durationBasisGlobalFields);

        // durations are no longer out of date
        EditActivity.setDurationsOutOfDate(srah, false);

        // report errors if there are any
        Boolean suppressWarnings = msg
            .getField(SUPPRESS_WARNING_REPORT, Boolean.FALSE);
        // Counts reported items, not lines of text; 30 or more items use the DisplayWarning window
        // instead of a plain ShowMessage.
        int numTotalResults = (missingLineFlows.size()
                               + missingStableShipSetFlows.size() + noDurationActs
            .size()) + noLearningRateActs.size();
        if (!suppressWarnings && numTotalResults > 0)
        {
            if (numTotalResults < 30)
            {
                AttributeValue[] warningFields = new AttributeValue[] {
                    new AttributeValue("message", results.toString()),
                    new AttributeValue("title", "Duration Computation Warning") };
                srah.sendAuroraMessage("ShowMessage", warningFields);
            }
            else
            {
                AttributeValue[] warningFields = new AttributeValue[] {
                    new AttributeValue("directions", results.toString()),
                    new AttributeValue("windowTitle",
                                       "Duration Computation Warning") };
                srah.sendAuroraMessage("DisplayWarning", warningFields);
            }
        }
    }

    // //////////////////////////////////////////////
    // PROTECTED METHODS
    // //////////////////////////////////////////////
    /**
   * Puts a sorted list of name properties into the result stringbuilder.
   */
    protected void appendOrderedNames(SchedulingRuleActionHandler srah,
                                      StringBuilder results,
                                      Collection<Identifier> els,
                                      String nameProp, String resultDelimiter)
        throws DomainException
    {
        // A null name is added as-is; Collections.sort on a list holding null throws
        // NullPointerException.
        List<String> nameList = new ArrayList<String>(els.size());
        for (Identifier id : els)
        {
            String prop = (String) srah.getPropertyValueSingle(id, nameProp);
            nameList.add(prop);
        }
        Collections.sort(nameList);

        boolean isFirst = true;
        for (String name : nameList)
        {
            if (isFirst)
                isFirst = false;
            else
                results.append(resultDelimiter);
            // With a newline delimiter each name is indented by five spaces as a list entry.
            if ("\n".equals(resultDelimiter))
                results.append("     ");
            results.append(name);
        }

    }

    /**
   * Applies scaling from a source line number (where duration is known) to some
   * other (equal or larger) line number.
   */
    public static void applyLearningRate(int steadyStateLine, int targetLine,
                                         double learningRate, double[] values)
    {
        // Line 0 cannot be a baseline because log2(n/0) is undefined, so both lines shift up by
        // one: baseline 0 and target 4 become 1 and 5.
        if (steadyStateLine == 0)
        {
            steadyStateLine = 1;
            targetLine++;
        }

        for (int ii = 0; ii < values.length; ii++)
        {
            double baseVal = values[ii];
            // Values are read and written back as hours, in place.
            Duration baseDur = Duration.hours(baseVal);
            Duration scaledDur = calculateDuration(baseDur, targetLine,
                                                   steadyStateLine,
                                                   learningRate);
            values[ii] = scaledDur.toHours();
        }
    }

    /**
   * Turns a time measurement for a work template line into an equivalent for
   * one of the actual ships, given the learning rate. <BR>
   * Formula:<BR>
   * duration at line <i>n</i> = duration at line <i>m</i> * <i>r</i>^(log2(<i>n</i>/<i>m</i>)),
   * where: <BR>
   * <i>n</i> is the target line number; <BR>
   * <i>m</i> is the steady-state ship set; <BR>
   * <i>r</i> is the learning rate.
   */
    public static Duration calculateDuration(Duration sourceValue,
                                             int targetShipSet,
                                             int baselineShipSet,
                                             double learningRate)
    {
        // A learning rate within 1e-6 of 100 returns the source unchanged, avoiding rounding from
        // the seconds round trip.
        if (Math.abs(learningRate - 100.0) < 1e-6)
        {
            // don't let math add error if there's no change in duration
            return sourceValue;
        }

        // As in applyLearningRate, a baseline of 0 shifts both lines up by one.
        if (baselineShipSet == 0)
        {
            baselineShipSet = 1;
            targetShipSet++;
        }

        // The rate is raised to log2(target/baseline), so each doubling of the line multiplies the
        // duration by the rate: 60 minutes at rate 0.9 from line 1 to line 4 gives 60 * 0.9^2 =
        // 48.6 minutes. Equal lines give exponent 0 and factor 1.
        double calculatedDurSecs = sourceValue.toSeconds()
            * Math.pow(learningRate,
                       Math.log((double) targetShipSet / baselineShipSet) / Math.log(2.0));

        return Duration.seconds(calculatedDurSecs);
    }

}
