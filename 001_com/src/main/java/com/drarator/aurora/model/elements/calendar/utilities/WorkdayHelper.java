package com.drarator.aurora.model.elements.calendar.utilities;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper class that is used to determine the number of workdays between an anchor date and a subsequent date
 * (with the purpose being to allow persistence of this operation to later calculate all subsequent relative values
 * quickly)
 */
public class WorkdayHelper {

	private Map<SchedulingCalendar, WorkdayCalendarHelper> _helperMap = new HashMap<SchedulingCalendar, WorkdayCalendarHelper>();
	Set<YearMonthDay> _knownWorkdays = new HashSet<YearMonthDay>(5*365); // should be enough for 5 years
	Set<YearMonthDay> _knownNonWorkdays = new HashSet<YearMonthDay>(365); // best guess should be enough for 1 year
	boolean _useWorkdayCache = true;
	private SchedulingCalendar _cachedCalendar = null; // calendar whose answers the day sets currently hold
	
	public static class YearMonthDay {
		int _year;
		int _month;
		int _day;
		public YearMonthDay(int year, int month, int day) {
			_year = year;
			_month = month;
			_day = day;
		}
		@Override
		public int hashCode() {
			// Summing the fields makes many distinct dates share a hash, such as month 1 day 2 and
			// month 2 day 1. That is correct with equals, only slower.
			return _year + _month + _day;
		}
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof YearMonthDay)) return false;
			YearMonthDay other = (YearMonthDay)obj;
			if (_year != other._year) return false;
			if (_month != other._month) return false;
			if (_day != other._day) return false;
			return true;
		}
		@Override
		public String toString() {
			return super.toString();
		}
	}
	
	public YearMonthDay getYearMonthDay(ShaiCalendar date) {
		return new YearMonthDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Determine whether the day is an actual workday, caching the result per calendar day
	 * @param calendar	SchedulingCalendar to check against
	 * @param date		ShaiCalendar date to check
	 * @return			whether the date is an actual workday
	 */
	public Boolean isActualWorkday(SchedulingCalendar calendar, ShaiCalendar date) {
		YearMonthDay lookupKey = null;
		// The cache keys on the date only, so it is emptied whenever a different calendar is asked.
		if (_useWorkdayCache) {
			if (calendar != _cachedCalendar) {
				_knownWorkdays.clear();
				_knownNonWorkdays.clear();
				_cachedCalendar = calendar;
			}
			lookupKey = getYearMonthDay(date);
			if (_knownWorkdays.contains(lookupKey)) return true;
			if (_knownNonWorkdays.contains(lookupKey)) return false;
		}
		
		boolean isWorkday = calendar.isActualWorkdayNoCaching(date);
		
		if (_useWorkdayCache) {
			if (isWorkday) {
				_knownWorkdays.add(lookupKey);
			} else {
				_knownNonWorkdays.add(lookupKey);
			}	
		}
		
		return isWorkday;
	}

	/**
	 * Returns the number of actual workdays for the calendar from the start date up to (but excluding) the end date
	 * (for example with an end date equal to the start date the number of workdays would be zero)
	 * @param client	SchedulingCalendar client
	 * @param startDate	ShaiCalendar start date
	 * @param endDate	ShaiCalendar end date
	 * @return			int number of actual (not scheduled) workdays, or -1 if either date is null
	 */
	public int getNumWorkdays(SchedulingCalendar client,  ShaiCalendar startDate, ShaiCalendar endDate) {
		if ((startDate == null) || (endDate == null)) return -1;

		if (!_helperMap.containsKey(client)) {
			_helperMap.put(client, new WorkdayCalendarHelper(client));
		}
		
		// The dates are cut down to midnight so that calendars with different times on the same
		// day hit the same calculator and map entries.
		startDate = getCacheDate(startDate);
		endDate = getCacheDate(endDate);
		
		return _helperMap.get(client).getNumWorkdays(startDate, endDate);
	}
	
	public static ShaiCalendar getCacheDate(ShaiCalendar date) {
		return new ShaiCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}
	
	public class WorkdayCalendarHelper {
		private final SchedulingCalendar _client;
		private Map<ShaiCalendar, WorkdayCalculator> _cachedCalculators = new HashMap<ShaiCalendar, WorkdayCalculator>();
		
		public WorkdayCalendarHelper(SchedulingCalendar client) {
			_client = client;
		}
		
		public int getNumWorkdays(ShaiCalendar startDate, ShaiCalendar endDate) {
			WorkdayCalculator calculator = _cachedCalculators.get(startDate);
			if (calculator == null) {
				// keep the number of cached calculators small
				if (_cachedCalculators.size() > 20) {
					_cachedCalculators.clear();
				}
				calculator = new WorkdayCalculator(startDate);
				_cachedCalculators.put(startDate, calculator);
			}
			
			return calculator.getNumWorkdays(_client, endDate);
		}
	}
	
}
