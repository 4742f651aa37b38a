package com.drarator.aurora.model.elements.properties;

/**
* This is the interface defining the names of the "properties" supported by a Flow
*/
public interface FlowProperties extends TaskProperties
{

	/**
	* * Is it needed/necessary to schedule this activity within the context of the scheduling I'm now engaged in
	*/
	public static final String TO_BE_SCHEDULED = "toBeScheduled";

	/**
	* * has the activity been scheduled already
	*/
	public static final String IS_SCHEDULED = "isScheduled";

	/**
	 * Names of properties held by a flow.
	 */
	public static final String ACTIVITIES = "activities";

	public static final String KEY_ACTIVITIES = "key activity";

	public static final String IS_LOCKED = "locked";

	public static final String SELECTED_FOR_SCHEDULING = "selected for scheduling";

	/**
	 * * The critical chain in which this task's owner is/may-be deemed key
	 */
	public static final String CRITICAL_CHAIN = "critical chain";

	public static final String USER_ATTRIBUTES = "user attributes";

}
