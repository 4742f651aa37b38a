/*
 * Starts schedule operations by sending a message and waiting for its completion message, then
 * replaces the raw reply with its payload. relevelInternal returns both a success flag and the
 * result; relevel keeps only the result, and analyzeProgress uses the flag to decide whether to
 * run buffer-incursion analysis. analyzeJobsBehind, setTimeNow and updateLineNumber each make one
 * such round trip.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.domain.api.impl.AuroraHandler;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.results.jobsbehind.JobBehindInfo;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CompositeCriticalChainAnalysisResult;
import com.drarator.boeing.model.rules.helpers.UpdateLineResults;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiExecutionModule extends AbstractApiModule
{
	/*******************************************************
	 *		C'tors
	 */

	public ApiExecutionModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	public CommResult relevel()
	{
		// The success flag is dropped, so callers cannot tell from the return whether logic checks
		// failed, apart from the error map it may then hold.
		Pair<Boolean, CommResult> relevelResult = relevelInternal();
		return relevelResult.second;
	}

	protected Pair<Boolean, CommResult> relevelInternal()
	{
		AuroraMessage remoteTrigger = new AuroraMessage("RequestReschedule");
		remoteTrigger.setField("key", "ReLevelScheduleAction");
		remoteTrigger.setField("suppress problem reports", Boolean.TRUE);

		Map<String, String> notesMessages = new HashMap<>();
		// This map is passed to runProcess. The name check below shows the returned message can be
		// the report message instead of "DoneSendingScheduleInfo".
		notesMessages.put(TabularReport.SHOW_REPORT_MESSAGE, "logic checks failed");

		CommResult result = runProcess(remoteTrigger, "DoneSendingScheduleInfo", 0l, notesMessages);

		AuroraMessage reportMsg = (AuroraMessage) result.getResult();

		// Success starts as whether a reply arrived and is forced to false only by a report whose
		// first error list is non-empty.
		boolean success = result.isReplyReceived();
		if((reportMsg != null) && TabularReport.SHOW_REPORT_MESSAGE.equals(reportMsg.getMsgName()))
		{
			Pair<List<LogicCheckResults>, List<LogicCheckResults>> processedErrors = AuroraHandler.convertSchedErrors(reportMsg);

			// Only the first list decides failure. For example, an empty first list and three
			// entries in the second leave success true, but the result is still replaced by the
			// converted map.
			if((processedErrors != null) && (processedErrors.first.size() > 0)) success = false;

			// translate the reported logic check errors into a result map
			result.setResult(ApiSchedulingModule.convertResultsToMap(false, Arrays.asList(processedErrors)));
		}

		return new Pair<>(success, result);
	}

	public CommResult analyzeProgress()
	{
		Pair<Boolean, CommResult> relevelResult = relevelInternal();
		Boolean success = relevelResult.first;
		CommResult result = relevelResult.second;

		// Buffer-incursion analysis runs only when a reply arrived and relevel succeeded.
		// Otherwise the relevel result is returned at once and skips the debug print.
		if(result.isReplyReceived() && success)
		{
			// The relevel result is replaced, so a caller sees only the analysis outcome.
			result = runProcess(new AuroraMessage("AnalyzeBufferIncursions"), "DoneAnalyzingBufferIncursions", 0l, null);
			AuroraMessage completeMsg = (AuroraMessage) result.getResult();

			// Without a completion message, the result stays as runProcess left it.
			if(completeMsg != null)
			{
				CompositeCriticalChainAnalysisResult detailedResults = (CompositeCriticalChainAnalysisResult) completeMsg.getField("response details");
				result.setResult(detailedResults);
			}
		}
		else
		{
			return result;
		}

		if(_api.getApiImpl().isDebugMode())
		{
			System.out.println(result.toString());
		}

		return result;
	}

	public CommResult analyzeJobsBehind(String comparisonProperty, double minDelayOfInterestHours)
	{
		// Hours are sent as a double under "minimum delay of interest", with the property name to
		// compare under "comparison prop".
		Map<String, Object> params = new HashMap<>();
		params.put("comparison prop", comparisonProperty);
		params.put("minimum delay of interest", minDelayOfInterestHours);
		AuroraMessage triggerMessage = new AuroraMessage("RunJobsBehindAnalysis", params);

		CommResult result = runProcess(triggerMessage, "RunJobsBehindAnalysisComplete", 0l);
		AuroraMessage completionMsg = (AuroraMessage) result.getResult();
		// If no completion message arrived, the result is set to null instead of a list.
		List<JobBehindInfo> jobsBehind = (completionMsg == null ? null : (List<JobBehindInfo>) completionMsg.getField("jobs behind"));

		result.setResult(jobsBehind);

		if(_api.getApiImpl().isDebugMode())
		{
			System.out.println(result.toString());
			System.out.println(jobsBehind);
		}

		return result;
	}

	/*****************************************************************
	 *************************************************************
	 * DATA METHODS; ACCESS THE DATA, OR IS RELATED SERVICES
	 */
	public CommResult setTimeNow(Date dateTime)
	{
		// A null date sends a null value for "now"; otherwise the date is wrapped in a
		// ShaiCalendar.
		ShaiCalendar now = dateTime == null ? null : new ShaiCalendar(dateTime);
		AuroraMessage triggerMessage = new AuroraMessage("SetGlobalValue");
		triggerMessage.setField("prop", "now");
		triggerMessage.setField("value", now);
		CommResult result = runProcess(triggerMessage, "GlobalValueChanged", 0l);

		return result;
	}

	public CommResult updateLineNumber(Integer currLine, Integer newLine)
	{
		AuroraMessage triggerMessage = new AuroraMessage("UpdateLineNumber");
		triggerMessage.setField("prev line", currLine);
		triggerMessage.setField("next line", newLine);

		// Waits for "UpdateLineNumberComplete", passing 60000l as the wait argument.
		CommResult result = runProcess(triggerMessage, "UpdateLineNumberComplete", 60000l);
		AuroraMessage resultMsg = (AuroraMessage) result.getResult();

		if(resultMsg != null)
		{
			UpdateLineResults detailedResults = (UpdateLineResults) resultMsg.getField("update details");
			// The raw reply is replaced only when "update details" is present; otherwise the
			// result stays the reply message.
			if(detailedResults != null) result.setResult(detailedResults);
		}

		if(_api.isDebugMode())
		{
			System.out.println(result.toString());
		}

		return result;
	}
}
