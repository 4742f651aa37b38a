/*
 * Comparator for a shift's breaks that sorts by start and then by duration, so sorted breaks run
 * in time order. It keeps the shift it was built for, but only the two breaks decide each
 * comparison.
 */
package com.drarator.aurora.model.elements.calendar;

import java.util.Comparator;

/**
 * Orders shift breaks by start time, then by duration.
 */
class ShiftBreakComparator
implements Comparator<DailyRoutine.ShiftBreak>
{
    final DailyRoutine.Shift shift;
    
    ShiftBreakComparator(final DailyRoutine.Shift trgShift)
    {
        super();
        this.shift = trgShift;
    }
    
    @Override
    public int compare(final DailyRoutine.ShiftBreak s1, final DailyRoutine.ShiftBreak s2)
    {
        // Ties on start time fall through to duration, so two breaks starting together are ordered
        // shortest first; the held shift plays no part in the ordering.
        final int startCmp = Double.valueOf(s1._start).compareTo(s2._start);
        if (startCmp != 0) {
            return startCmp;
        }
        // Double.compareTo gives a total order: NaN sorts after every number and -0.0 before 0.0,
        // so the ordering stays consistent for sorting.
        return Double.valueOf(s1._duration).compareTo(s2._duration);
    }
}
