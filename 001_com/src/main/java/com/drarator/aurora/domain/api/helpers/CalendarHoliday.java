/*
 * Pairs each of twelve holiday constants with one RoutineException instance built from the
 * matching holiday class, so callers choose a holiday by constant and reach its RoutineException
 * through getHoliday.
 */
package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.holidays.ChristmasDay;
import com.drarator.aurora.model.elements.calendar.holidays.ChristmasEve;
import com.drarator.aurora.model.elements.calendar.holidays.ColumbusDay;
import com.drarator.aurora.model.elements.calendar.holidays.EasterSunday;
import com.drarator.aurora.model.elements.calendar.holidays.IndependenceDay;
import com.drarator.aurora.model.elements.calendar.holidays.LaborDay;
import com.drarator.aurora.model.elements.calendar.holidays.MLKDay;
import com.drarator.aurora.model.elements.calendar.holidays.MemorialDay;
import com.drarator.aurora.model.elements.calendar.holidays.NewYearsDay;
import com.drarator.aurora.model.elements.calendar.holidays.PresidentsDay;
import com.drarator.aurora.model.elements.calendar.holidays.ThanksgivingDay;
import com.drarator.aurora.model.elements.calendar.holidays.VeteransDay;

/**
 * This enumeration lists all of the standard holidays available for inclusion into the calendar.
 *
 */
public enum CalendarHoliday
{
    /**
     * Declaration order fixes ordinal() and the order of values(), so anything that stores or
     * iterates by ordinal depends on this order staying put.
     */
    NEW_YEARS_DAY(new NewYearsDay()),
    MLK_DAY(new MLKDay()),
    PRESIDENTS_DAY(new PresidentsDay()),
    EASTER_SUNDAY(new EasterSunday()),
    MEMORIAL_DAY(new MemorialDay()),
    INDEPENDENCE_DAY(new IndependenceDay()),
    LABOR_DAY(new LaborDay()),
    COLUMBUS_DAY(new ColumbusDay()),
    VETERANS_DAY(new VeteransDay()),
    THANKSGIVING(new ThanksgivingDay()),
    CHRISTMAS_EVE(new ChristmasEve()),
    CHRISTMAS_DAY(new ChristmasDay());

    /**
     * Built once when the enum class initialises, so every use of a constant returns the same
     * shared instance and any state it holds is shared by all callers.
     */
    private final RoutineException _holiday;

    CalendarHoliday(RoutineException holiday)
    {
        _holiday = holiday;
    }

    public RoutineException getHoliday()
    {
        return _holiday;
    }
}
