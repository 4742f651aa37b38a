/*
 * Exposes critical-chain scheduling operations as API calls that each build a named message, hand
 * it to runProcess with the name of the reply to expect, and turn that reply into the returned
 * result. The chain, buffer and replan calls pass their result through trySetDetailedResults so
 * callers get the analysis result object instead of the raw reply, and several calls print the
 * result in debug mode. replanSchedule runs removeBuffers, insertBuffers and progress analysis in
 * that order, and insertBuffers first makes aggressive durations active. insertBuffer adds a
 * single buffer after a feeder, sized from that feeder's chain.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.TypedCommResult;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.plugins.HalfSumOfSafeAggressiveDifferences;
import com.drarator.boeing.analysis.plugins.RMSofSafeAggressiveDifferences;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.FractionSumOfAggressiveDurations;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CompositeCriticalChainAnalysisResult;
import com.drarator.boeing.api.csharp.AccessibleArray;
import com.drarator.boeing.ui.view.reports.BufferReportDialog;
import com.drarator.boeing.ui.view.reports.FeedingBufferReportDialog;
import com.drarator.boeing.ui.view.reports.TaskPriorityReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ApiCcpmModule extends ApiReportingModule {

    public ApiCcpmModule(AuroraInterfaceImpl client) {
        super(client);
    }

    /**
     * Offers one report, a task priority report built with false.
     */
    @Override
    protected List<Report> getSupportedReports() {
        List<Report> ccpmReports = new ArrayList<>();
        ccpmReports.add(new TaskPriorityReport(false));
        return ccpmReports;
    }

    /**
     * Sums the safe and aggressive durations of every id in chain and reads the feeder's IP
     * number, name, flow and end date. It then asks the core to add a buffer of the given duration
     * between feeder and ccEl. Returns the new buffer id from the reply, or null when a feeder
     * property lookup throws or no reply message arrives.
     */
    public Identifier insertBuffer(List<Identifier> chain, Identifier feeder, Identifier ccEl, Duration duration) {
        ApiPropertyAccessExtModule propertyModule = _api.getModuleHelper().getPropertyAccessorExtModule();
        double chainSafeLength = 0.0;
        double chainAggressiveLength = 0.0;
        for (Identifier feederId : chain)
            try {
                // A missing value counts as 0. An id that throws UnknownIdException is skipped
                // entirely, so it adds to neither sum.
                Number safeDuration = (Number)propertyModule.getPropertyValueFromAuroraId(feederId, "safe duration");
                if (safeDuration == null) safeDuration = 0.0;
                chainSafeLength += safeDuration.doubleValue();

                Number aggressiveDuration = (Number)propertyModule.getPropertyValueFromAuroraId(feederId, "aggressive duration");
                if (aggressiveDuration == null) aggressiveDuration = 0.0;
                chainAggressiveLength += aggressiveDuration.doubleValue();
            } catch (UnknownIdException e) {
                // Do nothing; ignore this Id.
            }

        // Extract values from the feeder (IP #, name, flow, and end date).
        Identifier flowId = null;
        Date feederEnd = null;
        String ipNumber = null;
        String name = null;
        try {
            // A null IP number or name stays null and is still written below; otherwise " buffer"
            // is appended, so a name "Wing" becomes "Wing buffer".
            ipNumber = (String)propertyModule.getPropertyValueFromAuroraId(feeder, "IP Number");
            if (ipNumber != null) ipNumber = ipNumber + " buffer";
            name = (String)propertyModule.getPropertyValueFromAuroraId(feeder, "name");
            if (name != null) name = name + " buffer";
            flowId = (Identifier)propertyModule.getPropertyValueFromAuroraId(feeder, "flow");
            feederEnd = (Date)propertyModule.getPropertyValueFromAuroraId(feeder, "end date");
        } catch (UnknownIdException unknownEx) {
            return null; // couldn't find a required attribute for the feeder!
        }

        List<AttributeValue> slotsToSet = new ArrayList<>();
        slotsToSet.add(new AttributeValue("IP Number", ipNumber));
        slotsToSet.add(new AttributeValue("name", name));
        // The buffer has no safe duration; its aggressive duration is the requested length in
        // hours, and its days duration is the same length in days.
        slotsToSet.add(new AttributeValue("safe duration", 0.0));
        slotsToSet.add(new AttributeValue("aggressive duration", duration.toHours()));
        slotsToSet.add(new AttributeValue("days duration", duration.toDays()));
        // Early start is set only when the feeder has an end date, so the buffer begins where the
        // feeder ends.
        if (feederEnd != null)
            slotsToSet.add(new AttributeValue("early start date", new ShaiCalendar(feederEnd)));
        slotsToSet.add(new AttributeValue("is buffer element", true));
        // Chain sums are divided by 60 before they are stored. Example: aggressive durations 120
        // and 60 with a 2-hour buffer give a sizing chain length of 3.0 and a full chain length of
        // 5.0.
        slotsToSet.add(new AttributeValue("sizing chain length", chainAggressiveLength / 60.0));
        slotsToSet.add(new AttributeValue("original safe chain length", chainSafeLength / 60.0));
        slotsToSet.add(new AttributeValue("original full chain length", chainAggressiveLength / 60.0 + duration.toHours()));
        // The whole chain list is stored as contributors, and the feeder alone is stored as the
        // chain predecessor.
        slotsToSet.add(new AttributeValue("contributors", chain));
        slotsToSet.add(new AttributeValue("chain predecessor", Arrays.asList(feeder)));

        // Ask the Aurora core to add the buffer to the flow.
        AuroraMessage createMsg = new AuroraMessage("AddBufferToFlow");
        createMsg.setField("feeder", feeder);
        createMsg.setField("cc_el", ccEl);
        createMsg.setField("flow", flowId);
        createMsg.setField("slotsChangedArray", slotsToSet);
        // Expects the CompleteAddBufferToFlow reply, with a limit of 20000 and no notes map. The
        // reply's "new buffer" field becomes the return value.
        CommResult result = runProcess(createMsg, "CompleteAddBufferToFlow", 20000, null);
        AuroraMessage completionMsg = (AuroraMessage)result.getResult();
        Identifier newBuffer = (completionMsg == null) ? null : (Identifier)completionMsg.getField("new buffer");
        return newBuffer;
    }

    /**
     * Accepts only the three exact, case-sensitive strings below. Anything else, including null,
     * returns a failure result noted "Unknown policy" and sends nothing.
     */
    public CommResult setChainCalculationSettings(String stabilityPolicy) {
        // Check the parameters and quit if validation fails.
        if (stabilityPolicy == null || !("Ignore Stability".equals(stabilityPolicy) || "Most Stable".equals(stabilityPolicy) || "Least Stable".equals(stabilityPolicy))) {
            CommResult failureResult = new CommResult("setChainCalculationSettings");
            failureResult.addNote("Unknown policy");
            return failureResult;
        }

        // Perform the actual operation.
        AuroraMessage setPreferenceMsg = new AuroraMessage("SetCriticalChainPreference");
        setPreferenceMsg.setField("preference", stabilityPolicy);
        CommResult result = runProcess(setPreferenceMsg, "SetCriticalChainPreference_Complete", 60000);

        // Display the results if DEBUG mode is enabled.
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());

        return result;
    }

    /**
     * Picks the calculator whose simple class name equals bufferLengthMethod, for example
     * "RMSofSafeAggressiveDifferences". The fraction variant is always built with 0.5, so no other
     * fraction can be chosen here. An unmatched name returns a failure noted "Unknown method" and
     * sends nothing.
     */
    public CommResult setBufferLengthCalculation(String bufferLengthMethod) {
        BufferLengthCalculator[] supportedMethods = new BufferLengthCalculator[] {
                new FractionSumOfAggressiveDurations(0.5),
                new HalfSumOfSafeAggressiveDifferences(),
                new RMSofSafeAggressiveDifferences(),
        };

        BufferLengthCalculator calculator = null;
        for (BufferLengthCalculator method : supportedMethods)
            if (method.getClass().getSimpleName().equals(bufferLengthMethod)) {
                calculator = method;
                break;
            }

        if (calculator == null) {
            CommResult failureResult = new CommResult("setBufferLengthCalculation");
            failureResult.addNote("Unknown method");
            return failureResult;
        }

        // Send this value to the Aurora core.
        AuroraMessage setPreferenceMsg = new AuroraMessage("SetBufferLengthCalculator");
        // The calculator object itself, not its name, goes into the message.
        setPreferenceMsg.setField("bufferLengthCalculator", calculator);
        CommResult result = runProcess(setPreferenceMsg, "SetBufferLengthCalculator_Complete", 60000);
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    public CommResult findFeederChains() {
        CommResult result = runProcess(new AuroraMessage("DetermineFeederChains"), "DoneFindingFeederChains", 60000);
        trySetDetailedResults(result);
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    /**
     * Replaces a reply message held in result with that message's "response details" field, so
     * callers receive the analysis result rather than the raw message. Anything that is not a
     * message, such as null when no reply came, is left as it is.
     */
    protected void trySetDetailedResults(CommResult result) {
        Object detailedResult = result.getResult();
        if (!(detailedResult instanceof AuroraMessage))
            return; // couldn't find it (message was a failure message, no reply yet, etc.)

        // Extract the results into the communications object.
        AuroraMessage completionMsg = (AuroraMessage)detailedResult;
        if (completionMsg != null) {
            CompositeCriticalChainAnalysisResult detailedResults =
                    (CompositeCriticalChainAnalysisResult)completionMsg.getField("response details");
            result.setResult(detailedResults);
        }
    }

    public CommResult findCriticalChain() {
        CommResult result = runProcess(new AuroraMessage("DetermineCriticalChain"), "DoneFindingCriticalChain", 60000);
        trySetDetailedResults(result);
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    /**
     * Buffers are inserted against an aggressive-duration schedule. If the global active duration
     * is anything else, it is switched and a schedule is run before the insert message is sent.
     * This method does not switch it back afterwards.
     */
    public CommResult insertBuffers() {
        // Confirm that the last attained schedule was based on the aggressive durations.
        String activeDurationType = (String)_api.getGlobal("active duration");
        if (!"aggressive duration".equals(activeDurationType)) {
            // Make the aggressive duration active and schedule.
            _api.getModuleHelper().getUtilitiesModule().setActiveDuration("aggressive duration");
            _api.getModuleHelper().getSchedulingModule().schedule(true);
        }

        // Send a message to the Aurora core to perform the buffer insertions.
        CommResult result = runProcess(new AuroraMessage("InsertBuffers"), "DoneInsertingBuffers", 300000);
        trySetDetailedResults(result);
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    /**
     * Removes buffers, reinserts them and analyzes progress, in that order. It stops at the first
     * step that gets no reply and returns that step's result. Each later result is linked to the
     * previous one through setChainedCommunications, so the earlier steps can be reached from the
     * returned result.
     */
    public CommResult replanSchedule() {
        // Remove the buffers.
        CommResult removeBufferResult = removeBuffers();
        trySetDetailedResults(removeBufferResult);
        if (!removeBufferResult.isReplyReceived()) return removeBufferResult; // no reply received; return this unsuccessful result

        // Insert the buffers.
        CommResult insertBufferResult = insertBuffers();

        insertBufferResult.setChainedCommunications(removeBufferResult);
        trySetDetailedResults(insertBufferResult);
        if (!insertBufferResult.isReplyReceived()) return insertBufferResult; // no reply received; return this unsuccessful result

        // Analyze progress and return.
        CommResult analyzeProgressResult = _api.getModuleHelper().getExecutionModule().analyzeProgress();
        analyzeProgressResult.setChainedCommunications(insertBufferResult);
        trySetDetailedResults(analyzeProgressResult);
        return analyzeProgressResult;
    }

    public CommResult removeBuffers() {
        CommResult result = runProcess(new AuroraMessage("RemoveBuffers"), "RemoveBuffersComplete", 300000);
        trySetDetailedResults(result);
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    /**
     * Splits the reply's text into lines, so a message "a\nb" becomes an array of "a" and "b". If
     * no reply, message or text arrives, the result is left unchanged.
     */
    public CommResult runCriticalChainCalculationReport() {
        CommResult result = runProcess(new AuroraMessage("PrepareCriticalChainCalculations"), "ShowMessage", 60000);
        if (result.isReplyReceived()) {
            AuroraMessage displayMsg = (AuroraMessage)result.getResult();
            if (displayMsg != null) {
                String reportData = (String)displayMsg.getField("message");
                if (reportData != null) {
                    String[] content = reportData.split("\n");
                    result.setResult(new AccessibleArray<>(content));
                }
            }
        }
        if (_api.getApiImpl().isDebugMode())
            System.out.println(result.toString());
        return result;
    }

    /**
     * When a reply arrived, its "data" list replaces it, and the result is then wrapped in a typed
     * result.
     */
    public TypedCommResult<List<BufferReportDialog.BufferIncursionReportInfo>> runBufferIncursionReport() {
        CommResult result = runProcess(new AuroraMessage("PrepareIncursionDisplay"), "SendBufferIncursionData", 60000);
        if (result.isReplyReceived()) {
            AuroraMessage replyMsg = (AuroraMessage)result.getResult();
            List<BufferReportDialog.BufferIncursionReportInfo> data =
                    (List<BufferReportDialog.BufferIncursionReportInfo>)replyMsg.getField("data");
            result.setResult(data);
        }
        return new TypedCommResult<>(result); // box the return value into a nicer, generified-object
    }

    /**
     * Follows the same steps as runBufferIncursionReport, for buffer progress rows.
     */
    public TypedCommResult<List<FeedingBufferReportDialog.BufferProgressReportInfo>> runBufferProgressReport() {
        CommResult result = runProcess(new AuroraMessage("PrepareBufferProgressDisplay"), "SendBufferProgressData", 60000);
        if (result.isReplyReceived()) {
            AuroraMessage replyMsg = (AuroraMessage)result.getResult();
            List<FeedingBufferReportDialog.BufferProgressReportInfo> data =
                    (List<FeedingBufferReportDialog.BufferProgressReportInfo>)replyMsg.getField("data");
            result.setResult(data);
        }
        return new TypedCommResult<>(result); // box the return value into a nicer, generified-object
    }

    /**
     * Delegates to the base class report runner, passing the report's name.
     */
    public ReportResult<List<TaskPriorityReport.TaskPriorityRow>> runTaskPriorityReport() {
        ReportResult<List<TaskPriorityReport.TaskPriorityRow>> reportResult = runReportForNameAndRetrieveRowVals("Task Priority Report");
        return reportResult;
    }

}
