/*
 * Adds six more property-name strings to those of ActivityProperties: one switch for always
 * scheduling resource requirements and five RESULT keys for flow time, durations, labor and tool
 * figures.
 */
package com.drarator.aurora.model.elements.properties;

public interface ContainerProperties extends ActivityProperties
{
	public static final String ALWAYS_SCHEDULE_RSRC_REQS = "always schedule resource requirements" 		,
						RESULT_FLOW_TIME 				= "flow time" 									,
						RESULT_SCHED_DURATION 			= "summed scheduled durations" 					,
						RESULT_LABOR_HOURS 				= "summed labor hours" 							,
						RESULT_LABOR_MAX 				= "max labor utilization" 						,
						RESULT_TOOL_MAX 				= "max tool utilization" 						;

}
