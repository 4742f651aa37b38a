/*
 * Adds the key under which a resource set lists its resources.
 */
package com.drarator.aurora.model.elements.properties;

public interface ResourceSetProperties extends ResourceProperties
{
	public static final String RESOURCES = "resources";
}
