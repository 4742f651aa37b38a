/*
 * Adds the global-value key under which the shared list of recipes is stored.
 */
package com.drarator.boeing.fabrication.model.properties;

import com.drarator.boeing.model.elements.properties.BoeingGlobalInfoProperties;

public interface FabricationGlobalInfoProperties extends BoeingGlobalInfoProperties
{
    String RECIPES = "recipes";
}
