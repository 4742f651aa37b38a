package com.drarator.aurora.model.elements.calendar;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.elements.PrepareForHibernate;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A routine represents a user-defined span of time used to facilitate working with
 * recurring time patterns. Routines have variable length routine periods though they
 * are 7 days (1 week) by default.<br>
 *
 * Each routine object makes use of {@code DailyRoutine} objects to assign
 * user-defined work-schedules to each day of its period. When the period is 7 days,
 * the day index follows the day of the week (Sunday = index 0); otherwise it is
 * derived from the routine's {@linkplain #getStart() start} date.
 */
public class Routine
implements Externalizable, Cloneable, PrepareForHibernate
{
	public static final long serialVersionUID = -8094059114082103452L;

    /** The date that this routine object is to start in effect as one of the available routines. */
    protected ShaiCalendar _start;
    /** The date that this routine object is to stop having effect as one of the available routines. */
    protected ShaiCalendar _end;
    /** Number of days it will take for this routine to complete a full cycle. Defaults to 7. */
    protected int _routinePeriod = 7;
    /** An array of size <i>_routinePeriod</i> to store the availability for each day in the contained routine as well as their shift work hours. */
    private DailyRoutine[] _days;
    
    /**
     * Extra daily routines kept alongside the per-day array; getAllRoutines merges the two.
     */
    private Set<DailyRoutine> _availableRoutines = new HashSet<DailyRoutine>();
    /**
     * Only filled between prepareForHibernateSave and finalizeHibernateSave or
     * finalizeHibernateLoad; keys are 1-based day indices.
     */
    private Map<Integer, ProxyDailyRoutine> _proxyDays = new HashMap<Integer, ProxyDailyRoutine>();


    private Long id;

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every getName call on
     * the same routine.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");


    /**
     * Create a new routine object.
     */
    public Routine()
    { }

    /**
     * Create a new routine object.
     *
     * @param trgStart
     *            The desired start date of the new routine object.
     * @param trgEnd
     *            The desired end date of the new routine object.
     */
    public Routine(final ShaiCalendar trgStart, final ShaiCalendar trgEnd) {
        _start = trgStart;
        _end = trgEnd;
        // Slots start null; getDailyRoutine fills each one lazily with an empty DailyRoutine on
        // first access.
        _days = new DailyRoutine[_routinePeriod];
    }

    /**
     * Copies each day deeply, but the available-routine set only shallowly: both routines share
     * the same DailyRoutine objects in it. The start and end calendars are shared references.
     */
    public Routine(Routine toCopy) {
        _start = toCopy.getStart();
        _end = toCopy.getEnd();
        _routinePeriod = toCopy._routinePeriod;
        _availableRoutines = new HashSet<>(toCopy._availableRoutines);
        _days = new DailyRoutine[_routinePeriod];
        // Assumes the source's day array is non-null and at least _routinePeriod long; a routine
        // built with the no-arg constructor fails here.
        for (int ii = 0; ii < _routinePeriod; ii++) {
            _days[ii] = (toCopy._days[ii] == null ? null : new DailyRoutine(toCopy._days[ii]));
        }

        // A copy is a new, unsaved entity, so it must not inherit the database key.
        id = null;
    }

    @Override
    public Object clone() {
        return new Routine(this);
    }

    public void addAvailableRoutine(DailyRoutine routine) {
        _availableRoutines.add(routine);
    }

    public Set<DailyRoutine> getAvailableRoutines() {
        return _availableRoutines;
    }

    public boolean removeAvailableRoutine(DailyRoutine routine) {
        return _availableRoutines.remove(routine);
    }

    public Set<DailyRoutine> getAllRoutines() {
        Set<DailyRoutine> allRoutines = new HashSet<>(_availableRoutines);
        for (int ii = 0; ii < _routinePeriod; ii++) {
            // Unfilled days add null to the result, and a day also in the available set is counted
            // once, since this is a set.
            allRoutines.add(_days[ii]);
        }
        return allRoutines;
    }

    public int getRoutinePeriod() {
        return _routinePeriod;
    }

    /**
     * Days within the shorter of the two periods are kept; added days get empty routines.
     * Shrinking from 14 to 7 keeps indices 0 to 6 and drops the rest.
     */
    public void setRoutinePeriod(final int routinePeriod) {
        if (_routinePeriod == routinePeriod) {
            return;
        }
        final int oldPeriod = _routinePeriod;
        final DailyRoutine[] oldDays = _days;
        _routinePeriod = routinePeriod;
        _days = new DailyRoutine[_routinePeriod];
        // With no previous array, every slot stays null until first read.
        if (oldDays == null) {
            return;
        }
        final int overlapRange = Math.min(oldPeriod, routinePeriod);
        for (int ii = 0; ii < overlapRange; ii++) {
            _days[ii] = oldDays[ii];
        }
        for (int ii = overlapRange; ii < routinePeriod; ii++) {
            _days[ii] = new DailyRoutine();
        }
    }

    /**
     * Get the position of the {@linkplain DailyRoutine} to use at the appropriate day index
     * given the start date.
     */
    public int getPeriodIndex(final Calendar day) {
        // A 7-day period always follows the weekday rather than the start date, so Sunday maps to
        // 0 and Saturday to 6 whatever day the routine starts on.
        if (_routinePeriod == 7) {
            // this routine is used for a fixed-weekday setup
            final int weekday = day.get(Calendar.DAY_OF_WEEK);
            final int index = weekday - 1;
            return index;
        }
        // Other periods count days from the start and add the start's day-of-year, so the index
        // depends on the start date's position in its year. For example, a day-of-year of 10 and a
        // date 5 days later with period 3 gives (5 + 10) % 3 = 0.
        final int offsetFromRoutineStart = (int) Math.floor(_start.getDayDifference(day))
                + _start.get(Calendar.DAY_OF_YEAR);
        // A date before the start can make the sum negative, and Java's % then yields a negative
        // index that fails the array lookup.
        final int index = offsetFromRoutineStart % _routinePeriod;
        return index;
    }

    public DailyRoutine getDailyRoutine(final Calendar calendar)
    {
        final int index = getPeriodIndex(calendar);
        return getDailyRoutine(index);
    }

    public DailyRoutine getDailyRoutineForWeekday(final int dayOfWeek)
    {
        // Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday to 6; this only matches the
        // period layout when the period is 7.
        final int dayIndex = dayOfWeek - Calendar.SUNDAY;
        return getDailyRoutine(dayIndex);
    }

    /**
     * Get the {@linkplain DailyRoutine} used for the 0-based <i>day-index</i>
     * position.<br><br>
     *
     * <u><b>NOTE:</b></u> If no {@link DailyRoutine} is set for the specified day yet,
     * this method stores and returns a new empty one.
     *
     * @param periodIndex
     *            The routine position (day index) of the DailyRoutine to retrieve.
     * @return The DailyRoutine set to the specified day index of this routine.
     */
    public DailyRoutine getDailyRoutine(final int periodIndex)
    {
        // An index outside 0 to _routinePeriod - 1 throws ArrayIndexOutOfBoundsException rather
        // than returning null.
        if (_days[periodIndex] == null)
        {
            // Day is currently set to null, default to a blank schedule.
            _days[periodIndex] = new DailyRoutine();
        } // if
        return _days[periodIndex];
    } // getDailyRoutine()

    /**
     * Find the first workday in the daily routine based on the definition of the daily
     * routine and day index.
     */
    public DailyRoutine getFirstWorkdayRoutine()
    {
        // Scanning through getDailyRoutine fills every null day with an empty routine as a side
        // effect.
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            final DailyRoutine day = getDailyRoutine(dayIndex);
            if (day.isWorkday()) {
                return day;
            }
        }
        // Returns null when no day in the period is a workday.
        return null;
    } // getFirstWorkdayRoutine()

    /**
     * Find the longest DailyRoutine in the list.
     */
    public DailyRoutine getLongestDailyRoutine() {
        DailyRoutine longestDay = null;
        int mostSeconds = 0;
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            final DailyRoutine day = getDailyRoutine(dayIndex);
            int daySeconds = day.getTotalWorkSeconds();
            // The null check makes the first day the result even when every day has zero work
            // seconds; ties keep the earliest day.
            if (longestDay == null || daySeconds > mostSeconds) {
                longestDay = day;
                mostSeconds = daySeconds;
            }
        }
        return longestDay;
    }

    public int getAverageWorkDayLength()
    {
        long totSeconds = 0;
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            final DailyRoutine day = getDailyRoutine(dayIndex);
            final int daySeconds = day.getTotalWorkSeconds();
            totSeconds += daySeconds;
        }
        // Days off count toward the divisor. For example, five 8-hour days in a 7-day period
        // average 144000 / 7, which rounds to 20571 seconds.
        final int averageLength = (int) Math.round((double)totSeconds / (double)_routinePeriod);
        return averageLength;
    }

    public int getDominantWorkDayLength()
    {
        // find the occurrence count of each distinct length of routine
        final Map<Integer, Integer> frequencyCounts = new HashMap<Integer, Integer>();
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            final DailyRoutine day = getDailyRoutine(dayIndex);
            final int daySeconds = day.getTotalWorkSeconds();
            // Days with no work are skipped, so they cannot become the dominant length.
            if (daySeconds != 0) {
                Integer count = frequencyCounts.get(daySeconds);
                if (count == null) {
                    count = 0;
                }
                frequencyCounts.put(daySeconds, (count.intValue() + 1));
            }
        }
        
        // Find the entry with the maximum occurrence
        Integer maxLengthSecs = null;
        Integer maxFrequency = null;
        // Ties are settled by HashMap iteration order, so which length wins among equal counts is
        // not fixed.
        for (Map.Entry<Integer, Integer> entry : frequencyCounts.entrySet()) {
            if (maxFrequency == null || entry.getValue() > maxFrequency) {
                maxFrequency = entry.getValue();
                maxLengthSecs = entry.getKey();
            }
        }
        // When every day has zero work the map is empty and maxLengthSecs stays null; 0 is
        // returned then.
        return maxLengthSecs == null ? 0 : maxLengthSecs;
    }

    private Map<Integer, ProxyDailyRoutine> getDailyRoutineMap() {
        return _proxyDays;
    }

    private void setDailyRoutineMap(Map<Integer, ProxyDailyRoutine> days) {
        this._proxyDays = days;
    }


    public List<DailyRoutine> getDailyRoutines()
    {
        final List<DailyRoutine> days = new ArrayList<DailyRoutine>();
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            days.add(getDailyRoutine(dayIndex));
        }
        return days;
    } // getDailyRoutines()

    public void setDailyRoutineForWeekday(final int dayOfWeek, final DailyRoutine newDailyRoutine)
    {
        final int dayIndex = dayOfWeek - Calendar.SUNDAY;
        setDailyRoutineForIndex(dayIndex, newDailyRoutine);
    }

    /**
     * Set up the {@linkplain DailyRoutine} for the appropriate day index.
     */
    public void setDailyRoutineForIndex(final int dayIndex, final DailyRoutine newDailyRoutine)
    {
        // Passing null clears the day; the next read replaces it with an empty routine.
        _days[dayIndex] = newDailyRoutine;
    } // setDailyRoutineForIndex()

    /**
     * Retrieve the key used to identify entries as saved on the HibernateDB.
     * 
     * @return
     *           The entry's unique key on the DB.
     */
    private Long getId() {
        return id;
    }

    /**
     * Set this object's key in Hibernate.<br><br>
     * 
     * <i><b>NOTE:</b> This should only be called from the Hibernate backing structure.</i>
     * 
     * @param id The newly created unique key.
     */
    private void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the name of this routine:<br><br>
     * 
     * Computed by combining the {@link #_start start} and {@link #_end end} dates of this Routine object.
     * 
     * @return
     *          The name of this routine.
     */
    public String getName() {
        // Throws NullPointerException if either date is unset, as after the no-arg constructor.
        return formatter.format(_start.getTime()) + " - " + formatter.format(_end.getTime());
    }
    
    /**
     * Is the day at the specified 0-based period index a workday according to this routine?
     * 
     * @param dayOfWeek The 0-based period index of the day to be tested.
     * @return Whether the day is supposed to have work scheduled in after accounting for inter-shift breaks.
     */
    public boolean isWorkday(final int dayOfWeek)
    {
        final DailyRoutine dailyRoutine = getDailyRoutine(dayOfWeek);
        // The null check never fails, since getDailyRoutine always returns a non-null routine.
        if (dailyRoutine != null && dailyRoutine.isWorkday()) {
            return true;
        }
        return false;
    } // isWorkday()

    /**
     * Is the specified week-day is a workday according to the DailyRoutine.java?
     * 
     * @param dayOfWeek The weekday value from {@link Calendar#SUNDAY Sunday} to {@link Calendar#SATURDAY Saturday} to be tested.
     * @return Whether the day is supposed to have work scheduled in after accounting for inter-shift breaks.
     */
    public boolean isWeekdayWorkday(final int dayOfWeek)
    {
        final int dayIndex = dayOfWeek - Calendar.SUNDAY;
        return isWorkday(dayIndex);
    } // isWeekdayWorkday()

    /**
     * Get the number of workdays in a standard week in this routine.
     */
    public int getNumWorkdaysInStdWeek()
    {
        int numWorkdays = 0;
        // Only weekday-derived indices 0 to 6 are checked, so in a period longer than 7 days only
        // the first week is counted.
        final int[] weekdays = new int[] { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
        for (final int weekday : weekdays)
        {
            if (isWeekdayWorkday(weekday))
            {
                numWorkdays++;
            } // if
        } // for
        return numWorkdays;
    } // getNumWorkdaysInStdWeek()

    /**
     * Return whether this Routine is scheduled for a work-day on the date
     * specified by the {@link ShaiCalendar date} parameter.
     * 
     * @param date
     *            The date of day that should be checked against on the specific day of
     *            the routine this object references.
     * @return Whether this routine should be used to allow work on
     *         the date of the specified date's day with things such as inter-shift
     *         breaks removed.
     */
    public boolean isWorkday(final ShaiCalendar date)
    {
        final int index = getPeriodIndex(date);
        return isWorkday(index);
    } // isWorkday()

    /**
     * Returns the number of {@link DailyRoutine#getSecondsOfWork(double) seconds} in the
     * {@linkplain DailyRoutine} this object uses that will be able to do work in the given
     * date accounting for inter-shift breaks.
     * 
     * @param date
     *            The date part used to lookup the correct {@linkplain DailyRoutine}.
     * @param baselineModifierHours
     *            See {@linkplain DailyRoutine#getSecondsOfWork(double)}
     * @param dateIsModified
     *            See {@linkplain SchedulingCalendar#deBaselineDate(ShaiCalendar, double, boolean)}
     * @return An int value representing the number of seconds where work can be done in
     *         the day that matches the routine day associated with the date specified.
     */
    public int getSecondsOfWork(final ShaiCalendar date, final double baselineModifierHours, final boolean dateIsModified)
    {
        // The routine day is chosen from the de-baselined date, while the hour offset is added
        // back afterwards, so the lookup day and the hour can belong to shifted frames.
        final ShaiCalendar baselineCorrectedDate = SchedulingCalendar.deBaselineDate(
                date, baselineModifierHours, dateIsModified);
        final DailyRoutine dailyRoutine = getDailyRoutine(baselineCorrectedDate);
        double hourTime = extractHourTime(baselineCorrectedDate);
        hourTime += baselineModifierHours;
        return dailyRoutine.getSecondsOfWork(hourTime);
    } // getSecondsOfWork()

    /**
     * Get the decimal time from the hour/min/sec of the day where 0.0 represents 00:00:00.000 and each subsequent 15-min
     * increment is represented by 0.25.
     * 
     * @param date
     *            The date value to extract the hour:min:sec data from.
     * @return The decimal hour time where every 15 minutes equals 0.25 more than the previous hour brackets to reach 24.0 by midnight.
     */
    public static double extractHourTime(final ShaiCalendar date)
    {
        final int hours = date.get(Calendar.HOUR_OF_DAY);
        final int minutes = date.get(Calendar.MINUTE);
        final int seconds = date.get(Calendar.SECOND);
        // Gives an exact fraction, not a value snapped to quarter hours: 09:30:00 gives 9.5 and
        // 09:10:00 gives about 9.1667; milliseconds are ignored.
        final double hourTime = hours + ((double) minutes / 60.0) + ((double) seconds / 3600.0);
        return hourTime;
    }

    /**
     * Does this routine start after the given date?
     *
     * @param date
     *            The date to compare this routine's start date to.
     */
    public boolean before(final Calendar date) {
        // This is true only when the routine starts strictly after the date, so a date equal to
        // the start gives false.
        return _start.after(date);
    }

    /**
     * Does this routine end before the given routine starts?
     *
     * @param routine
     *            The routine to compare this routine's end date to.
     */
    public boolean before(final Routine routine) {
        return _end.before(routine.getStart());
    }

    /**
     * Does this routine's date range include the given date (start and end inclusive)?
     */
    public boolean contains(final Calendar date) {
        // Uses Calendar.equals, which also compares calendar settings such as time zone and
        // leniency, not just the instant.
        if (_start.equals(date) || _end.equals(date)) {
            return true;
        } else if (_start.before(date) && _end.after(date)) {
            return true;
        }
        return false;
    }

    /**
     * Does this routine start before, but end after the given routine.
     */
    public boolean contains(final Routine routine) {
        // True when the range encloses the other with at least one strict edge; identical ranges
        // return false.
        if ((_start.before(routine._start) && (_end.after(routine._end) || _end.equals(routine._end))) ||
                (_end.after(routine._end) && (_start.before(routine._start) || _start.equals(routine._start)))) {
            return true;
        }
        return false;
    }

    /**
     * @param date
     *            The date to compare this routine's end date to.
     * @return Whether this routine ends before the given date.
     */
    public boolean after(final Calendar date)
    {
        return _end.before(date);
    }

    /**
     * @param routine
     *            The routine to compare this routine's start date to.
     * @return Whether this routine starts after the given routine ends.
     */
    public boolean after(final Routine routine)
    {
        return _start.after(routine.getEnd());
    }

    /**
     * Find out if the start and end dates of this routine matches the {@link #_start}
     * and {@link #_end} properties of the specified routine object.
     *
     * @param routine
     *            The routine to compare start and end dates with this routine object.
     * @return Whether the start and end dates match.
     */
    public boolean datesMatch(final Routine routine)
    {
        if (_start.equals(routine._start) && _end.equals(routine._end)) {
            return true;
        }
        return false;
    }

    /**
     * Is the given range of start/end dates overlapping this Routine's effective
     * date start and end?
     */
    public boolean overlaps(final Routine routine)
    {
        // True only for a partial overlap on one side. Identical ranges, shared edges and full
        // containment all return false.
        if ((_start.before(routine._end) && _end.after(routine._end) && _start.after(routine._start))
                || (_start.before(routine._start) && _end.after(routine._start) && _end.before(routine._end))) {
            return true;
        }
        return false;
    }

    /**
     * Get the start of this routine.
     *
     * @return The start date.
     */
    public final ShaiCalendar getStart()
    {
        return _start;
    }

    public boolean isStart(final Calendar date) {
        return _start.equals(date);
    }

    /**
     * @return The end date.
     */
    public final ShaiCalendar getEnd() {
        return _end;
    }

    public boolean isEnd(final Calendar date) {
        return _end.equals(date);
    }

    private void setStart(final ShaiCalendar newStart)
    {
        _start = newStart;
    }

    private void setEnd(final ShaiCalendar newEnd)
    {
        _end = newEnd;
    }
    
    
    @Override
    public void prepareForHibernateSave() {
        // Rebuilt from scratch on every save so stale entries from an earlier, longer period never
        // linger. Unset days are filled with empty routines before being passed to
        // ProxyDailyRoutine.
        _proxyDays = new HashMap<Integer, ProxyDailyRoutine>();
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++) {
            Integer idx = (dayIndex + 1);
            DailyRoutine day = getDailyRoutine(dayIndex);
            _proxyDays.put(
                    idx,
                    new ProxyDailyRoutine(day));
        }
    }

    @Override
    public void finalizeHibernateSave() {
        _proxyDays = null;
    }

    @Override
    public void finalizeHibernateLoad() {
        if (_proxyDays != null) {
            // The period is taken from the map size, so the stored keys must run from 1 to n with
            // no gaps, or get returns null.
            _routinePeriod = _proxyDays.size();
            _days = new DailyRoutine[_routinePeriod];
            for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++) {
                Integer idx = dayIndex + 1;
                ProxyDailyRoutine proxyDay = _proxyDays.get(idx);
                _days[dayIndex] = proxyDay.createDailyRoutine();
            }
        }
        _proxyDays = null;
    }


    @Override
    public void writeExternal(final ObjectOutput stream)
            throws IOException {
        stream.writeObject(_start);
        stream.writeObject(_end);

        // The older format holds only a 1-based map of days, and omits the period and available
        // routines.
        if (FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "55")) {
            Map<Integer, DailyRoutine> routineMap = new HashMap<Integer, DailyRoutine>();
            for (int ii = 0; ii < _days.length; ii++) {
                routineMap.put(ii + 1, _days[ii]);
            }
            stream.writeObject(routineMap);
            return;
        }

        stream.writeInt(_routinePeriod);
        stream.writeObject(_days);
        stream.writeObject(_availableRoutines);
    }

    @Override
    public void readExternal(final ObjectInput stream)
            throws IOException, ClassCastException, ClassNotFoundException {
        _start = (ShaiCalendar) stream.readObject();
        _end = (ShaiCalendar) stream.readObject();
        // Reads only the newer layout; a stream written in the older map-only format does not
        // match what is read here.
        _routinePeriod = stream.readInt();
        _days = (DailyRoutine[]) stream.readObject();
        _availableRoutines = (Set<DailyRoutine>) stream.readObject();
    }

    
    @Override
    public String toString()
    { // begin method toString()

        final StringBuilder builder = new StringBuilder();

        builder.append("[");
        boolean first = true;
        for (int dayIndex = 0; dayIndex < _routinePeriod; dayIndex++)
        {
            final DailyRoutine day = getDailyRoutine(dayIndex);
            if (! first)
            {
                builder.append(", ");
            } // if
            // Labels repeat weekday names per 7-day block with a week suffix when the period
            // exceeds 7, for example Sun1 through Sat1 and then Sun2; this labelling does not
            // follow getPeriodIndex for periods other than 7.
            final int offsetInWeek = dayIndex % 7;
            final int week = (dayIndex / 7) + 1;
            String dayName = getDayName(offsetInWeek + Calendar.SUNDAY);
            if (_routinePeriod > 7) {
                dayName += week;
            }
            builder.append(dayName);
            builder.append(" = ");
            builder.append(day.getShiftStr());
            first = false;
        } // for

        builder.append("]");

        return builder.toString();

    } // method toString()

    private String getDayName(final int dayOfWeek)
    { // begin method getDayName()
        switch(dayOfWeek) {
            case Calendar.SUNDAY: {
                return "Sun";
            } // case Calendar.SUNDAY
            case Calendar.MONDAY: {
                return "Mon";
            } // case Calendar.MONDAY
            case Calendar.TUESDAY: {
                return "Tue";
            } // case Calendar.TUESDAY
            case Calendar.WEDNESDAY: {
                return "Wed";
            } // case Calendar.WEDNESDAY
            case Calendar.THURSDAY: {
                return "Thu";
            } // case Calendar.THURSDAY
            case Calendar.FRIDAY: {
                return "Fri";
            } // case Calendar.FRIDAY
            case Calendar.SATURDAY: {
                return "Sat";
            } // case Calendar.SATURDAY
        } // switch
        return "Unknown";
    } // method getDayName()

} // class Routine
