/*
 * Declares the string keys for Boeing activity properties, on top of the base activity key set.
 * BoeingActivityPropertyMap implements this interface and uses these constants as the names in its
 * @IngrainedProperty annotations. Changing a string therefore changes the property name those
 * annotations publish.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.ActivityProperties;

public interface BoeingActivityProperties extends ActivityProperties
{
	/**
	 * This key is listed among the boolean names in BoeingActivityPropertyMap.BOOL_PROP_NAMES, and
	 * no field of that map holds it.
	 */
	public static final String IS_SETUP_TASK				= "is setup";
	public static final String TASK_TYPE					= "task type";
	
	//----------------------------------------------------------------------------------
	public static final String SLACK_TIME					= "slack time";

	/**
	 * The map publishes this slack value and the ones below as Duration properties marked not
	 * editable.
	 */
	public static final String TEMPORAL_SLACK_TIME			= "temporal slack time";
	
	public static final String DIRECT_PRECEDENCE_SLACK_TIME	= "direct precedence slack time";
	
	public static final String FORWARD_SLACK_TIME			= "forward slack time";
	
	public static final String BACKWARD_SLACK_TIME			= "backward slack time";
	
	//------------------------------------------------------------------------------------
	public static final String CHAIN_SUCCESSOR				= "chain successor(s)";
	/**
	 * Despite the singular wording, the chain predecessor property holds a list of activity
	 * identifiers, as the successor property does.
	 */
	public static final String CHAIN_PREDECESSOR			= "chain predecessor";

	/**
	 * The map publishes both durations as HourDuration properties backed by Double fields.
	 */
	public static final String SAFE_DURATION				= "safe duration";
	public static final String AGGRESSIVE_DURATION			= "aggressive duration";
	
	
	/**
	 * BoeingCapacityRoutineProperties uses the same "flow start" and "flow end" strings for
	 * capacity routine flow times.
	 */
	public static final String FLOW_START_DATE				= "flow start"; 
	public static final String FLOW_END_DATE 				= "flow end";
	
	public static final String REQUIRE_CONSISTENT_LABOR	 		= "requires consistent labor";
	
	/**
	 * There is no matching start-driver constant; the map names that property with the literal
	 * "start time drivers".
	 */
	public static final String END_DRIVERS					= "end time drivers";

	/**
	 * These three keys are listed in BOOL_PROP_NAMES, and the map's accessors for them go through
	 * the flagset helpers rather than a field.
	 */
	public static final String IS_BUFFER_ELEMENT			= "is buffer element";
	public static final String BREAK_ACROSS_SHIFTS			= "can break across shifts";
	public static final String BREAK_ACROSS_DAYS			= "can break across days";
	
	/**
	 * Both values share one Pair field in the map: the first element is the flag and the second is
	 * the minimum duration.
	 */
	public static final String INTERRUPTIBLE				= "interruptible";
	public static final String MINIMUM_DURATION				= "minimum duration";
	
	public static final String EXCLUSIVE					= "exclusive";
	public static final String EXCLUSIVITY					= "exclusivity";

	public static final String BUFFER_INCURSION_INFO 		= "buffer incursion info";
	
	/**
	 * Baseline and stable dates are held as ShaiCalendar values in the map.
	 */
	public static final String BASELINE_START_DATE			= "baseline start date";
	public static final String BASELINE_END_DATE			= "baseline end date";

	public static final String STABLE_START_DATE			= "stable start date";
	public static final String STABLE_END_DATE 				= "stable end date";
	
	public static final String IS_UPSTREAM_JOB				= "upstream job";
	public static final String IS_DOWNSTREAM_JOB			= "downstream job";
	
	public static final String COMPLEX_PROPS_CHANGED		= "complex properties changed";
	
	public static final String COMPRESSED_PERCENT			= "compressed percent";

	public static final String IS_VELOCITY_AUTHORITY		= "is velocity authority";
	
	public static final String IS_CMAD_CONTEXT_ACTIVITY		= "CMAD context job";
	
	public static final String FLOW_BASED_ESD				= "flow based early start date";
	public static final String FLOW_BASED_LED				= "flow based late end date";
	//--------------------------------------

	public static final String FORWARD_SCHEDULE				= "forward schedule";
	public static final String BACKWARD_SCHEDULE			= "backward schedule";
	public static final String EXACT_SCHEDULE				= "exact schedule";
}
