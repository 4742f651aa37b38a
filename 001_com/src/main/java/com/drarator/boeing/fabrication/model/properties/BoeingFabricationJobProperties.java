/*
 * Property name keys for fabrication jobs, adding fabrication-properties and recipe keys to the
 * base job keys.
 */
package com.drarator.boeing.fabrication.model.properties;

import com.drarator.boeing.model.elements.properties.BoeingJobProperties;

public interface BoeingFabricationJobProperties extends BoeingJobProperties
{
    String FABRICATION_PROPERTIES = "fabrication properties";

    String RECIPE = "recipe";
}
