/*
 * Lays out a temporal axis in steps of months, with dates snapped to the first instant of a month
 * that is a multiple of the increment from January and year changes marking the major divisions.
 * incrementDate and roundDownDate both set the inherited _cal to the given date first, then change
 * it.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for month representation.
 */
public class MonthlyTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public MonthlyTimelineDisplayLogic(TemporalAxisLogic logic) {
		// Defaults to the "MMM" format and a step of one month.
		this(logic, "MMM");
	}

	public MonthlyTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public MonthlyTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new FieldChangeAnalyzer(Calendar.YEAR);
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new MonthlyTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.MONTH;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		_cal.add(Calendar.MONTH, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		// Calendar months count from 0, so with increment 3, May (4) gives 4 % 3 = 1 and snaps to
		// April (3), giving January, April, July and October.
		int month = _cal.get(Calendar.MONTH);
		// Snaps down to a multiple of the increment counted from January, e.g. quarters.
		_cal.set(Calendar.MONTH, month - (month % _increment));
		// Day and time are reset so the result is midnight on the first of that month.
		_cal.set(Calendar.DAY_OF_MONTH, 1);
		_cal.set(Calendar.HOUR_OF_DAY, 0);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.MONTH; }

	@Override
	protected Duration getDivisionUpperBound() {
		// Months differ in length, so each is counted as 31 days plus one spare day; increment 3
		// gives 94 days.
		return Duration.days(31.0 * _increment + 1.0);
	}
}
