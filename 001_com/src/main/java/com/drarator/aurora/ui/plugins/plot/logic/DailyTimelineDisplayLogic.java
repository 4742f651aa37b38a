/*
 * Divides a time axis into steps of a given number of days, shown by default as the day of the
 * month ("dd"), with a change of month marking a major date change. roundDownDate finds the
 * division start that holds a date, and incrementDate steps from one start to the next. Both work
 * through the inherited _cal, so each call overwrites that shared calendar's time.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for day representation.
 */
public class DailyTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public DailyTimelineDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "dd");
	}

	public DailyTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public DailyTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		// Major labels change when the month changes.
		return new FieldChangeAnalyzer(Calendar.MONTH);
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new DailyTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.DAY;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		// Adds whole calendar days, so the time of day stays as it was.
		_cal.add(Calendar.DATE, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		int day = _cal.get(Calendar.DAY_OF_MONTH);
		// Snaps down to a multiple of the increment counted from the first of the month.
		_cal.set(Calendar.DAY_OF_MONTH, day - ((day - 1) % _increment));
		// With an increment of 3, day 12 gives (12 - 1) % 3 = 2, so it snaps to the 10th, and
		// divisions start on the 1st, 4th, 7th, 10th and so on.
		_cal.set(Calendar.HOUR_OF_DAY, 0);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.DAY; }

	@Override
	protected Duration getDivisionUpperBound() {
		// a day may be an hour longer at a daylight saving change
		return Duration.hours(25.0 * _increment);
	}
}
