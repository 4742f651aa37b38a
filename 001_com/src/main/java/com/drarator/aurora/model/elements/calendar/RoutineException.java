package com.drarator.aurora.model.elements.calendar;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;

/**
 * A dated exception to a routine, such as a holiday, that is stored through Externalizable.
 */
public interface RoutineException extends Externalizable {

    /**
     * Whether this exception falls on the given date.
     */
    boolean isOn(ShaiCalendar date);
    
    /**
     * Whether this exception is observed on the given date.
     */
    boolean isObservedOn(ShaiCalendar date);
    
    String getName();

    /**
     * Defaults to true, so implementations that are not named holidays must override this.
     */
    default boolean isNamedHoliday() {
      return true;
    }

}
