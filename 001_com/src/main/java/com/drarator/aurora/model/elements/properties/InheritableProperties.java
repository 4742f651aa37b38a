package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

/**
 * Names of properties held by elements that have a parent and children.
 */
public interface InheritableProperties extends ElementProperties
{
	public static final String PARENT = 			"parent";
	
	public static final String CHILDREN = 			"children";
	
	/**
	 * Counter used in naming the children of an element
	 */
	public static final String CHILD_COUNTER = 			"childCounter";

	public static final String IS_INSTANCE =			"isInstance";
}
