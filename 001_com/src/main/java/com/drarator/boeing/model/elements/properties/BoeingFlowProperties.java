/*
 * Declares string constants that name flow-level properties, adding to the keys this interface
 * inherits from FlowProperties. Callers read and write a flow property by passing one of these
 * strings as its name, so the string text, not the constant's name, is the key, and changing the
 * text changes which property is found.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.FlowProperties;

/**
 * The interface that specifies the properties of FlowElements that are specific
 * to the Boeing implementation.
 */
public interface BoeingFlowProperties extends FlowProperties
{
//***********************************************************************************************
//*******************  Flow Properties  *****************************************************************
//***********************************************************************************************

    public static final String FLOW_START_DATE = "flow start";
    public static final String FLOW_END_DATE = "flow end";
    public static final String FLOW_TIME = "flow time";  // timediff between flow start & flow end
    public static final String MAX_FLOW_TIME = "max flow time";
    public static final String BUFFER_INCURSION_DATA = "buffer incursion data";
    public static final String REMAINING_CRITICAL_CHAIN = "remaining critical chain";
    public static final String DISPLAY_CALENDAR = "display calendar";
	
    /**
     * CONTROL_STATION and LINE_NUMBER are separate keys; CsLn pairs the same two values as a
     * control station string and an Integer line number.
     */
    public static final String CONTROL_STATION = "control station";
    public static final String LINE_NUMBER = "line number";
    
    public static final String PROJECT_END_DATE = "project end date";
    public static final String COMPRESSED_PERCENT = "compressed percent";

	/**
	 * These four keys name different measures of the jobs that are behind: flow duration, work
	 * hours, man hours, and a count of the jobs.
	 */
	public static final String JOBS_BEHIND_FLOW_DURATION = "jobs behind flow duration";
	public static final String JOBS_BEHIND_WORK_HOURS = "jobs behind work hours";
	public static final String JOBS_BEHIND_MAN_HOURS = "jobs behind man hours";
	public static final String NUM_JOBS_BEHIND = "number of jobs behind";
	
	// tracking/baseline variables
	public static final String BASELINE_START_DATE = "baseline start date";
	public static final String BASELINE_END_DATE = "baseline end date";
	
	/**
	 * The constant's name and its key differ, so the property is stored and looked up under
	 * "steady state ship set".
	 */
	public static final String LEARNING_CURVE_BASIS_LINE = "steady state ship set";

	public static final String SCHEDULE_ORDER = "schedule order";
	
	// what part ID is being flowed
	public static final String PART_ID = "part ID";

	// what is the coordinated jig
	public static final String COORDINATED_JIG = "coordinated jig";
	
}
