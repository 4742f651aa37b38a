/*
 * Adds domain property keys to ResourceProperties, along with nested constant groups for resource
 * type names and ergonomic details. Each constant is the string a resource's property is stored
 * and read under, so changing a string changes the key for every reader and writer.
 */
package com.drarator.boeing;

import com.drarator.aurora.model.elements.properties.ResourceProperties;

public interface BoeingResourceProperties extends ResourceProperties {
	
	String IS_PLANE_SPECIFIC = "plane specific";
	String IS_POSITION_SPECIFIC = "position specific";
	String IS_ENFORCE_REPEATABLE = "repeatable assignments";
	String BUSINESS_PLANNING_DATA = "business planning data";
	String PREV_PLANE_BUSINESS_PLANNING_DATA = "previous plane business planning data";
	String DELTA_CAPACITY_PLAN = "delta capacity plan";
	String SKILL_CODE = "skill code";
	String LINE_NUMBER = "line number";	
	String LABOR_BY_SHIFT = "labor by shift";
	String EFFICIENCY = "efficiency";
	String CAN_SKIP_LOW_AVAIL_SHIFTS = "can skip low availability shifts";
	String CAP_PLAN_FLOW_BASED = "capacity plan is flow-based";
	
	/**
	 * The key string is separate from the flow-based flag above, so the two are stored and read
	 * independently.
	 */
	String CAP_PLAN_FLOW_START_OVERRIDE = "capacity plan flow-based start override date";
	
	/**
	 * Stored under its own key, apart from the type and planning keys above.
	 */
	String SUBORDINATE_RESOURCE = "subordinate resource";
	
	// resource types
	public static interface ResourceType {
		public static final String LABOR = "Labor"; 
		public static final String ZONE = "Zone";
		public static final String EQUIP = "Equipment";
		public static final String EQUIP_JIG = "Equipment - Jig";
		public static final String EQUIP_CONSISTENT = "Equipment - Consistent Assignment";
		public static final String CERT = "Certification";
		public static final String ERG = "Ergonomic";
		public static final String CONTAINER = "container";
		public static final String OTHER = "Other";
		/**
		 * TYPE_ARRAY and TYPE_STRING list the same seven types in the same order, with the string
		 * joining them by semicolons. EQUIP_JIG and CONTAINER are in neither list, and CONTAINER
		 * alone is lowercase. Both lists must change together when a type is added.
		 */
		public static final String[] TYPE_ARRAY = {LABOR, ZONE, EQUIP, EQUIP_CONSISTENT, CERT, ERG, OTHER};
		public static final String TYPE_STRING = "Labor;Zone;Equipment;Equipment - Consistent Assignment;Certification;Ergonomic;Other";
	}
	
	// details of ergonomic resource
	public static interface Ergonomic {
		/**
		 * Key under which an ergonomic resource stores its unit of measure.
		 */
		String UNIT_OF_MEASURE = "unit of measure";
	}	
}
