package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;

public class ShiftHourAxisDisplayLogic extends AbstractShiftAxisDisplayLogic {
	
	public ShiftHourAxisDisplayLogic(TemporalAxisLogic axisLogic, SchedulingGuiDataModel dataModel,
			DisplayCalendarProvider calendarProvider) {
		super(axisLogic, dataModel, calendarProvider);
	}
	
	@Override
	public String getLabel(Date date) {
		ShaiCalendar cal = new ShaiCalendar(date);
		// Days that are not actual workdays show no hour labels.
		if (!getCalendar().isActualWorkday(cal)) return "";
		
		int shift = determineShift(cal, false);
		if (shift == Integer.MIN_VALUE) return "";
		
		double hours = cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND)/60d)/60d;
		
		// The baseline hours might be negative, so if the incoming time is greater than "midnight" + the baseline,
		// subtract 24 to get the time to be based at midnight of the previous calendar day.
		Long secondsBaseline = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
		
		double baselineModifierHours = secondsBaseline == null ? 0 : secondsBaseline / 60d / 60d;
		// With a negative baseline, e.g. -2 hours, a time at or after 22:00 belongs to the next
		// routine day, so 23:30 becomes -0.5 to compare with that day's shift starts.
		if (baselineModifierHours < 0) {
			double dayWraparound = 24 + baselineModifierHours;
			if (hours >= dayWraparound) {
				hours -= 24;
			}
		}

		// A negative shift index refers to a shift that began the previous day, so the time is
		// counted from that day's midnight in that day's routine.
		if (shift < 0) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			shift += getCalendar().getNumberShifts(cal);
			hours += 24;
		}

		double start = getCalendar().getShiftStart(cal, shift);
		
		// Whole hours are used on both sides, so a shift starting at 6.5 labels 6:30 to 6:59 as
		// hour 1 and 7:00 as hour 2.
		int hourWithinShift = (int) (Math.floor(hours) - Math.floor(start));

		// Labels are 1-based.
		return String.format("%d", hourWithinShift + 1);
	}

	@Override
	public int getCharCount() {
		return 1;
	}

	@Override
	protected ShaiCalendar incrementDateWithinShift(ShaiCalendar routineLookupDate, double hours, double shiftStart, double shiftDuration,
			double baselineModifierHours) {
		double shiftEnd = shiftStart + shiftDuration;
		double incrementedByAnHour = hours + 1;
		// Steps one hour but never past the shift end, so the last division may be shorter than an
		// hour.
		double retBasis = incrementedByAnHour < shiftEnd ? incrementedByAnHour : shiftEnd;
		ShaiCalendar outDate = getDateWithModifiedHours(routineLookupDate, retBasis, baselineModifierHours);
		return outDate;
	}

	@Override
	public boolean isMajorDateChange(Date prev, Date curr) {
		return false;
	}

	@Override
	public Date roundDownDate(Date date) {
		// Seconds and minutes are cleared but milliseconds are left as they are.
		_cal.setTime(date);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		
		return _cal.getTime();
	}
	
	@Override
	public TimeGranularity getTimeGranularity() {
		throw new UnsupportedOperationException();
	}
}
