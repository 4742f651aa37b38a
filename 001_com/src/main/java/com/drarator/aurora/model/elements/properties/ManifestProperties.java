package com.drarator.aurora.model.elements.properties;

/** IMPORTANT NOTE: Properties should not put code dealing with analysis
 *  results in the individual PropertyMaps.  Keep this stuff somewhere else.
 */

public interface ManifestProperties extends SchedulableProperties {
    
    /**
     * Property key names used in manifest property maps.
     */
    public static final String FLOWS = "flows";
    
    public static final String MILESTONES = "milestones";
    public static final String MILESTONE_LABELS = "milestone labels";
    
	
    public static final String FLOW_ORDER = "flow order";
    public static final String PLOT_COMMENTS = "plot comments";
    
    public static final String NOTES = "notes";
}
