/*
 * Drives a time axis whose divisions are years, stepping by a set number of years per division.
 * Rounding snaps a date to January 1 of a year that is a multiple of the increment, and
 * incrementing adds the increment in years. Both methods work through the parent's calendar _cal,
 * so each call overwrites its time.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for year representation.
 */
public class YearlyTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public YearlyTimelineDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "yyyy");
	}

	public YearlyTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public YearlyTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new FieldChangeAnalyzer(Calendar.YEAR);
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new YearlyTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.YEAR;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		_cal.add(Calendar.YEAR, _increment);
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		int year = _cal.get(Calendar.YEAR);
		// For example, year 2023 with increment 5 gives 2020, and increment 1 keeps the year.
		_cal.set(Calendar.YEAR, year - (year % _increment));
		_cal.set(Calendar.MONTH, Calendar.JANUARY);
		_cal.set(Calendar.DAY_OF_MONTH, 1);
		_cal.set(Calendar.HOUR_OF_DAY, 0);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		return _cal.getTime();
	}

	@Override
	public TimeGranularity getTimeGranularity() { return TimeGranularity.YEAR; }

	@Override
	protected Duration getDivisionUpperBound() {
		// At 367 days per year, the bound stays above any real year length, leap years included.
		return Duration.days(367.0 * _increment);
	}
}
