/*
 * Names the keys shared by schedulable elements, such as dates, duration, constraints, resource
 * requirements and calendar, which ResourceProperties and its property map build on.
 */
package com.drarator.aurora.model.elements.properties;

public interface SchedulableProperties extends InheritableProperties {

    /**
     * ResourceProperties redeclares this key and USER_ATTRIBUTES with the same text, so keys
     * reached through either interface compare equal.
     */
    public static final String CONSTRAINTS = "constraints";

    public static final String RESOURCE_REQUIREMENTS = "resource requirement";
 
	public static final String RESOURCE_ASSIGNMENTS = "resource assignments";

	public static final String SCHEDULE_METHOD = "schedule method";

	public static final String DESCRIPTION = "description";

	public static final String START_DATE = "start date";

	public static final String END_DATE = "end date";

	public static final String EARLY_START_DATE = "early start date";

	public static final String LATE_END_DATE = "late end date";

	public static final String DAYS_DURATION = "days duration";
	
	public static final String RSRC_GENERATION_INFO = "resource generation info";
	
	public static final String IS_FROZEN = "is frozen";

	public static final String CALENDAR = "calendar";
	
	public static final String PURPOSE = "purpose";
	
	public static final String USER_ATTRIBUTES = "user attributes";
	
	public static final String RULES = "rules";
	
	public static final String EXPLANATION = "explanation";
    
    public static final String INACTIVE_DATES = "inactive dates";
    
    /**
     * The key text is to schedule, not the constant's name.
     */
    public static final String SCHEDULE = "to schedule";
}
