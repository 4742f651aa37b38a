/*
 * Holds only string keys for relation kinds, grouped by the sort of value they test. As interface
 * fields they are implicitly public, static and final, and any class implementing the interface
 * can name them unqualified. Each value equals its field name except five constraint keys, and all
 * values are distinct, so two keys compared with equals never match by accident.
 */
package com.drarator.aurora.ui.view.query;

/* Provides a set of constants naming commonly used query relations. */
public interface CommonQueryRelations {
	
	//=====================================================================================================
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------
	
	// numeric/alphanumeric
	public static final String EQUALS                             = "EQUALS";
	/**
	 * With EQUALS above, these four spell exactly the constant names of BasicRelation.Type, so
	 * Type.valueOf on any of the five returns the matching enum constant.
	 */
	public static final String LESS_THAN                          = "LESS_THAN";
	public static final String LESS_THAN_OR_EQUAL_TO              = "LESS_THAN_OR_EQUAL_TO";
	public static final String GREATER_THAN                       = "GREATER_THAN";
	public static final String GREATER_THAN_OR_EQUAL_TO           = "GREATER_THAN_OR_EQUAL_TO";	
	/**
	 * BasicRelation.Type has no NOT_EQUAL constant, so Type.valueOf(NOT_EQUAL) throws
	 * IllegalArgumentException.
	 */
	public static final String NOT_EQUAL                          = "NOT_EQUAL";
	
	// String matching
	public static final String CONTAINS                           = "CONTAINS";
	public static final String DOES_NOT_CONTAIN                   = "DOES_NOT_CONTAIN";
	/**
	 * MATCHES is also the start of MATCHES_CRITERIA, so these keys must be compared whole; a
	 * prefix test would confuse them.
	 */
	public static final String MATCHES                            = "MATCHES";
	public static final String STARTS_WITH                        = "STARTS_WITH";
	public static final String ENDS_WITH                          = "ENDS_WITH";
	

	// Relations which require ids
	public static final String IDS_CONTAIN                        = "IDS_CONTAIN";
	public static final String IDS_DOES_NOT_CONTAIN               = "IDS_DOES_NOT_CONTAIN";
	/**
	 * ID_CONTAINED_BY is singular where the two keys above are plural; the exact spelling is the
	 * key, so one letter makes a different value.
	 */
	public static final String ID_CONTAINED_BY                    = "ID_CONTAINED_BY";

	// Relations on lists of assignments
	public static final String ASSIGNMENTS_CONTAIN                 = "ASSIGNMENTS_CONTAIN";
	public static final String ASSIGNMENTS_MATCH_CRITERIA          = "ASSIGNMENTS_MATCH_CRITERIA";
	
	// Relations on lists of requirements
	public static final String REQUIREMENTS_CONTAIN                = "REQUIREMENTS_CONTAIN";
	public static final String REQUIREMENTS_MATCH_CRITERIA         = "REQUIREMENTS_MATCH_CRITERIA";
	/**
	 * Each variant adds a suffix to REQUIREMENTS_MATCH_CRITERIA, keeping all four values distinct.
	 */
	public static final String REQUIREMENTS_MATCH_CRITERIA_RSRC    = "REQUIREMENTS_MATCH_CRITERIA_RSRC";
	public static final String REQUIREMENTS_MATCH_CRITERIA_RSRC_DIRECT = "REQUIREMENTS_MATCH_CRITERIA_RSRC_DIRECT"; // drill to the actual resource, not a collection
	public static final String REQUIREMENTS_MATCH_CRITERIA_SET     = "REQUIREMENTS_MATCH_CRITERIA_SET";
	
	// Relations on lists
	public static final String LIST_LENGTH_EQUAL					 = "LIST_LENGTH_EQUAL";   

	
	// Relations on times
	public static final String TIME_BEFORE				           = "TIME_BEFORE";
	public static final String TIME_AFTER				              = "TIME_AFTER";
	
	//Relations on lists of constraints
	public static final String CONSTRAINTS_INCLUDE               = "CONSTRAINTS_INCLUDE";
	public static final String CONSTRAINT_PRED_INCLUDE           = "CONSTRAINT_PRED_INCLUDE";
	public static final String CONSTRAINT_SUCC_INCLUDE           = "CONSTRAINT_SUCC_INCLUDE";
	/**
	 * The value drops ANY and reads CONSTRAINTS_MATCH_CRITERIA, so a key rebuilt from the field
	 * name would not equal it.
	 */
	public static final String CONSTRAINTS_ANY_MATCH_CRITERIA    = "CONSTRAINTS_MATCH_CRITERIA";
	public static final String CONSTRAINTS_ALL_MATCH_CRITERIA    = "CONSTRAINTS_ALL_MATCH_CRITERIA";
	/**
	 * Again the value omits ANY: CONSTRAINT_PRED_MATCH_CRITERIA.
	 */
	public static final String CONSTRAINT_ANY_PRED_MATCH_CRITERIA  = "CONSTRAINT_PRED_MATCH_CRITERIA";
	/**
	 * The value puts ALL after PRED, CONSTRAINT_PRED_ALL_MATCH_CRITERIA, the reverse of the field
	 * name's word order.
	 */
	public static final String CONSTRAINT_ALL_PRED_MATCH_CRITERIA  = "CONSTRAINT_PRED_ALL_MATCH_CRITERIA";
	/**
	 * As with PRED, the value omits ANY, and the next value places ALL after SUCC.
	 */
	public static final String CONSTRAINT_ANY_SUCC_MATCH_CRITERIA  = "CONSTRAINT_SUCC_MATCH_CRITERIA";
	public static final String CONSTRAINT_ALL_SUCC_MATCH_CRITERIA  = "CONSTRAINT_SUCC_ALL_MATCH_CRITERIA";
	public static final String CONSTRAINT_OF_TYPE				  = "CONSTRAINT_OF_TYPE";
	public static final String CONSTRAINT_ANY            		  = "CONSTRAINT_ANY";
	public static final String CONSTRAINT_PRED_ANY            	  = "CONSTRAINT_PRED_ANY";
	public static final String CONSTRAINT_SUCC_ANY           	  = "CONSTRAINT_SUCC_ANY";
	public static final String CONSTRAINT_PROPERTIES_MATCH_CRITERIA = "CONSTRAINT_PROPERTIES_MATCH_CRITERIA";	
	
	// Relations on data with conflicts
	public static final String ANY_CONFLICT          = "ANY_CONFLICT";
	public static final String RESOURCE_CONFLICT     = "RESOURCE_CONFLICT";
	public static final String CONSTRAINT_CONFLICT   = "CONSTRAINT_CONFLICT";

	/**
	 * Each _WITH key appends a suffix to one of the three conflict keys above, so none equals its
	 * base.
	 */
	public static final String ANY_CONFLICT_WITH        = "ANY_CONFLICT_WITH";
	public static final String RESOURCE_CONFLICT_WITH   = "RESOURCE_CONFLICT_WITH";
	public static final String CONSTRAINT_CONFLICT_WITH = "CONSTRAINT_CONFLICT_WITH";
	
	// Relations on user attributes
	public static final String USER_ATTRIBUTES_EQUALS = "USER_ATTRIBUTES_EQUALS";
	/**
	 * The user attribute keys cover equals, less than, greater than, not equal and four string
	 * matches, with no inclusive comparison and no does-not-contain form.
	 */
	public static final String USER_ATTRIBUTES_LESS_THAN = "USER_ATTRIBUTES_LESS_THAN";
	public static final String USER_ATTRIBUTES_GREATER_THAN = "USER_ATTRIBUTES_GREATER_THAN";
	public static final String USER_ATTRIBUTES_NOT_EQUAL = "USER_ATTRIBUTES_NOT_EQUAL";
	public static final String USER_ATTRIBUTES_CONTAINS = "USER_ATTRIBUTES_CONTAINS";
	public static final String USER_ATTRIBUTES_STARTS_WITH = "USER_ATTRIBUTES_STARTS_WITH";
	public static final String USER_ATTRIBUTES_ENDS_WITH = "USER_ATTRIBUTES_ENDS_WITH";
	public static final String USER_ATTRIBUTES_MATCHES = "USER_ATTRIBUTES_MATCHES";

	// Relations on ranges
	public static final String RANGE_INCLUDES = "RANGE_INCLUDES";
	public static final String RANGE_DOES_NOT_INCLUDE = "RANGE_DOES_NOT_INCLUDE";

	// Relations on flows
	public static final String FLOW_PROPERTY_EQUALS = "FLOW_PROPERTY_EQUALS";
	/**
	 * Flow keys offer only the four plain comparisons, with no inclusive or string forms.
	 */
	public static final String FLOW_PROPERTY_LESS_THAN = "FLOW_PROPERTY_LESS_THAN";
	public static final String FLOW_PROPERTY_GREATER_THAN = "FLOW_PROPERTY_GREATER_THAN";
	public static final String FLOW_PROPERTY_NOT_EQUAL = "FLOW_PROPERTY_NOT_EQUAL";
	
	public static final String MATCHES_CRITERIA = "MATCHES_CRITERIA";
	public static final String HAS_STATUS = "HAS_STATUS";
	public static final String DOES_NOT_HAVE_STATUS = "DOES_NOT_HAVE_STATUS";
	
	public static final String IS_IN_TOP_PERCENT = "IS_IN_TOP_PERCENT";
}
