/*
 * Builds the Progress Chart panel for a flow, choosing its time span either from that flow's own
 * dates or from the earliest start and latest end across every flow. Every date lookup prefers the
 * baseline value over the scheduled one, and end dates fall back further to the project end date.
 * createProgressChartPanel repairs a missing or reversed span, fixes the band parameters, and
 * plots all existing points before the panel is returned. reportChartIssueToUser shows a warning
 * dialog instead of a chart.
 */
package com.drarator.aurora.ui.plugins.progresschart;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartTab;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import javax.swing.JOptionPane;

public class ProgressChartTab extends FeverChartTab {

	public static final PluginMetadata METADATA = PluginMetadata.create("title",
			"Progress Chart");

	private static final long serialVersionUID = -6495327269720208218L;

	@Override
	protected void reportChartIssueToUser() {
		// The dialog is a modal warning parented to the main window, and it lists what the user
		// must have before the chart can be built.
		JOptionPane
				.showMessageDialog(
						GuiFacade.getMainWindow(),
						"Could not find progress information for the Progress Chart.\n"
								+ "Please close the Progress Chart and make sure that you have\n"
								+ "a critical chain and a schedule baseline.\n"
								+ "Analyze progress, and try again.",
						"Progress Chart Creation Failure",
						JOptionPane.WARNING_MESSAGE);
	}

	
	@Override
	protected ProgressChartPanel createChart(SchedulingGuiDataModel model, Identifier flowId, boolean multiFlowCCPM)
	{
		// In multi-flow mode the span comes from this flow alone; otherwise every flow shares one
		// span covering them all.
		if (multiFlowCCPM)
		{
			return createProgressChartPanel(model, flowId, getFlowStart(model, flowId), getFlowEnd(model, flowId));
		} 
		else
		{
			return createProgressChartPanel(model, flowId, determineDefaultStartDate(model), determineDefaultEndDate(model));
		}
	}
	
	protected ProgressChartPanel createProgressChartPanel(SchedulingGuiDataModel model, Identifier flowId, ShaiCalendar start, ShaiCalendar end)
	{
		// A missing start, or a start later than the end, takes the end's value; for example, a
		// start 3 days after the end gives a zero-day span.
		if (start == null || (end != null && start.after(end)))
			start = end;
		
		// With no end date known, the chart defaults to the start (or today) plus five days so the
		// span is never zero.
		if (end == null)
		{
			if (start == null)
				start = new ShaiCalendar();
			end = start.getRelativeDay(5.0, true);
		}
		
		// The four numbers map in order to startY1, startY2, endY1 and endY2 of the panel, which
		// set the cold, cool and warm band corners.
		ProgressChartPanel ret = new ProgressChartPanel(model, flowId, start, end, 0, 20, 100, 95);
		// Points are loaded only after construction, once the panel's start and end are set.
		ret.initAllDataPoints();
		
		return ret;
	}
	
	protected ShaiCalendar determineDefaultStartDate(SchedulingGuiDataModel model)
	{
		ShaiCalendar earliestStart = null;
		List<Identifier> flowIds = model.getFlowInstanceList();
		for (Identifier id : flowIds)
		{
			ShaiCalendar start = getFlowStart(model, id);
			
			// While earliestStart is null, any value replaces it, so leading flows with no start
			// are skipped; the result is null only for an empty list or when no flow has a start.
			if (earliestStart == null || (start != null && start.before(earliestStart)))
				earliestStart = start;
		}
		return earliestStart;
	}
	
	protected ShaiCalendar getFlowStart(SchedulingGuiDataModel model, Identifier flowId)
	{
		FlowWrapper flow = model.getFlow(flowId);
		// A baseline start wins whenever it is present; the scheduled start is used only without
		// one.
		ShaiCalendar baselineStart = (ShaiCalendar) flow.getPropertyValue("baseline start date");
		ShaiCalendar schedStart = flow.getStartDate();
		if (baselineStart == null)
			return schedStart;
		else
			return baselineStart;
	}
	
	protected ShaiCalendar determineDefaultEndDate(SchedulingGuiDataModel model)
	{
		ShaiCalendar latestEnd = null;
		List<Identifier> flowIds = model.getFlowInstanceList();
		for (Identifier id : flowIds)
		{
			ShaiCalendar end = getFlowEnd(model, id);
			
			// Same pass as determineDefaultStartDate, keeping the latest non-null end instead.
			if (latestEnd == null || (end != null && end.after(latestEnd)))
				latestEnd = end;
		}
		return latestEnd;
	}
	
	protected ShaiCalendar getFlowEnd(SchedulingGuiDataModel model, Identifier flowId)
	{
		FlowWrapper flow = model.getFlow(flowId);
		
		ShaiCalendar schedEnd = flow.getEndDate();
		ShaiCalendar baselineEnd = (ShaiCalendar) flow.getPropertyValue("baseline end date");
		// Order of preference: baseline end, then scheduled end, then project end date, so null is
		// returned only when all three are missing.
		ShaiCalendar later = baselineEnd == null ? schedEnd : baselineEnd;
		ShaiCalendar projectedEnd = (ShaiCalendar) flow.getPropertyValue("project end date");
		
		return later == null ? projectedEnd : later;
	}
	
	protected ShaiCalendar getLaterNonNull(ShaiCalendar day1, ShaiCalendar day2)
	{
		// Returns the later of two dates and is null only when both are null; on a tie day1 is
		// returned.
		if (day1 == null || (day2 != null && day2.after(day1)))
			return day2;
		else
			return day1;
	}
}
