package com.drarator.aurora.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Small helpers for java.util.Calendar values.
 */
public class Calendars {

	/**
	 * Only static helpers; no instances are made.
	 */
	private Calendars() {
	}

	/**
	 * @return a new calendar (in the default time zone) set to the date
	 */
	public static Calendar calendar(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * @return a new calendar (in the default time zone) at midnight starting the given day; the
	 * month is counted from 1 (January) to 12
	 */
	public static Calendar calendar(int year, int month, int day) {
		// GregorianCalendar counts months from 0, so month 1 becomes 0 (January) and 12 becomes
		// 11. The calendar is lenient, so month 13 rolls into January of the next year.
		return new GregorianCalendar(year, month - 1, day);
	}

	/**
	 * @return the half-open range from start (included) to end (excluded)
	 */
	public static CalendarRange range(Calendar start, Calendar end) {
		return new CalendarRange(start, end);
	}
}
