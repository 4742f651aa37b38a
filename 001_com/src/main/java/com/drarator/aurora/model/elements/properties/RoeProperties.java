/*
 * Names the property keys of a resource requirement, the text under which
 * ResourceRequirementPropertyMap exposes its values. RESOURCE_SET's text is resource, and QUANTITY
 * has the same text as the resource quantity key.
 */
package com.drarator.aurora.model.elements.properties;

public interface RoeProperties extends InheritableProperties
{
    public static final String QUANTITY = "quantity";
    
    public static final String CONSUME = "consume";
    
	public static final String RESOURCE_SET = "resource";	

    public static final String ELEMENT = "element";
    
	public static final String CONSTRAINED_BY = "constrained_by";
	
	public static final String WHICH_OPTION = "whichOption";
	
	public static final String ORIGIN = "originating ROE";
	
	public static final String IS_PINNED = "is pinned";
	
	public static final String COMPARISON_FN = "comparisionFunction";
	
	public static final String CONSUMPTION_FN = "consumptionFunction";
	
	public static final String REQ_DURATION = "requiredDuration";
	
	public static final String MIN_BLOCK_DUR = "minimumBlock";
	
	
}
