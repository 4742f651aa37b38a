/*
 * Keys under which a capacity routine's start and end dates, shift durations, shift quantities and
 * client are looked up, adding to the general element property keys.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

public interface CapacityRoutineProperties
extends ElementProperties
{
    public static final String START_DATE = "start date";
    public static final String END_DATE = "end date";
    public static final String SHIFT_DURATIONS = "shift durations";
    public static final String SHIFT_QUANTITIES = "shift quantities";
    public static final String CLIENT = "client";
}
