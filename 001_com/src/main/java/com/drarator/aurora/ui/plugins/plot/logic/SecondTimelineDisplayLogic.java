/*
 * Supplies second-level tick logic for a temporal axis. Dates advance by a fixed number of
 * seconds, and they round down to a multiple of that step within the current minute.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for second representation.
 */
public class SecondTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public SecondTimelineDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "ss");
	}

	public SecondTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public SecondTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new HourChangeAnalyzer();
	}
	
	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new SecondTimelineDisplayLogic(logic, dateFormat, increment);
	}

	
	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.SECOND;
	}

	@Override
	public Date incrementDate(Date date) {
		// The inherited _cal is reused and overwritten on each call, so the returned Date is taken
		// from it straight away.
		_cal.setTime(date);
		_cal.add(Calendar.SECOND, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		int seconds = _cal.get(Calendar.SECOND);
		// Snaps to the nearest lower multiple of the step within the minute and clears
		// milliseconds. With an increment of 5, 17 seconds becomes 15; with an increment of 1,
		// only milliseconds change.
		_cal.set(Calendar.SECOND, seconds - (seconds % _increment));
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public boolean isEmphasizedDateChange(Date prev, Date curr) {
		return false;
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.SECOND; }

	@Override
	protected Duration getDivisionUpperBound() {
		// One division spans exactly one step, for example 15 seconds when the increment is 15.
		return Duration.seconds(_increment);
	}
}
