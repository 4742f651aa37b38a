package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Builds per-period usage records for a group of resources over the report window and layers
 * capacity from capacity plans and calendars onto them.
 */
public class ResourceUsageHelper {
	public static class ResourceUsageInfo {
		public ResourceUsageInfo()
		{
			
		}
		public ResourceUsageInfo(Date start, Date end, Double quantity) {
			_infoStart = start;
			_infoEnd = end;
			_used = quantity;
		}
		public ResourceUsageInfo(ResourceUsageInfo basis, Date newEnd)
		{
			_infoStart = basis._infoStart;
			_infoEnd = newEnd;
			_used = basis._used;
			_capacity = basis._capacity;
			_nullCapacity = basis._nullCapacity;
		}
		/**
		 * Splits this record at <i>splitDate</i> if that date lies strictly inside it
		 * @param splitDate The date to split on
		 * @return The second part, or <b>null</b> if no split was done
		 */
		protected ResourceUsageInfo split(Date splitDate)
		{
			// Only dates strictly inside the interval split; a date on either end or outside
			// leaves the record unchanged. Example: 0..10 split at 4 leaves this as 0..4 and
			// returns 4..10.
			if (splitDate.equals(_infoStart) || splitDate.equals(_infoEnd) || splitDate.getTime() < _infoStart.getTime()
					|| splitDate.getTime() > _infoEnd.getTime()) return null;
			ResourceUsageInfo second = new ResourceUsageInfo();
			second._infoStart = splitDate;
			second._infoEnd = _infoEnd;
			second._used = _used;
			second._capacity = _capacity;
			second._nullCapacity = _nullCapacity;
			// Both halves share the same detailed-assignment list object, so adding to one adds to
			// the other.
			second._detailedAssignments = _detailedAssignments;
			// The end is shortened only after the second half has copied the old end.
			_infoEnd = splitDate;
			return second;
		}
		@Override
		public String toString() {
			return _infoStart + "-" + _infoEnd+" "+_used+" used out of "+_capacity;
		}
		public Date getInfoStart() {
			return _infoStart;
		}
		public void setInfoStart(Date infoStart) {
			_infoStart = infoStart;
		}
		public Date getInfoEnd() {
			return _infoEnd;
		}
		public void setInfoEnd(Date infoEnd) {
			_infoEnd = infoEnd;
		}
		public double getUsed() {
			return _used;
		}
		public void setUsed(double used) {
			_used = used;
		}
		public double getFinalCapacity()
		{
			return _capacity-_nullCapacity;
		}
		public void setCapacity(double capacity) {
			_capacity = capacity;
		}
		public String getShiftInfo() {
			return _shiftInfo;
		}
		
		protected void addDetailedAssignment(ResourceAssignment assignment)
		{
			if (_detailedAssignments==null)
			{
				_detailedAssignments = new LinkedList<ResourceAssignment>();
			}
			_detailedAssignments.add(assignment);
		}
		public List<ResourceAssignment> getDetailedAssignments() {
			return _detailedAssignments;
		}
		public void setShiftInfo(String shiftInfo) {
			// Names accumulate as a ';'-joined set in first-seen order. Example: "A", then "B",
			// then "A" gives "A;B"; null is recorded as "none".
			if (shiftInfo==null)
				shiftInfo = "none";
			if (_shiftInfo==null)
			{
				_shiftInfo = shiftInfo;
			}
			else
			{
				// Compares against the whole joined string only; the set below removes other
				// duplicates.
				if (_shiftInfo.equals(shiftInfo)) return;
				Set<String> shiftSet = new LinkedHashSet<String>(Arrays.asList(_shiftInfo.split(";")));
				shiftSet.add(shiftInfo);
				_shiftInfo = Joiner.on(";").join(shiftSet);
			}
		}
		public void clearShiftInfo() {
			_shiftInfo=null;
		}

		Date _infoStart;
		Date _infoEnd;
		double _used;
		/**
		 * Double.MIN_VALUE marks "no capacity set yet"; applyRoutine takes the min only once this
		 * sentinel has been replaced.
		 */
		double _capacity = Double.MIN_VALUE;
		/**
		 * Quantity of ignored work assignments, subtracted from _capacity by getFinalCapacity.
		 */
		double _nullCapacity = 0;
		String _shiftInfo = null;
		List<ResourceAssignment> _detailedAssignments = null;
	}
	
	protected boolean _ignoreWorkAssignments = true;
	protected boolean _applyDisplayCalendar = true;
	protected boolean _showUiWarnings = true;
	protected SchedulingGuiDataModel _dataModel;
	protected Map<Identifier,List<CapacityRoutineWrapper>> _calendarRoutineCache;
	protected ShaiCalendar _reportStart;
	protected ShaiCalendar _reportEnd;
	protected PageBuilderHelper _pageBuilder;
	protected boolean _trackDetailedAssignments = false;
	public static final String SHIFT_NAMES = "shift names";
	
	public ResourceUsageHelper(SchedulingGuiDataModel dataModel, boolean ignoreWorkAssignments)
	{
		_dataModel = dataModel;
		_ignoreWorkAssignments = ignoreWorkAssignments;
	}
	
	/**
	 * If <b>true</b> the page builder's display calendar is also applied against the usages,
	 * else only the resource's own calendar and capacity plans are.
	 * @param applyDisplayCalendar
	 */
	public void setApplyDisplayCalendar(boolean applyDisplayCalendar) {
		_applyDisplayCalendar = applyDisplayCalendar;
	}

	/**
	 * If <b>true</b> the helper may display a warning to the user
	 * @param showUiWarnings
	 */
	public void setShowUiWarnings(boolean showUiWarnings) {
		_showUiWarnings = showUiWarnings;
	}

	/**
	 * If <b>true</b>, this class will collect and return a list of the individual {@link ResourceAssignment}s that made up the usage of the 
	 * resources.
	 * @param trackDetailedAssignments
	 */
	public void setTrackDetailedAssignments(boolean trackDetailedAssignments) {
		_trackDetailedAssignments = trackDetailedAssignments;
	}
	

	/**
	 * @param pageBuilder
	 */
	public void setPageBuilder(PageBuilderHelper pageBuilder) {
		_pageBuilder = pageBuilder;
	}

	/**
	 * @return the pageBuilder
	 */
	public PageBuilderHelper getPageBuilder() {
		return _pageBuilder;
	}

	/**
	 * Clears any cached data
	 */
	public void clearCache()
	{
		_calendarRoutineCache = null;
	}
	
	/**
	 * Initializes any internal cache objects.
	 */
	public void initCache()
	{
		_calendarRoutineCache = new HashMap<>();
	}
	
	/**
	 * Sets an external cache object to hold the calendar routine data.
	 * @param cache Can be <b>null</b> (will replace the previous value)
	 */
	public void setCalendarRoutineCache(Map<Identifier,List<CapacityRoutineWrapper>> cache)
	{
		_calendarRoutineCache = cache;
	}
	
	/**
	 * @return the reportStart
	 * @see #calculateReportBounds()
	 */
	public ShaiCalendar getReportStart() {
		return _reportStart;
	}
	/**
	 * @param reportStart the reportStart to set
	 */
	public void setReportStart(ShaiCalendar reportStart) {
		_reportStart = reportStart;
	}
	/**
	 * @return the reportEnd
	 * @see #calculateReportBounds()
	 */
	public ShaiCalendar getReportEnd() {
		return _reportEnd;
	}
	/**
	 * @param reportEnd the reportEnd to set
	 */
	public void setReportEnd(ShaiCalendar reportEnd) {
		_reportEnd = reportEnd;
	}
	
	public void checkBoundsDisagreement() {
		_pageBuilder.checkBoundsDisagreement(_reportStart,_reportEnd);
		
	}

	/**
	 * Sets the start and end times of the report based on all flow start and end times.  If there are no
	 *  flows to use as a source, the report start/end days will be today and the same time next year.  If the
	 *   derived range is longer than 900 days, the report covers one year from the earliest flow start.
	 */
	public void calculateReportBounds()
	{
		Pair<ShaiCalendar,ShaiCalendar> bounds = getReportBounds();
		if (bounds==null || bounds.first==null || bounds.second==null)
		{
			// With no usable flow dates the window runs from now to 365 days later.
			bounds = new Pair<ShaiCalendar, ShaiCalendar>(new ShaiCalendar(),new ShaiCalendar().getRelativeDay(365, true));
		}
		else if (bounds.getFirst().getDayDifference(bounds.getSecond())>900) // capping the range at a little over 2 years
		{
			bounds = new Pair<ShaiCalendar, ShaiCalendar>(bounds.first,bounds.first.getRelativeDay(365, true));
		}
		_reportStart = bounds.getFirst();
		_reportEnd = bounds.getSecond();
		SpatialPlotPlugin plot = getPageBuilder().getActiveSpatialPlot();
		if (plot!=null)
		{
			// The plot's dates can only narrow the window: the start moves later and the end moves
			// earlier, never the reverse.
			if (!_pageBuilder.shouldCheckBounds())
			{
				return;
			}
			ShaiCalendar plotStart = (ShaiCalendar) plot.getDisplayLogic().getPlotDefinition().getProperty("start date");
			ShaiCalendar plotEnd = (ShaiCalendar) plot.getDisplayLogic().getPlotDefinition().getProperty("end date");
			boolean modifiedBounds = false;
			StringBuilder plotCheckResults = new StringBuilder();
			if (plotStart.after(_reportStart))
			{
				plotCheckResults.append("The selected plot is currently configured to start after the defalt reporting period ("+plotStart.standardFormat()+" > "+_reportStart.standardFormat()+").\n");
				plotCheckResults.append("Updating reporting start date to "+plotStart.standardFormat()+"\n");
				_reportStart = plotStart.clone();
				modifiedBounds = true;
			}
			if (plotEnd.before(_reportEnd))
			{
				plotCheckResults.append("The selected plot is currently configured to end before the defalt reporting period ("+plotEnd.standardFormat()+" < "+_reportEnd.standardFormat()+").\n");
				plotCheckResults.append("Updating reporting end date to "+plotEnd.standardFormat()+"\n");
				_reportEnd = plotEnd.clone();
				modifiedBounds = true;
			}
			if (modifiedBounds)
			{
				plotCheckResults.append("The report is internally consistent, but will not cover the full scheduled duration.");
				if (_showUiWarnings)
				{
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), plotCheckResults.toString());
				}
			}
		}
	}

	/**
	 * Returns the earliest flow start and latest flow end date
	 * @return
	 */
	protected Pair<ShaiCalendar,ShaiCalendar> getReportBounds() {
		List<Identifier> flows = _dataModel.getFlowInstanceList();
		// Flows without dates are skipped, and null is returned unless at least one start and one
		// end are found.
		if (flows.size()==0) return null;
		ShaiCalendar start=null,end=null;
		for (Identifier flow : flows) {
			FlowWrapper targetFlow = _dataModel.getFlow(flow);
			ShaiCalendar flowStart = targetFlow.getStartDate();
			ShaiCalendar flowEnd = targetFlow.getEndDate();
			if (flowStart!=null)
			{
				if (start==null || flowStart.before(start))
				{
					start = flowStart;
				}
			}
			if (flowEnd!=null)
			{
				if (end==null || flowEnd.after(end))
				{
					end = flowEnd;
				}
			}
		}
		if (start==null || end==null)
		{
			return null;
		}
		return new Pair<>(start, end);
	}

	/**
	 * @param group
	 */
	public List<ResourceUsageInfo> processResourceUsage(AssignmentGroup group) {
		ConcurrencyLogic<ResourceAssignment> assignments = group.getAssignments();
		List<ResourceUsageInfo> rsrcUsage = processQuantities(_reportStart, _reportEnd, assignments, getDefaultCapacity(group));
		addCapacityData(rsrcUsage,group);
		return rsrcUsage;
	}

	/**
	 * @param usageInfo
	 * @param groupInfo
	 */
	public void addCapacityData(List<ResourceUsageInfo> usageInfo, AssignmentGroup groupInfo) {
		// The order matters: the capacity plan sets capacity first, then each calendar only lowers
		// it by taking the minimum, and the delta plan is applied last as added usage.
		SchedulingCalendarWrapper displayCalendar = _pageBuilder.getDisplayCalendar();
		Collection<GuiModelElementWrapper> resources = groupInfo.getElements();
		for (GuiModelElementWrapper resource : resources) {
			List<CapacityRoutineWrapper> capacityPlan = ((ResourceWrapper)resource).getCapacityPlan(_dataModel);
			addCapacityData(usageInfo, capacityPlan, false, true);
			addCalendarData(usageInfo, getCalendar(resource));
			if (_applyDisplayCalendar && displayCalendar!=null)
			{
				addCalendarData(usageInfo,displayCalendar);
			}
			
			// Without a "delta capacity plan" property, null ids are passed to getCapacityPlan.
			List<Identifier> usageMaskIds = resource.hasProperty("delta capacity plan")?
					(List<Identifier>) resource.getPropertyValue("delta capacity plan"):null;
			List<CapacityRoutineWrapper> usageMask = ((ResourceWrapper)resource).getCapacityPlan(_dataModel,usageMaskIds);
			addCapacityData(usageInfo, usageMask, false, false);
		}
	}
	
	protected SchedulingCalendarWrapper getCalendar(GuiModelElementWrapper resource) {
		Identifier calId = ((Resource)resource.getModelElement()).getCalendar();
		if (calId==null)
		{
			// A resource with no calendar of its own uses the model's root calendar.
			calId = (Identifier) _dataModel.getGlobalValue("rootCalendarId");
		}
		return _dataModel.getCalendarElement(calId);
	}

	/**
	 * @param usageInfo
	 * @param calendar
	 */
	protected void addCalendarData(List<ResourceUsageInfo> usageInfo, SchedulingCalendarWrapper calendar)
	{
		// The calendar routines span from the first record's start to the last record's end, so
		// the records must be in time order.
		if (usageInfo==null || usageInfo.size()==0 || calendar==null) return;
		Date start = usageInfo.get(0)._infoStart;
		Date end = usageInfo.get(usageInfo.size()-1)._infoEnd;
		
		List<CapacityRoutineWrapper> fakeCapacityPlan = generateCapacityRoutineFromCalendar(calendar,start,end);
		// Working shifts carry Double.MAX_VALUE and non-working time carries 0, so taking the
		// minimum zeroes capacity outside working hours and leaves it unchanged inside them.
		addCapacityData(usageInfo,fakeCapacityPlan,true,true); // true = min capacity to get the smallest possible value from the resource/calendar
	}

	/**
	 * Builds one capacity routine per day from the calendar, cached by calendar name
	 * @param calendar
	 * @param start
	 * @param end
	 * @return
	 */
	protected List<CapacityRoutineWrapper> generateCapacityRoutineFromCalendar(SchedulingCalendarWrapper calendar, Date start, Date end) {
		// The cache key is the calendar's unique name only; a cached list is returned whatever
		// start and end are passed.
		if (_calendarRoutineCache==null)
		{
			_calendarRoutineCache = new HashMap<>();
		}
		else if (_calendarRoutineCache.containsKey(calendar.getUniqueName()))
		{
			return _calendarRoutineCache.get(calendar.getUniqueName());
		}
		ShaiCalendar startDay = roundDate(start,true);
		Long dayBaseline = (Long)GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");
		double dayBaselineHours=0;
		// A nonzero baseline, in seconds, shifts each generated day to begin at that hour. The
		// start also moves back one day so that the hours before the baseline on the first date
		// are covered.
		if (dayBaseline!=null && dayBaseline!=0)
		{
			dayBaselineHours = dayBaseline/3600.0;
			startDay.setHours(dayBaselineHours);
			startDay = startDay.getRelativeDay(-1, true); // step back one day
		}
		ShaiCalendar endDay = roundDate(end,false);
		// Capacity is only a presizing hint. The loop adds one 24-hour routine per day while the
		// day is before endDay.
		List<CapacityRoutineWrapper> routines = new ArrayList<>((int)(startDay.getDayDifference(endDay)+1));
		for (ShaiCalendar currDay=startDay;currDay.before(endDay);currDay=currDay.getRelativeDay(1, true))
		{
			routines.add(generateRoutine(currDay,calendar,dayBaselineHours));
		}
		_calendarRoutineCache.put(calendar.getUniqueName(), routines);
		return routines;
	}

	/**
	 * @param date
	 * @param down
	 * @return
	 */
	protected ShaiCalendar roundDate(Date date, boolean down) {
		ShaiCalendar day = new ShaiCalendar(date);
		// Rounding down gives 00:00:00.000; rounding up gives 23:59:59.000, not the next midnight.
		day.set(Calendar.HOUR_OF_DAY, down?0:23);
		day.set(Calendar.MINUTE, down?0:59);
		day.set(Calendar.SECOND, down?0:59);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
	/**
	 * @param day
	 * @param calendar 
	 * @param dayBaselineHours
	 * @return
	 */
	protected CapacityRoutineWrapper generateRoutine(ShaiCalendar day, SchedulingCalendarWrapper calendar, double dayBaselineHours) {
		CapacityRoutine routineGuts = new CapacityRoutine();
		routineGuts.setStartDate(day);
		routineGuts.setEndDate(day.getRelativeDay(1, true));
		// The work-day test uses the instant 12 hours into the routine, not its start.
		ShaiCalendar workdayCheck = day.getRelativeDay(0.5, true);
		if (calendar.isActualWorkday(workdayCheck))
		{
			initRoutineForWorkDay(routineGuts, calendar, workdayCheck,dayBaselineHours);
		}
		else
		{
			initRoutineForNonWorkDay(routineGuts);
		}
		return new CapacityRoutineWrapper(routineGuts);
	}
	/**
	 * @param routine
	 */
	protected void initRoutineForNonWorkDay(CapacityRoutine routine) {
		List<Long> durations = new ArrayList<Long>(1);
		List<Double> quantities = new ArrayList<Double>(1);
		List<String> routineShiftNames = new ArrayList<String>(1); 
		// A non-work day is one 86400-second layer of zero capacity with no shift name.
		addShiftLayer(durations, quantities, routineShiftNames,86400,0,null);
		routine.setShiftDurations(durations);
		routine.setShiftQuantities(quantities);
		setShiftNamesOnFakeCapacityRoutine(routine, routineShiftNames);
	}

	/**
	 * @param routine
	 * @param routineShiftNames
	 */
	protected void setShiftNamesOnFakeCapacityRoutine(CapacityRoutine routine, List<String> routineShiftNames) {
		// Add in shift name information
		routine.addProperty(SHIFT_NAMES, "String", true);
		routine.setProperty(SHIFT_NAMES, routineShiftNames);
	}
	
	/**
	 * @param routine
	 * @param calendar 
	 * @param day 
	 * @param dayBaselineHours 
	 */
	protected void initRoutineForWorkDay(CapacityRoutine routine, SchedulingCalendarWrapper calendar, ShaiCalendar day, double dayBaselineHours) {
		Routine calendarRoutine = calendar.getRoutine(day);
		DailyRoutine dailyRoutine = calendarRoutine.getDailyRoutine(day);
		Map<String,List<?>> rawRoutineInfo = dailyRoutine.getDistilledShiftInfo(true);
		List<Double> rawStartTimes = (List<Double>) AuroraUtil.cast(rawRoutineInfo.get("start time"));
		if (rawStartTimes==null) rawStartTimes=new ArrayList<Double>();
		List<Double> rawDurations = (List<Double>) AuroraUtil.cast(rawRoutineInfo.get("duration"));
		List<String> shiftNames = (List<String>) AuroraUtil.cast(rawRoutineInfo.get("names"));
		// At most one gap layer and one shift layer per raw shift, hence twice the shift count.
		int conservativeLength = rawStartTimes.size()*2;
		List<Long> durations = new ArrayList<>(conservativeLength);
		List<Double> quantities = new ArrayList<>(conservativeLength);
		List<String> routineShiftNames = new ArrayList<String>(conservativeLength);
		double prevEnd = 0;
		for (int shift=0;shift<rawStartTimes.size();shift++)
		{
			// Get shift start time and see if there is a hole preceding this shift, and add it if there
			double shiftStartHours = rawStartTimes.get(shift)-dayBaselineHours;
			double shiftDurationHours = rawDurations.get(shift);
			String shiftName = shiftNames.get(shift);
			// Shifts that overlap or touch the previous end add no gap layer.
			if (shiftStartHours>prevEnd)
			{
				addShiftLayer(durations, quantities,routineShiftNames, (shiftStartHours-prevEnd)*60*60,0,null);
			}
			if (shiftDurationHours>0)
			{
				addShiftLayer(durations, quantities,routineShiftNames, shiftDurationHours*60*60,Double.MAX_VALUE,shiftName);
			}
			prevEnd = shiftStartHours+shiftDurationHours;
		}
		// The trailing gap fills the rest of the 24 hours with zero capacity.
		if (prevEnd<24)
		{
			addShiftLayer(durations, quantities,routineShiftNames, (24-prevEnd)*60*60,0,null);
		}
		routine.setShiftDurations(durations);
		routine.setShiftQuantities(quantities);
		setShiftNamesOnFakeCapacityRoutine(routine, routineShiftNames);
	}

	/**
	 * @param durations
	 * @param quantities
	 * @param shiftNames
	 * @param dur
	 * @param quant
	 * @param shiftName
	 */
	protected void addShiftLayer(List<Long> durations, List<Double> quantities, List<String> shiftNames, double dur, double quant, String shiftName) {
		// Durations are truncated to whole seconds.
		durations.add((long) dur);
		quantities.add(quant);
		shiftNames.add(shiftName);
	}

	/**
	 * 
	 * @param usageInfo the list of usage periods
	 * @param capacityPlan The capacity plan
	 * @param minCapacity If <b>true</b>, then pick the minimum available capacity for the period when determining capacity, else use the routine's value
	 * @param applyToCapacity If <b>true</b>, apply a capacity value, else apply a masking 'usage' value (to be subtracted later from capacity)
	 */
	protected void addCapacityData(List<ResourceUsageInfo> usageInfo, List<CapacityRoutineWrapper> capacityPlan, boolean minCapacity, boolean applyToCapacity) {
		// Records that no routine covers are skipped and keep their current capacity.
		int usageIndex = 0;
		int prevCapacityRoutine = -1;
		while (usageIndex<usageInfo.size())
		{
			int currCapacityRoutine = getApplicableCapacityIndex(capacityPlan, usageInfo.get(usageIndex)._infoStart,prevCapacityRoutine);
			if (currCapacityRoutine==-1)
			{
				usageIndex++;
				continue;
			}
			prevCapacityRoutine = currCapacityRoutine;
			usageIndex = applyRoutine(capacityPlan.get(currCapacityRoutine),usageInfo,usageIndex, minCapacity, applyToCapacity);
		}
	}

	/**
	 * @param capacityPlan
	 * @param target
	 * @param startIndex
	 */
	protected final int getApplicableCapacityIndex(List<CapacityRoutineWrapper> capacityPlan, Date target, int startIndex) {
		if (startIndex!=-1)
		{
			// The linear window ends at absolute index min(size-1, 20), not 20 past startIndex, so
			// once startIndex exceeds 20 it returns -1 at once and the binary search is used.
			int routineIndex = getApplicableCapacityIndexLinearSearch(capacityPlan, target, startIndex, Math.min(capacityPlan.size()-1,  20));
			if (routineIndex!=-1) return routineIndex;
		}
		// The binary search needs the plan sorted by start date with routines that do not overlap.
		return getApplicableCapacityIndexBinarySearch(capacityPlan, target,0, capacityPlan.size()-1);
	}
	
	/**
	 * Finds first routine above startIndex that applies
	 * @param capacityPlan All routines
	 * @param target Date we are looking to find
	 * @param startIndex Stating index in the list
	 * @param endIndex Last index to check
	 * @return Returns -1 if not found, else the index of the first one that applies
	 */
	protected final int getApplicableCapacityIndexLinearSearch(List<CapacityRoutineWrapper> capacityPlan, Date target, int startIndex, int endIndex)
	{
		if (endIndex<startIndex) return -1;
		CapacityRoutineWrapper routine = capacityPlan.get(startIndex);
		if (routineApplies(routine, target)) return startIndex;
		// Stops early because later routines start later still.
		if (target.before(routine.getStartDate().getTime())) return -1;
		return getApplicableCapacityIndexLinearSearch(capacityPlan, target, startIndex+1, endIndex);
	}
	
	/**
	 * Binary search for a routine between startIndex and endIndex that applies
	 * @param capacityPlan All routines
	 * @param target Date we are looking to find
	 * @param startIndex Stating index in the list
	 * @param endIndex Last index in the list
	 * @return Returns -1 if not found, else the index of a routine that applies
	 */
	protected final int getApplicableCapacityIndexBinarySearch(List<CapacityRoutineWrapper> capacityPlan, Date target, int startIndex, int endIndex)
	{
		if (endIndex<startIndex) return -1;
		
		int median = (startIndex+endIndex)/2;
		CapacityRoutineWrapper routine = capacityPlan.get(median);
		if (routineApplies(routine, target)) return median;
		if (target.before(routine.getStartDate().getTime())) return getApplicableCapacityIndexBinarySearch(capacityPlan, target, startIndex, median-1);
		return getApplicableCapacityIndexBinarySearch(capacityPlan, target, median+1, endIndex);
	}
	
	/**
	 * Finds first routine that applies
	 * @param capacityPlan All routines
	 * @param target Date we are looking to find
	 * @return Returns -1 if not found, else the index of the first one that applies
	 */
	@Deprecated
	protected final int getApplicableCapacityIndex_Old(List<CapacityRoutineWrapper> capacityPlan, Date target)
	{
		for (int index=0;index<capacityPlan.size();index++)
		{
			if (routineApplies(capacityPlan.get(index),target)) return index;
		}
		return -1;
	}
	
	/**
	 * Applies a routine, iterating over detail records as needed and setting capacity for each
	 * @param routine The routine
	 * @param usageInfo The usage periods.  Note that items can be added to this list if a split is required.
	 * @param usageIndex The index of the first enry in <i>usageInfo</i>
	 * @param minCapacity If <b>true</b> then take the minimum available between capacity numbers for the interval, else the routine's value
	 * @param applyToCapacity If <b>true</b> apply to capacity, else apply a usage masking number (to subtract out later)
	 * @return The index of the next usage record to apply to the next routine
	 */
	protected int applyRoutine(CapacityRoutineWrapper routine,
			List<ResourceUsageInfo> usageInfo, int usageIndex, boolean minCapacity, boolean applyToCapacity) {
		// The position tracks which shift of the routine the current record falls in; it is
		// advanced through shifts rather than looked up again for each record.
		CapacityRoutineWrapper.RoutinePosition routinePos = routine.findRoutinePosition(usageInfo.get(usageIndex)._infoStart);
		if (routinePos==null) // no position for this record, so find the current shift with respect to the first usage record's start
		{
			// Falls back to the first record's start, so the shift found may not match the current
			// record.
			routinePos = routine.findRoutinePosition(usageInfo.get(0)._infoStart);
		}
		List<String> shiftNames = routine.getPropertyValue(SHIFT_NAMES,null);
		// shiftBase plus the time left in the current shift gives the shift transition; it is
		// reset after each transition so the next shift is measured from the split point.
		Date shiftBase = null; // the base date for the first record of the shift
		while (usageIndex<usageInfo.size() && routineApplies(routine, usageInfo.get(usageIndex)._infoStart))
		{
			ResourceUsageInfo currInfo = usageInfo.get(usageIndex++);
			if (!routineApplies(routine, currInfo._infoEnd))
			{
				// A record running past this routine's end is split at that end; the tail is
				// inserted at usageIndex and handled by the next routine.
				trySplit(currInfo, routine.getEndDate().getTime(), usageInfo, usageIndex);
			}
            
            // attempting to find the current shift
            int shiftIndex = routinePos.getShiftIndex();
            String shiftName = (shiftNames==null)?null:shiftNames.get(shiftIndex);
			if (shiftNames!=null)
            {
            	routinePos.setSupplementalInfo(shiftName);
            }
            if (shiftBase==null)
            {
            	shiftBase = currInfo._infoStart; // remember where shift starts, in order to advance iterator later
            }
            Date shiftTransition = (Date) shiftBase.clone();
            shiftTransition.setTime(shiftTransition.getTime()+routinePos.getTimeToEndOfShift()*1000L);
            
            boolean advanceShift=false;
            
			// A transition strictly after the start and at or before the end splits the record
			// there, so each record lies within one shift.
			if (shiftTransition.getTime()>currInfo._infoStart.getTime() && shiftTransition.getTime()<=currInfo._infoEnd.getTime())
        	{
        		ResourceUsageInfo newInfo = trySplit(currInfo, shiftTransition, usageInfo, usageIndex);
        		if (newInfo!=null)
        		{
        			// The new tail starts a new shift, so it must not inherit the shift names
        			// already gathered for the head.
        			newInfo.clearShiftInfo(); // we are at the start of the newinfo instance, so the old shift should not be included in it
        		}
        		advanceShift = true;
        	}
            if (applyToCapacity)
            {
            	// With minCapacity, a capacity already set is lowered to the shift quantity and
            	// never raised; otherwise the shift quantity overwrites it.
            	if (minCapacity && currInfo._capacity!=Double.MIN_VALUE)
            	{
            		currInfo._capacity = Math.min(routinePos.getShiftQuantity(),currInfo._capacity);
            	}
            	else
            	{
            		currInfo._capacity = routinePos.getShiftQuantity();
            	}
            	currInfo.setShiftInfo(routinePos.getSupplementalInfo());
            }	
            else
            {
            	// In mask mode the shift quantity is added to usage instead, so masked capacity
            	// shows up as used.
            	double maskedUsage = routinePos.getShiftQuantity();
            	if (maskedUsage>0)
            	{
            		double currUsage = currInfo._used;
            		double updatedUsage = currUsage + maskedUsage;
            		currInfo.setUsed(updatedUsage);
            	}
            }	
            if (advanceShift)
            {
            	shiftBase = null;
            	routinePos.moveToNextShiftStart();
            }
		}
		// Returns the first record this routine does not cover, which is where the next routine
		// lookup begins.
		return usageIndex;
	}
	/**
	 * Tries to split up this record if <i>splitDate</i> is valid
	 * @param currInfo The <tt>ResourceUsageInfo</tt> being split
	 * @param splitDate The date to split on
	 * @param usageInfo The usage periods.  Note that we might be adding an entry if a split is required
	 * @param insertIndex The index at which a created entry is inserted
	 * @return The entry created
	 */
	protected ResourceUsageInfo trySplit(ResourceUsageInfo currInfo, Date splitDate, List<ResourceUsageInfo> usageInfo, int insertIndex) {
		ResourceUsageInfo next = currInfo.split(splitDate);
		if (next!=null)
		{
			usageInfo.add(insertIndex,next);
		}
		return next;
	}

	/**
	 * @param routine
	 * @param targetDate
	 * @return
	 */
	protected boolean routineApplies(CapacityRoutineWrapper routine, Date targetDate) {
		Date routineStart = routine.getStartDate().getTime();
		Date routineEnd = routine.getEndDate().getTime();
		// A routine covers [start, end): its end instant belongs to the next routine.
		if (routineStart.getTime() <= targetDate.getTime() && routineEnd.getTime()>targetDate.getTime())
		{
			return true;
		}
		return false;
	}

	/**
	 * @param group
	 * @return
	 */
	public double getDefaultCapacity(AssignmentGroup group) {
		// The default capacity is the sum of the resource quantities in the group; it is 0 for an
		// empty group.
		double quantity = 0;
		Collection<GuiModelElementWrapper> elements = group.getElements();
		for (GuiModelElementWrapper element : elements)
		{
			ResourceWrapper resource = (ResourceWrapper)element;
			quantity+=resource.getQuantity();
		}
		return quantity;
	}

	/**
	 * Generates a set of records by period regarding resource usage over the report period, split at each date where the active assignments change
	 * @param start Start time
	 * @param end End time
	 * @param assignments
	 * @param basicCapacity The numerical capacity based upon the number and quantity of the resources used.
	 */
	protected List<ResourceUsageInfo> processQuantities(ShaiCalendar start, ShaiCalendar end, ConcurrencyLogic<ResourceAssignment> assignments, double basicCapacity) {
		List<ResourceUsageInfo> usageInfo = new ArrayList<ResourceUsageInfo>();
		Date prevDate = start.getTime();
		Date nextDate = assignments.getNextDate(prevDate);
		// If the first change date equals the report start, the next later change is used, so no
		// zero-length record is produced.
		if (nextDate!=null && nextDate.equals(prevDate))
		{
			nextDate = assignments.getNextDateEx(nextDate);
		}
		// Records tile the report window without gaps, and each one ends at the next change date
		// or at the report end, whichever comes first.
		while (prevDate!=null && prevDate.before(end.getTime()))
		{
			if (nextDate==null || end.getTime().before(nextDate))
			{
				nextDate=end.getTime();
			}
			ResourceUsageInfo info = new ResourceUsageInfo();
			info._infoStart = prevDate;
			info._infoEnd = nextDate;
			// On any exception usage stays at 0 for this record; capacity is still set.
			try
			{
				setUsageLevel(info,assignments,prevDate,nextDate);
			}
			catch (Exception e)
			{
				// Do nothing
			}
			info._capacity = basicCapacity;
			usageInfo.add(info);
			prevDate = nextDate;
			nextDate = assignments.getNextDateEx(prevDate);
		}
	
		return usageInfo;
	}
	
	/**
	 * Generates a list of usage entries based on any histogram data
	 * @param start Report period start
	 * @param end Report period end
	 * @param histogram <i>histogram</i> data from the model
	 * @param basicCapacity The base capacity for the resources
	 * @return The list of usages
	 */
	public List<ResourceUsageInfo> processQuantities(ShaiCalendar start, ShaiCalendar end, Histogram histogram, double basicCapacity) {
	
		List<ResourceUsageInfo> usageInfo = new ArrayList<ResourceUsageInfo>();
		if (histogram==null) return usageInfo;
		
		Date prevDate = (start==null)?null:start.getTime();
		double prevQuant = 0;
		// Each record carries the quantity of the column that opens it. Time from start to the
		// first column has quantity 0, and each column's quantity lasts until the next column's
		// date.
		Iterator<HistogramColumn> iter = histogram.getData().iterator();
		while (iter.hasNext())
		{
			HistogramColumn currColumn = iter.next();
			// With a null start, the first column only sets the starting point.
			if (prevDate!=null)
			{
				Date nextDate = currColumn.getDate();
				ResourceUsageInfo info = new ResourceUsageInfo(prevDate,nextDate,prevQuant);
				info._capacity = basicCapacity;
				usageInfo.add(info);
			}
			prevDate = currColumn.getDate();
			prevQuant = currColumn.getEntry().getQuantity();
		}
		// With a null end no trailing record is added; an empty histogram with a non-null end
		// gives one zero-usage record spanning start to end.
		if (end!=null)
		{
			ResourceUsageInfo info = new ResourceUsageInfo(prevDate,end.getTime(),prevQuant);
			info._capacity = basicCapacity;
			usageInfo.add(info);
		}
		return usageInfo;
	}
	
	/**
	 * Tries to determine the concurrent usage level for the supplied date range
	 * @param info The structure to write results into
	 * @param assignments
	 * @param startDate Start of aggregation
	 * @param endDate End of aggregation
	 */
	protected void setUsageLevel(ResourceUsageInfo info, ConcurrencyLogic<ResourceAssignment> assignments, Date startDate, Date endDate)
	{
		List<ResourceAssignment> clients = assignments.getActive(startDate,endDate);
		double quantity=0;
		for (ResourceAssignment client : clients)
		{
			// Assignments with no resource option, or whose schedule element is not in the model,
			// are not counted.
			if (client.getResourceOptionElementId()==null) continue;
			Identifier clientSchedId = client.getSchedId();
			ModelElement clientSched = _dataModel.getCoreElement(clientSchedId);
			if (clientSched==null) continue;
			Boolean isWorkAssignment = clientSched.getPropertyValue("work assignment", Boolean.FALSE);
			// Ignored work assignments lower the final capacity rather than adding to usage.
			if (_ignoreWorkAssignments && isWorkAssignment)
			{
				info._nullCapacity += client.getQuantity();
				continue;
			}
			if (_trackDetailedAssignments)
			{
				info.addDetailedAssignment(client);
			}
			quantity += client.getQuantity();
		}
		// Overwrites any usage already set; it runs before any masking is added.
		info._used = quantity;
	}
}
