/*
 * Divides a time axis into half months that start on the 1st and the 16th, shown by default as the
 * month name ("MMM"), with a change of month marking a major date change. roundDownDate snaps a
 * date to midnight at the start of its half month. incrementDate then moves forward by the given
 * number of half months. Both work through the inherited _cal, so each call overwrites that
 * calendar.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline display logic for half month (divisions on the 1st and the 16th) representation.
 */
public class HalfMonthlyTimelineDisplayLogic extends TemporalAxisDisplayLogic {
	public HalfMonthlyTimelineDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "MMM");
	}

	public HalfMonthlyTimelineDisplayLogic(TemporalAxisLogic logic, String df) {
		this(logic, df, 1);
	}

	public HalfMonthlyTimelineDisplayLogic(TemporalAxisLogic logic, String df, int increment) {
		super(logic, df, increment);
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new FieldChangeAnalyzer(Calendar.MONTH);
	}

	@Override
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		return new HalfMonthlyTimelineDisplayLogic(logic, dateFormat, increment);
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.DAY;
	}

	@Override
	public Date incrementDate(Date date) {
		_cal.setTime(date);
		// Steps between the 1st and the 16th; the increment counts half months.
		for (int i = 0; i < _increment; i++) {
			if (_cal.get(Calendar.DAY_OF_MONTH) < 16) {
				// Only the day is set here, so the time of day a date carries is kept. Starting
				// from Jan 20 with an increment of 3, the steps are Feb 1, Feb 16 and Mar 1.
				_cal.set(Calendar.DAY_OF_MONTH, 16);
			} else {
				_cal.set(Calendar.DAY_OF_MONTH, 1);
				_cal.add(Calendar.MONTH, 1);
			}
		}
		return _cal.getTime();
	}

	@Override
	public Date roundDownDate(Date date) {
		_cal.setTime(date);
		// Day 20 goes to the 16th and day 9 goes to the 1st.
		_cal.set(Calendar.DAY_OF_MONTH, _cal.get(Calendar.DAY_OF_MONTH) < 16 ? 1 : 16);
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
		// A half month lasts at most 16 days, from the 16th to the end of a 31-day month. The
		// extra day is a margin, so an increment of 2 gives 33 days.
		return Duration.days(16.0 * _increment + 1.0);
	}
}
