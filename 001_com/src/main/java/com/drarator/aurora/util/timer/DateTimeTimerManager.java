/*
 * Builds a schedule of timer plans from weekly time-of-day windows, each with a repeat period in
 * milliseconds, plus dated exceptions that override or black out stretches of time.
 * setFrequencyInfoForDay, the addTimeFrequency methods, addException and initTestData fill a
 * day-of-week map and an exception list. generateTimerPlans trims the manager's existing plans at
 * the reset point and walks forward with DateTimeIterator, which alternates findActiveFrequency
 * and increment. Each resulting range is turned into a TimerPlan by its helper, and gaps between
 * plans are filled with inactive plans. The result is stored back in the manager and reported,
 * while getRichString renders the configuration as text.
 */
package com.drarator.aurora.util.timer;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.timer.PlannedTimerManager.DateBasedTimerPlan;
import com.drarator.aurora.util.timer.PlannedTimerManager.InactiveTimerPlan;
import com.drarator.aurora.util.timer.PlannedTimerManager.TimerPlan;
import com.drarator.aurora.util.timer.PlannedTimerManager.TimerPlanDataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DateTimeTimerManager extends TimerPlanDataSource implements Serializable {
	private static final long serialVersionUID = -3096149335853369312L;

	/**
	 * Gap tolerance in milliseconds (60,000, one minute): a gap between consecutive generated
	 * plans longer than this gets an InactiveTimerPlan inserted.
	 */
	public static final int GAP_THRESHOLD = 1000 * 60;
	
	/**
	 * Used by initTestData as a minutes-per-hour multiplier, so 4.5 * 60 = 270 minutes, which is
	 * 04:30.
	 */
	public static final int TEST_DATA_BASIS_FREQ_MINUTES = 60;
	
	/**
	 * Keyed by Calendar.DAY_OF_WEEK values (SUNDAY=1 to SATURDAY=7), because the iterator looks
	 * days up with _currStart.get(DAY_OF_WEEK); each list is scanned in order, so windows must be
	 * ascending and non-overlapping within a day.
	 */
	Map<Integer, List<TimeOfDayFrequencyHelper>> _dailyFrequencyHelpers = new HashMap<Integer, List<TimeOfDayFrequencyHelper>>();
	/**
	 * Scanned by index in list order, and only the entry at the iterator's current index is
	 * consulted, so exceptions are expected to be added in chronological order.
	 */
	List<DateBasedFrequencyHelper> _exceptions = new ArrayList<DateBasedFrequencyHelper>();
	
	@Override
	public String getRichString() {
		StringBuilder str = new StringBuilder();
		
		str.append("Daily patterns:\n");
		if (_dailyFrequencyHelpers.size() == 0) {
			str.append("None\n");
		}
		else {
			str.append(daysToString());
		}
		str.append("\n");
		str.append("Blackouts:\n");
		if (_exceptions.size() == 0) {
			str.append("None\n");
		}
		else {
			for (DateBasedFrequencyHelper blackout : _exceptions) {
				str.append(blackout.toString() + "\n");
			}
		}

		return str.toString();
	}
	
	
	/**
	 * Groups days that share an equal window list (the multimap key uses List equality) and prints
	 * each group once, the first group being the one reached first in Monday-to-Sunday order.
	 */
	public String daysToString() {
		Multimap<List<TimeOfDayFrequencyHelper>, Integer> frequencyByDay = ArrayListMultimap.create();
		for (Integer day : _dailyFrequencyHelpers.keySet()) {
			frequencyByDay.put(_dailyFrequencyHelpers.get(day), day);
		}
		
		ArrayList<Integer> days = new ArrayList<Integer>(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY));
		
		
		Set<Integer> coveredSet = new HashSet<Integer>();
		StringBuilder str = new StringBuilder();
		for (Integer day : days) {
			List<TimeOfDayFrequencyHelper> frequencies = _dailyFrequencyHelpers.get(day);
			if (frequencies != null && !coveredSet.contains(day)) {
				Collection<Integer> coveredDays = frequencyByDay.get(frequencies);
				
				
				// A fresh builder per group matters because populateDays decides on a leading
				// comma from the builder's length; passing str would put a comma before every
				// group after the first.
				StringBuilder temp = new StringBuilder();
				populateDays(temp, coveredDays);
				str.append(temp.toString());
				
				coveredSet.addAll(coveredDays);
			
				str.append("\n");
				for (TimeOfDayFrequencyHelper timingInfo : frequencies) {
					str.append(timingInfo.toString());
					str.append("\n");
				}
			}
		}
		
		str.append("\n");
		
		return str.toString();
	}
	
	/**
	 * Appends the names of the given days in Sunday-to-Saturday order, comma separated, for
	 * example "Monday, Tuesday, Friday".
	 */
	protected void populateDays(StringBuilder str, Collection<Integer> days) {
		for (int ii=Calendar.SUNDAY;ii<=Calendar.SATURDAY;ii++) {
			if (days.contains(ii)) {
				if (str.length() > 0) {
					str.append(", ");
				}
				str.append(ShaiCalendar.getWeekdayName(ii));
			}
		}
	}
	
	/**
	 * Replaces any windows already set for that day rather than merging with them.
	 */
	public void setFrequencyInfoForDay(Integer day, List<TimeOfDayFrequencyHelper> freqInfo) {
		_dailyFrequencyHelpers.put(day, freqInfo);
	}
	
	/**
	 * Weekdays (Calendar values 2 to 6) get four windows: 04:30–06:30 hourly, 06:30–08:30 and
	 * 08:30–18:30 every 30 minutes, and 18:30–20:45 hourly; Sunday (1) and Saturday (7) get
	 * 06:00–19:00 every six hours.
	 */
	public void initTestData() {
		double frequencyProportion = 1.0;
		
		for (int ii=1;ii<=7;ii++) {
			List<TimeOfDayFrequencyHelper> timingInfo = new ArrayList<TimeOfDayFrequencyHelper>(3);
			if (ii != 7 && ii != 1) {
				timingInfo.add(new TimeOfDayFrequencyHelper(4.5*TEST_DATA_BASIS_FREQ_MINUTES, 6.5*TEST_DATA_BASIS_FREQ_MINUTES, (long)(frequencyProportion * 1.0 * 60 * 60 * 1000)));
				timingInfo.add(new TimeOfDayFrequencyHelper(6.5*TEST_DATA_BASIS_FREQ_MINUTES, 8.5*TEST_DATA_BASIS_FREQ_MINUTES, (long)(frequencyProportion * 0.5 * 60 * 60 * 1000)));
				timingInfo.add(new TimeOfDayFrequencyHelper(8.5*TEST_DATA_BASIS_FREQ_MINUTES, 18.5*TEST_DATA_BASIS_FREQ_MINUTES, (long)(frequencyProportion * 0.5 * 60 * 60*1000)));
				timingInfo.add(new TimeOfDayFrequencyHelper(18.5*TEST_DATA_BASIS_FREQ_MINUTES, 20.75*TEST_DATA_BASIS_FREQ_MINUTES, (long)(frequencyProportion * 1.0 * 60 * 60*1000)));
			}
			else {
				timingInfo.add(new TimeOfDayFrequencyHelper(6.*TEST_DATA_BASIS_FREQ_MINUTES, 19*TEST_DATA_BASIS_FREQ_MINUTES, (long)(frequencyProportion * 6.0 * 60 * 60*1000)));
			}
			_dailyFrequencyHelpers.put(ii, timingInfo);
		}
	}
	
	public void addTimeFrequencyForAllDays(double startHour, double endHour, double freqHours) {
		Integer[] allDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		Set<Integer> daySet = new HashSet<Integer>(Arrays.asList(allDays));
		addTimeFrequencyForDays(daySet, startHour, endHour, freqHours);
	}
	
	/**
	 * Converts hours to minutes and the period to milliseconds; for example 8.5, 18.5, 0.5 becomes
	 * 510 to 1110 minutes every 1,800,000 ms.
	 */
	public void addTimeFrequencyForDays(Set<Integer> days, double startHour, double endHour, double freqHours) {
		addTimeFrequencyForDays(days, Arrays.asList(new TimeOfDayFrequencyHelper(startHour * 60, endHour * 60, (long)(freqHours * 60 * 60 * 1000))));
	}
	
	/**
	 * Despite the name, each day's list is replaced, not appended to, and every listed day
	 * receives the same list instance, which is also why daysToString prints them as one group.
	 */
	public void addTimeFrequencyForDays(Set<Integer> days, List<TimeOfDayFrequencyHelper> frequencyInfo) {
		for (Integer day : days) {
			_dailyFrequencyHelpers.put(day, frequencyInfo);
		}
	}
	
	
	
	
	public void addException(DateBasedFrequencyHelper exception) {
		_exceptions.add(exception);
	}
	
	
	
	
	/**
	 * Base for anything that can turn a date range into a TimerPlan; _period is the repeat
	 * interval in milliseconds, with -1 meaning no period.
	 */
	public static abstract class FrequencyHelper implements Serializable {
		protected long _period;
		
		public FrequencyHelper() {
		}

		public FrequencyHelper(long milliPeriod) {
			_period = milliPeriod;
		}

		/**
		 * Rounds milliseconds to whole minutes, for example 1,800,000 gives "30"; the -1 marker
		 * prints as "--".
		 */
		protected String getPeriodStrMinutes() {
			if (_period == -1L) {
				return "--";
			}
			else {
				return String.valueOf((int)Math.round(_period / 1000. / 60));
			}
		}

		protected abstract TimerPlan generateTimerPlan(Date start, Date end);
	}
	
	/**
	 * A daily window given as minute offsets from the start of the day, for example 510 to 1110
	 * for 08:30 to 18:30.
	 */
	public static class TimeOfDayFrequencyHelper extends FrequencyHelper implements Serializable {
		private static final long serialVersionUID = -1617623568041856414L;
		
		protected double _minuteOffsetStart;
		protected double _minuteOffsetEnd;

		public TimeOfDayFrequencyHelper() {
		}

		public TimeOfDayFrequencyHelper(double minuteOffsetStart, double minuteOffsetEnd, long milliPeriod) {
			super(milliPeriod);
			_minuteOffsetStart = minuteOffsetStart;
			_minuteOffsetEnd = minuteOffsetEnd;
		}
		
		protected ShaiCalendar getStartDate(ShaiCalendar basis) {
			return getDateForOffset(basis, _minuteOffsetStart);
		}
		
		protected ShaiCalendar getEndDate(ShaiCalendar basis) {
			return getDateForOffset(basis, _minuteOffsetEnd);
		}
		
		/**
		 * Rounds the basis with getRoundedCalendar, which initDayInfo also uses as the day's
		 * start, then adds the offset in milliseconds: 510 minutes adds 30,600,000 ms.
		 */
		protected ShaiCalendar getDateForOffset(ShaiCalendar basis, double minuteOffset) {
			basis = ShaiCalendar.getRoundedCalendar(basis);
			ShaiCalendar newDate = basis.getRelativeDayFromMilli((long) (minuteOffset * 60 * 1000), true);
			
			return newDate;
		}
		
		@Override
		protected TimerPlan generateTimerPlan(Date start, Date end) {
			return new DateBasedTimerPlan(start, end, _period);
		}
		
		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("\t");
			str.append(getHhMm(_minuteOffsetStart));
			str.append("-");
			str.append(getHhMm(_minuteOffsetEnd));
			str.append("\t");
			str.append("every " + getPeriodStrMinutes() + " minutes");
			
			
			return str.toString();
		}
		
		/**
		 * Splits minutes into hours and minutes: 1245 gives 20.75 hours, which is "20:45", and
		 * 1440 gives "24:00".
		 */
		protected String getHhMm(double minute) {
			double hhMm = minute / 60;
			int hours = (int)Math.floor(hhMm);
			int minutes = (int)Math.round((hhMm - hours) * 60);
			return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
		}
	}
	
	/**
	 * A window with no period (-1), used to cover a day with no configured windows; its plans are
	 * marked inactive.
	 */
	public static class EmptyTimeOfDayFrequencyHelper extends TimeOfDayFrequencyHelper {
		public EmptyTimeOfDayFrequencyHelper() {
		}
		
		public EmptyTimeOfDayFrequencyHelper(double minuteOffsetStart, double minuteOffsetEnd) {
			super(minuteOffsetStart, minuteOffsetEnd, -1L);
		}

		@Override
		protected TimerPlan generateTimerPlan(Date start, Date end) {
			DateBasedTimerPlan plan = new DateBasedTimerPlan(start, end, _period);
			plan._isInactive = true;
			return plan;
		}
	}
	
	/**
	 * A dated override used as an exception: either a blackout (isActive false, period -1,
	 * producing an InactiveTimerPlan) or a range with its own period that replaces the daily
	 * windows while it lasts.
	 */
	public static class DateBasedFrequencyHelper extends FrequencyHelper implements Serializable {
		private static final long serialVersionUID = 5739640204245466401L;
		
		protected Date _startDate;
		protected Date _endDate;
		protected boolean _isActive = true;
		
		public DateBasedFrequencyHelper() {}
		
		public DateBasedFrequencyHelper(Date start, Date end, boolean isActive) {
			super(-1L);
			_startDate = start;
			_endDate = end;
			_isActive = isActive;
		}
		
		public DateBasedFrequencyHelper(Date start, Date end, long milliPeriod) {
			super(milliPeriod);
			_startDate = start;
			_endDate = end;
		}

		@Override
		protected TimerPlan generateTimerPlan(Date start, Date end) {
			if (!_isActive) {
				return new InactiveTimerPlan(start, end);
			}
			else {
				return new DateBasedTimerPlan(start, end, _period);
			}
		}

		@Override
		public String toString() {
			if (!_isActive) {
				return "Blackout from " + new ShaiCalendar(_startDate).standardFormat() + " to " + new ShaiCalendar(_endDate).standardFormat();
			}
			else {
				return "Update every " + getPeriodStrMinutes() + " minutes from " + new ShaiCalendar(_startDate).standardFormat() + " to " + new ShaiCalendar(_endDate).standardFormat();
			}
		}
	}
	
	
	

	
	
	/**
	 * Both the cut at resetBasis and the new plans depend on the manager's list being in time
	 * order. New plans are generated up to desiredCoverageEnd, but the last one is not clipped, so
	 * coverage can run past that date.
	 */
	@Override
	public void generateTimerPlans(PlannedTimerManager mgr, Date resetBasis, Date desiredCoverageEnd) {
		LinkedList<TimerPlan> toRemove = new LinkedList<TimerPlan>();
		
		
		Date resetStart = resetBasis; 
		boolean isFirst = true;
		TimerPlan partialReset = null;
		
		LinkedList<TimerPlan> orderedTimerPlans = mgr.getOrderedTimerPlansCopy();
		for (TimerPlan plan : orderedTimerPlans) {
			// The first plan still running past resetBasis is dropped entirely; a later running
			// plan is cut at resetBasis only when it began before resetBasis and nothing has been
			// dropped yet, and every other one is dropped.
			if (plan.getExpectedEnd().after(resetBasis)) {
				if (isFirst) {
					toRemove.add(plan);
					partialReset = plan;
				}
				else if (toRemove.isEmpty() && plan.getExpectedStart().before(resetBasis)) {
					plan.setExpectedEnd(resetBasis);
				}
				else {
					toRemove.add(plan);
				}
			}
			else {
				resetStart = plan.getExpectedEnd();
			}
			if (isFirst) {
				isFirst = false;
			}
		}
		if (toRemove.size() > 0) {
			orderedTimerPlans.removeAll(toRemove);
		}
		
		
		LinkedList<TimerPlan> newPlans = new LinkedList<TimerPlan>();
		// currStart only controls the loop; the iterator owns the real position and hands it back
		// after each increment.
		ShaiCalendar currStart = new ShaiCalendar(resetBasis);
		ShaiCalendar targetEnd = new ShaiCalendar(desiredCoverageEnd);
		
		DateTimeIterator iterator = new DateTimeIterator(resetBasis);
		while (currStart.before(targetEnd)) {
			FrequencyHelper activeFrequency = iterator.findActiveFrequency();
			
			// Only the iterator's first plan starts at the window's configured start
			// (_sequenceStart) rather than the clamped active start; increment clears
			// _sequenceStart so later plans use _activeStart.
			ShaiCalendar basis = iterator._sequenceStart;
			if (basis == null) {
				basis = iterator._activeStart;
			}
			// Plans whose end is not after their start, for example a window fully consumed by
			// clamping, are discarded.
			TimerPlan timer = activeFrequency.generateTimerPlan(basis.getTime(), iterator._activeEnd.getTime());
			if (timer != null && timer.getExpectedEnd().after(timer.getExpectedStart())) {
				newPlans.add(timer);
			}
			
			iterator.increment();
			currStart = iterator._currStart;
		}
		
		// Fill gaps longer than GAP_THRESHOLD between consecutive plans with inactive plans
		Date prevPlanEnd = orderedTimerPlans.size() > 0 ? orderedTimerPlans.get(orderedTimerPlans.size() - 1).getExpectedEnd() : new ShaiCalendar().getTime(); 
		for (TimerPlan newPlan : newPlans) {
			Date currPlanStart = newPlan.getExpectedStart();
			if (currPlanStart.after(prevPlanEnd)) {
				if (new ShaiCalendar(currPlanStart).getMilliDifference(new ShaiCalendar(prevPlanEnd)) > GAP_THRESHOLD) {
					orderedTimerPlans.add(new InactiveTimerPlan(prevPlanEnd, currPlanStart));
				}
			}
			orderedTimerPlans.add(newPlan);
			prevPlanEnd = newPlan.getExpectedEnd();
		}
		System.out.println("Finalizing ordered timer plan set with " + orderedTimerPlans.size() + " plans");
		mgr.setOrderedTimerPlans(orderedTimerPlans);
		
		// Re-fetches the manager's copy so the report reflects what the manager actually holds
		// after setOrderedTimerPlans.
		orderedTimerPlans = mgr.getOrderedTimerPlansCopy();
		mgr.reportOutput(orderedTimerPlans.size() + " plan" + (orderedTimerPlans.size() != 1 ? "s" : ""));
		if (orderedTimerPlans.size() > 0) {
			mgr.reportOutput("Covering " + orderedTimerPlans.getFirst().getExpectedStart() + " to " + orderedTimerPlans.getLast().getExpectedEnd());
		}
		for (TimerPlan plan : new ArrayList<TimerPlan>(orderedTimerPlans)) {
			mgr.reportOutput("\t" + plan.toString());
		}
	}
	
	/**
	 * Walks time forward one active range at a time; findActiveFrequency computes the range at
	 * _currStart, and increment moves _currStart to that range's end and recomputes the day and
	 * window index.
	 */
	protected class DateTimeIterator {
		ShaiCalendar _currStart = null;
		
		/**
		 * Index of the first exception not yet finished at _currStart.
		 */
		int _exceptionIndex = -1;
		int _currDay = -1;
		/**
		 * Index into the current day's window list of the first window ending after _currStart's
		 * minute of day.
		 */
		int _timeOfDayIndex = -1;
		
		/**
		 * Set by findActiveFrequency so increment can tell whether _activeEnd is current before
		 * advancing to it.
		 */
		boolean _hasAnalyzedForIncrement = false;
		
		ShaiCalendar _sequenceStart;

		ShaiCalendar _activeStart;
		ShaiCalendar _activeEnd;
		
		boolean _isExceptionApplicable = false; 
		
		FrequencyHelper _activeFrequency;
		
		public DateTimeIterator(Date currStart) {
			_currStart = new ShaiCalendar(currStart);
			
			initIterator();
		}

		/**
		 * The exception scan skips every leading exception whose end is at or before the start, so
		 * a blackout that has already finished is never applied.
		 */
		protected void initIterator() {
			_hasAnalyzedForIncrement = false;
			initDayInfo();
			
			_exceptionIndex = 0;
			while (_exceptionIndex < _exceptions.size()) {				
				DateBasedFrequencyHelper exception = _exceptions.get(_exceptionIndex);
				if (!_currStart.getTime().before(exception._endDate)) {
					_exceptionIndex++;
				}
				else {
					break;
				}
			}
		}
		
		/**
		 * Minute of day ignores seconds, and a window ending exactly at the current minute is
		 * skipped. For example, at 20:50 on a weekday with the test data (last window ends at
		 * 1245), no window qualifies, so the day rolls over.
		 */
		protected void initDayInfo() {
			_currDay = _currStart.get(Calendar.DAY_OF_WEEK);
			List<TimeOfDayFrequencyHelper> freqForDay = _dailyFrequencyHelpers.get(_currDay);
			int numFreqForDay = freqForDay == null ? 0 : freqForDay.size();
			_timeOfDayIndex = 0;
			while (_timeOfDayIndex < numFreqForDay) {
				TimeOfDayFrequencyHelper offsetHelper = freqForDay.get(_timeOfDayIndex);

				int minuteInDay = _currStart.get(Calendar.HOUR_OF_DAY) * 60 + _currStart.get(Calendar.MINUTE);
				if (offsetHelper._minuteOffsetEnd > minuteInDay) {
					ShaiCalendar dayStart = ShaiCalendar.getRoundedCalendar(_currStart);
					// getRelativeDay takes a fraction of a day, so the start minute is divided by
					// 1440; 270 minutes gives 0.1875 days.
					_sequenceStart = dayStart.getRelativeDay(offsetHelper._minuteOffsetStart / 60. / 24., true);
					break;
				}
				_timeOfDayIndex++;
			}
			// No remaining time-of-day window today: move on to the start of the next day
			if (_timeOfDayIndex >= numFreqForDay) {
				// Wraps SATURDAY (7) back to SUNDAY (1) and restarts at the next day's start with
				// window index 0, relying on findActiveFrequency to find that day's first window.
				_currDay++;
				if (_currDay > Calendar.SATURDAY) {
					_currDay = Calendar.SUNDAY;
				}
				_timeOfDayIndex = 0;
				_currStart = ShaiCalendar.getRoundedCalendar(_currStart.getRelativeDay(1.0, true));
			}
		}
		
		/**
		 * The exception branch also advances _exceptionIndex so a finished exception is not
		 * considered again; both branches then continue from _activeEnd, which may be days later
		 * when an exception spanned midnight.
		 */
		protected void increment() {
			if (!_hasAnalyzedForIncrement) {
				findActiveFrequency();
			}
			if (_isExceptionApplicable) {
				_exceptionIndex++;
				
				_currStart = _activeEnd;
				initDayInfo();
			}
			else {
				_currStart = _activeEnd;
				initDayInfo();
			}
			_sequenceStart = null;
			_hasAnalyzedForIncrement = false;
		}

		protected DateBasedTimerPlan generateDateBasedTimerPlan() {
			findActiveFrequency();
			
			
			
			
			return null;
		}
		
		protected Date getCurrStart() {
			return _currStart.getTime();
		}
		
		/**
		 * Computes the next active range: the current day's window at _timeOfDayIndex, possibly
		 * replaced or shortened by the pending exception, with the start clamped to _currStart.
		 * For example, with window 08:30–18:30 and a blackout 12:00–13:00, the passes give
		 * 08:30–12:00, then 12:00–13:00 (blackout), then 13:00–18:30.
		 */
		protected FrequencyHelper findActiveFrequency() {
			_activeFrequency = null;
			
			ShaiCalendar activeStart = null;
			ShaiCalendar activeEnd = null;
			
			List<TimeOfDayFrequencyHelper> freqForDay = _dailyFrequencyHelpers.get(_currDay);
			if (freqForDay == null || freqForDay.size() == 0) {
				// A day without windows gets one inactive window spanning the whole day (0 to 1440
				// minutes); it is also stored into _dailyFrequencyHelpers, so later passes and
				// getRichString see it.
				List<TimeOfDayFrequencyHelper> inactive = Arrays.asList(new TimeOfDayFrequencyHelper[]{new EmptyTimeOfDayFrequencyHelper(0, 1440)});
				_dailyFrequencyHelpers.put(_currDay, inactive);
				freqForDay = inactive;
			}
			int numFreqForDay = freqForDay == null ? 0 : freqForDay.size();
			
			TimeOfDayFrequencyHelper offsetHelper = _timeOfDayIndex < numFreqForDay ? freqForDay.get(_timeOfDayIndex) : null; 

			if (offsetHelper != null) {
				activeStart = offsetHelper.getStartDate(_currStart);
				activeEnd = offsetHelper.getEndDate(_currStart);
				_activeFrequency = offsetHelper;
			}
			
			
			boolean isExceptionTime = false;
			while ((_exceptionIndex < _exceptions.size()) && _currStart.after(_exceptions.get(_exceptionIndex)._endDate)) {
				_exceptionIndex++;
			}
			
			// An exception that has already begun takes over; otherwise it cuts the daily window short
			if (_exceptionIndex < _exceptions.size()) {
				DateBasedFrequencyHelper exception = _exceptions.get(_exceptionIndex);

				Date currStart = _currStart.getTime();
				
				// The exception wins if it has begun by _currStart, or by the window's own start,
				// so a window that would open inside a blackout yields the blackout range instead.
				if (currStart.equals(exception._startDate) || currStart.after(exception._startDate) || activeStart.equals(exception._startDate) || activeStart.after(exception._startDate)) {
					activeStart = new ShaiCalendar(exception._startDate);
					activeEnd = new ShaiCalendar(exception._endDate);
					
					isExceptionTime = true;
					_activeFrequency = exception;
				}
				else if (activeEnd.after(new ShaiCalendar(exception._startDate))) {
					activeEnd = new ShaiCalendar(exception._startDate);
				}
			}
			
			// Clamping keeps a partially elapsed window from starting in the past; for example,
			// resuming at 13:00 in an 08:30 window starts at 13:00.
			if (_currStart.after(activeStart)) {
				activeStart = _currStart;
			}
			
			_activeStart = activeStart;
			_activeEnd = activeEnd;
			_hasAnalyzedForIncrement = true;
			_isExceptionApplicable = isExceptionTime;
			
			return _activeFrequency;
		}
	}	
}
