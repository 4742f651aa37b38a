/*
 * Names the property keys of a resource element as string constants, on top of the schedulable
 * keys it inherits. ResourcePropertyMap uses these keys in its annotated accessors and in its
 * boolean flag names. Keys are matched by their exact text, so the spaces or underscores in each
 * value are part of the key.
 */
package com.drarator.aurora.model.elements.properties;

public interface ResourceProperties extends SchedulableProperties
{
	public static final String NAME = "name";

	public static final String RESOURCE_TYPE = "resource type";

	public static final String QUANTITY = "quantity";

	public static final String REQUIRED_BY = "required_by";

	public static final String MEMBER_OF = "member_of";

	/**
	 * Holds the same text as SchedulableProperties.CONSTRAINTS, so either constant gives an equal
	 * key.
	 */
	public static final String CONSTRAINTS = "constraints";
	
	public static final String USER_ATTRIBUTES = "user attributes";
	
	public static final String MOVEABLE = "moveable";
	
	public static final String SPATIAL = "spatial";
	
	public static final String CAPACITY_PLAN = "capacity plan";
	
	public static final String OPTIMIZABLE = "optimizable";

	public static final String CONSUMABLE = "consumable";
	
	public static final String COMPATIBLE_TARGET = "compatible target";
	
	public static final String HAND_OFF_ABLE = "can hand off";
	
	public static final String TRACKING_RESOURCE = "tracking resource";

	public static final String SNAPSHOTS = "snapshots";
	
	public static final String INTERMEDIATE_LAYER_PROPERTY = "intermediate layer property";
	
	public static final String INTERMEDIATE_LAYER_PROPERTY_VAL = "intermediate layer property value";
}
