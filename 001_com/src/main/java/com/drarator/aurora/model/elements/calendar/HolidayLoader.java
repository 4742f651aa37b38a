/*
 * Builds two static tables once, when the class loads: a list of the RoutineException from every
 * CalendarHoliday constant, and a name index over that list. Callers then get copies of the list
 * or look up entries by name.
 */
package com.drarator.aurora.model.elements.calendar;

import com.drarator.aurora.domain.api.helpers.CalendarHoliday;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HolidayLoader {

    private static List<RoutineException> _holidays;
    private static Map<String, RoutineException> _holidaysByName;

    static {
        _holidays = Arrays
                .stream(CalendarHoliday.values())
                .map(CalendarHoliday::getHoliday)
                .collect(Collectors.toList());

        // Holiday names must be unique, because Collectors.toMap throws on a duplicate key, and
        // that would make class initialization fail.
        _holidaysByName = _holidays
                .stream()
                .collect(Collectors.toMap(
                        RoutineException::getName,
                        h -> h
                ));
    }

    public static RoutineException[] getHolidays() {
        return _holidays.toArray(new RoutineException[0]);
    }

    public static RoutineException getHolidayByName(String name) {
        // Returns null for a name that no holiday has.
        return _holidaysByName.get(name);
    }

}
