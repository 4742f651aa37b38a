/*
 * Holds a DailyRoutine's shift data as four lists: start times, durations, names and break flags.
 * The constructor takes these lists from getDistilledShiftInfo(false), and createDailyRoutine
 * passes them back through DailyRoutine's setters to rebuild a routine.
 */
package com.drarator.aurora.model.elements.calendar;

import java.util.List;
import java.util.Map;

public class ProxyDailyRoutine {
    /**
     * Marked transient, so Java serialization skips it.
     */
    public transient Long id;

    private List<Double> _shiftStarts;
    private List<Double> _shiftHours;
    private List<String> _shiftNames;
    private List<Boolean> _shiftIsBreaks;

    /**
     * Leaves all four lists null until the setters fill them.
     */
    public ProxyDailyRoutine() {
    }

    public ProxyDailyRoutine(DailyRoutine dailyRoutine) {
        // Each key must match a string that getDistilledShiftInfo uses, or that field stays null.
        // The unchecked casts only fail later, when an element is read as the wrong type.
        Map<String, List<?>> shiftInfo = dailyRoutine.getDistilledShiftInfo(false);
        _shiftStarts = (List<Double>) shiftInfo.get("start time");
        _shiftHours = (List<Double>) shiftInfo.get("duration");
        _shiftNames = (List<String>) shiftInfo.get("names");
        _shiftIsBreaks = (List<Boolean>) shiftInfo.get("is inter-shift break");
    }

    public DailyRoutine createDailyRoutine() {
        DailyRoutine routine = new DailyRoutine();
        routine.setShiftStart(_shiftStarts);
        routine.setShiftHours(_shiftHours);
        routine.setShiftNames(_shiftNames);
        routine.setIsInterShiftBreak(_shiftIsBreaks);
        return routine;
    }

    public List<Double> getShiftStart() {
        return _shiftStarts;
    }

    public void setShiftStart(List<Double> newStarts) {
        _shiftStarts = newStarts;
    }

    public List<Double> getShiftHours() {
        return _shiftHours;
    }

    public void setShiftHours(List<Double> newHours) {
        _shiftHours = newHours;
    }

    public List<String> getShiftNames() {
        return _shiftNames;
    }

    public void setShiftNames(List<String> newNames) {
        _shiftNames = newNames;
    }

    public List<Boolean> getIsInterShiftBreak() {
        return _shiftIsBreaks;
    }

    public void setIsInterShiftBreak(List<Boolean> isInterShiftBreak) {
        _shiftIsBreaks = isInterShiftBreak;
    }
}
