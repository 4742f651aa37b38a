/*
 * Adds four domain resource-set property keys to ResourceSetProperties. LINE_NUMBER uses the same
 * string as the resource key of that name.
 */
package com.drarator.boeing;

import com.drarator.aurora.model.elements.properties.ResourceSetProperties;

public interface BoeingResourceSetProperties extends ResourceSetProperties {
	
	String IS_NAMED_SET = "is named set";	
	String PREFERRED_ORDERING = "preferred resource order";
	String LINE_NUMBER = "line number";
	String RESOURCE_OPTIONS_BY_DAY = "day variable resource options";

}
