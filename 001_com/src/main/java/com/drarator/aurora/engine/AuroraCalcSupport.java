package com.drarator.aurora.engine;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

/**
 * Gives external classes access to calendar and profile data of the Aurora engines
 * through the calendar and profile gateways.
 */
public class AuroraCalcSupport {
    /**
     * Selector values passed to getWorkTime; the numbers themselves are the contract with the
     * calendar gateway, so existing values must not be renumbered.
     */
    public static final int USE_DEFAULT_CALENDAR = 0;
    public static final int USE_EL_CALENDAR = 1;
    public static final int USE_FLOW_DISPLAY_CALENDAR = 2; // flow display related calendar

    /**
     * Both gateways are stored as given and never null-checked, so a null gateway only fails when
     * the first method using it is called.
     */
    CalendarAnalysisInterface _calendarLink;
    ProfileInterface _profileLink;

    /**
     * Initializing the interface with calendar and profile access gateways
     *
     * @param obj        calendar gateway
     * @param profileObj profile gateway
     */
    public AuroraCalcSupport(CalendarAnalysisInterface obj, ProfileInterface profileObj) {
        _calendarLink = obj;
        _profileLink = profileObj;
    }

    /**
     * Working time of a calendar, based on start and end date
     *
     * @param id        resource Id
     * @param startDate start time
     * @param endDate   end time
     * @return net working time
     */
    public int getWorkTime(Identifier id, ShaiCalendar startDate, ShaiCalendar endDate) {
        // Without an explicit calendar selector the lookup uses the EL calendar, not
        // USE_DEFAULT_CALENDAR, so callers wanting the default calendar must pass it explicitly.
        return getWorkTime(id, startDate, endDate, USE_EL_CALENDAR);
    }

    /**
     * Working time of a calendar, based on start and end date
     *
     * @param id            resource Id
     * @param startDate     start time
     * @param endDate       end time
     * @param whichCalendar one of the USE_*_CALENDAR constants
     * @return net working time
     */
    public int getWorkTime(Identifier id, ShaiCalendar startDate, ShaiCalendar endDate, int whichCalendar) {
        // whichCalendar is passed through unchecked; values outside the USE_*_CALENDAR constants
        // reach the gateway as they are.
        return _calendarLink.getWorkTimeSafe(id, startDate, endDate, whichCalendar);
    }

    /**
     * Clearing the calendar cache
     */
    public void clearCalendarCache() {
        // Affects every caller sharing this calendar gateway, not just this wrapper; later lookups
        // see freshly computed calendar data.
        _calendarLink.resetCalendarCacheSafe();
    }

    /**
     * Getting the longest shift from a calendar
     *
     * @param id calendar ID
     * @return longest shift in a calendar
     */
    public int getLongestCalendarShift(Identifier id) {
        return _calendarLink.getLongestShiftSafe(id);
    }

    /**
     * Getting the longest working day from a calendar
     *
     * @param id calendar ID
     * @return longest day in a calendar
     */
    public int getLongestCalendarDay(Identifier id) {
        return _calendarLink.getLongestDaySafe(id);
    }

    /**
     * Getting the profile of a resource between start and end date
     *
     * @param resourceId resource ID
     * @param startDate  start time
     * @param endDate    end time
     * @return profile map
     */
    public Map<String, Object> getProfile(Identifier resourceId, ShaiCalendar startDate, ShaiCalendar endDate) {
        return _profileLink.getProfileSafe(resourceId, startDate, endDate);
    }

    /**
     * Getting the use profile of a resource
     *
     * @param resourceId resource ID
     * @return use profile map
     */
    public Map<String, Object> getUseProfile(Identifier resourceId) {
        return _profileLink.getUseProfileSafe(resourceId);
    }
}
