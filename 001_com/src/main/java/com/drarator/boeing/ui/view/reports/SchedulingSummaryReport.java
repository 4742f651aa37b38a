/*
 * Builds a two-column property/value table that summarizes the current schedule and shows it in a
 * modal dialog. generateReport opens a PositionMemoryDialog, and getContentPane fills it from
 * getReportData, which calls one helper for each row. Each helper fetches the data model from
 * GuiFacade and falls back to "None", a message or 0 when the model, a flow or a needed value is
 * missing. Schedule start, end and duration come from scanning every flow instance, while critical
 * chain, feeding chain and project buffer figures read only the activities of the first flow
 * instance. Working lengths turn the seconds of a calendar's full work span into days.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;

/** A summary report concerning an entire schedule, giving a quick look at the entire schedule */
public class SchedulingSummaryReport extends TabularReport
{
	/**
	 * Passed to every dialog this report opens; being static, the same rectangle is shared by all
	 * instances of the report.
	 */
	private static final Rectangle _savedBounds = new Rectangle();

	// no data
	static final String NONE = "None";
	/**
	 * Shown in place of a working length when no display calendar can be resolved, so the user
	 * sees why no figure was given.
	 */
	private static final String NO_DISPLAY_CALENDAR = "No display calendar";
	
	// columns
	protected static final String COLUMN_HEADER_PROPERTY = "Property";  
	protected static final String COLUMN_HEADER_PROPERTY_VALUE = "Value";
	
	/**
	 * Header order matches the two-element rows built in getReportData, with the property label
	 * first and its value second.
	 */
	protected static final String[] COLUMNS = new String[] { COLUMN_HEADER_PROPERTY, COLUMN_HEADER_PROPERTY_VALUE };
	
	/**
	 * Both columns are typed Object because the value cells mix Strings with int counts.
	 */
	protected static final Class<?>[] COLUMN_CLASSES = new Class<?> [] { Object.class, Object.class };
	
	// properties and long descriptions displayed in the leftmost column
	protected static final String PROPERTY_START_TIME = "Start Time";
	protected static final String PROPERTY_END_TIME = "End Time";
	protected static final String PROPERTY_TOTAL_WALL_CLOCK_WORKING_DURATION = "Total Wall Clock Working Duration";
	protected static final String PROPERTY_AVG_HOURS_PER_WEEKDAY = "Avg. Hours per Day (Weekday)";
	protected static final String PROPERTY_AVG_HOURS_PER_WEEKEND = "Avg. Hours per Day (Weekend)";
	protected static final String PROPERTY_TOTAL_WORKING_DURATION = "Total Working Duration";
	protected static final String PROPERTY_NUM_CONSTRAINTS_VIOLATED = "Number of Constraints Violated"; 
	protected static final String PROPERTY_NUM_CRITICAL_CHAIN_ELEMENTS = "Number of Critical Chain Elements";
	protected static final String PROPERTY_CRITICAL_CHAIN_WALL_CLOCK_LENGTH = "Critical Chain Wall Clock Length";
	protected static final String PROPERTY_CRITICAL_CHAIN_WORKING_LENGTH = "Critical Chain Working Length";
	protected static final String PROPERTY_NUM_FEEDING_CHAINS = "Number of Feeding Chains";
	protected static final String PROPERTY_FEEDING_CHAIN_W_MAX_INCURSION = "Feeding Chain with Maximum Incursion";
	/**
	 * The leading non-breaking spaces in this HTML label indent the row beneath the feeding chain
	 * row above it, marking it as a detail of that entry.
	 */
	protected static final String PROPERTY_FEEDING_CHAIN_MAX_INCURSION = "<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
																		 "Maximum % Incursion</html>";
	protected static final String PROPERTY_PROJECT_BUFFER_INCURSION = "Project Buffer % Incursion";
	protected static final String PROPERTY_PROJECT_BUFFER_WALL_CLOCK_LENGTH = "Project Buffer Wall Clock Length";
	protected static final String PROPERTY_PROJECT_BUFFER_WORKING_LENGTH = "Project Buffer Working Length";
	protected static final String PROPERTY_HIGHEST_UTILIZED_LABOR = "Highest Utilized Labor";
	protected static final String PROPERTY_HIGHEST_UTILIZED_ZONE = "Highest Utilized Zone";
	protected static final String PROPERTY_HIGHEST_UTILIZED_RESOURCE = "Highest Utilized Resource";
	
	/** Constructor.
	 * 
	 * @param listenForMessages - message subscription flag
	 */
	public SchedulingSummaryReport(boolean listenForMessages)
	{
		// The message subscription flag is handled entirely by TabularReport.
		super(listenForMessages);
	}
	
	/** Gets the report's main content. */
	JComponent getContentPane() 
	{
		// Rows are computed fresh on each call, so the table reflects the model as it is when the
		// dialog is built.
		Object[][] report = getReportData();
		
		JTable table = getTable(report, COLUMNS, COLUMN_CLASSES);
		
		// Fixed row height in pixels for every row of the summary table.
		table.setRowHeight(25);
						
		return getTablePane(table);
	}

	/** Overridden. Generate the scheduling summary report */
	@Override
	public void generateReport(AuroraMessage msg)
	{
		// The dialog is modal (the true argument), owned by the main window, titled with
		// getReportName, sized 390 by 520, and given the shared static bounds.
		JDialog _dialog = new PositionMemoryDialog(																				
               GuiFacade.getMainWindow(),												
               getReportName(), true, 390, 520, _savedBounds);
			
		// Content must be set before setVisible, because showing a modal Swing dialog blocks this
		// call until the dialog closes.
		_dialog.setContentPane(getContentPane());
		
		_dialog.setVisible(true);		
	}

	/** Gets the data to be viewed in the report */
	protected Object[][] getReportData()
	{
		// The order of the add calls below sets the top-to-bottom order of rows in the table.
		List<Object[]> reportData = new ArrayList<Object[]>();
		
		reportData.add(new Object[] { PROPERTY_START_TIME, getStart() });
		reportData.add(new Object[] { PROPERTY_END_TIME, getEnd() });
		reportData.add(new Object[] { PROPERTY_TOTAL_WALL_CLOCK_WORKING_DURATION, getDuration() });
		reportData.add(new Object[] { PROPERTY_TOTAL_WORKING_DURATION, getWorkingDuration() });
		reportData.add(new Object[] { PROPERTY_NUM_CONSTRAINTS_VIOLATED, getNumOfConstraintsViolated() });
		reportData.add(new Object[] { PROPERTY_NUM_CRITICAL_CHAIN_ELEMENTS, getNumOfCriticalChainElements() });
		reportData.add(new Object[] { PROPERTY_CRITICAL_CHAIN_WALL_CLOCK_LENGTH, getCriticalChainLength() });
		reportData.add(new Object[] { PROPERTY_CRITICAL_CHAIN_WORKING_LENGTH, getCriticalChainWorkingLength() });
		reportData.add(new Object[] { PROPERTY_NUM_FEEDING_CHAINS, getNumOfFeedingChains() });
		reportData.add(new Object[] { PROPERTY_FEEDING_CHAIN_W_MAX_INCURSION, getFeedingChainWithMaxIncursion() });
		reportData.add(new Object[] { PROPERTY_FEEDING_CHAIN_MAX_INCURSION, getMaxFeedingChainIncursion() });
		reportData.add(new Object[] { PROPERTY_PROJECT_BUFFER_INCURSION, getProjectBufferIncursion() });
		reportData.add(new Object[] { PROPERTY_PROJECT_BUFFER_WALL_CLOCK_LENGTH, getProjectBufferLength() });
		reportData.add(new Object[] { PROPERTY_PROJECT_BUFFER_WORKING_LENGTH, getProjectBufferWorkingLength() });
		
		// Passing a zero-length array makes toArray allocate an Object[][] sized to the list, here
		// fourteen rows of two cells each.
		return reportData.toArray(new Object[0][]);
	}
	
	/** Gets the scheduling data model, with possible null return type */
	private SchedulingGuiDataModel getGuiDataModel()
	{
		// Every caller in this class checks the result for null before using it.
		return GuiFacade.getGuiDataModel();
	}
	
	/** Gets the schedule's start time */
	private String getStart()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;
		
		// Bounds span all flow instances, not just the first, so the earliest start of any flow is
		// reported.
		Pair<ShaiCalendar,ShaiCalendar> schedBounds = getWorkBounds(model);
		
		// The pattern gives two-digit month and day, a four-digit year and 24-hour time.
		if (schedBounds.getFirst() == null)
			return NONE;
		else
			return schedBounds.getFirst().format("MM/dd/yyyy HH:mm");
	}
	
	/** Gets the schedule's end time */
	private String getEnd()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;
		
		Pair<ShaiCalendar,ShaiCalendar> schedBounds = getWorkBounds(model);
		
		if (schedBounds.getSecond() == null)
			return NONE;
		else
			return schedBounds.getSecond().format("MM/dd/yyyy HH:mm");
	}
	
	/** Gets the working duration of any flows in the schedule */
	private String getWorkingDuration()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;
		
		// The first flow is used only to require that at least one flow exists; the calendar and
		// bounds below are found across all flows.
		FlowWrapper flow = model.getFirstFlowInstance();
	
		if (flow == null)
			return NONE;
		
		// Taken from the first flow, in list order, whose display calendar resolves to an existing
		// calendar element.
		Identifier calendarID = getDisplayCalendar(model);
		
		if (calendarID == null)
			return NO_DISPLAY_CALENDAR;
		
		SchedulingCalendarWrapper calendar = model.getCalendarElement(calendarID);
		
		// run through all flows to find the projects' bounds -- the flow may be earlier in the list, but have a few later activities in it.
		Pair<ShaiCalendar,ShaiCalendar> schedBounds = getWorkBounds(model);
		
		if (schedBounds.getFirst() != null && schedBounds.getSecond() != null) 
		{
			// Working time is measured on the display calendar between the earliest flow start and
			// the latest flow end.
			int workTimeSeconds = getFullWorkTime(calendar, schedBounds.getFirst(), schedBounds.getSecond());
			
			// 86400 seconds make one day, so for example 129600 working seconds become 1.5 days.
			double workTimeDays = ((double) workTimeSeconds / 86400.0);
			
			return daysDurationToString(workTimeDays);
		}
		else
			return "no dates";
	}
	
	/**
	 * Returns the identifier of the first flow's display calendar that exists in the model,
	 * skipping flows that are missing or that have no such calendar, and returns null when no flow
	 * qualifies.
	 */
	private Identifier getDisplayCalendar(SchedulingGuiDataModel model)
	{
		List<Identifier> flows = model.getFlowInstanceList();
		
		// loop through flows until we find one that has a calendar associated with it
		for (Identifier flowId : flows)
		{
			// skip missing flows, as getWorkBounds does
			FlowWrapper flow = model.getFlow(flowId);
			
			if (flow == null)
				continue;
			
			// The property is read under the "display calendar" key and cast to Identifier.
			Identifier calendarId = (Identifier) flow.getPropertyValue("display calendar");
		
			if (calendarId != null)
			{
				SchedulingCalendarWrapper calendar = model.getCalendarElement(calendarId);
				
				if (calendar != null)
					return calendarId;
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the earliest start and latest end over all flow instances, skipping ids the model
	 * can't resolve. Either side of the returned pair may be null, for example when there are no
	 * flows or their dates are null, so callers test both before use.
	 */
	private Pair<ShaiCalendar,ShaiCalendar> getWorkBounds(SchedulingGuiDataModel model)
	{
		List<Identifier> flows = model.getFlowInstanceList();
		
		ShaiCalendar start = null, end = null;
		
		for (Identifier flowId : flows)
		{
			FlowWrapper flow = model.getFlow(flowId);
			
			// skip missing flows
			if (flow == null)
				continue;
			
			ShaiCalendar flowStart = flow.getStartDate();
			ShaiCalendar flowEnd = flow.getEndDate();
			
			// While no start has been chosen, this flow's start is taken even if null, so a later
			// flow can still fill it; once set, it is replaced only by a strictly earlier date.
			// Starts of day 3 then day 1 leave day 1.
			if (start == null || (flowStart != null && flowStart.before(start)))
				start = flowStart;
			
			if (end == null || (flowEnd != null && flowEnd.after(end)))
				end = flowEnd;
		}
		
		// Callers read the first element as the start and the second as the end.
		return new Pair<ShaiCalendar,ShaiCalendar>(start, end);
	}
	
	/** Gets the wall-clock duration of any flows in the schedule */
	private String getDuration()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;

		// run through all flows to find the projects' bounds -- the flow may be earlier in the list, but have a few later activities in it.
		Pair<ShaiCalendar,ShaiCalendar> schedBounds = getWorkBounds(model);
				
		if (schedBounds.getFirst() != null && schedBounds.getSecond() != null) 
		{
			// get wall-clock shaiCalendar bounds and duration
			double daysDuration = Math.abs(schedBounds.getSecond().getDayDifference(schedBounds.getFirst()));
			
			return daysDurationToString(daysDuration);
		}
	
		return NONE;
	}
	
	/** Gets the detailed conflict description */
	private String getNumOfConstraintsViolated()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;
		
		// The row shows the conflict manager's descriptive text rather than a numeric count.
		return model.getConflictManager().getDetailedConflictDescription();
	}
	
	/** Gets the total number of actvities on the critical chain */
	private int getNumOfCriticalChainElements()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
				
		if (model == null)
			return 0;
		
		// Only the activities of the first flow instance are counted.
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return 0;
		
		int count = 0;
		
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			// skip missing elements
			if (actWrapper == null)
				continue;
			
			// A null flag counts as not critical.
			Boolean isCritical = (Boolean) actWrapper.getPropertyValue("active critical chain");
			
			if (isCritical != null && isCritical)
				count++;
		}
		
		return count;
	}
	
	/** Gets the pair representing the wall-clock bounds of the critical chain */
	private Pair<ShaiCalendar,ShaiCalendar> getCriticalChainBounds()
	{
		// Returns the earliest start and latest end among the first flow's activities flagged as
		// active critical chain, or null when the model or flow is missing or no critical activity
		// has a start date.
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return null;
		
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return null;
		
		ShaiCalendar earliestStart = null;
		ShaiCalendar latestEnd = null;
		
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			// skip missing elements
			if (actWrapper == null)
				continue;
			
			Boolean isCritical = (Boolean) actWrapper.getPropertyValue("active critical chain");
			
			if (isCritical != null && isCritical)
			{
				ShaiCalendar start = actWrapper.getStartDate();
				
				// A critical activity with no start date is skipped entirely, so it affects
				// neither bound.
				if (start == null)
					continue;
				
				ShaiCalendar end = actWrapper.getEndDate();
				
				if (earliestStart == null || start.before(earliestStart))
					earliestStart  = start;
				
				if (latestEnd == null || end.after(latestEnd))
					latestEnd = end;
			}
		}
		
		// Both bounds must be present, since getCriticalChainLength and
		// getCriticalChainWorkingLength dereference each side.
		if (earliestStart == null || latestEnd == null)
			return null;
		else
			return new Pair<ShaiCalendar, ShaiCalendar>(earliestStart, latestEnd);
	}
	
	/** Gets the wall-clock length of the critical chain */
	private String getCriticalChainLength()
	{
		Pair<ShaiCalendar,ShaiCalendar> chainBounds = getCriticalChainBounds();
	 	
		if (chainBounds == null)
			return NONE;
		
		// The argument order is the reverse of getDuration's, which Math.abs makes irrelevant.
		return daysDurationToString(Math.abs(chainBounds.getFirst().getDayDifference(chainBounds.getSecond())));
	}
	
	/** Gets the working length of the critical chain */
	private String getCriticalChainWorkingLength()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return NONE;
		
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return NONE;
		
		Pair<ShaiCalendar,ShaiCalendar> chainBounds = getCriticalChainBounds();
	 	
		if (chainBounds == null)
			return NONE;
		
		// Only the first flow's display calendar is used here, unlike getWorkingDuration, which
		// searches all flows through getDisplayCalendar.
		Identifier calendarID = (Identifier) flow.getPropertyValue("display calendar");
		
		if (calendarID == null)
			return NO_DISPLAY_CALENDAR;
		
		SchedulingCalendarWrapper calendar = model.getCalendarElement(calendarID);
		
		if (calendar == null)
			return NO_DISPLAY_CALENDAR;
		
		// The seconds-to-days conversion below matches getWorkingDuration, so the two working
		// figures use the same units.
		int lengthSeconds = getFullWorkTime(calendar, chainBounds.getFirst(), chainBounds.getSecond());
		
		double lengthDays = ((double) lengthSeconds / 86400.0);
		
		return daysDurationToString(lengthDays);
	}
	
	/** Gets the number of feeding chains present */
	private int getNumOfFeedingChains()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return 0;
		
		// TODO Should look at all flows
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return 0;
		
		int count = 0;
		
		// A feeding chain is counted as an activity flagged as a buffer but not as the project
		// buffer.
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			Boolean isBuffer = (Boolean) actWrapper.getPropertyValue("is buffer element");
			Boolean isProjectBuffer = (Boolean) actWrapper.getPropertyValue("is project buffer");
			
			if (isBuffer && !isProjectBuffer)
				count++;
		}
		
		return count;
	}
	
	/** Gets the name of the feeding chain with the maximum incursion */
	private String getFeedingChainWithMaxIncursion()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return NONE;
		
		// TODO Should look at all flows
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return NONE;
		
		// Holds the feeding buffer with the largest incursion seen so far; a strict greater-than
		// keeps the earlier of two equal values, so incursions 10.0, 25.0, 25.0 select the second
		// activity.
		ActivityWrapper maxIncursionBuffer = null;
		
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			Boolean isBuffer = (Boolean) actWrapper.getPropertyValue("is buffer element");
			Boolean isProjectBuffer = (Boolean) actWrapper.getPropertyValue("is project buffer");
			
			if (isBuffer && !isProjectBuffer)
			{
				Double incursion = (Double) actWrapper.getPropertyValue("incursion");
				
				if (maxIncursionBuffer == null || incursion > (Double) maxIncursionBuffer.getPropertyValue("incursion"))
					maxIncursionBuffer = actWrapper;
			}
		}
		
		if (maxIncursionBuffer == null)
			return NONE;
		
		Double incursion = (Double) maxIncursionBuffer.getPropertyValue("incursion");
		
		// When the largest incursion is 0.0, a fixed message is shown instead of that buffer's
		// name.
		if (incursion == 0.0)
			return "All feeding chains have zero incursion.";
		else
			return maxIncursionBuffer.getDescriptiveName();
	}
	
	/** Gets the maximum feeding chain incursion percentage, if there are any feeding chains */
	private String getMaxFeedingChainIncursion()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return NONE;
		
		// TODO Should look at all flows
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return NONE;
		
		// Same search as getFeedingChainWithMaxIncursion, so both rows describe the same buffer.
		ActivityWrapper maxIncursionBuffer = null;
		
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			Boolean isBuffer = (Boolean) actWrapper.getPropertyValue("is buffer element");
			Boolean isProjectBuffer = (Boolean) actWrapper.getPropertyValue("is project buffer");
			
			if (isBuffer && !isProjectBuffer)
			{
				Double incursion = (Double) actWrapper.getPropertyValue("incursion");
				
				if (maxIncursionBuffer == null || incursion > (Double) maxIncursionBuffer.getPropertyValue("incursion"))
					maxIncursionBuffer = actWrapper;
			}
		}
		
		if (maxIncursionBuffer == null)
			return NONE;
		else
			return String.format("%.2f", (Double) maxIncursionBuffer.getPropertyValue("incursion"));

	}
	
	/** Gets the project buffer percentage incursion */
	private String getProjectBufferIncursion()
	{
		// The project buffer is the first activity of the first flow flagged both as a buffer and
		// as the project buffer.
		ActivityWrapper projectBuffer = getProjectBuffer();
		
		if (projectBuffer == null)
			return NONE;
		else
			return String.format("%.2f", (Double) projectBuffer.getPropertyValue("incursion"));
	}
	
	/** Gets the project buffer wall-clock length in days */
	private String getProjectBufferLength()
	{
		ActivityWrapper projectBuffer = getProjectBuffer();
		
		if (projectBuffer == null)
			return NONE;
		else
			return daysDurationToString((Double) projectBuffer.getPropertyValue("days duration"));
	}
	
	/** Gets the project buffer working length in days */
	private String getProjectBufferWorkingLength()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		
		if (model == null)
			return NONE;
		
		ActivityWrapper projectBuffer = getProjectBuffer();
		
		if (projectBuffer == null)
			return NONE;
		
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return NONE;

		Identifier calendarID = (Identifier) flow.getPropertyValue("display calendar");
		
		if (calendarID == null)
			return NO_DISPLAY_CALENDAR;
		
		SchedulingCalendarWrapper calendar = model.getCalendarElement(calendarID);
		
		if (calendar == null)
			return NO_DISPLAY_CALENDAR;
		
		// Measured between the project buffer's own start and end dates on the first flow's
		// display calendar.
		int lengthSeconds = getFullWorkTime(calendar, projectBuffer.getStartDate(), projectBuffer.getEndDate());
		
		double lengthDays = ((double) lengthSeconds / 86400.0);
		
		return daysDurationToString(lengthDays);
	}
	
	/** Gets the full working time in seconds between two dates on the given calendar,
	 * using the global calendar baseline hours per day.
	 */
	private int getFullWorkTime(SchedulingCalendarWrapper calendar, ShaiCalendar startDate, ShaiCalendar endDate)
	{		
		// get the baseline hours 
		Long dayBaselineSecs = (Long) GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");

		// Converts the stored baseline from seconds to hours, so 28800 seconds gives 8.0 hours; a
		// missing global value gives 0.0.
		double dayBaselineHours = (dayBaselineSecs == null) ? 0.0 : ((double) dayBaselineSecs / 60.0 / 60.0);
				
		// get full work span in seconds
		int lengthSeconds = calendar.getFullWorkSpan(startDate, endDate, dayBaselineHours, false);
		
		// The span is returned in seconds, and each caller divides by 86400 to get days.
		return lengthSeconds;
	}
	
	/**
	 * Returns the first activity in the first flow instance flagged both as a buffer element and
	 * as the project buffer, or null when the model or flow is missing or no activity matches.
	 */
	private ActivityWrapper getProjectBuffer()
	{
		SchedulingGuiDataModel model = getGuiDataModel();
		 	
		if (model == null)
			return null;
		
		FlowWrapper flow = model.getFirstFlowInstance();
		
		if (flow == null)
			return null;
		
		for (ActivityWrapper actWrapper : flow.getActivityElements())
		{
			Boolean isBuffer = (Boolean) actWrapper.getPropertyValue("is buffer element");
			Boolean isProjectBuffer = (Boolean) actWrapper.getPropertyValue("is project buffer");
			
			if (isBuffer && isProjectBuffer)
				return actWrapper;
		}
		
		return null;
	}

	/**
	 * generateReport also uses this name as the dialog title.
	 */
	@Override
	public String getReportName() 
	{
		return "Scheduling Summary Report";
	}
}
