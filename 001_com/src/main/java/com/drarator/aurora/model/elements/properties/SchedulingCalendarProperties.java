/*
 * Names the property keys of a scheduling calendar element as string constants: description,
 * routines, holidays, work exceptions, activities and child count.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

public interface SchedulingCalendarProperties extends ElementProperties {
    public static final String DESCRIPTION = "description";
    public static final String ROUTINES = "routines";
    public static final String HOLIDAYSET = "holidays";
    public static final String WORK_EXCEPTIONS = "work exceptions";
    public static final String SCHEDULABLES = "activities";
    public static final String CHILDCOUNT = "child count";
}
