package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Time axis display logic in flow time: the divisions are the work days of the display calendar
 * (non-workdays are skipped), and a date's flow time is the work time since the flow start, with
 * each full work day counted as 86400 seconds. Dates are first moved back by the model's calendar
 * baseline (the hour at which a routine day starts), so a time before that hour belongs to the
 * previous routine day.
 */
public class FlowTimeDisplayLogic extends TemporalAxisDisplayLogic implements CalendarProviderListener {

	/** a gap of non-workdays longer than this ends the divisions */
	private static final int MAX_SKIPPED_DAYS = 400;

	private final SchedulingGuiDataModel _dataModel;
	private final DisplayCalendarProvider _calendarProvider;
	private SchedulingCalendarWrapper _calendar;
	private ShaiCalendar _flowStart;

	public FlowTimeDisplayLogic(TemporalAxisLogic axisLogic, SchedulingGuiDataModel dataModel,
			DisplayCalendarProvider calendarProvider) {
		super(axisLogic);
		_dataModel = dataModel;
		_calendarProvider = calendarProvider;
		if (_calendarProvider != null) {
			// With a provider, a change of the display calendar rereads everything through
			// displayCalendarChanged.
			_calendarProvider.addCalendarProviderListener(this);
		}
		// Runs after the fields are assigned, since reinit reads the data model and the provider.
		reinit();
	}

	@Override
	public void displayCalendarChanged() {
		reinit();
	}

	/**
	 * Rereads the display calendar (the model's first calendar when the provider has none) and
	 * the flow start (the first flow's early start, else the model's start of time).
	 */
	@Override
	public void reinit() {
		super.reinit();
		_calendar = _calendarProvider != null ? _calendarProvider.getCalendar() : null;
		if (_calendar == null) {
			List<Identifier> calendarIds = _dataModel.getAllCalendarIds();
			if (calendarIds != null && !calendarIds.isEmpty()) {
				// Falls back to the first calendar in the model's list.
				_calendar = _dataModel.getCalendarElement(calendarIds.get(0));
			}
		}
		FlowWrapper flow = _dataModel.getFirstFlowInstance();
		if (flow != null) {
			// The property must hold a ShaiCalendar or null; with neither set, flow times are 0.
			_flowStart = (ShaiCalendar) flow.getPropertyValue("early start date");
		} else {
			_flowStart = (ShaiCalendar) _dataModel.getGlobalValue("start_of_time");
		}
	}

	public SchedulingCalendarWrapper getCalendar() {
		return _calendar;
	}

	/**
	 * The model's calendar baseline in hours (it is stored in seconds); 0 when not set.
	 */
	private double getBaselineHours() {
		Object seconds = _dataModel.getGlobal("calendarBaseline");
		// 21600 seconds give 6.0 hours; a missing or non-numeric value gives no shift.
		return seconds instanceof Number ? ((Number) seconds).doubleValue() / 3600.0 : 0.0;
	}

	/**
	 * Moves the date by the calendar baseline: with a positive direction back into routine-day
	 * time, with a negative direction forward again.
	 */
	public ShaiCalendar adjustForBaseline(ShaiCalendar cal, int direction) {
		double hours = getBaselineHours();
		// A direction of 0 counts as positive.
		return direction >= 0 ? SchedulingCalendar.deBaselineDate(cal, hours, false)
				: SchedulingCalendar.reBaselineDate(cal, hours, false);
	}

	/**
	 * The date in routine-day time, so its day is the routine day it belongs to.
	 */
	public ShaiCalendar adjustStartForBaseline(Calendar start) {
		return adjustForBaseline(new ShaiCalendar(start.getTime()), 1);
	}

	/**
	 * The work time in seconds from the flow start to the date (both taken in routine-day time),
	 * each full work day counting 86400 seconds; 0 without calendar or flow start.
	 */
	public int getFlowTime(Date date) {
		if (_calendar == null || _flowStart == null || date == null) {
			return 0;
		}
		// Only the flow start is moved here; the date is used as given, so callers pass it already
		// in routine-day time, as getLabel does.
		ShaiCalendar start = adjustForBaseline(_flowStart, 1);
		return _calendar.getModelElement().getFullWorkSpan(start, new ShaiCalendar(date), 0.0, true, false);
	}

	/**
	 * Midnight of the routine day that holds the date.
	 */
	@Override
	public Date roundDownDate(Date date) {
		// Rounding happens in routine-day time and the result is moved back: with a 6-hour
		// baseline, 03:00 becomes 21:00 of the day before, rounds to that day's 00:00 and comes
		// back as 06:00 of the day before.
		ShaiCalendar day = ShaiCalendar.getRoundedCalendar(adjustForBaseline(new ShaiCalendar(date), 1));
		return adjustForBaseline(day, -1).getTime();
	}

	/**
	 * The start of the next work day after the date's routine day.
	 */
	@Override
	public Date incrementDate(Date date) {
		ShaiCalendar day = ShaiCalendar.getRoundedCalendar(adjustForBaseline(new ShaiCalendar(date), 1));
		// Without a calendar every day is a work day; after 400 days without one, null ends the
		// divisions.
		for (int i = 0; i < MAX_SKIPPED_DAYS; i++) {
			day = ShaiCalendar.getRoundedCalendar(day.getRelativeDay(1.0, true));
			if (_calendar == null || _calendar.isActualWorkday(day)) {
				return adjustForBaseline(day, -1).getTime();
			}
		}
		return null;
	}

	/**
	 * "Day n", counting the work day of the flow start as day 1.
	 */
	@Override
	public String getLabel(Date date) {
		// Integer division counts only full work days: 129600 seconds (1.5 work days) give 1, so
		// "Day 2".
		int flowDay = getFlowTime(adjustStartForBaseline(new ShaiCalendar(date)).getTime()) / 86400;
		return "Day " + (flowDay + 1);
	}

	@Override
	public TimeGranularity getTimeGranularity() {
		return TimeGranularity.DAY;
	}

	@Override
	protected Duration getDivisionUpperBound() {
		// 401 days, the longest step incrementDate can take over non-workdays.
		return Duration.days(MAX_SKIPPED_DAYS + 1.0);
	}
}
