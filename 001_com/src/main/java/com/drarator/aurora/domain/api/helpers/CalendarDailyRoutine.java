package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a routine for a single day of the week. This class just collects and 
 * validate all the shifts added to it, to verify they are consistent.
 */
public class CalendarDailyRoutine
{
    /**
     * List of the shifts that make up the calendar daily routine.
     */
    private final List<Shift> _shifts = new ArrayList<>();

    /**
     * Add a shift to the routine defined by its start time (in seconds from midnight) and its duration (in seconds)
     * @param startSeconds The time in seconds from midnight when this routine will start
     * @param durationSeconds The duration in seconds for this routine
     */
    public void addShift(int startSeconds, int durationSeconds)
    {
        // first, if not the first shift, make sure the new shift starts after the previous one, and 
        // that the total length of the day was not extended beyond 24 hours
        if (!_shifts.isEmpty())
        {
            // Shifts are kept in insertion order, so the last one is the latest; a later shift
            // must not start before it ends, and one starting exactly at the previous end is
            // accepted.
            Shift previous = _shifts.get(_shifts.size() - 1);
            int previousEnd = previous.getStart() + previous.getDuration();
            if (startSeconds < previousEnd)
            {
                throw new AuroraInterfaceException(String.format("Attempting to add a new shift that starts at %d, which is before the end of the previous shift %d.", startSeconds, previousEnd));
            }
        }
        // If not the first shift of the day, make sure that the total day's length doesn't exceed 24 hours
        if (!_shifts.isEmpty())
        {
            Shift first = _shifts.get(0);
            int firstStart = first.getStart();
            // Span from the first shift's start to the new shift's end, e.g. first at 28800
            // (08:00), new at 72000 lasting 14400 gives 57600 seconds, within 86400.
            int totalDuration = startSeconds + durationSeconds - firstStart;
            if (totalDuration > 86400)
            {
                throw new AuroraInterfaceException(String.format("Attempting to add a new shift that would make the work day longer than 24 hours"));
            }
        }
        // if the shift starts on or after midnight of the next day - this is invalid
        if (startSeconds >= 86400)
        {
            // Only the start is limited to the day; a shift may run past midnight so long as the
            // whole span stays within 24 hours.
            throw new AuroraInterfaceException(String.format("Attempting to start a shift on or after midnight of the second day %d", startSeconds));
        }
        // Reached only after all checks pass, so a rejected shift leaves the list unchanged.
        _shifts.add(new Shift(startSeconds, durationSeconds));
    }

    /**
     * Utility function to return an array of shifts that make up this routine, sorted by starting
     * time.
     * @return an array of shifts
     */
    public Shift[] getShifts()
    {
        // Order is insertion order, which the overlap check keeps ascending by start time.
        return _shifts.toArray(new Shift[0]);
    }

    /**
     * Represents a single shift in a daily routine
     */
    public static class Shift
    {
        private final int _startSeconds;
        private final int _durationSeconds;

        /**
         * No validation here; the checks live in CalendarDailyRoutine.addShift.
         */
        public Shift (int startSeconds, int durationSeconds)
        {
            _startSeconds = startSeconds;
            _durationSeconds = durationSeconds;
        }

        public int getStart()
        {
            return _startSeconds;
        }

        public int getDuration()
        {
            return _durationSeconds;
        }
    }
}
