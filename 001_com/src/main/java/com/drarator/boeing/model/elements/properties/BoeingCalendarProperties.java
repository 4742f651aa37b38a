/*
 * Adds one property key, "CMAD ID", to the scheduling calendar keys.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.SchedulingCalendarProperties;

public interface BoeingCalendarProperties extends SchedulingCalendarProperties
{
	public static final String CMAD_ID = "CMAD ID";
}
