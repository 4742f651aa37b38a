/*
 * Converts between calendar instants and worked seconds for one wrapped scheduling calendar. It
 * offers three operations: counting work seconds between two instants, walking backwards or
 * forwards from an instant to find where a given number of work seconds begins or ends, and
 * listing the work windows of a range. Every path first removes the baseline shift from its input
 * dates with SchedulingCalendar.deBaselineDate. Whole intermediate days are counted either by a
 * day-by-day loop or, once initWorkTimeCache has been called, by the shared WorkTimeCache prefix
 * sums.
 */
package com.drarator.aurora.functions.analysis.calendars;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.LinkedList;
import java.util.List;

public class SchedulingCalendarWorkAnalysisHelper {

    protected SchedulingCalendar _clientCalendar;
    /**
     * Stays null until initWorkTimeCache runs; while it is null, intermediate days are summed one
     * day at a time by getWorkSecondsFromRoundedDates.
     */
    protected WorkTimeCache _workTimeHelper = null;
    public SchedulingCalendarWorkAnalysisHelper( SchedulingCalendar calendar ){
        _clientCalendar = calendar;
    }

    public SchedulingCalendar getCalendarInfo(){
        return _clientCalendar;
    }


    public SchedulingCalendar getCalendar() {
        return _clientCalendar;
    }

    /**
     * Replaces any earlier cache, and the new cache precomputes every day from start to end at
     * once, so call it before heavy work-time queries over that range.
     */
    public void initWorkTimeCache( ShaiCalendar start, ShaiCalendar end ){
        _workTimeHelper = new WorkTimeCache( this, start, end );
    }

    /**
     * Returns the instant from which secondsOffset work seconds of the calendar lead up to
     * endDate. It first guesses a start day from the average workday length, then corrects that
     * guess one day at a time until the day holds the offset, and finally places the exact hour
     * inside that day.
     */
    public ShaiCalendar findStart(ShaiCalendar endDate, long secondsOffset, double baselineModifierHours, boolean dateIsModified) {
        // A zero offset skips all calendar work and returns the input unchanged, still carrying
        // its baseline shift.
        if (secondsOffset == 0) {
            return endDate;
        }

        //First we need to determine where the start date might be roughly
        ShaiCalendar baselineRemovedEnd = SchedulingCalendar.deBaselineDate( endDate, baselineModifierHours, dateIsModified );
        ShaiCalendar routineBasis = baselineRemovedEnd;
        //If endDate is not an actual work day, we need to get the initial reference point behind that.
        if ( !_clientCalendar.isActualWorkday( baselineRemovedEnd ) ){
            baselineRemovedEnd = ShaiCalendar.getRoundedCalendar( baselineRemovedEnd );
            while ( !_clientCalendar.isActualWorkday( baselineRemovedEnd ) ){
                baselineRemovedEnd = baselineRemovedEnd.getRelativeDay( -1, true );
            }
            routineBasis = baselineRemovedEnd;
            baselineRemovedEnd = baselineRemovedEnd.getRelativeDay( 1, true );
        }
        Routine routine = _clientCalendar.getRoutine( routineBasis );
        int averageWorkInSecs = routine.getAverageWorkDayLength();
        // With an offset of 72000 s (20 h) and an average day of 28800 s (8 h), integer division
        // gives a guess of 2 days back.
        int approximateDayShift = ((int) secondsOffset) / averageWorkInSecs;
        ShaiCalendar startDay = baselineRemovedEnd.getRelativeDay( -approximateDayShift, true );
        //Now we normalize the start day to be an actual calendar date
        startDay = ShaiCalendar.getRoundedCalendar( startDay );

        //Now we need to move backwords to verify that we have the right day
        long fullWorkCoverage = baselineRemovedEnd.after(startDay) ? getWorkTimeSecs( baselineRemovedEnd, startDay, baselineModifierHours, true ) : 0;
        // When the loop ends, the work from startDay to the end is below the offset, but the work
        // from the previous workday reaches it. The start therefore lies in the day before
        // startDay.
        while ( true ) {
            if ( fullWorkCoverage >= secondsOffset ) {
                // The guess overshot, so the loop steps one day forward and recounts. The count is
                // 0 once startDay is no longer before the end.
                startDay = startDay.getRelativeDay(1, true);
                fullWorkCoverage = baselineRemovedEnd.after(startDay) ? getWorkTimeSecs( baselineRemovedEnd, startDay, baselineModifierHours, true ) : 0;
                continue;
            }
            ShaiCalendar prevWorkDay = _clientCalendar.getPrevWorkDay( startDay );
            if ( getWorkTimeSecs( baselineRemovedEnd, prevWorkDay, baselineModifierHours, true ) >= secondsOffset ){
                break;
            }
            startDay = prevWorkDay;
            fullWorkCoverage = getWorkTimeSecs( baselineRemovedEnd, startDay, baselineModifierHours, true );
        }
        // This is true only when the forward steps carried startDay past the end, which means the
        // whole offset fits before the end within its own day.
        boolean isSameDay = startDay.after( baselineRemovedEnd );
        if ( isSameDay && !_clientCalendar.isActualWorkday( baselineRemovedEnd ) ){
            baselineRemovedEnd = _clientCalendar.getPrevWorkDay( baselineRemovedEnd );
            DailyRoutine activeEndRoutine = _clientCalendar.getStandardDailyRoutine( baselineRemovedEnd );
            DailyRoutine.Shift finalShift = activeEndRoutine.getShifts().get( activeEndRoutine.getNumberShifts() - 1 );
            // The routine times are in hours, so the end of the last shift is converted to
            // milliseconds to mark the actual end of work on the previous workday.
            routineBasis = baselineRemovedEnd.getRelativeDayFromMilli( ((long)(finalShift.getStart() + finalShift.getDuration()) * 60L * 60L * 1000L), true );
            startDay = baselineRemovedEnd.getRelativeDay( 1, true );
        }
        //Now we need to locate the start time within the start day
        DailyRoutine startDayRoutine = routine.getDailyRoutine( _clientCalendar.getPrevWorkDay( startDay ) );
        long remainingTimeSecs = secondsOffset - fullWorkCoverage;
        // The seconds still uncovered are turned into hours. The routine of the workday before
        // startDay then maps them to an in-day hour. In the same-day case the mapping is measured
        // from routineBasis.
        double startTimeInDay = isSameDay ? startDayRoutine.getRelativeShiftTime( Routine.extractHourTime( routineBasis ), ((double)remainingTimeSecs) / 60.0 / 60.0, false ) : startDayRoutine.getRelativeShiftTime( (((double)remainingTimeSecs) / 60.0 / 60.0), false );
        double inDayShift = startTimeInDay - Routine.extractHourTime( startDay );
        // The hour offset is applied from startDay and then one day is taken back. For example, a
        // startDay at 00:00 with startTimeInDay 13.5 becomes 13:30 on the previous day.
        startDay = startDay.getRelativeDay( ( (inDayShift) / 24.0 ) - 1 , true );
        return startDay;
    }

    /**
     * This mirrors findStart going forward. It returns the instant at which secondsOffset work
     * seconds counted from startDate have elapsed.
     */
    public ShaiCalendar findEnd(ShaiCalendar startDate, long secondsOffset, double baselineModifierHours, boolean dateIsModified) {
        if (secondsOffset == 0) {
            return startDate;
        }

        //First we need to determine where the end date might be roughly
        ShaiCalendar baselineRemovedStart = SchedulingCalendar.deBaselineDate( startDate, baselineModifierHours, dateIsModified );
        //If startDate is not an actual work day, we need to get the initial reference point after that.
        if ( !_clientCalendar.isActualWorkday( baselineRemovedStart ) ){
            baselineRemovedStart = ShaiCalendar.getRoundedCalendar( baselineRemovedStart );
            while ( !_clientCalendar.isActualWorkday( baselineRemovedStart ) ){
                baselineRemovedStart = baselineRemovedStart.getRelativeDay( 1, true );
            }
        }
        ShaiCalendar roundedStart = ShaiCalendar.getRoundedCalendar( baselineRemovedStart );
        long worktimeToStart = getWorkTimeSecs( roundedStart, baselineRemovedStart, baselineModifierHours, true );
        // Counting is moved to midnight of the start day, and the work already done that morning
        // is added to the offset. For example, with a start at 10:00 in a 9–17 routine, 3600 s is
        // added, so an offset of 36000 s becomes 39600 s.
        secondsOffset += worktimeToStart;
        baselineRemovedStart = roundedStart;
        Routine routine = _clientCalendar.getRoutine( baselineRemovedStart );
        int averageWorkInSecs = routine.getAverageWorkDayLength();
        int approximateDayShift = (int) secondsOffset / averageWorkInSecs;
        ShaiCalendar endDay = baselineRemovedStart.getRelativeDay( approximateDayShift, true );
        //Now we normalize the end day to be an actual calendar date, then move until we verify that we have the right end.
        endDay = ShaiCalendar.getRoundedCalendar( endDay );
        long fullWorkCoverage = baselineRemovedStart.before(endDay) ? getWorkTimeSecs( baselineRemovedStart, endDay, baselineModifierHours, true ) : 0;
        // On exit, the work up to endDay is below the offset and the work up to the next workday
        // reaches it. In the example above, Wednesday 00:00 covers 28800 s and Thursday covers
        // 57600 s, so endDay stays Wednesday.
        while ( true ) {
            if ( fullWorkCoverage >= secondsOffset ) {
                endDay = endDay.getRelativeDay(-1, true);
                fullWorkCoverage = baselineRemovedStart.before(endDay) ? getWorkTimeSecs( baselineRemovedStart, endDay, baselineModifierHours, true ) : 0;
                continue;
            }
            ShaiCalendar nextWorkDay = _clientCalendar.getNextWorkDay( endDay );
            if ( getWorkTimeSecs( baselineRemovedStart, nextWorkDay, baselineModifierHours, true ) >= secondsOffset ){
                break;
            }
            endDay = nextWorkDay;
            fullWorkCoverage = getWorkTimeSecs( baselineRemovedStart, endDay, baselineModifierHours, true );
        }
        //Now we need to locate the end time within the end day
        boolean isSameDay = endDay.before( baselineRemovedStart );
        DailyRoutine endDayRoutine = routine.getDailyRoutine( endDay );
        // This is the work still needed inside endDay, which is 10800 s (3 h) in the running
        // example.
        long remainingTimeSecs = secondsOffset - fullWorkCoverage;
        double endTimeInDay = isSameDay ? endDayRoutine.getRelativeShiftTime( Routine.extractHourTime( baselineRemovedStart ), ((double)remainingTimeSecs) / 60.0 / 60.0, true ) : endDayRoutine.getRelativeShiftTime( (((double)remainingTimeSecs) / 60.0 / 60.0), true );
        double inDayShift = endTimeInDay - Routine.extractHourTime( endDay );
        // Unlike findStart, there is no extra day subtracted here, because endDay itself is the
        // day that holds the remaining work.
        endDay = endDay.getRelativeDay( ( (inDayShift) / 24.0 ) , true );
        return endDay;

    }

    /**
     * Both dates are de-baselined first. They are then ordered so the core overload always
     * receives the earlier instant first, and holidays are respected.
     */
    public int getWorkTimeSecs(ShaiCalendar startDate, ShaiCalendar endDate, double baselineModifierHours, boolean dateIsModified ) {

        ShaiCalendar debaselinedStart = SchedulingCalendar.deBaselineDate( startDate, baselineModifierHours, dateIsModified );
        ShaiCalendar debaselinedEnd = SchedulingCalendar.deBaselineDate( endDate, baselineModifierHours, dateIsModified );
        ShaiCalendar inStart = debaselinedStart.before( debaselinedEnd ) ? debaselinedStart : debaselinedEnd;
        // This reference comparison works because inStart is always one of the two de-baselined
        // objects.
        ShaiCalendar inEnd = debaselinedStart == inStart ? debaselinedEnd : debaselinedStart;
        return getWorkTimeSecs(inStart, inEnd);
    }

    public int getWorkTimeSecs(ShaiCalendar startDate, ShaiCalendar endDate) {
        return getWorkTimeSecs(startDate, endDate, true );
    }

    /**
     * Returns the work seconds between two instants in either order. The result is the work after
     * the start on its day, plus every full day strictly between, plus the work before the end on
     * its day. For example, Monday 15:00 to Wednesday 11:00 in a 9–17 routine gives 2 h + 8 h + 2
     * h = 43200 s.
     */
    public int getWorkTimeSecs(ShaiCalendar startDate, ShaiCalendar endDate, boolean respectHolidays ) {
        if (startDate.after(endDate)) {
            ShaiCalendar temp = startDate;
            startDate = endDate;
            endDate = temp;
        }
        //In the simplest case the start and end dates are in the same day:
        ShaiCalendar roundedStart = ShaiCalendar.getRoundedCalendar( startDate);
        ShaiCalendar roundedEnd = ShaiCalendar.getRoundedCalendar(endDate);
        boolean isSameDay = roundedStart.equals(roundedEnd);
        // This is the work time elapsed on the start day up to startDate. It serves both as the
        // subtrahend in the same-day case and to trim the first day.
        int startOffset = _clientCalendar.getWorkTime(startDate, 0, true);

        if (isSameDay) {
            int endOffset = _clientCalendar.getWorkTime(endDate, 0, true);
            // Within one day, the result is the difference of the two elapsed work times, so two
            // instants in the same non-work gap give 0.
            int workTimeSecs = endOffset - startOffset;
            return workTimeSecs;
        }

        //We need to determine the amount of work time on the first day.
        int fullWorkForStartDay = _clientCalendar.getFullWorkTimeForDay(startDate, 0, true, respectHolidays);
        int workSecsFirstDay = fullWorkForStartDay - startOffset;

        //We need to find the amount of work time on the intermediate days
        ShaiCalendar spanStart = roundedStart.getRelativeDay( 1, true );
        int workSecsIntermediate = 0;
        // The cache gives the same exclusive-end day sum from prefix sums and falls back to the
        // loop for dates outside its range.
        if ( _workTimeHelper != null ){
            workSecsIntermediate = (int) _workTimeHelper.getWorkTimeSecs( spanStart, roundedEnd, respectHolidays );
        } else {
            workSecsIntermediate = getWorkSecondsFromRoundedDates(spanStart, roundedEnd, respectHolidays);
        }
        int workSecsLastDay = _clientCalendar.getWorkTime( endDate, 0, true, respectHolidays );

        int fullWorkTime = workSecsFirstDay + workSecsIntermediate + workSecsLastDay;
        return fullWorkTime;

    }

    /**
     * Sums full-day work from spanStart inclusive to spanEnd exclusive. Both must be rounded to
     * day starts with spanStart not after spanEnd, because the loop stops only when the two are
     * equal.
     */
    protected int getWorkSecondsFromRoundedDates(ShaiCalendar spanStart, ShaiCalendar spanEnd, boolean respectHolidays) {
        int workSecsIntermediate = 0;
        for ( ShaiCalendar curr = spanStart; !curr.equals( spanEnd ); curr = curr.getRelativeDay( 1, true ) ){
            workSecsIntermediate += _clientCalendar.getFullWorkTimeForDay( curr, 0, true, respectHolidays );
        }
        return workSecsIntermediate;
    }

    /**
     * Lists, in day order, the work spans of the active routines that overlap the range from
     * startDate to endDate. Each window is clipped to that range, and a range where startDate is
     * not before endDate yields an empty list.
     */
    public List<Pair<ShaiCalendar, ShaiCalendar>> getWorkWindows(ShaiCalendar startDate, ShaiCalendar endDate) {
        List<Pair<ShaiCalendar, ShaiCalendar>> workWindows = new LinkedList<Pair<ShaiCalendar, ShaiCalendar>>();
        //Iterate through each day
        for (ShaiCalendar currDate = startDate; currDate.before( endDate); currDate = ShaiCalendar.getRoundedCalendar(currDate).getRelativeDay(1, true)) {
            DailyRoutine routine = _clientCalendar.getActiveDailyRoutine(currDate);
            if (routine.isWorkday()) {
                List<DailyRoutine.Span> spans = routine.getSimpleWorkSpans();
                int spanIndex = 0;
                ShaiCalendar currRounded = ShaiCalendar.getRoundedCalendar(currDate);
                //Skip the spans that end on or before currDate
                while (spanIndex < spans.size()) {
                    DailyRoutine.Span currSpan = spans.get(spanIndex);
                    ShaiCalendar spanStart = currRounded.getRelativeDay(currSpan.getStart() / 24.0, true);
                    ShaiCalendar spanEnd = spanStart.getRelativeDay( currSpan.getDuration() / 24.0, true );
                    if (spanEnd.after(currDate)) {
                        break;
                    }
                    spanIndex++;
                }
                //The remaining spans end after currDate, add their work windows
                while (spanIndex < spans.size()) {
                    DailyRoutine.Span currSpan = spans.get(spanIndex);
                    ShaiCalendar spanStart = currRounded.getRelativeDay(currSpan.getStart() / 24.0, true);
                    // Once a span starts at or after endDate, later spans of the day cannot
                    // overlap the range.
                    if (!spanStart.before(endDate)) {
                        break;
                    }
                    ShaiCalendar spanEnd = spanStart.getRelativeDay( currSpan.getDuration() / 24.0, true );
                    //Clamp the window to currDate and endDate
                    ShaiCalendar recordedStart = spanStart.after(currDate) ? spanStart : currDate;
                    ShaiCalendar recordedEnd = spanEnd.before(endDate) ? spanEnd : endDate;
                    workWindows.add(new Pair<ShaiCalendar, ShaiCalendar>(recordedStart, recordedEnd));
                    spanIndex++;
                }
            }
        }
        return workWindows;
    }
}
