package com.drarator.aurora.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple wall-clock timing of named steps, for performance output on the console.
 * <p>
 * {@link #markStart(String)} notes the time a step starts; one of the markEnd methods takes the
 * elapsed milliseconds since then, optionally prints them, and forgets the start. Elapsed times
 * can also be summed under a total name ({@link #markEndAddToTotal}) and read back with
 * {@link #getTotal(String)}. Marks are shared by all threads, so concurrent steps need different
 * names.
 */
public class MarkTracker
{
    /**
     * There is one start per name, so a second markStart of the same name overwrites the first
     * one.
     */
    private static final Map<String, Long> _starts = new HashMap<String, Long>();
    private static final Map<String, Long> _totals = new HashMap<String, Long>();

    private MarkTracker() { }

    /**
     * Notes the current time as the start of the named step, replacing an earlier start.
     */
    public static void markStart(String name)
    {
        // The time is read outside the lock, so any wait for the lock is counted in the step.
        long now = System.currentTimeMillis();
        synchronized (_starts)
        {
            _starts.put(name, now);
        }
    }

    /**
     * Ends the named step and prints its elapsed time.
     *
     * @return the milliseconds since markStart, or 0 if the step was not started
     */
    public static long markEnd(String name)
    {
        return markEnd(name, name, true);
    }

    /**
     * Ends the named step, printing its elapsed time if asked to.
     *
     * @return the milliseconds since markStart, or 0 if the step was not started
     */
    public static long markEnd(String name, boolean print)
    {
        return markEnd(name, name, print);
    }

    /**
     * Ends the named step, printing its elapsed time under the description if asked to.
     *
     * @return the milliseconds since markStart, or 0 if the step was not started
     */
    public static long markEnd(String name, String description, boolean print)
    {
        Long start;
        synchronized (_starts)
        {
            // The start is removed rather than read, so a step ends once and a second markEnd for
            // the same name returns 0.
            start = _starts.remove(name);
        }
        // A step that was never started, or has already ended, gives 0 and prints nothing.
        if (start == null)
            return 0;
        long elapsed = System.currentTimeMillis() - start;
        if (print)
            printDifference(elapsed, description);
        return elapsed;
    }

    /**
     * Ends the named step without printing anything.
     *
     * @return the milliseconds since markStart, or 0 if the step was not started
     */
    public static long markEndSilently(String name)
    {
        return markEnd(name, name, false);
    }

    /**
     * Ends the named step and adds its elapsed time to the named total; the elapsed time (not the
     * total) is printed if asked to.
     *
     * @return the milliseconds since markStart, or 0 if the step was not started
     */
    public static long markEndAddToTotal(String name, String totalName, boolean print)
    {
        // An unstarted step still adds 0, which creates the total if it does not exist yet.
        long elapsed = markEnd(name, name, print);
        // The two maps are never locked together, so there is no lock order to keep.
        synchronized (_totals)
        {
            Long total = _totals.get(totalName);
            _totals.put(totalName, (total == null ? 0L : total) + elapsed);
        }
        return elapsed;
    }

    /**
     * @return the milliseconds summed under the name so far; 0 if nothing was added
     */
    public static long getTotal(String totalName)
    {
        synchronized (_totals)
        {
            Long total = _totals.get(totalName);
            return total == null ? 0L : total;
        }
    }

    /**
     * Prints a time in seconds, e.g. "loading file: 1.25 s".
     */
    public static void printDifference(long millis, String description)
    {
        // Dividing by 1000.0 keeps the fraction, e.g. 1250 ms prints "1.25 s".
        System.out.println(description + ": " + (millis / 1000.0) + " s");
    }
}
