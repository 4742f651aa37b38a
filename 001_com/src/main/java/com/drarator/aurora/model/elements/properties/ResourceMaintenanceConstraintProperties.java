package com.drarator.aurora.model.elements.properties;

/** IMPORTANT NOTE: Properties should not put code dealing with analysis
 *  results in the individual PropertyMaps.  Keep this stuff somewhere else.
 */

public interface ResourceMaintenanceConstraintProperties extends ConstraintProperties {
    
	// String properties for resource Maintenance Constraint
public static final String RESOURCE_MAINTENANCE_CONSTRAINT_TYPE = "resourceMaintenanceConstraintType";
	
    
    /**
     * Keys naming the two resource requirements that the maintenance constraint relates.
     */
    public static final String RESOURCE_REQUIREMENT1 = "roe1";
    public static final String RESOURCE_REQUIREMENT2 = "roe2";
    
    
}
