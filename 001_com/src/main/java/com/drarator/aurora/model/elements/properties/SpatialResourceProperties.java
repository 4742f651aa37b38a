/*
 * Adds the property names of a spatial resource to the general resource names: whether it is
 * shareable or shares space, its possible and preferred locations, its size and its building.
 */
package com.drarator.aurora.model.elements.properties;

//======================================================================================================================
/**
 * An interface for defining spatial resource-specific property names.
 */
public interface SpatialResourceProperties extends ResourceProperties {
    public static final String SHAREABLE = "shareable";
    public static final String SHARES_SPACE = "shares space";
    public static final String POSSIBLE_LOCATIONS = "possible locations";
    public static final String PREFERRED_LOCATION = "preferred location";
    public static final String SIZE = "size";
    public static final String BUILDING = "building";
}
