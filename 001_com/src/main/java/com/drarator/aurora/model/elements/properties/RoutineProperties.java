/*
 * Names the keys for a routine's start, end, workday list and shift lists; the shift-hours key is
 * stored under the text shift end.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

public interface RoutineProperties extends ElementProperties
{
    public static final String ROUTINE_START = "routine start";

    public static final String ROUTINE_END = "routine end";

	public static final String WORKDAYS_LIST = "workdays";

	public static final String SHIFT_START_LIST = "shift start";
    
    public static final String SHIFT_HOURS_LIST = "shift end";
}
