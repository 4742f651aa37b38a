package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps dates to pixels by counting only work seconds, so non-working time takes no width; falls
 * back to plain temporal mapping while no calendar is available.
 */
public class CollapsedTemporalAxisLogic extends TemporalAxisLogic implements CalendarProviderListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollapsedTemporalAxisLogic.class);
    private final DisplayCalendarProvider _calendarProvider;

    private SchedulingCalendarWrapper _calendar;
    private ShaiCalendar _cacheBasisStart;

    /**
     * Both caches hold the same entries: the map for lookup by day, the list in date order for
     * binary search by seconds.
     */
    private final Map<ShaiCalendar, Integer> _secondsMap = new HashMap<>();
    private final List<Pair<ShaiCalendar, Integer>> _secondsList = new ArrayList<>();

    /**
     * Baseline stored in days; for example 21600 seconds gives 0.25 days, which is 6 hours.
     */
    private Double _dayBaselineDays;

    public CollapsedTemporalAxisLogic(SchedulingPlotDisplayLogic displayLogic,
                                      TemporalScale scale, DisplayCalendarProvider calendarProvider,
                                      PlotEventHandler eventHandler) {
        super(displayLogic, scale, eventHandler);

        _calendarProvider = calendarProvider;
        _calendar = calendarProvider.getCalendar();

        //Initialize the calendar baseline info object, if it exists
        Long dayBaselineSecs = (Long)GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");
        // A global value that is not a Long makes this cast throw.
        _dayBaselineDays = dayBaselineSecs == null ? null :
                           dayBaselineSecs.longValue() / 60.0 / 60.0 / 24.0;

        // Registered last so a calendar change cannot arrive before the fields above are set.
        calendarProvider.addCalendarProviderListener(this);
    }

    @PlotEventMethod(PlotAxisLogicChangedEvent.class)
    public void handleReconfigureEvent(PlotAxisLogicChangedEvent ev) {
        // Only start and end date changes affect the cache; other reasons leave it untouched.
        if("start date".equals(ev.getReasonAttribute())
            || "end date".equals(ev.getReasonAttribute())) {
            System.out.println("Setting date range - recalculating seconds");
            buildSecondsMap();
        }
    }


    /**
     * Updates a date based on the model's calendar baseline, when appropriate.
     * @param date the date to modify
     * @param counterBaseline whether to counter baseline or not. If <tt>true</tt>
     * the date will be adjusted BACK by the baseline. If <tt>false</tt>, the date will be adjusted
     * forward by the baseline.
     * @return the corrected date
     */
    private ShaiCalendar updateForBaseline(ShaiCalendar date, boolean counterBaseline) {
        if(date == null) {
            return null;
        }

        // A zero baseline is skipped so the date is returned unchanged.
        if(_dayBaselineDays != null && _dayBaselineDays != 0) {
            int direction = counterBaseline ? -1 : 1;
            date = date.getRelativeDay(direction * _dayBaselineDays, true);
        }
        return date;
    }


    /**
     * Figures out what day a date/time displays on. See the logic below
     * for details. The returned duration will be uncorrected for daily baseline.
     * It will, however, be corrected for the midnight rule.
     * @param date the date to use
     * @return a pair of day (with no time) and duration since the start of the day.
     */
    private Pair<ShaiCalendar, Double> getDayAndHours(ShaiCalendar date) {
        // Keeps only year, month and day, dropping the time of day.
        ShaiCalendar calendar = new ShaiCalendar(date.get(Calendar.YEAR),
                                                                   date.get(Calendar.MONTH),
                                                                   date.get(Calendar.DATE));

        Routine routine  = _calendar.getRoutine(date);
        DailyRoutine daily = routine.getDailyRoutine(date);
        double hourTime = Routine.extractHourTime(date);
        double shiftComparisonTime = hourTime;
        if(_dayBaselineDays != null) {
            double hourBaselineAdjustment = _dayBaselineDays * 24.0;
            shiftComparisonTime+=hourBaselineAdjustment;
            //We don't account for hourTime here; we only need to know if there will be
            //a day change from the hourTime.
        }
        // A day with no shifts never rolls back to the previous day.
        if(daily.getNumberShifts() > 0) {
            //We apply a day change if the hour time is less than the first shift start time.
            //Note that the shift times are NOT adjusted for the calendar baseline. This keeps the math
            //simple while still allowing us to work with the hour times as-is.
            if(shiftComparisonTime < daily.getShiftStart(0)) {
                // Times before the first shift belong to the previous day; for example 02:00 with
                // a first shift at 06:00 becomes the previous day at hour 26.
                calendar.add(Calendar.DATE, -1);
                hourTime+=24;
            }
        }

        return Pair.of(calendar, hourTime);
    }

    private void buildSecondsMap() {
        final ShaiCalendar startDate = new ShaiCalendar(getStartDate());
        buildSecondsMap(startDate);
    }

    /**
     * Builds or extends the cache of cumulative work seconds per day up to the target date.
     */
    private void buildSecondsMap(ShaiCalendar targetDate) {
        if(targetDate == null) {
            return;
        }

        final ShaiCalendar startDate = new ShaiCalendar(getStartDate());

        // A changed start date invalidates every cumulative count, so the whole cache is dropped.
        if(!Objects.equal(startDate, _cacheBasisStart)) {
            LOGGER.info("Resetting cache");
            _secondsMap.clear();
            _secondsList.clear();
        }

        //Remember the start the cache was built from so changes in the start time can be detected.
        _cacheBasisStart = startDate;

        if(_calendar == null) {
            //Try to pull the calendar if we don't have it
            _calendar = _calendarProvider == null ? null :
                                               _calendarProvider.getCalendar();
            if(_calendar == null) {
                System.out.println("WARNING: could not find a calendar with which to calculate CollapsedTemporalAxisLogic.buildSecondsMap");
                return;
            }
        }

        Iterator<Routine> routineIterator = _calendar.getRoutines().iterator();
        // Throws NoSuchElementException if the calendar has no routines.
        Routine currentRoutine = routineIterator.next();

        //////////////////////////////////////////////////////////////////////////////
        //We start counting seconds at the start date.
        //
        //To deal with the baseline, the seconds map is not actually accessed with dates
        //but dates adjusted back by the baseline amount, calculated backward BEFORE
        //any time manipulation is done.
        //
        //If the baseline is such that the resulting date is before the start date,
        //the behavior of the seconds map is undefined.
        //////////////////////////////////////////////////////////////////////////////
        ShaiCalendar current = startDate;
        current = updateForBaseline(current, true);

        boolean isExtending = _secondsList.size() > 0;

        //When extending, continue from the last cached day unless the target lies
        //before the first cached day
        if(isExtending) {
            ShaiCalendar firstInSecondsList = _secondsList.get(0).getFirst();
            // A target before the first cached day rebuilds from the start; otherwise work resumes
            // from the last cached day.
            if(!targetDate.before(firstInSecondsList)) {
                ShaiCalendar lastInSecondsList = _secondsList.get(_secondsList.size() - 1).getFirst();
                current = lastInSecondsList;
            }
        }

        Pair<ShaiCalendar, Double> dayAndHours = getDayAndHours(current);
        current = dayAndHours.getFirst();
        double hour = dayAndHours.getSecond();

        if(_dayBaselineDays != null && _dayBaselineDays != 0) {
            //Push it up a bit since the hour time will be the NEXT day.
            hour+=_dayBaselineDays * 24;
        }

        // Counting cannot begin before the first routine, so the start is clamped to it.
        if(current.before(currentRoutine.getStart())) {
            System.out.println("WARNING: basis date is before routine start (" +
                current.standardFormat() + " vs. " + currentRoutine.getStart() + ")");
            current = currentRoutine.getStart();
        }

        currentRoutine = advanceToCurrentRoutine(currentRoutine, routineIterator, current);
        DailyRoutine dailyRoutine = currentRoutine.getDailyRoutine(current);

        //Roll back to the beginning of the day (cancel out work time for this day).
        //We do this roll-back regardless of whether the hour is zero because that
        //also takes us back to the shift border or partial border.
        //Note that this returns only the seconds to adjust, NOT the actual work seconds.
        int totalSeconds = 0;
        // A negative starting total cancels the work already done earlier in the first day, so the
        // start instant maps to zero.
        if(_calendar.isActualWorkday(current)) {
            //If it is not a workday, there is no rollback to do.
            totalSeconds = -dailyRoutine.getSecondsOfWork(hour);
        }

        //Clean up the range of dates that are about to show up in the seconds map
        if(isExtending) {
            //Start at the end and cull forward
            for(int ii = _secondsList.size() - 1; ii >= 0; ii--) {
                // Entries after the restart day are removed so they are not duplicated when
                // recounted; the map keeps its entries and they are overwritten.
                if(_secondsList.get(ii).first.after(current)) {
                    _secondsList.remove(ii);
                } else {
                    break;
                }
            }
            // When extending, the running total continues from the last remaining cumulative
            // value.
            if(_secondsList.size() > 0) {
                totalSeconds = _secondsList.get(_secondsList.size() - 1).second;
            }
        }


        ShaiCalendar end = targetDate == null ? new ShaiCalendar(getEndDate()) :
                                           targetDate;
        //Go one day past the end so the end date is always in the seconds map.
        end = end.getRelativeDay(1, true);

        // Includes one day past the target so that day always has an entry.
        while(!current.getTime().after(end.getTime())) {
            DailyRoutine day = currentRoutine.getDailyRoutine(current);
            //Each entry stores the cumulative seconds PRIOR to the date.
            ShaiCalendar copy = new ShaiCalendar(current.getTime());

            _secondsMap.put(copy, totalSeconds);
            _secondsList.add(Pair.of(copy, totalSeconds));

            if(_calendar.isActualWorkday(current)) {
                totalSeconds += day.getWorkSeconds();
            }

            current.add(Calendar.DATE, 1);
            currentRoutine = advanceToCurrentRoutine(currentRoutine, routineIterator, current);
        }
    }


    private Routine advanceToCurrentRoutine(Routine currentRoutine, Iterator<Routine> routineIterator, ShaiCalendar current) {
        // Throws when the date runs past the last routine.
        while(currentRoutine.before(current)) {
            if(!routineIterator.hasNext()) {
                throw new RuntimeException(String.format("%s past the end of the calendar", current));
            }
            currentRoutine = routineIterator.next();
        }
        return currentRoutine;
    }

    public int getSecondsToDate(ShaiCalendar date) {
        // Lookup uses dates moved back by the baseline, the same shift used when building the
        // cache.
        date = updateForBaseline(date, true);
        return getSecondsToDateRecurse(date);
    }

    boolean _hasAskedUserForModel = false;
    private int getSecondsToDateRecurse(ShaiCalendar date) {
        //The time location must add in a correction for the day's work time relative to
        //real time. For this, we look up the routine of the day (i.e.: whether it is a
        //non-working day). This also accounts for the rollback if the date is near a
        //day shift start time.

        Pair<ShaiCalendar, Double> dayAndHours = getDayAndHours(date);
        ShaiCalendar day = dayAndHours.getFirst();
        double hours = dayAndHours.getSecond();

        //If the seconds map does not contain the target date, then we need to
        //automatically extend it so that we don't accidentally grab a zero.
        if(!_secondsMap.containsKey(day)) {
            ShaiCalendar startDate = new ShaiCalendar(getStartDate());
            // Days before the start date count as zero seconds.
            if(day.before(startDate)) {
                return 0;
            } else {
                //some out-of-range time was requested, so extend the cache
                //until we hit the given time.
                LOGGER.warn("Auto-extending cache to " + date.standardFormat());
                buildSecondsMap(date);
            }
        }

        Integer seconds = _secondsMap.get(day);
        // Still missing after extending; the dialog is shown at most once per instance and the day
        // counts as zero.
        if(seconds == null) {
            //We can't just throw an exception because that may mess up other things,
            //but we need to warn the user there's an issue.
            if(!_hasAskedUserForModel) {
                JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    "Aurora encountered an issue calculating the collapsed temporal timeline for your model.\n" +
                    "Please save a copy of your model and send it to Rowan for analysis.\n" +
                    "You may proceed with work, but be aware that there may be display issues with your collapsed timelines.\n" +
                    "Apologies for the inconvenience.",
                    "Timeline/Calendar Warning", JOptionPane.WARNING_MESSAGE);

                _hasAskedUserForModel = true;
            }

            return 0;
        } else if(_calendar.isActualWorkday(day)) {
            // Adds the baseline back so the work offset is measured on the displayed day, not the
            // real one.
            if(_dayBaselineDays != null && _dayBaselineDays != 0) {
                //Push it up a bit since adding on the hours will roll it back to the REAL
                //day, which we don't want.
                hours+=_dayBaselineDays * 24;
            }

            DailyRoutine daily = _calendar.getRoutine(day).getDailyRoutine(day);
            seconds+=daily.getSecondsOfWork(hours);
        }

        return seconds;
    }

    private Pair<ShaiCalendar, Integer> getDayForSeconds(int seconds) {
        // Relies on the cumulative seconds in the list never decreasing, which holds because work
        // seconds are only added.
        int index = Collections.binarySearch(_secondsList,
                                             new Pair<ShaiCalendar, Integer>(null, seconds),
                                             new Comparator<Pair<ShaiCalendar, Integer>>() {
                                                 @Override
                                                 public int compare(Pair<ShaiCalendar, Integer> o1,
                                                                    Pair<ShaiCalendar, Integer> o2) {
                                                     return o1.getSecond().compareTo(o2.getSecond());
                                                 }
                                             });
        if(index < 0) {
            // Not found gives the insertion point minus one, the last entry at or below the value;
            // for seconds below every entry this is -1.
            index = -(index + 1) - 1;
        }

        if(index >= 0 && index < _secondsList.size()) {
            Pair<ShaiCalendar, Integer> pair = _secondsList.get(index);
            Routine routine = _calendar.getRoutine(pair.getFirst());
            ShaiCalendar date = pair.getFirst();
            DailyRoutine dailyRoutine = routine.getDailyRoutine(date);
            // Uses the cached day only when the remainder fits inside that day's work; otherwise
            // counts day by day from the start.
            if(Math.abs(seconds - pair.getSecond()) <= dailyRoutine.getWorkSeconds()) {
                return pair;
            }
        }


        int totalSeconds = 0;

        ShaiCalendar current = new ShaiCalendar(getStartDate());

        ShaiCalendar baselineCorrected = updateForBaseline(current, true);
        Routine routine = _calendar.getRoutine(baselineCorrected);

        //Roll back to the start of the day. We do this roll-back regardless of whether
        //the hour is zero because that also takes us back to the shift border or partial border.
        if(_calendar.isActualWorkday(baselineCorrected)) {
            //If it is not a workday, there is no rollback to do.
            double baselineHours = _dayBaselineDays == null ? 0.0 : _dayBaselineDays * 24;
            totalSeconds -= routine.getSecondsOfWork(baselineCorrected, baselineHours, true);
        }
        Pair<ShaiCalendar, Double> dayAndHours = getDayAndHours(baselineCorrected);
        current = dayAndHours.getFirst();

        //At this point, current is the date plus time rollback
        if(seconds < totalSeconds) {
            //Count backward
            while(seconds < totalSeconds) {
                routine = _calendar.getRoutine(current);
                current.add(Calendar.DATE, -1);
                DailyRoutine day = routine.getDailyRoutine(current);

                if(_calendar.isActualWorkday(current)) {
                    totalSeconds -= day.getWorkSeconds();
                }
            }
        } else {
            //Count forward
            while(seconds > totalSeconds) {
                routine = _calendar.getRoutine(current);
                DailyRoutine day = routine.getDailyRoutine(current);

                if(_calendar.isActualWorkday(current)) {
                    totalSeconds += day.getWorkSeconds();
                }

                current.add(Calendar.DATE, 1);
            }
            //Step back to the day that contains the requested seconds
            if(seconds < totalSeconds) {
                current.add(Calendar.DATE, -1);
                totalSeconds -= _calendar.getRoutine(current).getDailyRoutine(current).getWorkSeconds();
            }
        }

        return new Pair<ShaiCalendar, Integer>(current, totalSeconds);
    }

    private ShaiCalendar getDateForSeconds(int seconds) {
        //Find the day whose cumulative seconds are nearest below the requested value.
        Pair<ShaiCalendar, Integer> pair = getDayForSeconds(seconds);

        ShaiCalendar date = new ShaiCalendar(pair.getFirst().getTime());

        //Get an offset in hours
        int offset = seconds - pair.getSecond();
        // For example 5400 seconds gives 1.5 hours into the day's work.
        double offsetHours = offset / 3600.0;

        Routine routine  = _calendar.getRoutine(date);
        DailyRoutine day = routine.getDailyRoutine(date);

        //Walk through the shift segments to figure out where we are
        boolean foundShift = false;
        // Consumes each work span in turn until the remaining offset fits inside one.
        for(DailyRoutine.Span span : day.getSimpleWorkSpans()) {
            if(offsetHours <= span.getDuration()) {
                // The span start is set as the seconds field; Calendar leniency rolls large values
                // into minutes and hours.
                date.set(Calendar.SECOND, (int)(span.getStart() * 3600.0));
                date.add(Calendar.SECOND, (int)(offsetHours * 3600.0));
                foundShift = true;
                break;
            } else {
                offsetHours-=span.getDuration();
            }
        }
        // An offset beyond all spans of the day is placed on the next day, keeping that day's
        // time.
        if(!foundShift) {
            //there was no shift to locate this, so move to the next day
            date.add(Calendar.DATE, 1);
        }

        return date;
    }

    @Override
    public Date getAxisLocation(int px) {
        if(_calendar == null) {
            return super.getAxisLocation(px);
        }

        int seconds = (int)getScale().toDuration(px - getLeftBuffer()).toSeconds();
        ShaiCalendar date = getDateForSeconds(seconds);
        return date.getTime();
    }

    @Override
    public int getScreenLocation(Date location, boolean isStart) {
        if(_calendar == null) {
            return super.getScreenLocation(location, isStart);
        }

        //Get the seconds from the basis start date to the location
        //and convert them to pixels with the scale

        if(location.before(getStartDate())) {
            return super.getScreenLocation(location, isStart);
        }

        // Past the end date, positions continue with real spacing from the collapsed end position.
        if(location.after(getEndDate())) {
            //Just shift right normally, AFTER the end date
            return getScreenLocation(getEndDate(), isStart) +
                   super.getScreenLocation(location, isStart) -
                   super.getScreenLocation(getEndDate(), isStart);
        }

        ShaiCalendar calLocation = new ShaiCalendar(location);

        int seconds = getSecondsToDate(calLocation);

        int pixelsToLocation
                = (int)Math.round(getScale().toPixels(Duration.seconds(seconds)));

        int finLocation = pixelsToLocation + getLeftBuffer();

        return finLocation;
    }

    /**
     * A new calendar invalidates the cache and the visible range before rebuilding, then asks the
     * X axis to rescale.
     */
    @Override
    public void displayCalendarChanged() {
        this._calendar = _calendarProvider.getCalendar();
        this._cacheBasisStart = null;
        this._visibleRectStart = -1;
        this._visibleRectEnd = -1;
        buildSecondsMap();
        this.postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.X, false));
    }

    /**
     * Returns whether the amount of work days is smaller than the number
     * of days.
     *
     * @param previous date
     * @param next date
     * @return whether there are fewer work days than days
     */
    public boolean isCollapsedDays(Date previous, Date next) {
        ShaiCalendar previousCal = new ShaiCalendar(previous);
        ShaiCalendar nextCal = new ShaiCalendar(next);
        double dayDifference = nextCal.getDayDifference(previousCal);
        // Partial days are dropped, so less than a whole day never counts as collapsed.
        int realDays = (int) Math.floor(dayDifference);
        int workDays = _calendar.getNumWorkdays(previousCal, nextCal);
        if(workDays<realDays) {
            return true;
        }
        return false;
    }

    /**
     * returns whether more than one second of downtime lies between the previous
     * and next dates.
     *
     * @param previous the earlier date
     * @param next the later date
     * @return whether time is skipped between them
     */
    public boolean isCollapsedShifts(Date previous, Date next) {
        // More than one second, so rounding in the work second count does not report a collapse.
        if (getDownTime(previous,next) > 1)
            return true;
        return false;
    }


    /**
     * returns the duration of downtime between the previous and next dates.
     * In other words, it gives the amount of seconds collapsed.
     *
     * @param previous the earlier date
     * @param next the later date
     * @return the number of seconds of downtime between previous and next
     */
    public int getDownTime(Date previous, Date next) {
        ShaiCalendar previousCal = new ShaiCalendar(previous);
        ShaiCalendar nextCal = new ShaiCalendar(next);
        int workSeconds = getSecondsToDate(nextCal) - getSecondsToDate(previousCal);
        // Integer division drops milliseconds.
        int realSeconds = (int) ((nextCal.getTimeInMillis() - previousCal.getTimeInMillis()) / 1000);
        return realSeconds - workSeconds;
    }
}
