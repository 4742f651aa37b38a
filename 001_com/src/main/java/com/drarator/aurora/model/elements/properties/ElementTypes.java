/*
 * Holds the string tags that name each kind of model element, which property maps return from
 * getElementType, as the constraint, flow and holiday-set maps here do.
 */
package com.drarator.aurora.model.elements.properties;

public interface ElementTypes
{
	public static final String	MANIFEST			= "manifest",
						FLOW 				= "flow",
						ACTIVITY			= "activity",
						RESOURCE			= "resource",
						RESOURCE_SET		= "resource_set",
						CALENDAR 			= "calendar",
						HOLIDAY_SET			= "holiday_set",
						ROE 				= "resource_requirement",
						CONSTRAINT			= "constraint",
						MILESTONE			= "milestone",
						CAPACITY_ROUTINE 	= "capacity_routine",
						CONSTRAINT_GROUP	= "constraint_group",
						CONSTRAINT_GROUP_OPTION	= "constraint_group_option"
						;
	/**
	 * ALL repeats the same thirteen constants in declaration order, so a new type must be added
	 * here as well to be included when ALL is iterated.
	 */
	public static final String[] ALL =
		{
			MANIFEST, FLOW, ACTIVITY,
			RESOURCE, RESOURCE_SET, CALENDAR, HOLIDAY_SET,
			ROE, CONSTRAINT, MILESTONE,
			CAPACITY_ROUTINE, CONSTRAINT_GROUP, CONSTRAINT_GROUP_OPTION
		};

}
