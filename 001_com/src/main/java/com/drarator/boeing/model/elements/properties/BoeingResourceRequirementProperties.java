package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.RoeProperties;

/**
 * The interface that specifies the properties of resource requirements
 * that are specific to the Boeing implementation.
 */
public interface BoeingResourceRequirementProperties extends RoeProperties
{

	// ==== Boeing specific ingrained properties ===============================
	public static final String IS_PRIMARY = "is primary";
    /**
     * VARIABLE_LABOR_PACKET names the whole helper object. The other names below read or write
     * single fields of that helper.
     */
    public static final String VARIABLE_LABOR_PACKET = "variable labor";
    public static final String IS_VARIABLE_LABOR = "is variable labor";
    public static final String IS_LOCKED_AT_PREFERRED = "lock at preferred level";
    public static final String VARIABLE_MIN = "variable labor min";
    public static final String VARIABLE_PREF = "variable labor pref";
    public static final String VARIABLE_MAX = "variable labor max";
    public static final String VARIABLE_STEP = "variable labor step";
  
}
