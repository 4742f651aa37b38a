/*
 * Models a quantity over time as a step function: an ordered list of columns, each a date and an
 * entry whose value holds until the next column's date. Columns come from sweeping concurrency
 * markers and summing the quantities of the assignments active at each marker, or from expanding
 * capacity routines into repeating shift quantities, with gaps filled by a default quantity.
 * Insertions go through add, which replaces a column at the same date as the last one and drops a
 * column whose entry equals the last one; the date lookups assume columns are in date order.
 * Several histograms are merged column by column through CompoundIterator for union and
 * intersection. A single one can be clipped, cut to a sub-range, scaled, re-binned by granularity,
 * turned back into routine properties, or externalized as its column list.
 */
package com.drarator.aurora.util.histogram;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.Dates;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Iterates its columns in stored order, and externalizes by writing the column list as a single
 * object.
 */
public class Histogram implements Iterable<HistogramColumn>, Externalizable {

	/**
	 * Selects how HistogramEntry.union combines the entries that share a date during union.
	 */
	public enum UnionPolicy {
		ADDITIVE,
		MAX
	}
	
	private static final long serialVersionUID = 7797535375237185247L;
	/**
	 * Columns in insertion order; getStart and the date lookups treat index 0 as earliest. getData
	 * hands out this list itself, so changes made through it bypass the replace and dedupe rules
	 * of add.
	 */
	private final ArrayList<HistogramColumn> _data = new ArrayList<HistogramColumn>();
	
	public Histogram() {
		
	}
	
	/**
	 * Copies the given columns as they are, without the same-date and equal-value filtering of
	 * add.
	 */
	public Histogram(List<HistogramColumn> list) {
		_data.addAll(list);
	}
	
	public Histogram(ConcurrencyLogic<ResourceAssignment> logic) {
		initConcurrencyLogic(logic, null);
	}
	
	public Histogram(ConcurrencyLogic<ResourceAssignment> logic, ShaiCalendar cutoff) {
		initConcurrencyLogic(logic, cutoff);
	}
	
	public HistogramColumn get(int i) {
		return _data.get(i);
	}
	
	public List<HistogramColumn> getData() {
		return _data;
	}
	
	public int size() {
		return _data.size();
	}
	
	public boolean isEmpty() {
		return _data.isEmpty();
	}
	
	public void clear() {
		_data.clear();
	}
	
	public Date getStart() {
		if(_data == null || _data.isEmpty()) {
			return null;
		}
		return _data.get(0).getDate();
	}
	
	/**
	 * Walks the markers in the order the logic yields them, keeping the set of assignments that
	 * have started and not yet ended, and adds one column per marker holding that set's summed
	 * quantity. A marker dated after the cutoff stops the walk; one exactly at the cutoff is still
	 * included. Starts are added before ends are removed, so an assignment that starts and ends at
	 * the same marker is not counted in that column.
	 */
	protected void initConcurrencyLogic(ConcurrencyLogic<ResourceAssignment> logic, ShaiCalendar cutoff) {
		Set<ResourceAssignment> active = new HashSet<ResourceAssignment>();
		for(ConcurrencyLogic.ConcurrencyMarker<ResourceAssignment> marker : logic) {
			Date date = marker.getDate();
			if(cutoff != null && date.after(cutoff.getTime())) {
				break;
			}
			if(marker.getStartData() != null) {
				active.addAll(marker.getStartData());
			}
			if(marker.getEndData() != null) {
				active.removeAll(marker.getEndData());
			}
			HistogramEntry entry = entryFromResourceAssignments(active);
			// Through add, a marker that leaves the total unchanged produces no new column, and a
			// marker at the previous marker's date replaces that column.
			add(marker.getDate(), entry);
		}		
	}
	
	/**
	 * An empty set yields an entry of 0; quantities 2.5 and 1.5 give 4.0.
	 */
	protected HistogramEntry entryFromResourceAssignments(Set<ResourceAssignment> active) {
		double quantity = 0;
		for(ResourceAssignment assignment : active) {
			quantity += assignment.getQuantity();
		}
		return new HistogramEntry(quantity);
	}
	
	/** Uses the routine configuration to create the entries of this histogram.
	 */
	public Histogram(CapacityRoutine routine, boolean disregardDST, Long dayBaseline) {
		initCapacityRoutine(routine, disregardDST, dayBaseline);

		// Closes the routine with a 0 column at its baseline-shifted end date, so the last shift's
		// value stops there.
		add(getDayBaselineCorrectedDate(routine.getEndDate().getTime(), dayBaseline), new HistogramEntry(0));
	}

	public Histogram(CapacityRoutineWrapper routine, boolean disregardDST, Long dayBaseline) {
		this(routine.getModelElement(), disregardDST, dayBaseline);
	}
	
	public Histogram(Date startDate, Date endDate, double defaultQuantity, List<CapacityRoutine> routines, boolean disregardDST, Long dayBaseline) {
			
		// If no basis date is available, this returns without adding columns, leaving only the
		// closing 0 column at endDate.
		initCapacityRoutines(startDate, endDate, defaultQuantity, routines, disregardDST, dayBaseline, null);
					
		add(endDate, new HistogramEntry(0.0));
	}

	/**
	 * The resource's override date wins; otherwise the global flow date basis supplies the date,
	 * and null comes back when neither is available.
	 */
	private ShaiCalendar getFlowTimeReferenceDate(ResourceWrapper clientResource) {
		ShaiCalendar refDate = clientResource == null ? null : (ShaiCalendar) clientResource.getPropertyValue("capacity plan flow-based start override date");
		if(refDate != null) return refDate; // resource override always takes precedence 
		
		FlowDateBasis globalFlowBasis = (FlowDateBasis) GuiFacade.getGuiDataModel().getGlobal("flow date basis");
		ShaiCalendar date = globalFlowBasis == null ? null : globalFlowBasis.getGlobalBasis(GuiFacade.getGuiDataModel());		
		return date;	
	}

	/**
	 * Derives a routine date from the reference date plus the routine's flow-time offset stored
	 * under flowTimeProp, via the display calendar. The global calendar baseline is converted from
	 * seconds to hours (21600 s gives 6.0 h) and removed again by deBaselineDate. Returns null
	 * when no reference date exists.
	 */
	private ShaiCalendar getDate(ResourceWrapper clientResource, CapacityRoutine routine, String flowTimeProp) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		SchedulingCalendar displayCalendar = DisplayCalendarProvider.getDisplayCalendar(dataModel);
		ShaiCalendar referenceDate = getFlowTimeReferenceDate(clientResource);
		if(referenceDate == null) {
			return null;
		}					
		Integer flowTimeOffset = (Integer) routine.getPropertyValue(flowTimeProp);
		
		Long dayBaselineSecs = (Long) dataModel.getGlobal("calendarBaseline");
		double dayBaselineHours = dayBaselineSecs == null ? 0 : (dayBaselineSecs.longValue()/60.0/60.0);		
		ShaiCalendar calculatedDate = displayCalendar.getRelativeDateByFlowTime(referenceDate, flowTimeOffset, dayBaselineHours, false, true);					
		ShaiCalendar baselinedDate = SchedulingCalendar.deBaselineDate(calculatedDate, dayBaselineHours, false);					
				
		return baselinedDate;					
	}	
	
	/**
	 * Lays out the whole range: a default-quantity gap at startDate, each routine's shifts, then a
	 * default gap from each routine's end until the next routine's start or, for the last one,
	 * endDate. Routines without a start date first get start and end computed from flow times. The
	 * list is sorted in place, so the caller's list is reordered and its routines modified.
	 */
	private void initCapacityRoutines(Date startDate, Date endDate, double defaultQuantity, List<CapacityRoutine> routines, boolean disregardDST, Long dayBaseline, ResourceWrapper clientResource)  {
		Comparator<CapacityRoutine> byStartDate = new Comparator<CapacityRoutine>() {
			@Override
			public int compare(CapacityRoutine o1, CapacityRoutine o2) {
				Calendar start1 = o1==null ? null : o1.getStartDate();
				Calendar start2 = o2==null ? null : o2.getStartDate();			
				// Null routines or null start dates sort first; identical references, including
				// two nulls, compare equal.
				return start1==start2 ? 0 : (start1==null ? -1 : (start2==null ? 1 : start1.compareTo(start2)));
			}
		};

		Date endGap;
		
		if(!routines.isEmpty()) {					
			for(CapacityRoutine routine : routines) {
				if(routine.getStartDate() == null) {	
					ShaiCalendar start = getDate(clientResource, routine, "flow start");
					
					// Stops before any column is added; routines handled earlier in this loop keep
					// the dates already set on them.
					if(start == null) {
						System.out.println("Start date is not set for routine " + routine.getId() + " and we don't have a basis date available to calculate it");
						return;
					}
					
					routine.setStartDate(start);					
					routine.setEndDate(getDate(clientResource, routine,"flow end"));
				}
			}				
			
			Collections.sort(routines, byStartDate);

			endGap = getDayBaselineCorrectedDate(routines.get(0).getStartDate().getTime(), dayBaseline);  // adjust for day baseline
		} else {
			endGap = endDate;
		}
		
		// initGap only writes the default quantity at startDate; the first column added by the
		// first routine ends that gap.
		initGap(startDate, endGap, defaultQuantity); // empty period before first routine
	
		for(int i=0;i<routines.size();++i) {			
			CapacityRoutine routine = routines.get(i);
					
			initCapacityRoutine(routine, disregardDST, dayBaseline);
			
			if(i < routines.size()-1) {
				Date nextRoutineStart = getDayBaselineCorrectedDate(routines.get(i+1).getStartDate().getTime(), dayBaseline);	
				endGap = nextRoutineStart;				
			} else {
				endGap = endDate;
			}			
			
			Date routineEnd = getDayBaselineCorrectedDate(routine.getEndDate().getTime(), dayBaseline);
			
			// If the next routine starts at this same instant, its first shift column replaces
			// this gap column through add.
			initGap(routineEnd, endGap, defaultQuantity);
		}		
	}

	/**
	 * Shifts the date by the day baseline (given in seconds), if one is set.
	 */
	private Date getDayBaselineCorrectedDate(Date routineDate, Long dayBaseline) {
		// A null date passes through unchanged.
		if(routineDate == null) {
			return routineDate;
		}		
		if(dayBaseline == null || dayBaseline == 0) {
			return routineDate;
		}
		ShaiCalendar basisDate = new ShaiCalendar(routineDate);
		
		// Baseline seconds become milliseconds, so 3600 becomes 3,600,000, applied with the last
		// argument true.
		ShaiCalendar translatedDate = basisDate.getRelativeDayFromMilli(dayBaseline * 1000, true);
		return translatedDate.getTime();
	}
	
	/**
	 * Cycles through the shift lists from the baseline-shifted start until the shifted end: each
	 * step adds the current quantity at curDate, advances curDate by that shift's duration and
	 * wraps the index with modulo. Durations of 8 h and 16 h with quantities 5 and 0 over two days
	 * give columns 5, 0, 5, 0 at 0 h, 8 h, 24 h and 32 h.
	 */
	private void initCapacityRoutine(CapacityRoutine routine, boolean disregardDST, Long dayBaseline) {
		ShaiCalendar startCalendar = routine.getStartDate();		
		Date startDate = getDayBaselineCorrectedDate(startCalendar.getTime(),dayBaseline);		
		Date endDate = getDayBaselineCorrectedDate(routine.getEndDate().getTime(), dayBaseline);
		List<Long> shiftDurations = routine.getShiftDurations();	
		List<Double> shiftQuantities = routine.getShiftQuantities();

		ShaiCalendar utilCalendar = new ShaiCalendar();
		boolean isInMilli = ShaiCalendar.SUPPORT_MILLISECONDS;
		
		Date curDate = startDate;			
		int i = 0;
		while(curDate.before(endDate)) {
			// A quantity list shorter than the duration list skips columns for the missing
			// indices, leaving the previous value in force.
			if(shiftQuantities.size() > i) {
				add(curDate, new HistogramEntry(shiftQuantities.get(i).doubleValue()));
			}			
			// Ends the loop when no duration exists for this index; with an empty duration list
			// this happens at i = 0, before the modulo could divide by zero.
			if(shiftDurations.size() <= i) {
				break;
			}			
			utilCalendar.setTime(curDate);
			long duration = shiftDurations.get(i).longValue();
			// Durations are seconds unless the calendar supports milliseconds; 28800 s becomes
			// 28,800,000 ms.
			long milliDuration = isInMilli ? duration : duration * 1000;
			ShaiCalendar relativeDay = utilCalendar.getRelativeDayFromMilli(milliDuration, disregardDST);						
			curDate = relativeDay.getTime();
			i = (i + 1) % shiftDurations.size();
		}		
	}
	
	private void initGap(Date startDate, Date endDate, double defaultQuantity) {
		// Only the start is written; the gap lasts until whatever column is added next.
		add(startDate, new HistogramEntry(defaultQuantity));
	}

	
	public List<AttributeValue> getCapacityRoutineProperties() {
		return getCapacityRoutineProperties(new Pair<ShaiCalendar, ShaiCalendar>());
	}

	/**
	 * This is the reverse of initCapacityRoutine()
	 */	
	public List<AttributeValue> getCapacityRoutineProperties(Pair<ShaiCalendar,ShaiCalendar> bounds) {
		// An empty histogram yields null and leaves bounds untouched.
		if(isEmpty()) {
			return null;
		}
		
		Date startDate = get(0).getDate();
		Date endDate = get(size()-1).getDate();
		bounds.setFirst(new ShaiCalendar(startDate));
		bounds.setSecond(new ShaiCalendar(endDate));
		
		List<Long> shiftDurations = new ArrayList<Long>();
		List<Double> shiftQuantities = new ArrayList<Double>();

		Date prevDate = get(0).getDate();
		// Each pair of consecutive columns becomes one shift: the duration is their gap in seconds
		// rounded from milliseconds (1500 ms gives 2), and the quantity is the earlier column's
		// value. The last column's value is never recorded, so n columns yield n-1 shifts.
		for(int i=1;i<size();i++) {
			Date curDate = get(i).getDate();
			long milliDifference = new ShaiCalendar(curDate).getMilliDifference(new ShaiCalendar(prevDate), true);
			shiftDurations.add(Long.valueOf(Math.round(milliDifference / 1000.0)));
			shiftQuantities.add(Double.valueOf(get(i-1).getEntry().getQuantity())); // quantity for the frame that ended!
			prevDate = curDate;
		}

		// A single column gives no shifts, so bounds are cleared even though start and end dates
		// are still returned.
		if(shiftDurations.size() == 0) {
			bounds.setFirst(null);
			bounds.setSecond(null);			
		}
		
		return Arrays.asList(new AttributeValue[] {
			new AttributeValue("start date", new ShaiCalendar(startDate)),
			new AttributeValue("end date", new ShaiCalendar(endDate)),
			new AttributeValue("shift durations", shiftDurations),
			new AttributeValue("shift quantities", shiftQuantities)
		});
	}
	
	/**
	 * Create a new histogram that represents the union of this and another histogram.
	 */
	public Histogram union(UnionPolicy unionPolicy, Histogram otherHist) {
		return union(unionPolicy, new Histogram[] { this, otherHist});
	}

	/**
	 * Create a new histogram that represents the union of one or more histograms.
	 */
	public static Histogram union(UnionPolicy unionPolicy, Histogram ... hists) {
		return union(unionPolicy, false, hists);
	}

	/**
	 * Walks the merged dates of all inputs; at each date every input contributes the entry in
	 * force there, or 0 before its first column. These are folded left to right through
	 * HistogramEntry.union, starting from null. forceAddEntryIfValueEqual keeps columns whose
	 * combined value repeats the previous one.
	 */
	public static Histogram union(UnionPolicy unionPolicy, boolean forceAddEntryIfValueEqual, Histogram ... hists) {
		Histogram union = new Histogram();
		
		Iterator<HistogramCompoundColumn> iter = compoundIterator(hists);
		while(iter.hasNext()) {
			HistogramCompoundColumn column = iter.next();
			
			HistogramEntry unionEntry = null;
			for(HistogramEntry entry : column.getEntries()) {
				unionEntry = entry.union(unionEntry, unionPolicy);
			}
			union.add(column.getDate(), unionEntry, forceAddEntryIfValueEqual);
		}
		return union;
	}
	
	
	/**
	 * Same merge as union, but entries are folded through HistogramEntry.intersection and equal
	 * consecutive results are always collapsed.
	 */
	public static Histogram intersection(Histogram ... hists) {
		Histogram intersection = new Histogram();
		Iterator<HistogramCompoundColumn> iter = compoundIterator(hists);
		while(iter.hasNext()) {
			HistogramCompoundColumn column = iter.next();
			
			HistogramEntry intersectionEntry = null;
			for(HistogramEntry entry : column.getEntries()) {
				intersectionEntry = entry.intersection(intersectionEntry);
			}
			intersection.add(column.getDate(), intersectionEntry);
		}
		return intersection;
	}
	
	public void add(Date date, HistogramEntry entry) {
		add(date, entry, false);		
	}
	
	/**
	 * A column at the same date as the last one replaces it, and the new entry is then compared
	 * with the new last column. Adding 5 at t1, 3 at t2, then 5 at t2 leaves just 5 at t1. Dates
	 * are not checked for order.
	 */
	public void add(Date date, HistogramEntry entry, boolean forceAddEntryIfValueEqual) {
		if(!isEmpty() && get(size()-1).getDate().equals(date)) {
			_data.remove(size()-1); // a new column at the same date replaces the last one
		}
		if(forceAddEntryIfValueEqual || isEmpty() || !get(size()-1).getEntry().equals(entry)) {  // don't add another entry with the same value
			_data.add(new HistogramColumn(date, entry));
		}
	}

	/**
	 * Uses the last column at or before date; a date before the first column, or an empty
	 * histogram, gives 0.
	 */
	public double getValueAt(Date date) {
		int index = getIndexBeforeDate(date);
		if(index == -1) {
			return 0;
		}
		return get(index).getEntry().getQuantity();
	}
	
	public double getMaxValue() {
		if(isEmpty()) {
			return 0;
		}
		return getMaxValue(get(0).getDate(), null);
	}
	
	/**
	 * Takes the largest value in force during the window, starting with the value just before the
	 * first column strictly after startDate and stopping at the first column at or after endDate.
	 * Columns 2@t0, 7@t2, 1@t4 over [t1, t3] give 7. A startDate before the first column gives 0,
	 * and the running maximum starts at 0, so negative values never lower it.
	 */
	public double getMaxValue(Date startDate, Date endDate) {
		if(isEmpty() || startDate.before(get(0).getDate())) {
			return 0;
		}
		boolean foundWindow = false;
		double maxValue = 0;
		double prevValue = get(0).getEntry().getQuantity();
		for(HistogramColumn pair : _data) {
			if(!foundWindow && !pair.getDate().before(startDate) && !pair.getDate().equals(startDate)) {
				foundWindow = true;
			}
			if(foundWindow) {
				if(prevValue > maxValue) {
					maxValue = prevValue;
				}
				if(endDate != null && (!pair.getDate().before(endDate) || pair.getDate().equals(endDate))) {
					return maxValue;
				}
			}
			prevValue = pair.getEntry().getQuantity();
		}
		// Reached when endDate is null or lies past the last column; the last column's value is
		// then included too.
		maxValue = Math.max(maxValue, prevValue);
		return maxValue;
	}
	
	/**
	 * This function operates on the assumption that the values remain constant between a specific date and 
	 * the next one, as opposed to repeating.
	 */
	public Histogram clip(Date startDate, Date endDate) {
		Histogram newHistogram = new Histogram();
		int startIndex = (startDate==null) ? 0 : getIndexBeforeDate(startDate);		
		int endIndex = (endDate == null) ? size()-1 : getIndexBeforeDate(endDate);
		
		if(endIndex == -1) {
			return newHistogram;
		}
		HistogramEntry startValue;
		if(startIndex == -1) {
			startValue = new HistogramEntry(0.0);
		} else {
			startValue = get(startIndex).getEntry();
		}
		newHistogram.add(startDate == null ? get(0).getDate() : startDate, startValue);

		for(int i=startIndex+1;i<=endIndex;i++) {
			HistogramColumn column = get(i);
			newHistogram.add(column.getDate(), column.getEntry());
		}
		HistogramEntry endValue = get(endIndex).getEntry();
		newHistogram.add(endDate == null ? get(endIndex).getDate() : endDate, endValue);
		return newHistogram;
	}
	
	private int getIndexBeforeDate(Date date) {
		return getIndexBeforeDate(date, 0, size()-1);
	}

	/**
	 * Returns the index of the last column dated at or before date, or -1 if there is none.
	 * Bisection keeps tryIndex when its date is before date and otherwise drops it. The final scan
	 * runs to the end of the list rather than endIndex, so a column equal to date that bisection
	 * stepped past is still found.
	 */
	private int getIndexBeforeDate(Date date, int startIndex, int endIndex) {
		if(endIndex - startIndex <= 1) {
			for(int i=startIndex;i<size();i++) {
				if(get(i).getDate().after(date)) {
					return i-1;
				}
			}
			return size()-1;
		}
		int tryIndex = (startIndex + endIndex) /2;
		
		HistogramColumn pivot = get(tryIndex);
		if(pivot.getDate().before(date)) {
			return getIndexBeforeDate(date, tryIndex, endIndex);
		}
		else {
			return getIndexBeforeDate(date, startIndex, tryIndex-1);
		}
	}
	
	public Histogram createBinnedHistogram(GranularityFunction granularityFn, BinningFunction binningFn, SchedulingCalendar calendar, Object context) {
		return createBinnedHistogram(granularityFn, binningFn, calendar, context, false);		
	}
	
	/**
	 * Pass along what's necessary to apply the granularity function and binning function to 
	 * this histogram, returning a new one that has the results.
	 *
	 * Assumes that each column in this histogram represents the value for a period of time that ends
	 * immediately at the next column.
	 */
	public Histogram createBinnedHistogram(GranularityFunction granularityFn, BinningFunction binningFn, SchedulingCalendar calendar, Object context, boolean forceAddEntryIfValueEqual) {
		
		Histogram binned = createInstanceForBinning();
		if(isEmpty()) {
			return binned;
		}
		
		Date firstdate = get(0).getDate();
		Date lastdate = get(size()-1).getDate();
		Date prevBinStart = granularityFn.getBinStart(firstdate, calendar);
		Date prevBinEnd = granularityFn.getBinEnd(calendar);
		Date binStart = null;
		Date binEnd = null;
		// Value carried into a bin that begins between columns; it is 0 before the first column.
		HistogramEntry prevValue = new HistogramEntry(0);
		Histogram onebin = createInstanceForBinning();
		Date firstBinStart = granularityFn.getBinStart(firstdate, calendar);
		granularityFn.getBinStart(lastdate, calendar); // positions the granularity function on the last bin
		Date lastBinEnd = granularityFn.getBinEnd(calendar);
		Histogram calhist = SchedulingCalendar.generateHistogram(calendar, firstBinStart, lastBinEnd);
		for(HistogramColumn histcol : this._data) {
			binStart = granularityFn.getBinStart(histcol.getDate(), calendar);			
			binEnd = granularityFn.getBinEnd(calendar);
			// A column in a later bin closes the collected bin before this column starts the new
			// one.
			if(binStart.after(prevBinStart)) {
				Histogram bincalhist = calhist.subgraph(prevBinStart, Dates.previous(prevBinEnd));
				binned.add(prevBinStart, binningFn.processHistogram(onebin, prevBinStart, prevBinEnd, bincalhist, context), forceAddEntryIfValueEqual);
				//fill in gaps								
				if(binStart.after(prevBinEnd)) {
					HistogramEntry lastValue = onebin.get(onebin.size()-1).getEntry();
					Date fillBinEnd = prevBinEnd;
					do {
						Date fillBinStart = granularityFn.getBinStart(fillBinEnd, calendar);
						fillBinEnd = granularityFn.getBinEnd(calendar);
						Histogram fillcalhist = calhist.subgraph(fillBinStart, Dates.previous(fillBinEnd));
						onebin.clear();
						onebin.add(fillBinStart, lastValue);
						binned.add(fillBinStart, binningFn.processHistogram(onebin, fillBinStart, fillBinEnd, fillcalhist, context));												
					} while (!fillBinEnd.after(binStart));
				}								
				onebin.clear();
				// When the bin does not start at this column, the previous column's value is
				// placed at the bin start so the bin covers its whole span.
				if(!histcol.getDate().equals(binStart)) {
					onebin.add(binStart, prevValue);
				}
				prevBinStart = binStart;                 				
				prevBinEnd = binEnd;
			}
			onebin.add(histcol.getDate(), histcol.getEntry());
			prevValue = histcol.getEntry();				
		}
		
		// Emits the last open bin, then a 0 column at its end so the binned result stops there.
		if(binStart != null && binEnd != null) {
			HistogramEntry finalBinValue = binningFn.processHistogram(onebin, binStart, binEnd, calhist.subgraph(binStart, Dates.previous(binEnd)), context);
			binned.add(binStart, finalBinValue);	
			binned.add(binEnd, new HistogramEntry(0));
		}		
		
		return binned;		
	}

	/**
	 * Creates the empty histogram used for derived results. Subclasses can override.
	 */
	protected Histogram createInstanceForBinning() {
		return new Histogram();
	}	
	
	/**
	 * Get a subset of this histogram.
	 * If startDate not equal to a date in the histogram, 
	 * then the new histogram's start will get an entry with the value at start of period and the startDate,
	 * and then the rest of the overlapping histogram columns will be added.
	 */
	public Histogram subgraph(Date startDate, Date endDate) {
		Histogram subgraph = createInstanceForBinning();
		Iterator<HistogramColumn> it = subgraphIterator(startDate, endDate);
		while(it.hasNext()) {
			HistogramColumn column = it.next();
			// The column in force at startDate is moved to startDate, so columns 3@t0, 8@t2 cut to
			// (t1, t3) give 3@t1 and 8@t2. No closing column is added at endDate.
			subgraph.add(Dates.max(startDate, column.getDate()), column.getEntry());
		}
		return subgraph;
	}
	
	public Histogram scale(double scale) {
		Histogram scaledGraph = createInstanceForBinning();
		Iterator<HistogramColumn> it = iterator();
		while(it.hasNext()) {
			HistogramColumn column = it.next();
			// Goes through add, so values that become equal after scaling, such as all values
			// times 0, collapse into one column.
			scaledGraph.add(column.getDate(), new HistogramEntry(column.getEntry().getQuantity() * scale));
		}
		return scaledGraph;
	}
	
	public Iterator<HistogramColumn> subgraphIterator(Date startDate, Date endDate) {
		return new SubgraphIterator(startDate, endDate);  
	}
	
	public static Iterator<HistogramCompoundColumn> compoundIterator(Histogram ... hists) {
		return new CompoundIterator(hists);
	}
	
	@Override
	public Iterator<HistogramColumn> iterator() {
		return _data.iterator();
	}
	
	@Override
	public String toString() {
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass());
		for(HistogramColumn col : this) {
			helper.addValue(col);
		}
		return helper.toString();
	}
	
	/**
	 * Merges histograms by date: indices[i] is the last consumed column of hists[i], or -1 before
	 * the first.
	 */
	private static class CompoundIterator implements Iterator<HistogramCompoundColumn> {
		
		Histogram[] hists;
		int[] indices;
		
		public CompoundIterator(Histogram[] hists) {
			this.hists = hists;
			this.indices = new int[hists.length];
			for(int i=0;i<indices.length;i++) indices[i] = -1;  // indicates look for first entry for each histogram
		}
	
		@Override
		public boolean hasNext() {
			for(int i=0;i<hists.length;++i) {						
				// Empty histograms are ignored; iteration ends once every non-empty input has
				// consumed its last column.
				if(!hists[i].isEmpty() && indices[i] < hists[i].size()-1) {
					return true;					
				}
			}
			return false;
		}

		@Override
		public HistogramCompoundColumn next() {
			Date earliest = null;

			// Finds the earliest next date across inputs and advances each input whose next column
			// has that date; the others keep their current entry.
			if(hists.length != 1) {
				for(int i=0;i<hists.length;i++) {			
					if(indices[i] < hists[i].size()-1) {
						Date testDate = hists[i].get(indices[i]+1).getDate();
						if(earliest == null || testDate.before(earliest)) {
							earliest = testDate;
						}
					}				
				}
	
				for(int i=0;i<hists.length;i++) {			
					if(indices[i] < hists[i].size()-1) {
						Date testDate = hists[i].get(indices[i]+1).getDate();
						if(testDate.equals(earliest)) {
							indices[i] = indices[i] + 1;
						}
					}				
				}
			} else {
				// With a single input the merge just steps through its columns.
				indices[0] = indices[0] + 1;
				earliest = hists[0].get(indices[0]).getDate();
			}
			HistogramCompoundColumn column = new HistogramCompoundColumn(earliest, hists.length);
			for(int i=0;i<hists.length;i++) {
				int histIndex = indices[i];
				Histogram hist = hists[i];				
				HistogramEntry entry;
				// An input not yet started, at index -1, contributes 0.
				if(histIndex >= 0 && histIndex < hist.size()) {
					entry = hist.get(histIndex).getEntry();
				} else {
					entry = new HistogramEntry(0);
				}
				column.setEntry(i, entry);
			}
			return column;
		}

		@Override
		public void remove() {
			// do nothing
		}
	}
	
	/**
	 * this iterates over column entries, where the relevant value starts from (and includes) 
	 * that data and continues to any later column.
	 */
	private class SubgraphIterator implements Iterator<HistogramColumn> {
	
		private int index;
		private final int endIndex;
		
		public SubgraphIterator(Date startDate, Date endDate) {
			this.index = getIndexBeforeDate(startDate);
			this.endIndex = getIndexBeforeDate(endDate);
		}
		
		@Override
		public boolean hasNext() {
			return index != -1 && index <= endIndex;
		}

		@Override
		public HistogramColumn next() {
			return get(index++);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal appends the read columns to the list already present, without the filtering
		// of add.
		out.writeObject(_data);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		@SuppressWarnings("unchecked")
		List<HistogramColumn> data = (List<HistogramColumn>) in.readObject();
		_data.addAll(data);
	}	
}
