/*
 * Turns a list of activities into per-category load histograms and resource capacity lines for the
 * histogram chart. refresh wraps each activity that yields resource assignments in an ActivityInfo
 * and feeds every assignment's start and end into a ConcurrencyLogic for its category. Each
 * ConcurrencyLogic then becomes a Histogram that may be binned with the first shift calendar, may
 * be averaged week by week, and is trimmed to the chart's date limits. refresh finishes by adding
 * up the capacity of the resources the assignments processor reports. The three getters return
 * what the last refresh built and are null before the first one.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotDomainKnowledge;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;
import com.drarator.aurora.util.histogram.HistogramEntry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistogramChartData implements HistogramChartConstants {

	private SchedulingGuiDataModel _dataModel;
	private SchedulingCalendarSupplier[] _schedulingCalendarSupplier;
	
    private List<ActivityInfo> _activityInfoList;
    
    // linked so the categories keep their order.
    private Map<String, Histogram> _histogramMap;
    
    /**
     * Capacity lines keyed by the CAP_ names; a line is absent, not empty, when there is nothing
     * to add up.
     */
    private Map<String, Histogram> _capacityMap;
    
    // 0 based indices of the shift calendars in the calendar supplier array.
    private final static int FIRST_SHIFT_CAL_INDEX = 0;
    private final static int SECOND_SHIFT_CAL_INDEX = 1;
    
    /**
     * One activity, the assignments counted for it and the category whose histogram they go into;
     * the private constructor means only this class creates them.
     */
    public static class ActivityInfo {
    	public final ActivityWrapper _activity;
    	public final List<ResourceAssignment> _assignments;
    	public final String _category;
    	
        private ActivityInfo(ActivityWrapper activity, List<ResourceAssignment> assignments, String category) {
        	_activity = activity;
        	_assignments = assignments;
        	_category = category;
        }
    }
    
    public HistogramChartData(SchedulingGuiDataModel dataModel) {
    	_dataModel = dataModel;
    	_schedulingCalendarSupplier = new SchedulingCalendarSupplier[2];
    	_schedulingCalendarSupplier[FIRST_SHIFT_CAL_INDEX] = new SchedulingCalendarSupplier(dataModel, "17"); 
    	_schedulingCalendarSupplier[SECOND_SHIFT_CAL_INDEX] = new SchedulingCalendarSupplier(dataModel, "shift 2");
    }
    
	/**
	 * Rebuilds all three results from scratch on each call; activities for which the processor
	 * returns null assignments are left out of both the info list and the histograms.
	 */
	public void refresh(List<ActivityWrapper> activities, HistogramChartSettings chartSettings) {
        _activityInfoList = new ArrayList<>();		    
	    boolean needsFallbackCategory = false;
	    List<String> categories = HistogramChartConstants.getCategories();
	    
	    ResourceAssignmentsProcessor resourceAssignmentsProcessor = new ResourceAssignmentsProcessor(chartSettings);

        for(ActivityWrapper activity : activities) {
        	List<ResourceAssignment> assignments = resourceAssignmentsProcessor.getResourceAssignments(activity);
            if(assignments == null) continue;
            
            // todo shai - this would be cleaner in the processor and probably with a new histogram structure
            String category = null;
            boolean isOfficialCategory = category != null && categories.contains(category);
            if (!isOfficialCategory) {
            	category = FALLBACK_CAT;
            	needsFallbackCategory = true;
            }

            _activityInfoList.add(new ActivityInfo(activity, assignments, category));
        }
        
        // This is built before the fallback category is appended, which does not matter because
        // the map is keyed by each ActivityInfo's own category.
        Map<String, ConcurrencyLogic<ResourceAssignment>> histograms = buildHistograms();
        
        
        // todo shai - a more elegant solution would simply add this to the categories list earlier if fallback needed.
        if (needsFallbackCategory) {
        	// Adding is possible because getCategories hands back a new ArrayList on each call.
        	categories.add(FALLBACK_CAT);
        }
        
        _histogramMap = Maps.newLinkedHashMap();
        categories.forEach(
                category -> {
        			// A category with no activities has no entry in histograms, so getHistogram
        			// gets null and the category is kept with a null histogram.
        			Histogram histogram = getHistogram(histograms.get(category), chartSettings);
        			_histogramMap.put(category, histogram);
        		}
		);
                
        // This runs after the loop, so every activity has gone through the processor before its
        // resources are read.
        buildResourceCapacityHistogram(resourceAssignmentsProcessor.getResources());
	}
	
	public List<ActivityInfo> getActivityInfoList() {
		return _activityInfoList;
	}

	public Map<String, Histogram> getHistogramMap() {
		return _histogramMap;
	}
	
	public Map<String, Histogram> getCapacityMap() {
		return _capacityMap;
	}

	 /**
	  * One ConcurrencyLogic per category that occurs in the info list, created on that category's
	  * first activity and filled in list order.
	  */
	 private Map<String, ConcurrencyLogic<ResourceAssignment>> buildHistograms() {
	    Map<String, ConcurrencyLogic<ResourceAssignment>> histograms = new HashMap<>();
	    _activityInfoList.forEach(activityInfo -> updateHistogram(histograms, activityInfo));
	    return histograms;
	}
    
    private void updateHistogram(Map<String, ConcurrencyLogic<ResourceAssignment>> histograms, ActivityInfo activityInfo) {
        String category = activityInfo._category;

        ConcurrencyLogic<ResourceAssignment> histogram = histograms.get(category);
        if(histogram == null) {
            histogram = new ConcurrencyLogic<>();
            histograms.put(category, histogram);
        }

        for(ResourceAssignment assignment : activityInfo._assignments) {
            // Each assignment is added as one item spanning its start date to its end date.
            histogram.add(assignment, assignment.getStartDate().getTime(), assignment.getEndDate().getTime());
        }
    }
    
    private Histogram getHistogram(ConcurrencyLogic<ResourceAssignment> cLogic, HistogramChartSettings chartSettings) {
    	// null is returned only for a category without a ConcurrencyLogic; otherwise the result is
    	// a new histogram of the kept columns.
    	if (cLogic == null) {
    		return null;
    	}
        Histogram hist = new Histogram(cLogic);
        // When RAW is set the unbinned histogram is kept; otherwise it is binned against the first
        // shift calendar.
        if (!HistogramChartSettings.RAW) {
    		hist = hist.createBinnedHistogram(GranularityFunction.FUNCTIONS[1], BinningFunction.FUNCTIONS[0], _schedulingCalendarSupplier[FIRST_SHIFT_CAL_INDEX].get(), null, true);
    	}
        List<HistogramColumn> columns = hist.getData();
    	// Averaging reads hist after any binning, so it sees the binned columns.
    	if (HistogramChartSettings.AVERAGE_HISTOGRAM_COLUMNS) {
    		columns = getAveragedColumns(hist);
    	}
    	
    	// strip the columns that fall outside the chart's start and end date limits.
    	columns.removeIf(c -> !histogramColumnIsWithinDateLimits(c, chartSettings));
    	
        return new Histogram(columns);
    }
    
    // replaces each day's value with the average of its week's workdays or of its
    // week's non workdays (weekends and holidays), week by week ending on sunday.
    private List<HistogramColumn> getAveragedColumns(Histogram hist) {
    	List<HistogramColumn> columns = hist.getData();
    	List<HistogramColumn> processedColumns = new ArrayList<>(columns.size() / 3);
    	
    	int columnCounter = 0;
    	// At least two columns are needed because the first two are fetched before the loop; the
    	// first column's quantity fills every day before the second column's date.
    	HistogramColumn currColumn = columns.get(columnCounter++);
    	HistogramColumn nextColumn = columns.get(columnCounter);
    	ShaiCalendar currDate = new ShaiCalendar(currColumn.getDate());
    	// start at sunday always (hack) weeks always begin on this day.
    	currDate = ShaiCalendar.roundToSunday(currDate);
    	ShaiCalendar nextDate = new ShaiCalendar(nextColumn.getDate());
    	Set<ShaiCalendar> weekdays = new HashSet<>();
    	List<ShaiCalendar> allDays = new ArrayList<>(8);

        int stdWorkdayCount = 0;
    	double stdWorkdayTally = 0;
    	
    	int nonStdWeekdayCount = 0;
    	double nonStdWeekdayTally = 0;

    	double quantity = 0;
    	
    	while(true) {
    		// Once the walk reaches or passes the next column's date, that column becomes current
    		// and currDate jumps to its exact date; after the last column nextDate is null and its
    		// quantity repeats.
    		if(nextDate != null && !currDate.before(nextDate)) {
    			currColumn = nextColumn;
    			currDate = nextDate;
    			nextColumn = columnCounter < columns.size() ? columns.get(columnCounter) : null; 
    			nextDate = nextColumn == null ? null : new ShaiCalendar(nextColumn.getDate());
    			quantity = currColumn.getEntry().getQuantity();
    			columnCounter++;
    		} else {
    			// days without a column of their own repeat the current column's quantity.
    			quantity = currColumn.getEntry().getQuantity();
    		}

    		int weekday = currDate.get(Calendar.DAY_OF_WEEK);
    		// Holidays, actual or observed, in the first shift calendar count with weekends, so a
    		// holiday Monday gets the non-workday average.
    		if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || isHoliday(currDate)) {
    			nonStdWeekdayCount++;
    			nonStdWeekdayTally += quantity;
    		} else {
    			stdWorkdayCount++;
    			stdWorkdayTally += quantity;
    			weekdays.add(currDate);
    		}
    		
    		allDays.add(currDate);
    		
    		// Each Sunday closes a week that includes that Sunday. For example, workdays 2, 2, 4,
    		// 4, 4 and Saturday 0, Sunday 6 give every workday 16 / 5 = 3.2 and both weekend days
    		// 6 / 2 = 3. A kind of day with no days gets 0 and no division by zero.
    		if(weekday == Calendar.SUNDAY) {
    			double stdWorkdayAve = stdWorkdayCount == 0 ? 0 : stdWorkdayTally / stdWorkdayCount;
    			double nonStdWorkdayAve = nonStdWeekdayCount == 0 ? 0 : nonStdWeekdayTally / nonStdWeekdayCount;
    			for(ShaiCalendar day : allDays) {
    				double value = 0;
    				if(weekdays.contains(day)) {
    					value = stdWorkdayAve;
    				} else {
    					value = nonStdWorkdayAve;
    				}
    				processedColumns.add(new HistogramColumn(day.getDate(), new HistogramEntry(value)));
    			}
    			
    			// The loop ends only here, on a Sunday after the last column, so the output always
    			// runs to the end of a week.
    			if(nextDate == null) break;
    			allDays.clear();
    			stdWorkdayCount = 0;
    	    	stdWorkdayTally = 0;
    	    	weekdays.clear();
    	    	nonStdWeekdayCount = 0;
    	    	nonStdWeekdayTally = 0;
    		}
    		
    		currDate = currDate.getRelativeDay(1, true);
    	}

    	return processedColumns;
    }
    
    private boolean histogramColumnIsWithinDateLimits(HistogramColumn hColumn, HistogramChartSettings chartSettings) {
    	Date date = hColumn.getDate();
    	
    	Date startLimit = chartSettings._startLimit;
		// The start limit is inclusive and the end limit exclusive, so a column dated exactly at
		// the end limit is dropped; a null limit leaves that side open.
		if (startLimit != null && date.before(startLimit)) return false;
		
		Date endLimit = chartSettings._endLimit;
		if (endLimit != null && (date.equals(endLimit) || date.after(endLimit))) return false;
		
		return true;
    }
    
    // todo shai - what about after the scheduling end date. we don't seem to have support for constant capacity.
    private void buildResourceCapacityHistogram(Set<Identifier> resources) {
    	Map<String, List<Histogram>> categorizedHistograms = new HashMap<>();
    	for (String type : HistogramChartConstants.CAP_LINES) {
    		categorizedHistograms.put(type, Lists.newArrayList());
    	}
    	
    	// The same calendarBaseline value goes into every resource's histogram.
    	Long baseline = (Long)_dataModel.getGlobalValue("calendarBaseline");
    	for (Identifier resourceId : resources) {
    		ResourceWrapper resource = _dataModel.getResource(resourceId);
    		
    		// Resources missing a start or end date add no capacity.
    		if (resource.getStartDate() == null ||
    			resource.getEndDate() == null) continue;
    		Date startDate = resource.getStartDate().getTime();
    		Date endDate = resource.getEndDate().getTime();
		
			double quantity = resource.getQuantity();
			List<CapacityRoutine> routines = extractRoutines(resource, "capacity plan");
			// Each resource gives one histogram built from its own dates, quantity and capacity
			// plan routines.
			categorizedHistograms.get(CAP_MANPOWER).add(new Histogram(startDate, endDate, quantity, routines, true, baseline));
    	}
    	
    	_capacityMap = new HashMap<String, Histogram>(5);
    	addCapacityIfAppropriate(CAP_MANPOWER, categorizedHistograms);
    	addCapacityIfAppropriate(CAP_MANPOWER_OT, categorizedHistograms);
    	
    	// projected straight time is 90% of the manpower capacity.
    	Histogram manpowerHist = _capacityMap.get(HistogramChartConstants.CAP_MANPOWER);
    	// The projected line is added only when the manpower line exists and has columns.
    	if (manpowerHist != null && manpowerHist.size() > 0) {
	    	_capacityMap.put(CAP_PROJECTED, manpowerHist.scale(.90));
    	}
    }
    
    // todo shai - this should be initialized from configuration. this is 
    // a solution that only works for 1 type of calendar.
    private boolean isHoliday(ShaiCalendar currDate) {
    	SchedulingCalendar cal = _schedulingCalendarSupplier[FIRST_SHIFT_CAL_INDEX].get();
    	if (cal.isHoliday(currDate) || cal.isHolidayObserved(currDate)) {
    		return true;
    	}
    	return false;
    }
    
    private List<CapacityRoutine> extractRoutines(ResourceWrapper resource, String propName) {
		// A new domain knowledge object is created on each call, so once per resource.
		PlotDomainKnowledge domainKnol = DefaultDefinitions.getInstance().createDomainKnowledge();
		List<CapacityRoutineWrapper> routineWrappers = domainKnol.extractCapacityRoutine(resource, propName, _dataModel);
		List<CapacityRoutine> routines = new ArrayList<>(routineWrappers.size());
		for (CapacityRoutineWrapper routineWrapper : routineWrappers) {
			// Null wrappers are skipped, so the result may be shorter than routineWrappers.
			if (routineWrapper == null) continue;
			routines.add(routineWrapper.getModelElement());
		}
		return routines;
    }
    
    private void addCapacityIfAppropriate(String key, Map<String, List<Histogram>> categorizedHistograms) {
    	List<Histogram> histograms = categorizedHistograms.get(key);
    	// An empty list leaves the key out of _capacityMap entirely.
    	if (histograms.isEmpty()) return;
    	
		// The additive union sums the resources' capacity into one line.
		Histogram compositeHistogram = Histogram.union(Histogram.UnionPolicy.ADDITIVE, histograms.toArray(new Histogram[0]));
		_capacityMap.put(key, compositeHistogram);
    }

}
