package com.drarator.aurora.engine;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Provides calendar analyses for the engine.
 *   
 */

public interface CalendarAnalysisInterface {
	/**
	 * Get the work time between two dates for the element of the given id.
	 * @return the work time in seconds
	 */
	public int getWorkTimeSafe(Identifier calendarId, ShaiCalendar startDate, ShaiCalendar endDate, int type);

	/**
	 * Drops any cached calendar results held by the implementation.
	 */
	public void resetCalendarCacheSafe();
	

	/**
	 * Get the maximum length of a single shift within the calendar of the given id.
	 * @return the time length in seconds
	 */
	public int getLongestShiftSafe(Identifier calendarId);
	
	/**
	 * Get the maximum length of a single day within the calendar of the given id.
	 * @return the time length in seconds
	 */
	public int getLongestDaySafe(Identifier calendarId);
}
