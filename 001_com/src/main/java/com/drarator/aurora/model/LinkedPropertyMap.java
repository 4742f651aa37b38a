package com.drarator.aurora.model;

import java.util.LinkedHashMap;

/**
 * A container to hold a map of property names and their corresponding property objects.
 * This class is used in cases where the order of the properties in the map (based on the
 * order in which they are added) is significant.
 */
public class LinkedPropertyMap extends PropertyMap
{
    private static final long serialVersionUID = 1L;

    public LinkedPropertyMap()
    {
        super();
        // Replaces the map built by the parent constructor so that iteration follows insertion
        // order.
        _properties = new LinkedHashMap<>();
    }
}
