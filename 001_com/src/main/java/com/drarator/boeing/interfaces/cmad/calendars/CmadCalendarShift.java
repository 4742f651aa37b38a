package com.drarator.boeing.interfaces.cmad.calendars;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The information we'll pull in for shifts from CMAD. Shift start-time indicates
 * offset from the start of the day (e.g., 0, 8, 16 for a schedule with 3 8-hour
 * shifts). Duration is in hours.
 *
 */
public class CmadCalendarShift implements Serializable, Comparable<CmadCalendarShift>{

    /**
     * Fixed so serialized shifts stay compatible when fields are added.
     */
    private static final long serialVersionUID = -5565035499244918173L;

    /** identifies which calendar this shift is associated with */
    protected int _calendarId;
    /** internal id for this shift */
    protected int _shiftId;
    /** an arbitrary name given to this shift */
    protected String _name;
    /**
     * Hours from the start of the day; may exceed 24 for a shift that starts after midnight.
     */
    protected double _startTime;
    /**
     * Length in hours; end time is start plus duration.
     */
    protected double _duration;
    /** whether this shift is a break */
    protected boolean _isBreak;
    /** a list of break shift objects that fall inside this shift */
    protected List<CmadCalendarShift> _breaks;

    /** constructs a CmadCalendarShift object */
    public CmadCalendarShift(int calendarId, int shiftId,
                             String name, double startTime,
                             double duration, boolean isBreak) {

        _breaks = new ArrayList<CmadCalendarShift>();

        _calendarId = calendarId;
        _shiftId = shiftId;
        _name = name;
        _startTime = startTime;
        _duration = duration;
        _isBreak = isBreak;
    }

    /**
     * Sorts the stored list in place on every call and returns it directly, so callers see and can
     * change the internal list.
     */
    public List<CmadCalendarShift> getBreaks() {

        Collections.sort(_breaks);
        return _breaks;
    }

    public void addBreak(CmadCalendarShift inShiftBreak) {

        // A shift not marked as a break is still added; the mismatch is only logged.
        if (!inShiftBreak._isBreak) {
            System.out.println("WARNING: adding " + inShiftBreak.getName() + " to " +
                               this.getName() + " as a break, but it is not marked as a break");
        }

        _breaks.add(inShiftBreak);
    }

    /** identifies which calendar this shift is associated with */
    public int getCalendarId() { return _calendarId; }

    public void setCalendarId(int calendarId) { _calendarId = calendarId; }

    /** internal id for this shift */
    public int getShiftId() { return _shiftId; }

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }

    public double getStartTime() { return _startTime; }
    public void setStartTime(double startTime) { _startTime = startTime; }

    public double getDuration() { return _duration; }
    public void setDuration(double duration) { _duration = duration; }

    public boolean isBreak() {
        return _isBreak;
    }

    public void setBreak(boolean isBreak) {
        _isBreak = isBreak;
    }

    @Override
   	public String toString() {

       	String description = _name + ": " + _startTime + "+" + _duration + " (" + (_isBreak ? "break" : "work") + ")";

        return description;
   	}

    @Override
    public int compareTo(CmadCalendarShift other) {

        // Boxed so compareTo orders by Double rules, giving a total order even for NaN.
        Double start1 = _startTime;
        Double start2 = other._startTime;

        int stCmp = start1.compareTo(start2);

        if (stCmp != 0) return stCmp;

        // if the start times are identical, fall back on the shift id
        Integer shiftId1 = _shiftId;
        Integer shiftId2 = other._shiftId;

        return shiftId1.compareTo(shiftId2);
    }

}
