package com.drarator.aurora.model.elements.calendar.utilities;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class that is used to determine the number of workdays between an anchor date and a subsequent date
 * (with the purpose being to allow persistence of this operation to later calculate all subsequent relative values
 * quickly)
 */
public class WorkdayCalculator {

	protected static final int MAX_SIZE = 10000;
	protected ShaiCalendar _baseDay;
	protected TreeMap<ShaiCalendar, Integer> _knownWorkdays = new TreeMap<ShaiCalendar, Integer>();
	
	/**
	 * Creates a WorkdayCalculator with a specified baseDay (which is the anchor date that 
	 * determines the starting day for the workday calculation)
	 * @param baseDay
	 */
	public WorkdayCalculator(ShaiCalendar baseDay) {
		_baseDay = baseDay;
	}
	
	/**
	 * Returns the number of actual workdays for the calendar from the base day up to (but excluding) the end date
	 * (for example with an end date equal to the base day the number of workdays would be zero)
	 * @param client	SchedulingCalendar client
	 * @param endDate	ShaiCalendar end date
	 * @return			int number of actual (not scheduled) workdays
	 */
	public int getNumWorkdays(SchedulingCalendar client,  ShaiCalendar endDate) {
		// floorEntry gives the latest cached date at or before endDate, so counting resumes from
		// there instead of from the base day. End dates before the base day with no earlier entry
		// still start from the base day.
		Map.Entry<ShaiCalendar, Integer> workdayEntry = _knownWorkdays.floorEntry(endDate);

		ShaiCalendar basisDate = _baseDay;
		Integer basisCount = 0;
		if (workdayEntry != null) {
			// if there's a prior basis to start from use it
			basisDate = workdayEntry.getKey();
			basisCount = workdayEntry.getValue();
		}

		// A cached entry on the end date itself, or an end date equal to the base day, returns
		// without counting again.
		if (basisDate.equals(endDate)) return basisCount;
		
		int additionalDays = calculateNumWorkdays(client, basisDate, endDate);
		int totalWorkdays = basisCount + additionalDays;

		// if we already have too many entries cached then don't cache this one
		if (_knownWorkdays.size() > MAX_SIZE) return totalWorkdays;
		
		_knownWorkdays.put(endDate, totalWorkdays);
		
		return totalWorkdays;
	}
	
	/**
	 * Each day is checked only once the next day is reached, so the start is counted and the end
	 * is not. From Monday to Wednesday this checks Monday and Tuesday.
	 */
	private int calculateNumWorkdays(SchedulingCalendar client, ShaiCalendar startDate, ShaiCalendar endDate) {
		int workDay = 0;
		ShaiCalendar curDate = startDate.clone();
		ShaiCalendar prevDate = null;
		// If endDate is before startDate the loop runs once and returns 0.
		while (curDate.compareTo(endDate) <= 0) {
			// only increment the workday counter if the previous date was an actual workday 
			if (prevDate != null) {
				if (client.isActualWorkday(prevDate)) {
					workDay++;				
				}
			}
			prevDate = curDate.clone();
			curDate.add(Calendar.DATE, 1);
		}
		
		return workDay;
	}
}
