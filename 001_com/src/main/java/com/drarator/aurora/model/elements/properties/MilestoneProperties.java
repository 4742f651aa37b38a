/*
 * Property name keys for milestone elements, added to those inherited from SchedulableProperties:
 * main, before and after comments, group and vertical offset, previous dates, owner, milestone
 * type and associated resources.
 */
package com.drarator.aurora.model.elements.properties;

public interface MilestoneProperties extends SchedulableProperties {
	public static final String TYPE_NAME = "milestone";
	
	public static final String MAIN_COMMENT = "comment";
	public static final String BEFORE_COMMENT = "before comment";
	public static final String AFTER_COMMENT = "after comment";

	public static final String GROUP_NUMBER = "group"; 
	public static final String VERTICAL_OFFSET = "vertical offset";
	
	public static final String PREVIOUS_START_DATE = "previous start date";
    public static final String PREVIOUS_END_DATE = "previous end date";
    
	public static final String OWNER = "owner";

	public static final String MILESTONE_TYPE = "milestone type";
	public static final String ASSOCIATED_RESOURCES = "associated resources";

}
