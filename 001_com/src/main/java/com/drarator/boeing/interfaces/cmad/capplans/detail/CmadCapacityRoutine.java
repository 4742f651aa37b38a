package com.drarator.boeing.interfaces.cmad.capplans.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents the capacity routine for a single resource: flow day vs shifts
 */
public class CmadCapacityRoutine implements Serializable {

    private static final long serialVersionUID = -8280397664274896597L;


    //////////////////////////////////////////////////////////////////////
    // BUILDING //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    protected void addDay(CmadRoutineDayInfo day) {
        _dailyRoutines.add(day);
    }


    protected void sortDays() {
        // The compression methods merge only neighbouring entries, so days must be in flow-day
        // order first or equal routines split into several runs.
        Collections.sort(_dailyRoutines, new DayComparator());
    }


    /**
     * Compares routine days by their flow days
     */
    protected class DayComparator implements Comparator<CmadRoutineDayInfo> {

        @Override
		public int compare(CmadRoutineDayInfo o1, CmadRoutineDayInfo o2) {
            // Flow days are ints boxed for compareTo, so the order is plain ascending; equal flow
            // days keep their insertion order because the list sort is stable.
            Integer day1 = o1._flowDay;
            Integer day2 = o2._flowDay;
            return day1.compareTo(day2);
        }

    } // end DayComparator
    

    //////////////////////////////////////////////////////////////////////
    // PUBLIC ////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    public List<CmadRoutineDayInfo> getDailyRoutines() {
        return _dailyRoutines;
    }


    public void setDailyRoutines(List<CmadRoutineDayInfo> routines) {
        _dailyRoutines = routines;
    }


    /**
     * Overrides Object's toString() to produce the compressed representation
     */
    @Override
    public String toString() {
        return compressedToString();
    }


    /**
     * Produces a compressed version of the daily routines, where days with the
     * same routine are printed in a single line
     */
    public String compressedToString() {
        // A null list and an empty list print the same text.
        if ((_dailyRoutines == null) || (_dailyRoutines.size() == 0))
            return "no routines";

        StringBuilder sb = new StringBuilder();
        int dayIndex = 0;
        while (dayIndex < _dailyRoutines.size()) {
            // day #
            sb.append("[day");

            // range of days with this routine
            CmadRoutineDayInfo day = _dailyRoutines.get(dayIndex);
            // The printed range uses flow-day numbers, not list positions, so gaps in flow days
            // are hidden inside a run: days 1, 2 and 5 with equal routines print as "[days 1-5:
            // ...]".
            int startDayIndex = day._flowDay;
            String currRoutine = getRoutineString(day);
            // Equality is judged on the routine string only, so two shifts with null quantity
            // match each other and a shift list of null matches an empty one.
            int maxMatchingIndex = getLastMatchingDay(dayIndex, currRoutine);
            if (maxMatchingIndex == dayIndex) {
                sb.append(" ");
                sb.append(startDayIndex + ": ");
            }
            else {
                sb.append("s ");
                int endDayIndex = _dailyRoutines.get(maxMatchingIndex)._flowDay;
                sb.append(startDayIndex + "-" + endDayIndex + ": ");
            }

            // the routine itself
            sb.append(currRoutine);
            sb.append("]");

            // moving on
            dayIndex = maxMatchingIndex + 1;
        }

        return sb.toString();
    }


    /**
     * Returns the routine as a list of compressed days objects
     */
    public List<CmadRoutineDayInfo> getCompressedRoutines() {
        // what will actually be returned
        List<CmadRoutineDayInfo> compressedRoutines = new ArrayList<>();

        // no routines to be compressed in this case
        if ((_dailyRoutines == null) || (_dailyRoutines.size() == 0))
            return compressedRoutines;

        // iterate
        int dayIndex = 0;
        // Each pass consumes one run of equal routines, e.g. days 1-3 at "2,2" and day 4 at "1"
        // give two entries, (1,3) and (4,4).
        while (dayIndex < _dailyRoutines.size()) {
            // the base day, off which matches are computed
            CmadRoutineDayInfo basisDay = _dailyRoutines.get(dayIndex);

            // range of days with this routine
            int startDayIndex = basisDay._flowDay;
            String currRoutine = getRoutineString(basisDay);
            int maxMatchingIndex = getLastMatchingDay(dayIndex, currRoutine);
            int endDayIndex;
            if (maxMatchingIndex == dayIndex) {
                endDayIndex = startDayIndex;
            }
            else {
                endDayIndex = _dailyRoutines.get(maxMatchingIndex)._flowDay;
            }

            // add the compressed Day Info
            CmadCompressedRoutineDayInfo compressedDayInfo
                = new CmadCompressedRoutineDayInfo(basisDay, startDayIndex, endDayIndex);
            compressedRoutines.add(compressedDayInfo);

            // moving on
            dayIndex = maxMatchingIndex + 1;
        }

        return compressedRoutines;
    }


    /**
     * Returns the index of the last day in the contiguous run of days, starting
     * at baseIndex, whose routine string equals matchString. If the next day
     * already differs, baseIndex itself is returned.
     */
    protected int getLastMatchingDay(int baseIndex, String matchString) {
        // The result is never below baseIndex, so the callers always advance by at least one.
        int maxContiguousMatching = baseIndex;
        for (int dayIndex = baseIndex + 1; dayIndex < _dailyRoutines.size(); dayIndex++) {
            // get this day's routine string
            String currDayString = getRoutineString(_dailyRoutines.get(dayIndex));

            // no match? bail
            if (!currDayString.equals(matchString))
                return maxContiguousMatching;

            // update the max matching
            maxContiguousMatching = dayIndex;
        }
        return maxContiguousMatching;
    }


    /**
     * Concatenates the quantities of all of the day's shifts into a single string
     * representation, comparable to the others
     */
    protected String getRoutineString(CmadRoutineDayInfo day) {
        StringBuilder buffer = new StringBuilder();
        List<CmadRoutineShiftInfo> shifts = day._shifts;
        if (shifts != null) {
            boolean first = true;
            for (CmadRoutineShiftInfo shift : shifts) {
                // separator
                if (first)
                    first = false;
                else
                    buffer.append(",");

                // quantity itself
                String quantString = "none";
                // A null quantity prints as "none", which keeps it apart from a quantity of 0.
                if (shift._quantity == null) {
                    quantString = "none";
                }
                else if (shift._quantity.doubleValue() == (int)shift._quantity.doubleValue()) {
                    quantString = String.valueOf((int)shift._quantity.doubleValue());
                }
                else {
                    quantString = shift._quantity.toString();
                }
                buffer.append(quantString);
            }
        }
        return buffer.toString();
    }

    
    /**
     * Returns a String representation of the daily routines with one entry
     * per day, without compressing matching days.
     */
    public String completeToString() {
        if ((_dailyRoutines == null) || (_dailyRoutines.size() == 0))
            return "no routines";

        StringBuilder sb = new StringBuilder();
        for (CmadRoutineDayInfo day : _dailyRoutines) {
            // day #
            sb.append("[");
            sb.append("day " + day._flowDay + ": ");

            String routineString = getRoutineString(day);
            sb.append(routineString);
            sb.append("]");
        }
        return sb.toString();
    }

    
    //////////////////////////////////////////////////////////////////////
    // PRIVATE DATA MEMBERS //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    /** Properties of the routine */
    List<CmadRoutineDayInfo> _dailyRoutines = new ArrayList<>();

}
