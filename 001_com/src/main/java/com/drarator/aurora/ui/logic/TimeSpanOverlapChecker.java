package com.drarator.aurora.ui.logic;

import java.util.Calendar;
import java.util.Date;

/**
 * Utility class containing methods used to determine if two time periods overlap.
 * Supports date arguments of the common time types provided in Java.
 */
public class TimeSpanOverlapChecker {
	
	/**
	 * Returns true if the two time spans overlap. Accepts Date or Calendar arguments.
	 */
	public static <O> boolean timeSpansOverlap(
					O start1, O end1, O start2, O end2) {
		
		// Any null endpoint means no overlap, not an error.
		if (start1 == null || end1 == null || start2 == null || end2 == null) {
			// null arguments mean there is no overlap
			return false;
		}
		
		long start1Millis = getMillis(start1);
		long end1Millis = getMillis(end1);
		long start2Millis = getMillis(start2);
		long end2Millis = getMillis(end2);

		// Mixed Date and Calendar arguments are allowed since each is reduced to epoch
		// milliseconds; any other type throws IllegalArgumentException.
		return timeSpansOverlap(start1Millis, end1Millis, start2Millis, end2Millis);
	}
	
	/**
	 * This method can be used to determine whether the date of an element should be
	 * included within the visible region of its axis when using an axis that is
	 * plotted based on a start and end date - i.e. whether the element falls between
	 * the start and end dates given.
	 */
	public static boolean includeElementInPlot(
			Date plotStart, Date plotEnd, Calendar elementStart, Calendar elementEnd) {
		
		// protect against null dates
		if (elementStart == null || elementEnd == null) {
			return false;
		}
		
		// check if dates overlap normally
		if (TimeSpanOverlapChecker.timeSpansOverlap(plotStart, plotEnd, elementStart, elementEnd)) {
			return true;
		}
		
		// if the dates are zero-day, check to see if they fall upon the plot start
		// or end dates
		boolean isZeroDurationElement = elementStart.equals(elementEnd);
		// Needed because a zero-length span can never satisfy the strict overlap test, e.g.
		// element 100..100 against plot 100..200 gives 100 > 100 false.
		if (isZeroDurationElement) {
			// Plot dates are not null-checked here; a null plotStart or plotEnd makes getMillis
			// throw.
			long elementDateMillis = TimeSpanOverlapChecker.getMillis(elementStart);		
			long plotStartMillis = TimeSpanOverlapChecker.getMillis(plotStart);
			long plotEndMillis = TimeSpanOverlapChecker.getMillis(plotEnd);
			
			if (elementDateMillis == plotStartMillis || elementDateMillis == plotEndMillis) {
				return true;
			}
		}
		
		// ok, guess we're outside the date range
		return false;
	}
	
	/**
	 * This private method is used to compare time intervals using numerical values
	 * rather than potentially-confusing date objects.
	 * @param   start1  Beginning of the first interval to test
	 * @param   end1    End of the first interval to test
	 * @param   start2  Beginning of the second interval to test
	 * @param   end2    End of the second interval to test
	 * @return  true if the intervals overlap
	 */
	private static boolean timeSpansOverlap (
            long start1, long end1, long start2, long end2) {
		
        // Half-open comparison: spans that only touch, such as 0..10 and 10..20, do not overlap.
        if (start1 < end2 && end1 > start2) {
            return true;
        }
        else {
            return false;
        }
    }
	
	/**
	 * Boxed result is auto-unboxed by callers into long.
	 */
	private static Long getMillis(Object dateObj) {
		if (dateObj instanceof Date) {
			return ((Date) dateObj).getTime();
		}
		else if (dateObj instanceof Calendar) {
			return ((Calendar) dateObj).getTimeInMillis();
		}
		else {
			throw new IllegalArgumentException();
		}
	}

}
