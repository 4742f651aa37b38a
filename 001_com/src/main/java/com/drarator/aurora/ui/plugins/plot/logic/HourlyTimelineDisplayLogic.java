/*
 * Divides a time axis into steps of a given number of hours, shown by default as the hour ("HH"),
 * with a change of day marking a major date change. roundDownDate snaps a date to a division start
 * within its day, and incrementDate adds the step. Both work through the inherited _cal, so each
 * call overwrites its time.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for hour representation.
 */
public class HourlyTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public HourlyTimelineDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "HH");
	}

	public HourlyTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public HourlyTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		// Major labels change when the day changes.
		return new DayChangeAnalyzer();
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new HourlyTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.HOUR;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		// Adds hours to the current time, so 14:00 with an increment of 6 becomes 20:00.
		_cal.add(Calendar.HOUR_OF_DAY, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		int hours = _cal.get(Calendar.HOUR_OF_DAY);
		// Snaps down to a multiple of the increment within the day, e.g. 14h with an increment
		// of 6 becomes 12h.
		_cal.set(Calendar.HOUR_OF_DAY, hours - (hours % _increment));
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.HOUR; }

	@Override
	protected Duration getDivisionUpperBound() {
		// The bound equals the step, so an increment of 6 gives 6 hours.
		return Duration.hours(_increment);
	}
}
