/*
 * Lays out a temporal axis in steps of milliseconds, with dates snapped to multiples of the
 * increment within each second and the seconds field marking major changes. incrementDate and
 * roundDownDate both set the inherited _cal to the given date before working, so each call reuses
 * and moves that shared calendar.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for millisecond representation.
 */
public class MillisecondTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public MillisecondTimelineDisplayLogic(TemporalAxisLogic logic) {
		// Defaults to the "SSS" format and a step of one millisecond.
		this(logic, "SSS");
	}

	public MillisecondTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public MillisecondTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		// Major changes are judged one field above the ticks, on the seconds.
		return new FieldChangeAnalyzer(Calendar.SECOND);
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new MillisecondTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.MILLI;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		_cal.add(Calendar.MILLISECOND, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		// With increment 250, 730 ms gives 730 % 250 = 230 and snaps to 500; seconds and larger
		// fields stay as they are.
		int millis = _cal.get(Calendar.MILLISECOND);
		// Snaps down to a multiple of the increment within the second.
		_cal.set(Calendar.MILLISECOND, millis - (millis % _increment));
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.MILLI; }

	@Override
	protected Duration getDivisionUpperBound() {
		// One division spans exactly one increment.
		return Duration.millis(_increment);
	}
}
