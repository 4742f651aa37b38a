package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;

public class TimeBeforeRelation extends QueryRelation {

	public boolean allowsManualEntry() {
		return true;
	}
	
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
		// targetVal can be of type String or type ShaiCalendar:
		Double targetTime = null;
		// A string target goes through TimeConverter, and a calendar target becomes hours of the
		// day; any other type leaves targetTime null.
		if (targetVal instanceof String) targetTime = TimeConverter.convertStringToDouble((String) targetVal);
		else if (targetVal instanceof ShaiCalendar) targetTime = getTimeInDayFromCal((ShaiCalendar) targetVal);
		// The candidate must be a ShaiCalendar or null, or this cast throws.
		ShaiCalendar actualVal = (ShaiCalendar) candidate; // we'll assume it's a ShaiCalendar!

		// Two missing values count as a match; only one missing is no match.
		if (targetTime == null && actualVal == null) return true;
		else if (targetTime == null || actualVal == null) return false;

		// now we check the hours:
		double actualTime = getTimeInDayFromCal(actualVal);
		// The end time is inclusive and the date is ignored, so only the hour and minute count.
		if (actualTime <= targetTime) {
			return true;
		}
		return false;
	}

	// translates a ShaiCalendar into a time in the day, in hours:
	protected Double getTimeInDayFromCal(ShaiCalendar date) {
		if (date == null) return null;
		int hours = date.get(Calendar.HOUR_OF_DAY);
		int minutes = date.get(Calendar.MINUTE);
		// Seconds are dropped; for example 14:30 gives 14 + 30/60 = 14.5.
		double timeInDay = hours + (minutes/60.0);
		return timeInDay;
	}
}
