package com.drarator.aurora.model.elements;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.utilities.WorkdayHelper;
import com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramEntry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SchedulingCalendar extends ModelElement implements ResetForHibernate,
        PrepareForHibernate {

    public static final int SECONDS_IN_A_DAY = 24 * 60 * 60;

    protected WorkdayHelper _workdayHelper = new WorkdayHelper();

    public static final long serialVersionUID = -7913386278350944240L;

    public SchedulingCalendar() {
    }

    public void finalizeEdit() {
        // invalidate cache.
        this._workdayHelper = new WorkdayHelper();
    }


    /**
     * Adjusts a time in hours by a day, using the time itself as the dayBaseline.
     *
     * @param dayBaseline  - the time, also used as the dayBaseline
     * @param toInternal - true if converting to internal representation, false if to presentation.
     * @param scale        - scale for hours
     * @param isStartTime  - true if the time is a start time
     */
    public static double adjustTimeByDay(
            double dayBaseline, boolean toInternal,
            double scale, boolean isStartTime) {
        return adjustTimeByDay(dayBaseline, dayBaseline,
                       toInternal, scale, isStartTime);
    }

    /**
     * DayBaseline is the start of the logical day in hours.
     * When converting to presentation, negative times get a (scaled) day added.
     * If the dayBaseline is before the cutoff and the time is before the dayBaseline,
     * 24 is added to the time.
     *
     * @param hours
     * @param dayBaseline  - the dayBaseline of the original date - could be 0
     * @param toInternal - true if converting to internal representation, false if to presentation.
     * @param scale        - scale for hours
     * @param isStartTime  - true if the time is a start time
     */
    public static double adjustTimeByDay(
            double hours, double dayBaseline, boolean toInternal,
            double scale, boolean isStartTime) {
        // Times from 18:00 (scaled) onward count as the late end of the previous logical day.
        // Example with scale 1: going to internal, 22.0 becomes -2.0 when the baseline is 20.0.
        double logicSwitchCutoff = 18.;
        double cutoff = logicSwitchCutoff*scale;
        double dayModifier = 24.*scale;
        float modifiedTimeInternal = (float)(hours - dayModifier);
        // A time is moved a day back only when it lies at or past the cutoff and either the
        // baseline is also late and the time is not before it, or the baseline is negative and the
        // shifted time is still after it, or a start time lands exactly on the baseline. The float
        // cast makes that equality test work at float precision.
        if (toInternal && hours >= cutoff && (
                (dayBaseline >= cutoff && hours >= dayBaseline) ||
                (dayBaseline < 0 && modifiedTimeInternal > dayBaseline) ||
                (isStartTime && modifiedTimeInternal == dayBaseline)
            )) {
            hours = modifiedTimeInternal;
        } else if (!toInternal && hours < 0) {
            hours += dayModifier;
        }

        // Applied in both directions. For a baseline earlier than 18, a time before the baseline
        // is taken to belong to the next day. Note that this uses a plain 24, not a scaled day.
        if (dayBaseline < logicSwitchCutoff && hours < dayBaseline) {
            hours += 24;
        }
        return hours;
    }

    @Override
    protected PropertyMap createPropertyMap() {
        return new SchedulingCalendarPropertyMap();
    }

    @Override
    protected boolean isCorrectType(PropertyMap properties) {
        return properties instanceof SchedulingCalendarPropertyMap;
    }

    @Override
    protected void addProperties() {
        super.addProperties();
        addProperty("routines","List[Routine]",true,10);
        addProperty("description","String",false,10);
        addProperty("holidays","HolidaySet",false,10);
        addProperty("activities","Activity",true);
        addProperty("child count", "Integer",false);
        addProperty("work exceptions", "List[WorkException]", true, 10);

        setSchedulables(new ArrayList<Identifier>());
        setRoutines(new ArrayList<Routine>());

    }

    public SchedulingCalendar(boolean createProperties)
    {
        super(createProperties);
    }

    public SchedulingCalendar(Identifier id)
    {
        super(id);
    }

    public SchedulingCalendar(Identifier id, ObjectModel om)
    {
        super(id,om);
    }

    public SchedulingCalendar(Identifier id, PropertyMap propMap)
    {
        super(id,propMap);
    }

    public String getDescription()
    {
        return (String) getPropertyValue("description");
    }

    public void setDescription(String description)
    {
        setProperty("description", description);
    }

    @SuppressWarnings("unchecked")
    public List<Routine> getRoutines()
    {
        return (List<Routine>)getPropertyValue("routines");
    }

    public void setRoutines(List<Routine> routines)
    {
        setProperty("routines", routines);
    }

    /**
     * Rebuilds the routines into a new list of copied Routine objects. A routine whose copy fails
     * is reported and left out, not kept.
     */
    @Override
    public void hibernateReset() {
        List<Routine> curRoutines = getRoutines();
        if (curRoutines != null) {
            List<Routine> newRoutines = new ArrayList<Routine>();
            for (Routine r : curRoutines) {
                try {
                    newRoutines.add(new Routine(r));
                } catch (Exception e) {
                    CentralExceptionHandler.forServer().handleException(e);
                }
            }
            this.setRoutines(newRoutines);
        }
    }

    @Override
    public void prepareForHibernateSave() {
        List<Routine> rs = this.getRoutines();
        if ( rs != null )
        {
            for ( Routine r : rs )
            {
                r.prepareForHibernateSave();
            }
        }
    }


    @Override
    public void finalizeHibernateSave() {
        List<Routine> rs = this.getRoutines();
        if ( rs != null )
        {
            for ( Routine r : rs )
            {
                r.finalizeHibernateSave();
            }
        }
    }
   

    @Override
    public void finalizeHibernateLoad() {
        List<Routine> rs = this.getRoutines();
        if ( rs != null )
        {
            for ( Routine r : rs )
            {
                r.finalizeHibernateLoad();
            }
        }
    }

    public Identifier getHolidaySet()
    {
        return (Identifier) getPropertyValue("holidays");
    }

    public void setHolidaySet(Identifier id)
    {
        setProperty("holidays",id);
    }

    @SuppressWarnings("unchecked")
    public List<Identifier> getSchedulables()
    {
        return (List<Identifier>) getPropertyValue("activities");
    }

    public void setSchedulables(List<Identifier> activities)
    {
        setProperty("activities", activities);
    }

    public boolean isHoliday(final ShaiCalendar date)
    {
        HolidaySet holidaySet = this.getHolidaySetElement();
        if (holidaySet != null && holidaySet.isHoliday(date))
            return true;
        else
            return false;
    }

    public boolean isHolidayObserved(final ShaiCalendar date)
    {
        HolidaySet holidaySet = this.getHolidaySetElement();
        if (holidaySet != null && holidaySet.isHolidayObserved(date))
            return true;
        else
            return false;
    }

    /**
     * Returns true if this date a work exception in this calendar/holiday set.
     */
    public boolean isWorkException(final ShaiCalendar date) {
        if (isInternalWorkException(date)) return true;
        HolidaySet holidaySet = this.getHolidaySetElement();
        if (holidaySet != null && holidaySet.isWorkException(date))
            return true;
        else
            return false;
    }

    /**
     * Returns true if this date a work exception in the calendar only
     */
    @SuppressWarnings("unchecked")
    public boolean isInternalWorkException(final ShaiCalendar date) {
        List<RoutineException> internalExceptions =
                (List<RoutineException>)getPropertyValue("work exceptions");

        if (internalExceptions == null) {
            return false;
        }

        for (RoutineException e : internalExceptions) {
            if (e.isOn(date)) return true;
        }

        return false;
    }

    /**
     * Returns this calendar's own work exception on this date, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public WorkException getInternalWorkException(final ShaiCalendar date) {
        List<WorkException> internalExceptions =
                (List<WorkException>)getPropertyValue("work exceptions");

        if (internalExceptions == null) {
            return null;
        }

        for (WorkException e : internalExceptions) {
            if (e.isOn(date)) return e;
        }
        return null;
    }

    /**
     * Returns the daily routine object which defines work on this date if this
     * date is a work exception - here, or in the holiday set.
     */
    public DailyRoutine getWorkException(final ShaiCalendar date) {
        WorkException internalException = getInternalWorkException(date);
        if (internalException != null) {
            return internalException;
        }
        HolidaySet holidaySet = this.getHolidaySetElement();
        return (holidaySet != null ? holidaySet.getWorkException(date) : null);
    }

    protected HolidaySet getHolidaySetElement() {
        Identifier holidaySetId = this.getHolidaySet();
        if (holidaySetId == null) {
            return null;
        }
        // Falls back to the domain model when this element is not attached to a model. An id that
        // does not resolve to a HolidaySet gives null.
        CoreModel model = this.getModel();
        if (model == null)
            model = CoreFacade.getDomainModel();

        CoreElement element = model.getCoreElement(holidaySetId);
        if (element instanceof HolidaySet) {
            return (HolidaySet)element;
        } else {
            return null;
        }
    }

    /**
     * Returns the routine for a given day.
     * The first routine is the default; a later routine containing the date takes its place.
     */
    public Routine getRoutine(Calendar date)
    {
        List<Routine> list = getRoutines();
        Iterator<Routine> routines = list.iterator();
        // Assumes the list holds at least one routine. An empty list makes next() throw
        // NoSuchElementException. The first routine is the default.
        Routine theOne = routines.next(); //our routines list should contain at least one routine!
        if (date == null)
        {
            return theOne;
        }
        boolean foundSubRoutine = false;
        // A later matching routine overrides any earlier one. Once a match has been found, the
        // first routine that does not match ends the search, which assumes the matching routines
        // sit next to each other.
        while (routines.hasNext())
        {
            Routine routine = routines.next();
            if (routine.contains(date))
            {
                theOne = routine;
                foundSubRoutine = true;
            }
            else
            {
                //should speed up routine resolution in most cases:
                if (foundSubRoutine) return theOne;
            }
        }

        return theOne;
    }

    /**
     * Returns the daily routine object which defines work on this date, if this
     * was not a holiday or work exception. In most cases you *don't* want
     * to call this method, you want <code>getActiveDailyRoutine</code> which
     * also fetches exception data.
     */
    public DailyRoutine getStandardDailyRoutine(Calendar date) {
        Routine routine = getRoutine(date);
        if (date == null)
            return routine.getFirstWorkdayRoutine();
        else
            return routine.getDailyRoutine(date);
    }

    /**
     * Returns the daily routine object which defines work on this date, taking
     * into account both holidays and routine exceptions.
     */
    public DailyRoutine getActiveDailyRoutine(final ShaiCalendar date)
    {
        // Priority order: a work exception first, then an observed holiday on a standard workday
        // (an empty routine, so no work), then the standard routine.
        DailyRoutine workException = getWorkException(date);
        if (workException != null) return workException;

        if (isStandardWorkday(date) && isHolidayObserved(date)) {
            return new DailyRoutine();
        }

        return getStandardDailyRoutine(date);
    }


    /* checks if the date is labeled work */
    public boolean isStandardWorkday(final ShaiCalendar date)
    {
        Routine routine = getRoutine(date);
        return routine.isWorkday(date);
    }

    /**
     * Returns true if the described day is a workday.
     * If date is a work exception, returns true. If the date is a
     * holiday, or observed holiday, returns false. If the date is
     * not a standard workday, returns false.
     *
     * Uses a cache that is invalidated when edited.
     */
    public boolean isActualWorkday(ShaiCalendar date) {
        // The helper is the cache. finalizeEdit replaces it with a fresh one so that edits
        // invalidate it. If it is null, the result is computed directly.
        if (_workdayHelper != null) {
            return _workdayHelper.isActualWorkday(this, date);
        } else {
            return isActualWorkdayNoCaching(date);
        }
    }

    public boolean isActualWorkdayNoCaching(ShaiCalendar date) {
        // A work exception makes a day a workday even if it is a holiday or a non-standard day.
        if ((isStandardWorkday(date) &&
                !isHoliday(date) &&
                !isHolidayObserved(date)) ||
            isWorkException(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the full work span between the two dates plus one day, in seconds,
     * or -1 if either date is missing.
     */
    public int getFlowTime(ShaiCalendar referenceDate, ShaiCalendar date, double baselineModifierHours,
                           boolean dateIsModified, boolean calcWorkTime) {
        if (referenceDate == null || date == null) {
            return -1;
        }
        // Adds one day of seconds (86400) to the span, so a start and end at the same moment give
        // 86400, not 0.
        int flowTime = (getFullWorkSpan(referenceDate, date, baselineModifierHours,
                            dateIsModified, calcWorkTime) + SECONDS_IN_A_DAY);
        return flowTime;
    }

    public static ShaiCalendar deBaselineDate(ShaiCalendar date, double baselineModifierHours,
                                              boolean dateIsModified) {
        // Baselines above 24 hours are refused: a warning is printed and the date is returned
        // unshifted.
        if (baselineModifierHours > 24.0) {
            System.out.println("WARNING: day baseline is messed up; received " + baselineModifierHours +
                    " - should always be < 24, should usually be < 12. Maybe caller missed a conversion step? " +
                    "Internal calendar baseline is in seconds.");
            return date;
        }
        // Moves the date back by the baseline, as a fraction of a day. Example: a baseline of 6 h
        // moves it back 0.25 days. A date already marked as modified, or a zero baseline, is
        // returned as it is.
        ShaiCalendar baselineCorrectedDate = !dateIsModified && baselineModifierHours != 0 ?
                date.getRelativeDay(-(baselineModifierHours / 24.0), true) :
                date;
        return baselineCorrectedDate;
    }

    /**
     * The inverse of deBaselineDate. It has no upper-bound check, so values above 24 hours still
     * shift the date.
     */
    public static ShaiCalendar reBaselineDate(ShaiCalendar date, double baselineModifierHours,
                                              boolean dateIsModified) {
        ShaiCalendar baselineCorrectedDate = !dateIsModified && baselineModifierHours != 0 ?
                date.getRelativeDay(baselineModifierHours / 24.0, true) :
                date;
        return baselineCorrectedDate;
    }

    /**
     * Returns the span from startDate to endDate as whole workdays (one day of seconds each)
     * plus the remaining work seconds on the first and last day.
     */
    public int getFullWorkSpan(ShaiCalendar startDate, ShaiCalendar endDate, double baselineModifierHours,
                               boolean dateIsModified, boolean calcWorkTime) {
        ShaiCalendar baselineRemovedStart = deBaselineDate(startDate, baselineModifierHours, dateIsModified);
        ShaiCalendar baselineRemovedEnd = deBaselineDate(endDate, baselineModifierHours, dateIsModified);
        // An end before the start gives a span of 0, never a negative value. The check uses the
        // original dates, not the de-baselined ones.
        if (endDate != null && endDate.before(startDate)) {
            return 0;
        }
        int startOffset = getWorkTime(baselineRemovedStart,baselineModifierHours, true);
        int endOffset = 0;
        if (endDate != null) {
            endOffset = getWorkTime(baselineRemovedEnd,baselineModifierHours, true);
        }
        int fullDays = 0;
        if (endDate != null) {
            fullDays = this.getNumWorkdays(baselineRemovedStart,baselineRemovedEnd);
        }

        // Work-time mode. Leading time is the work left after the start on its day, and trailing
        // time is the work done before the end on its day. If leading plus trailing is positive,
        // the start day is partial and one counted workday is removed. If leading plus trailing
        // reaches a full day of the start day's work, that full day is moved back into fullDays.
        if (calcWorkTime) {
            // Check for a span in the same day.
            if (baselineRemovedStart.isSameDay(baselineRemovedEnd)) {
                return endOffset - startOffset;
            }

            int startDayWorkTime = getFullWorkTimeForDay(baselineRemovedStart, baselineModifierHours, calcWorkTime);
            int leadingTime = startDayWorkTime - startOffset;
            int leadingTrailingTime = leadingTime + endOffset;
            if (leadingTrailingTime > 0) fullDays--;
            if (leadingTrailingTime >= startDayWorkTime) {
                fullDays++;
                leadingTrailingTime = leadingTrailingTime - startDayWorkTime;
            }
            return (fullDays*SECONDS_IN_A_DAY) + leadingTrailingTime;
        }

        // The end lies earlier in its day than the start: count the partial start and end days.
        if (endOffset < startOffset) {
            fullDays--;
            DailyRoutine startRoutine = getActiveDailyRoutine(baselineRemovedStart);
            int workOnStartDay = startRoutine.getTotalWorkSeconds() - startOffset;
            int workOnEndDay = endOffset;
            int offset = workOnStartDay + workOnEndDay;
            return fullDays*SECONDS_IN_A_DAY + offset;
        }
        int offset = endOffset - startOffset;
        return fullDays*SECONDS_IN_A_DAY + offset;
    }


    public int getNumWorkdays(ShaiCalendar startDate, ShaiCalendar endDate) {
        // Unlike isActualWorkday, this has no null check, so it requires _workdayHelper to be set.
        int newWay = _workdayHelper.getNumWorkdays(this,startDate, endDate);
        return newWay;
    }

    /**
     * Returns the next working day after startDate.
     */
    public ShaiCalendar getNextWorkDay(ShaiCalendar startDate) {
        ShaiCalendar curr = ShaiCalendar.getRoundedCalendar(startDate);
        do {
            curr = curr.getRelativeDay(1.0, true);
        } while(!isActualWorkday(curr));
        return curr;
    }

    /**
     * Returns the previous working day before startDate.
     */
    public ShaiCalendar getPrevWorkDay(ShaiCalendar startDate) {
        ShaiCalendar curr = ShaiCalendar.getRoundedCalendar(startDate);
        do {
            curr = curr.getRelativeDay(-1.0, true);
        } while(!isActualWorkday(curr));
        return curr;
    }

    /**
     * Returns a date that is *flowTime* away from startDate. Takes working days and 
     * holidays into account.
     */
    public ShaiCalendar getRelativeDateByFlowTime(
            ShaiCalendar startDate, int flowTime, double baselineModifierHours,
            boolean dateIsModified,
            boolean adjustFlowTimeBasedOnStart) {
        // Splits flowTime into whole days and leftover seconds. Example: 100000 s gives 1 day
        // (86400 s) and a remainder of 13600 s.
        int fullDays = flowTime/SECONDS_IN_A_DAY;
        int remainder = (flowTime%SECONDS_IN_A_DAY);

        return getRelativeDateByFlowTime(startDate, fullDays, remainder,
                                         baselineModifierHours, dateIsModified,
                                         adjustFlowTimeBasedOnStart);
    }

    /**
     * Returns a date that is *days* and *flowTime* away from startDate. Takes working days and
     * holidays into account.
     */
    public ShaiCalendar getRelativeDateByFlowTime(
            ShaiCalendar startDate, int fullDays, int remainderSeconds, double baselineModifierHours,
            boolean dateIsModified,
            boolean adjustFlowTimeBasedOnStart) {
        // Cloned because the date is moved forward in place further down, and the caller's
        // startDate must stay unchanged.
        ShaiCalendar currentDate = startDate.clone();
        currentDate = deBaselineDate(currentDate, baselineModifierHours, dateIsModified);
        // Counts the work already done on the start day, so the remainder is measured from the
        // start of that day's work. If this pushes the remainder to a full day's work or more, one
        // whole day is carried into fullDays.
        if (adjustFlowTimeBasedOnStart) {
            int workTimeBeforeStart = getWorkTime(startDate, baselineModifierHours, dateIsModified);
            if (workTimeBeforeStart > 0) {
                remainderSeconds+=workTimeBeforeStart;
            }
            int worktimeInDay = getFullWorkTimeForDay(currentDate, baselineModifierHours,true);
            if (remainderSeconds >= worktimeInDay) {
                fullDays++;
                remainderSeconds-=worktimeInDay;
            }
        }
        currentDate = ShaiCalendar.getRoundedCalendar(currentDate);
        int counter = 0;
        do {
            if (isActualWorkday(currentDate)) {
                // Step across whole workdays until one remains: fullDays counts the workday that
                // holds the remainder, so fullDays 3 moves past two workdays and stops on the
                // third. Non-workdays are stepped over without being counted.
                while (fullDays > 1) {
                    if (isActualWorkday(currentDate)) {
                        fullDays--;
                    }
                    currentDate.add(Calendar.DATE, 1);
                }

                // The loop above can stop on a holiday or weekend, so move forward to the next
                // actual workday before placing the remainder on it.
                while (!isActualWorkday(currentDate)){
                    currentDate.add(Calendar.DATE, 1);
                }

                Routine routine = this.getRoutine(currentDate);
                DailyRoutine dailyRoutine = routine.getDailyRoutine(currentDate);
                currentDate = reBaselineDate(currentDate, baselineModifierHours, dateIsModified);
                currentDate = setTimeToStartOfShift(currentDate, dailyRoutine, 0, baselineModifierHours);
                if (remainderSeconds > 0) {
                    // Use up the remainder shift by shift. Example: shifts of 4 h and 4 h and a
                    // remainder of 5 h (18000 s) skip the first shift (14400 s), leaving 3600 s,
                    // which lands one hour into the second shift.
                    for (int i=0;i<dailyRoutine.getNumberShifts();i++) {
                        int shiftSeconds = (int)(dailyRoutine.getWorkHours(i) * 3600.0);
                        // Strictly greater: a remainder equal to a shift's length does not stop
                        // inside that shift, and a remainder equal to the whole day's work runs
                        // past every shift and returns the start of the first shift.
                        if (shiftSeconds > remainderSeconds) {
                            currentDate = setTimeToStartOfShift(
                                    currentDate, dailyRoutine, i, baselineModifierHours);
                            DailyRoutine.Shift shift = dailyRoutine.getShift(i);
                            // remainder is in seconds, change to hours
                            double clockEndHours = shift.getTimeWithinShift(
                                                                    remainderSeconds/60./60.);
                            double shiftStart = shift.getStart();
                            double offsetInShift = clockEndHours-shiftStart;
                            currentDate = currentDate.getRelativeDay(offsetInShift/24., true);
                            return currentDate;
                        } else {
                            remainderSeconds-=shiftSeconds;
                        }
                    }
                    return currentDate;
                }
                return currentDate;
            } else {
                currentDate.add(Calendar.DATE,1);
            }
        } while(counter++ <= 10000);
        System.out.println("WARNING: failed to correctly compute relative date for " +
                startDate.standardFormat() + " + " + remainderSeconds +
                " with calendar " + this.getName());
        return currentDate;
    }

    /* set currentDate's time to start time */
    protected ShaiCalendar setTimeToStartOfShift(ShaiCalendar dateTime,
                                                DailyRoutine dailyRoutine,
                                                int shift,
                                                double baselineModifierHours) {
        // An index beyond the last shift leaves the date unchanged.
        if (dailyRoutine.getNumberShifts() > shift) {
            double shiftStart = dailyRoutine.getShiftStart(shift);
            // With a negative baseline, a shift starting at or after midnight belongs to the
            // following calendar day. A negative shift start is wrapped to a clock hour on that
            // same day.
            if (baselineModifierHours < 0 && shiftStart >= 0) {
                dateTime =
                    ShaiCalendar.getRoundedCalendar(dateTime).getRelativeDay(1.0, true);
            }
            if (shiftStart < 0) {
                shiftStart += 24;
            }
            dateTime.setHours(shiftStart);
        }
        return dateTime;
    }


    protected boolean isTimeWithinDayBaselineWindow(double dayBaselineHours, double timeHours) {
        // The window runs between 24 and 24 plus the baseline, in whichever order those two values
        // fall. Example: a baseline of -4 gives a window of 20 to 24.
        if (timeHours < 0) return true; // negative times always count as inside the window
        double baselineSwitchover = 24 + dayBaselineHours;
        double baselineWindowStart = Math.min(baselineSwitchover,24);
        double baselineWindowEnd = Math.max(baselineSwitchover, 24); 
        if (timeHours >= baselineWindowStart && timeHours <= baselineWindowEnd) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the amount of work time on the date given, up to its time of day, in seconds,
     * respecting holidays and work exceptions.
     */
    public int getWorkTime(ShaiCalendar date, double baselineModifierHours,
                                boolean dateIsModified) {
        return getWorkTime(date, baselineModifierHours, dateIsModified, true);
    }

    public int getWorkTime(ShaiCalendar date, double baselineModifierHours,
                           boolean dateIsModified, boolean respectHolidays) {
        ShaiCalendar deBaselinedDate = deBaselineDate(date, baselineModifierHours, dateIsModified);
        DailyRoutine routine = respectHolidays ? getActiveDailyRoutine(deBaselinedDate) : getStandardDailyRoutine(deBaselinedDate);

        double hourTime = Routine.extractHourTime(deBaselinedDate);
        // The baseline is added back to the clock hour, so the routine is asked in logical-day
        // hours.
        hourTime += baselineModifierHours;
        return routine.getSecondsOfWork(hourTime); // returns the work time on the datetime given in seconds
    }

    /**
     * Returns the fully baseline-corrected work time for a given day: the total
     * number of work-seconds of that day's routine (all shifts).
     */
    public int getFullWorkTimeForDay(ShaiCalendar date, double baselineModifierHours,
                                     boolean dateIsModified) {
        return getFullWorkTimeForDay(date,baselineModifierHours,dateIsModified,true);
    }

    public int getFullWorkTimeForDay(ShaiCalendar date, double baselineModifierHours,
                                     boolean dateIsModified, boolean respectHolidays) {
        ShaiCalendar baselineCorrectedDate = deBaselineDate(date, baselineModifierHours, dateIsModified);
        DailyRoutine routineForDay =
            respectHolidays ? getActiveDailyRoutine(baselineCorrectedDate) : getStandardDailyRoutine(baselineCorrectedDate);
        return routineForDay.getTotalWorkSeconds();
    }

    public static Histogram generateHistogram(SchedulingCalendar calendar, Date start, Date end) {
        // With no calendar, every time from start onward is treated as working at unlimited
        // capacity.
        if (calendar == null) {
            Histogram h = new Histogram();
            h.add(start, new HistogramEntry(Double.MAX_VALUE));
            return h;
        }
        return calendar.generateHistogram(start, end);
    }

    public Histogram generateHistogram(Date start, Date end) {
        ShaiCalendar startDay = roundDate(start, true);
        ShaiCalendar endDay = roundDate(end, false);
        ShaiCalendar currDay = startDay.clone();
        // Starts one day early and ends one day late, so spans that cross midnight at either end
        // are covered.
        currDay.add(Calendar.DATE, -1);
        endDay.add(Calendar.DATE, 1);
        Histogram histogram = new Histogram();

        while (currDay.before(endDay)) {
            if (isActualWorkday(currDay)) {
                initHistogramForWorkDay(histogram, currDay);
            } else {
                initHistogramForNonWorkDay(histogram, currDay);
            }
            currDay.add(Calendar.DATE, 1);
        }

        return histogram;
    }

    private ShaiCalendar roundDate(Date date, boolean down) {
        ShaiCalendar day = new ShaiCalendar(date);
        day.set(Calendar.HOUR_OF_DAY, down ? 0 : 23);
        day.set(Calendar.MINUTE, down ? 0 : 59);
        day.set(Calendar.SECOND, down ? 0 : 59);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void initHistogramForNonWorkDay(Histogram histogram, ShaiCalendar day) {
        addShiftLayer(histogram, day.getTime(), 0.0);
    }

    private void initHistogramForWorkDay(Histogram histogram, ShaiCalendar day) {
        DailyRoutine dailyRoutine;
        // Here a work exception's routine replaces the standard one. The observed-holiday rule is
        // not reapplied, because only actual workdays reach this method.
        if (isWorkException(day)) {
            dailyRoutine = getWorkException(day);
        } else {
            Routine routine = getRoutine(day);
            dailyRoutine = routine.getDailyRoutine(day);
        }
        for (DailyRoutine.Span span : dailyRoutine.getSimpleWorkSpans()) {
            ShaiCalendar cal1 = new ShaiCalendar(day.getTime());

            long millis1 = Duration.hours(span.getStart()).toMillis();
            Date spanStart = cal1.getRelativeDayFromMilli(millis1, true).getTime();

            ShaiCalendar cal2 = new ShaiCalendar(spanStart);
            long millis2 = Duration.hours(span.getDuration()).toMillis();
            Date spanEnd = cal2.getRelativeDayFromMilli(millis2, true).getTime();
            // Each span sets the capacity to unlimited at its start and back to zero at its end.
            addShiftLayer(histogram, spanStart, Double.MAX_VALUE);
            addShiftLayer(histogram, spanEnd, 0.0);
        }
    }

    private void addShiftLayer(Histogram histogram, Date start, double quantity) {
        histogram.add(start, new HistogramEntry(quantity));
    }

}
