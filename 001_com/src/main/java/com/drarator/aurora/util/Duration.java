package com.drarator.aurora.util;

import java.io.Serializable;

/**
 * An immutable length of time, held in whole milliseconds (the factories round to the nearest
 * one). It may be negative, for instance as the difference of two dates in the wrong order.
 * <p>
 * {@link #toString()} writes the units in the form that DurationFormat parses, e.g.
 * "1d 2h 30m".
 */
public final class Duration implements Serializable, Comparable<Duration>
{
    /**
     * The serialized form is the single millisecond count.
     */
    private static final long serialVersionUID = 4736291844016353217L;

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    /**
     * Shared safely, because a Duration never changes.
     */
    public static final Duration ZERO = new Duration(0L);

    private final long _millis;

    private Duration(long millis)
    {
        _millis = millis;
    }

    public static Duration millis(double millis)
    {
        // Math.round rounds halves up: millis(0.5) is 1 ms, and millis(-0.5) is 0 ms.
        return new Duration(Math.round(millis));
    }

    public static Duration seconds(double seconds)
    {
        return new Duration(Math.round(seconds * MILLIS_PER_SECOND));
    }

    public static Duration minutes(double minutes)
    {
        return new Duration(Math.round(minutes * MILLIS_PER_MINUTE));
    }

    public static Duration hours(double hours)
    {
        return new Duration(Math.round(hours * MILLIS_PER_HOUR));
    }

    public static Duration days(double days)
    {
        // A day is always 24 hours here, e.g. days(0.5) is 43,200,000 ms.
        return new Duration(Math.round(days * MILLIS_PER_DAY));
    }

    /**
     * @return the sum of the given parts.
     */
    public static Duration create(long days, long hours, long minutes, long seconds, long millis)
    {
        // Parts may be negative or larger than their unit: create(0, 25, 0, 0, 0) is one day and
        // one hour.
        return new Duration(days * MILLIS_PER_DAY + hours * MILLIS_PER_HOUR + minutes * MILLIS_PER_MINUTE
                + seconds * MILLIS_PER_SECOND + millis);
    }

    /**
     * @return the time from start to end; negative if end is before start.
     */
    public static Duration subtract(ShaiCalendar end, ShaiCalendar start)
    {
        return new Duration(end.getTimeInMillis() - start.getTimeInMillis());
    }

    /**
     * @return a new date, the given duration after the given one. The date is not changed.
     */
    public static ShaiCalendar add(ShaiCalendar date, Duration duration)
    {
        ShaiCalendar result = date.clone();
        // Adds exact milliseconds to the instant, so a day is always 24 hours, whatever the
        // calendar shows.
        result.setTimeInMillis(date.getTimeInMillis() + duration._millis);
        return result;
    }

    /**
     * @return a new date, the given duration before the given one. The date is not changed.
     */
    public static ShaiCalendar subtract(ShaiCalendar date, Duration duration)
    {
        ShaiCalendar result = date.clone();
        result.setTimeInMillis(date.getTimeInMillis() - duration._millis);
        return result;
    }

    /**
     * @return the longer of the two durations (the first one if they are equal).
     */
    public static Duration max(Duration a, Duration b)
    {
        return (b._millis > a._millis) ? b : a;
    }

    public Duration add(Duration other)
    {
        return new Duration(_millis + other._millis);
    }

    public Duration subtract(Duration other)
    {
        return new Duration(_millis - other._millis);
    }

    /**
     * @return this duration without its sign.
     */
    public Duration abs()
    {
        // A non-negative duration is returned as it is, since it cannot change.
        return (_millis < 0) ? new Duration(-_millis) : this;
    }

    /**
     * @return the duration with the opposite sign.
     */
    public Duration inverse()
    {
        return new Duration(-_millis);
    }

    /**
     * @return this duration scaled by the factor, rounded to the millisecond.
     */
    public Duration multiply(double factor)
    {
        // For example, one minute multiplied by 1.5 gives 90,000 ms.
        return new Duration(Math.round(_millis * factor));
    }

    /**
     * @return the number of whole days in this duration (towards zero).
     */
    public int getDayComponent()
    {
        // The cast truncates towards zero: -1.5 days gives -1.
        return (int) (_millis / MILLIS_PER_DAY);
    }

    /**
     * @return the milliseconds this duration is held in, i.e. its whole length in milliseconds.
     */
    public long getMilliComponent()
    {
        return _millis;
    }

    public long toMillis()
    {
        return _millis;
    }

    public double toSeconds()
    {
        return (double) _millis / MILLIS_PER_SECOND;
    }

    public double toMinutes()
    {
        return (double) _millis / MILLIS_PER_MINUTE;
    }

    public double toHours()
    {
        return (double) _millis / MILLIS_PER_HOUR;
    }

    public double toDays()
    {
        return (double) _millis / MILLIS_PER_DAY;
    }

    /**
     * @return whether this duration is shorter than the other
     */
    public boolean isLessThan(Duration other)
    {
        return _millis < other._millis;
    }

    public int compareTo(Duration other)
    {
        // Agrees with equals: durations of equal length compare as 0.
        return Long.compare(_millis, other._millis);
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof Duration) && ((Duration) obj)._millis == _millis;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(_millis);
    }

    /**
     * Writes the non-zero units from days down to milliseconds, e.g. "1d 2h 30m" or "45s 500ms";
     * a zero duration is "0m", a negative one starts with "-".
     */
    @Override
    public String toString()
    {
        // Zero is handled first, because appendUnit writes no unit whose count is 0.
        if (_millis == 0)
            return "0m";
        StringBuilder sb = new StringBuilder();
        // The sign is written once, and the units work on the absolute value so that each count is
        // positive.
        long rest = Math.abs(_millis);
        if (_millis < 0)
            sb.append('-');
        // For example, 95,400,000 ms is 1d (86,400,000), then 2h (7,200,000), then 30m
        // (1,800,000): "1d 2h 30m".
        rest = appendUnit(sb, rest, MILLIS_PER_DAY, "d");
        rest = appendUnit(sb, rest, MILLIS_PER_HOUR, "h");
        rest = appendUnit(sb, rest, MILLIS_PER_MINUTE, "m");
        rest = appendUnit(sb, rest, MILLIS_PER_SECOND, "s");
        appendUnit(sb, rest, 1L, "ms");
        return sb.toString();
    }

    private static long appendUnit(StringBuilder sb, long millis, long unitMillis, String unit)
    {
        long count = millis / unitMillis;
        if (count > 0)
        {
            // No space follows the leading "-", so -90,000 ms is "-1m 30s".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '-')
                sb.append(' ');
            sb.append(count).append(unit);
        }
        // The remainder is what the next, smaller unit writes.
        return millis % unitMillis;
    }
}
