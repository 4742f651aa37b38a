/*
 * Precomputes, for each calendar day from a start day to an end day, the work seconds under the
 * holiday-aware active routine and under the standard routine, together with running totals. Range
 * queries then cost one subtraction. Queries outside the cached days are handed back to the owning
 * helper's day-by-day loop, and the results match that loop's exclusive-end convention.
 */
package com.drarator.aurora.functions.analysis.calendars;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.util.ShaiCalendar;

public class WorkTimeCache {

    SchedulingCalendarWorkAnalysisHelper _client;
    ShaiCalendar _startDay;
    ShaiCalendar _endDay;

    /**
     * Each pair of arrays is indexed by whole days after _startDay. The plain arrays use the
     * active daily routine and the NoHolidays arrays use the standard one.
     */
    long[] _workTimeArray;
    /**
     * Entry i holds the total work of the days before day i, not including day i itself.
     */
    long[] _cumulativeWorkTimeArray;
    long[] _workTimeArrayNoHolidays;
    long[] _cumulativeWorkTimeArrayNoHolidays;

    public WorkTimeCache( SchedulingCalendarWorkAnalysisHelper client, ShaiCalendar startDay, ShaiCalendar endDay ){
        _client = client;
        _startDay = startDay;
        _endDay = endDay;
        initCache();
    }

    protected void initCache() {
        // A fractional day difference is rounded up, and one slot is added for the first day. For
        // example, a difference of 3.2 days gives 5 slots.
        int numDays = (int)Math.ceil( _startDay.getDayDifference( _endDay ) ) + 1;
        _workTimeArray = new long[ numDays ];
        _cumulativeWorkTimeArray = new long[numDays ];
        _workTimeArrayNoHolidays = new long[ numDays ];
        _cumulativeWorkTimeArrayNoHolidays = new long[numDays ];
        ShaiCalendar currDay = _startDay;
        int counter = 0;
        long cumulativeWorkTime = 0;
        long cumulativeWorkTimeNoHolidays = 0;
        while ( !currDay.after( _endDay ) ){
            _cumulativeWorkTimeArray[ counter ] = cumulativeWorkTime;
            _cumulativeWorkTimeArrayNoHolidays[ counter ] = cumulativeWorkTimeNoHolidays;
            //Work time for the day, with and without holidays
            DailyRoutine holidayRespectingRoutine = _client._clientCalendar.getActiveDailyRoutine( currDay );
            DailyRoutine noHolidayRoutine = _client._clientCalendar.getStandardDailyRoutine( currDay );
            long workTimeForDay = holidayRespectingRoutine.getWorkSeconds();
            long workTimeForDayNoHolidays = noHolidayRoutine.getWorkSeconds();
            _workTimeArray[ counter ] = workTimeForDay;
            _workTimeArrayNoHolidays[ counter ] = workTimeForDayNoHolidays;
            cumulativeWorkTime += workTimeForDay;
            cumulativeWorkTimeNoHolidays += workTimeForDayNoHolidays;
            counter++;
            currDay = currDay.getRelativeDay( 1, true );
            // This stops the fill once every slot is used, even if _endDay has not yet been
            // passed.
            if ( counter >= _workTimeArray.length ){
                break;
            }
        }
    }

    public long getWorkTimeSecs( ShaiCalendar startDate, ShaiCalendar endDate, boolean respectHolidays ){
        // If either date falls outside the cached days, the client loop is used instead, which
        // also keeps the array indexes in bounds.
        if ( ( startDate.before( _startDay ) || endDate.before( _startDay ) ) || ( startDate.after( _endDay ) || endDate.after( _endDay ) ) ){
            return _client.getWorkSecondsFromRoundedDates( startDate, endDate, respectHolidays );
        }
        // The indexes truncate the day difference, so the dates are expected to fall on day
        // starts, as in the helper's calls.
        int startIndex = (int) _startDay.getDayDifference( startDate );
        int endIndex = (int) _startDay.getDayDifference( endDate );
        long[] dailyWorkSource = respectHolidays ? _workTimeArray : _workTimeArrayNoHolidays;
        long[] cumulativeWorkSource = respectHolidays ? _cumulativeWorkTimeArray : _cumulativeWorkTimeArrayNoHolidays;
        long workTimeSecs = getWorkTimeSecs(startIndex, endIndex, dailyWorkSource, cumulativeWorkSource);
        return workTimeSecs;
    }

    protected long getWorkTimeSecs(int startIndex, int endIndex, long[] dailyWorkSource, long[] cumulativeWorkSource ) {
        // The difference of running totals equals the sum of days from startIndex up to endIndex -
        // 1. For example, daily values of 28800, 28800 and 0 give totals of 0, 28800 and 57600, so
        // the query from 0 to 2 returns 57600.
        long cumulativeWork = cumulativeWorkSource[ endIndex ] - cumulativeWorkSource[ startIndex ];
        return cumulativeWork;
    }
}
