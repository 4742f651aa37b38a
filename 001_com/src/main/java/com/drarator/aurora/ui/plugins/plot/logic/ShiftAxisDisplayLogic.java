/*
 * Labels axis positions with shift names from the displayed calendar's routine and snaps dates to
 * shift starts. getLabel, roundDownDate and isMajorDateChange all call the inherited
 * determineShift. Integer.MIN_VALUE is treated as no match. A negative index is turned into a
 * shift of the previous day by adding that day's shift count.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;

public class ShiftAxisDisplayLogic extends AbstractShiftAxisDisplayLogic {
	
	public ShiftAxisDisplayLogic(TemporalAxisLogic axisLogic, SchedulingGuiDataModel dataModel,
			DisplayCalendarProvider calendarProvider) {
		super(axisLogic, dataModel, calendarProvider);
	}
	
	@Override
	public String getLabel(Date date) {
		ShaiCalendar cal = new ShaiCalendar(date);
		int shift = determineShift(cal, false);
		if (shift == Integer.MIN_VALUE) return "";
		// Example: index -1 with three shifts on the previous day gives that day's shift 2.
		if (shift < 0) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			shift += getCalendar().getNumberShifts(cal);
		}
		
		// Checked after any step back, so a shift carried over from a workday still gets a label.
		if (!getCalendar().isActualWorkday(cal)) return "";
		
		
		Routine routine = getCalendar().getRoutine(cal);
		DailyRoutine dailyRoutine = routine.getDailyRoutine(cal);
		return dailyRoutine.getShiftName(shift);
	}

	@Override
	public int getCharCount() {
		// Without a calendar the width is 10. Otherwise it is the name length of shift 0 on the
		// first of days 1 to 7 that has shifts, or 1 if none has any.
		if (getCalendar() == null) return 10;
		
		Routine routine = getCalendar().getRoutine(null);
		if (routine == null) return 1;
		
		for(int day = 1; day <= 7; day++) {
			DailyRoutine dailyRoutine = routine.getDailyRoutine(day);
			if (dailyRoutine.getNumberShifts() > 0)
				return dailyRoutine.getShiftName(0).length();
		}
		
		return 1;
	}
	
	@Override
	protected ShaiCalendar incrementDateWithinShift(ShaiCalendar routineLookupDate, double hours, double shiftStart, double shiftDuration,
			double baselineModifierHours) {
		// Moves straight to the shift end, so one step covers a whole shift.
		ShaiCalendar outDate = getDateWithModifiedHours(routineLookupDate, shiftStart + shiftDuration, baselineModifierHours);
		return outDate;
	}
	
	@Override
	public Date roundDownDate(Date date) {
		ShaiCalendar cal = new ShaiCalendar(date);
		int shift = determineShift(cal, true);
		
		// With no matching shift the date falls back to midnight of its own day.
		if (shift == Integer.MIN_VALUE) {
			cal.setHours(0);
		} else {
			if (shift < 0) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				shift += getCalendar().getNumberShifts(cal);
			}
			
			cal.setHours(getCalendar().getShiftStart(cal, shift));
		}
		
		return cal.getTime();
	}
	
	@Override
	public boolean isMajorDateChange(Date prev, Date curr) {
		ShaiCalendar cal1 = new ShaiCalendar(prev);
		ShaiCalendar cal2 = new ShaiCalendar(curr);
		// Any difference in the raw index counts, including a move to or from the no-match value.
		if (determineShift(cal1, false) !=
				determineShift(cal2, false))
			return true;
		return false;
	}

	@Override
	public TimeGranularity getTimeGranularity() {
		throw new UnsupportedOperationException();
	}
}
