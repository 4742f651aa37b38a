/*
 * Divides a timeline at shift boundaries taken from the display calendar, and labels each division
 * with the current shift's name. incrementDate skips non-workdays and walks each day's shifts to
 * find the next shift start or end, moving to the next midnight when none is left. getDivisionSize
 * feeds roundDownDate and incrementDate into the axis logic to measure the pixel width between
 * consecutive boundaries.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * An axis display logic that divides the timeline by shifts.
 */
@Deprecated
public class ShiftTimelineDisplayLogic extends FlowTimeDisplayLogic {

	public ShiftTimelineDisplayLogic(TemporalAxisLogic logic, SchedulingGuiDataModel dataModel, DisplayCalendarProvider calendarProvider) {
		super(logic, dataModel, calendarProvider);
	}
	
	@Override
	public int getDivisionSize() {
		Duration upperBound = getDivisionUpperBound();
		
		double pixels = getLogic().getScale().toPixels(upperBound);

		// Below 2 pixels per upper-bound division, that truncated width is returned without
		// probing any dates.
		if (pixels < 2) {
			return (int) pixels;
		}
		
		// Try to keep the temporal division on a timeline boundary.
		Date date1 = roundDownDate(_logic.getStartDate());
		date1 = incrementDate(date1);
		int screenLocation1 = _logic.getScreenLocation(date1, true);
		Date date2 = date1;
		
		// At most 100 further boundaries are tried to find one on a later pixel, so a run of
		// boundaries that never moves right cannot hang. The result is clamped at 0.
		int limit = 100; // to prevent infinite loops
		int screenLocation2;
			
		do {
			date2 = incrementDate(date2);
			screenLocation2 = _logic.getScreenLocation(date2, false);
		} while(--limit > 0 && screenLocation2 <= screenLocation1);
			
		return Math.max(0, screenLocation2 - screenLocation1);
	}

	@Override
	public Date roundDownDate(Date date) {
		SchedulingCalendarWrapper calendar = getCalendar();
		ShaiCalendar cal = new ShaiCalendar(date);
		DailyRoutine routine = calendar.getDailyRoutine(cal);
		Shift shift = routine.getShift(cal, true, true);
		
		// Outside any shift the superclass rounding applies. Otherwise the result is the shift
		// start on the date's own calendar day, passed as a fraction of a day; a start at hour 6
		// gives 0.25.
		if (shift == null) {
			return super.roundDownDate(date);
		}
		
		ShaiCalendar startOfDay = new ShaiCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		ShaiCalendar startOfShift = startOfDay.getRelativeDay(shift.getStart() / 24d, true);
		
		return startOfShift.getTime();
	}
	
	@Override
	public Date incrementDate(Date date) {
		return incrementDate(date, date);
	}
	
	/**
	 * originalDate stays fixed through the recursion, so a shift start that lies after it counts
	 * as a step forward.
	 */
	private Date incrementDate(Date date, Date originalDate) {
		ShaiCalendar cal = new ShaiCalendar(date);
		
		// Loops until a workday is found, resetting to midnight each time.
		while(!getCalendar().isActualWorkday(cal)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.setHours(0);
		}

		double hours = cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND)/60d)/60d;
		
		int numShifts = getCalendar().getNumberShifts(cal);
	
		for(int i = 0; i < numShifts; i++) {
			double shiftStart = getCalendar().getShiftStart(cal, i);
			double shiftDuration = getCalendar().getShiftHours(cal, i);
		
			// Example with shifts 6 to 14 and 14 to 22: 03:00 returns 06:00, and 10:00 returns
			// 14:00 because 06:00 is not after the original date.
			if (hours < shiftStart) {
				cal.setHours(shiftStart);
				return cal.getTime();
			} else if (hours >= shiftStart && hours < shiftStart + shiftDuration) {
				cal.setHours(shiftStart);
				
				if (cal.getTime().after(originalDate)) { // we've advanced a day.
					return cal.getTime();
				} else {
					cal.setHours(shiftStart + shiftDuration);
					return cal.getTime();
				}
			}
		}
		
		// Past the last shift end, as at 23:00 in the example above, the search restarts at the
		// next day's midnight.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.setHours(0);
		return incrementDate(cal.getTime(), originalDate);
	}
	
	@Override
	public String getLabel(Date date) {
		return getShift(date);
	}

	public String getShift(Date date) {
		Shift shift = getCurrShift(date);
		
		if (shift == null) {
			return "";
		} else {
			return shift.getName();
		}
	}

	/**
	 * Same lookup as roundDownDate. getShift turns a null result into an empty label.
	 */
	public Shift getCurrShift(Date date) {
		SchedulingCalendarWrapper calendar = getCalendar();
		ShaiCalendar cal = new ShaiCalendar(date);
		DailyRoutine routine = calendar.getDailyRoutine(cal);
		Shift shift = routine.getShift(cal, true, true);
		
		return shift;
	}
}
