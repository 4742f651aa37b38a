package com.dordelio.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods for working with dates and times.
 */
public class TimeUtils
{

    /**
     * Returns true if the specified dates fall on the same calendar day in the
     * context of the specified time zone.
     * 
     * @param d1 the first date
     * @param d2 the second date
     * @param timeZone the time zone context in which to compare the dates
     * @return true if the dates are on the same calendar day
     */
    public static boolean isSameDay(Date d1, Date d2, TimeZone timeZone)
    {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeZone(timeZone);
        // Both calendars use the given zone, so two instants can be on the same day in one zone
        // and not in another.
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeZone(timeZone);
        c2.setTime(d2);

        // Comparing the year and the day of the year identifies a calendar day uniquely within one
        // zone.
        if ((c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) && (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a date with the specified date shifted by the specified number of
     * days.
     * 
     * @param date the "original" date, whose number of days will be adjusted
     * @param numDays the number of days to add to the date; note that this can
     *            be negative or zero
     * @return the original date plus the specified number of days
     */
    public static Date getOffsetDate(Date date, int numDays)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to the day of the month rolls over month and year ends, e.g. Jan 31 plus 1 gives
        // Feb 1, in the default time zone.
        c.add(Calendar.DAY_OF_MONTH, numDays);
        return c.getTime();
    }

    public static TimeParts getTimeParts(double numHoursSinceMidnight)
    {
        return getTimeParts(numHoursSinceMidnight, true);
    }

    public static TimeParts getTimeParts(double numHoursSinceMidnight, boolean includeSeconds)
    {
        // Floor keeps the hour part correct for fractions, e.g. 13.75 gives 13 hours and 45
        // minutes.
        int hours = (int) Math.floor(numHoursSinceMidnight);
        double fractionalMinutes = (numHoursSinceMidnight - hours) * 60.0;

        int minutes;
        if (includeSeconds)
        {
            minutes = (int) Math.floor(fractionalMinutes);
        }
        else
        {
            // Without seconds the minutes are rounded, so 10.9999 rolls over to 11 hours 0 minutes.
            minutes = (int) Math.round(fractionalMinutes);
            if (minutes == 60)
            {
                minutes = 0;
                hours++;
            }
        }

        int seconds = 0;
        if (includeSeconds)
        {
            double remainder = (numHoursSinceMidnight - hours) * 3600;
            // Seconds are what remains after whole minutes, e.g. 1.5125 hours is 5445 seconds, so
            // 1 hour, 30 minutes, 45 seconds; a rounded 60 seconds carries into the minutes.
            seconds = (int) Math.round(remainder - (minutes * 60));
            if (seconds == 60)
            {
                seconds = 0;
                minutes++;
                if (minutes == 60)
                {
                    minutes = 0;
                    hours++;
                }
            }
        }

        return new TimeParts(hours, minutes, seconds);
    }

    public static class TimeParts
    {

        public final int hours;

        public final int minutes;

        public final int seconds;

        private TimeParts(int hours, int minutes, int seconds)
        {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

    }
}
