package com.drarator.aurora.domain.api.helpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a standard weekly routine, defined as a set of daily shifts, one for each day of the week
 */
public class CalendarRoutine
{
    /**
     * Enum to represent each day of the week
     */
    public enum Day
    {
        /**
         * Each day carries the matching java.util.Calendar constant, so values can be compared
         * with Calendar.get(Calendar.DAY_OF_WEEK).
         */
        SUNDAY(Calendar.SUNDAY),
        MONDAY(Calendar.MONDAY),
        TUESDAY(Calendar.TUESDAY),
        WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY),
        SATURDAY(Calendar.SATURDAY);

        private int _calendarDay;

        Day(int calendarDay)
        {
            _calendarDay = calendarDay;
        }
        public int getCalendarDay()
        {
            return _calendarDay;
        }
    }

    /**
     * A map from each day of the week to the daily routine for the day.
     */
    private final Map<Day, CalendarDailyRoutine> _dailyRoutines = new HashMap<>();

    /**
     * Add (or overwrite) a routine for a single day of the week
     * @param day which day of the week this routine is for
     * @param dailyRoutine the routine in question
     */
    public void set(Day day, CalendarDailyRoutine dailyRoutine)
    {
        // Replaces any routine already set for this day; the routine is stored by reference, not
        // copied.
        _dailyRoutines.put(day, dailyRoutine);
    }

    /**
     * Retrieve (or null if missing) the routine for a single day of the week
     * @param day which day of the week this routine is for
     */
    public CalendarDailyRoutine get(Day day)
    {
        // Returns null for a day that was never set, which callers must handle.
        return _dailyRoutines.get(day);
    }
}
