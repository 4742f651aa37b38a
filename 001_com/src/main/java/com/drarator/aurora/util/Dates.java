package com.drarator.aurora.util;

import java.util.Date;

/**
 * Small helpers for java.util.Date values.
 */
public class Dates {

	private Dates() {
	}

	/**
	 * @return the instant one millisecond before the date, i.e. the last instant before it
	 */
	public static Date previous(Date date) {
		// Date counts whole milliseconds, so this is the last instant still inside a half-open
		// range that ends at date.
		return new Date(date.getTime() - 1);
	}

	/**
	 * @return the instant one millisecond after the date
	 */
	public static Date next(Date date) {
		return new Date(date.getTime() + 1);
	}

	/**
	 * @return the later of the two dates (the first if they are equal)
	 */
	public static Date max(Date a, Date b) {
		// On equal dates the first object itself is returned, not a copy.
		return b.after(a) ? b : a;
	}

	/**
	 * @return the half-open range from start (included) to end (excluded)
	 */
	public static DateRange range(Date start, Date end) {
		return new DateRange(start, end);
	}
}
