/*
 * Capacity routine flow time keys, reusing the "flow start" and "flow end" strings of the activity
 * flow dates.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.CapacityRoutineProperties;

public interface BoeingCapacityRoutineProperties extends CapacityRoutineProperties
{
	public static final String FLOW_START_TIME	= "flow start";
	public static final String FLOW_END_TIME	= "flow end";
}
