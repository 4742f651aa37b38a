/*
 * Converts the routine exceptions in a message's "holidays" field into a list of maps, each
 * pairing one observed date with the shift times that apply on it, ordered by date. fire looks
 * each exception up in a cache. On a miss it calls convert, which walks day by day over the range
 * from getCheckRange (or getStartAndEndOfTime as a fallback), records every day the exception
 * reports as observed, and attaches the shifts from getWorkSchedule. fire fills the cache and
 * initialize empties it, so conversions persist across messages until the rule is initialized
 * again.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Converts a set of routine exceptions into a date-sorted list of Aurora work exception entries.
 * Converted exceptions are cached until the rule is initialized again.
 */
public class ConvertAuroraHolidaySet extends MessageRule {

    /**
     * Keyed by the exception itself, so lookups rely on RoutineException equality. Each value
     * holds the observed dates and the shift list, and fire reuses that same shift list object for
     * every date and for every later message that hits the cache.
     */
    private Map<RoutineException, Pair<List<ShaiCalendar>, List<Map<String,Integer>>>> cachedExceptions = new HashMap<RoutineException, Pair<List<ShaiCalendar>, List<Map<String,Integer>>>>();

    public ConvertAuroraHolidaySet() {
        super("Not Triggered");
    }

    @Override
    public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
        // Clearing here means conversions computed against earlier start or end of time globals
        // are not reused after initialization.
        this.cachedExceptions.clear();
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
        List<RoutineException> exceptions = (List<RoutineException>) msg.getField("holidays");
        // A missing field is treated as an empty list, so the rule then returns an empty result
        // rather than failing.
        if(exceptions == null) exceptions = new ArrayList<RoutineException>(0);
        // The TreeMap orders entries by date. A date observed by several exceptions keeps one
        // shift list per exception, in the order the exceptions appear in the input.
        SortedMap<ShaiCalendar, List<List<Map<String,Integer>>>> sortedExceptions = new TreeMap<ShaiCalendar, List<List<Map<String,Integer>>>>();
        for(RoutineException exception : exceptions) {
            Pair<List<ShaiCalendar>, List<Map<String,Integer>>> conversion = this.cachedExceptions.get(exception);
            if(conversion == null) {
                conversion = this.convert(rah, exception);
                this.cachedExceptions.put(exception, conversion);
            }

            // Construct sorted exception map
            for(ShaiCalendar date : conversion.getFirst()) {
                List<List<Map<String,Integer>>> allShifts = sortedExceptions.get(date);
                if(allShifts == null) {
                    allShifts = new ArrayList<List<Map<String,Integer>>>();
                    sortedExceptions.put(date, allShifts);
                }
                allShifts.add(conversion.getSecond());
            }
        }
        // Now convert it to Aurora format
        List<Map<String,Object>> ret = new ArrayList<Map<String,Object>>();
        // Flattens the map into one output entry per date per exception, so two exceptions
        // observed on the same day give two entries with the same "date".
        for(Map.Entry<ShaiCalendar, List<List<Map<String,Integer>>>> entry : sortedExceptions.entrySet())
            for(List<Map<String,Integer>> shifts : entry.getValue()) {
                Map<String,Object> outFormat = new HashMap<String,Object>();
                outFormat.put("date", entry.getKey());
                outFormat.put("shifts", shifts);
                ret.add(outFormat);
            }
        rah.returnValue(msg, ret);
    }

    private Pair<List<ShaiCalendar>, List<Map<String,Integer>>> convert(RuleActionHandler rah, RoutineException exception) throws DomainException {
        Pair<List<ShaiCalendar>, List<Map<String,Integer>>> converted
                = new Pair<List<ShaiCalendar>, List<Map<String, Integer>>>();
        List<ShaiCalendar> dates = new ArrayList<ShaiCalendar>();

        Pair<ShaiCalendar,ShaiCalendar> searchRange = getCheckRange(rah, exception);
        // A range without a start date falls back to the full span from the start of time to 30
        // days before the end of time.
        if(searchRange == null || searchRange.getFirst() == null) {
            // if no start date is known, search the whole time range
            searchRange = this.getCheckRange(rah, exception);
            searchRange = getStartAndEndOfTime(rah);
        }
        // The start is cloned because the loop advances it in place, and each matching day is
        // cloned again so the stored dates do not share that mutable instance. The loop includes
        // the end day; if the start is after the end, no dates are recorded.
        ShaiCalendar date = searchRange.getFirst().clone(),
                     end = searchRange.getSecond();
        while(!date.after(end)) {
            if(exception.isObservedOn(date))
                dates.add(date.clone());
            date.add(Calendar.DATE, 1);
        }
        converted.setFirst(dates);
        converted.setSecond(this.getWorkSchedule(exception));
        return converted;
    }

    /**
     * Non-recurring dates are checked over their own start and end date;
     * everything else over the range from the start of time to 30 days before the end of time.
     */
    protected Pair<ShaiCalendar,ShaiCalendar> getCheckRange(RuleActionHandler rah, RoutineException exception) throws DomainException {
        if(exception instanceof RecurringDate) {
            RecurringDate rd = (RecurringDate)exception;
            if(!rd.getRecurMonth() && !rd.getRecurYear())
                return new Pair<ShaiCalendar, ShaiCalendar>(rd.getStartDate(), rd.getEndDate());
        }
        return getStartAndEndOfTime(rah);
    }

    protected Pair<ShaiCalendar,ShaiCalendar> getStartAndEndOfTime(RuleActionHandler rah) throws DomainException {
        ShaiCalendar startOfTime = (ShaiCalendar)rah.getGlobal("start_of_time"),
                endOfTime = (ShaiCalendar)rah.getGlobal("end_of_time");
        // The searched range stops 30 days before the global end of time. Both globals must be
        // set, since the end is dereferenced here.
        endOfTime = endOfTime.getRelativeDay(-30.0, true);
        return new Pair<ShaiCalendar, ShaiCalendar>(startOfTime, endOfTime);
    }

    /**
     * Only WorkException instances carry shifts; any other exception gets an empty list. Hours are
     * turned into seconds as in the routine conversion, but truncated rather than rounded: a shift
     * starting at 8.5 that lasts 4 hours gives start time 30600 and end time 45000.
     */
    protected List<Map<String,Integer>> getWorkSchedule(RoutineException exception) {
        if(exception instanceof WorkException) {
            WorkException workException = (WorkException)exception;
            List<Map<String,Integer>> shifts = new ArrayList<Map<String,Integer>>(workException.getNumberShifts());
            for(int i = 0; i < workException.getNumberShifts(); i++) {
                Map<String,Integer> yikes = new HashMap<String,Integer>();
                double start = workException.getShiftStart(i);
                yikes.put("start time", (int)(start * 3600.0));
                yikes.put("end time", (int)((start+workException.getShiftHours(i))*3600.0));
                shifts.add(yikes);
            }
            return shifts;
        }
        return new ArrayList<Map<String,Integer>>();
    }

}
