/*
 * Lays out a temporal axis in steps of minutes, with dates snapped down to multiples of the
 * increment counted from midnight and hour changes marking the major divisions. incrementDate and
 * roundDownDate both set the inherited _cal to the given date first, so each call works on the
 * reused calendar from a fresh time.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for minute representation.
 */
public class MinuteTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public MinuteTimelineDisplayLogic(TemporalAxisLogic logic) {
		// Defaults to the "mm" format and a step of one minute.
		this(logic, "mm");
	}

	public MinuteTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public MinuteTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		// Major changes are taken at each new hour.
		return new HourChangeAnalyzer();
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new MinuteTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.MINUTE;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		_cal.add(Calendar.MINUTE, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		// Snaps down to a multiple of the increment counted from midnight, so increments above
		// an hour (e.g. 240 minutes) also give fixed times of day.
		int minuteOfDay = _cal.get(Calendar.HOUR_OF_DAY) * 60 + _cal.get(Calendar.MINUTE);
		// Example with increment 240: 13:45 is 825 minutes, 825 % 240 = 105, so 720 remains, which
		// sets the hour to 12 and the minute to 0.
		minuteOfDay -= minuteOfDay % _increment;
		_cal.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		_cal.set(Calendar.MINUTE, minuteOfDay % 60);
		// Seconds and milliseconds are cleared so the result falls exactly on the tick.
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.MINUTE; }

	@Override
	protected Duration getDivisionUpperBound() {
		// One division spans exactly the increment in minutes.
		return Duration.minutes(_increment);
	}
}
