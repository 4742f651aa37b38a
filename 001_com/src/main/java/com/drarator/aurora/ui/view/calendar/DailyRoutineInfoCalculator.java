/*
 * Builds a plain data snapshot of one calendar date: whether it is a work-exception day, a regular
 * workday or a holiday, and each shift's name, start, end, duration and breaks in both numeric and
 * display-string form. run is the single entry point. It first picks the date's DailyRoutine in a
 * fixed order of precedence and then converts that routine's shifts.
 */
package com.drarator.aurora.ui.view.calendar;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class DailyRoutineInfoCalculator {
	
	public static class DailyRoutineInfo{
		public ShaiCalendar _date;
		public boolean _isActualWorkday,_isWorkExceptionDay,_isHoliday;
		public List<ShiftInfo> _shifts = Lists.newArrayList();
		public String _holidayName;
		
		private DailyRoutineInfo(ShaiCalendar date){
			// The snapshot keeps its own ShaiCalendar instance built from the caller's time
			// instead of holding the caller's object.
			_date = new ShaiCalendar(date.getTime());
		}
	}
	
	public static class ShiftInfo{
		public DailyRoutine.Shift _shift;
		public String _name;
		public String _startStr,_endStr,_duration;
		public List<DailyRoutine.ShiftBreak> _breaks;
		public Double _start,_end;

		private ShiftInfo(DailyRoutine.Shift shift){
			_shift = shift;
		}
	}
	
	public static DailyRoutineInfo run(ShaiCalendar date, SchedulingCalendarWrapper calendar){
		DailyRoutineInfo drInfo = new DailyRoutineInfo(date);
		DailyRoutine dailyRoutine = calendar.getWorkException(date);
		
		// A work exception takes precedence even over a holiday. The standard routine is used only
		// when the date is neither a holiday nor an observed holiday, and the holiday branch uses
		// a freshly built DailyRoutine.
		if(dailyRoutine!=null){
			drInfo._isWorkExceptionDay = true;
		}else if(!calendar.isHoliday(date) && ! calendar.isHolidayObserved(date)){
			dailyRoutine = calendar.getStandardDailyRoutine(date);
			// True only for standard days that have at least one shift; on exception days this
			// flag stays false even when they have shifts.
			drInfo._isActualWorkday = !dailyRoutine.getShifts().isEmpty();
		}else{
			dailyRoutine = new DailyRoutine();
			drInfo._isHoliday = true;
			drInfo._holidayName = calendar.getHolidayName(date);
		}
		
		dailyRoutine.getShifts().forEach((shift)->{
			ShiftInfo sInfo = new ShiftInfo(shift);
			sInfo._name = shift.getName();
			double start = shift.getStart();
			sInfo._start = start;
			// Start and end are kept both as numbers and as strings, but the duration is kept only
			// as a string.
			sInfo._startStr = TimeConverter.convertDoubleToString(start,false);
			double end = shift.getEnd();
			sInfo._end = end;
			sInfo._endStr = TimeConverter.convertDoubleToString(end,false);
			double duration = shift.getDuration();
			sInfo._duration = TimeConverter.convertDoubleToString(duration,false);
			sInfo._breaks = shift.getBreaks();
			drInfo._shifts.add(sInfo);
		});
		
		
		
		return drInfo;
	}

}
