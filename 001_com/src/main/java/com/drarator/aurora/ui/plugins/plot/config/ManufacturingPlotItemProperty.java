/*
 * Property-name keys for the manufacturing plot settings, used as names when these properties are
 * created and looked up.
 */
package com.drarator.aurora.ui.plugins.plot.config;

public interface ManufacturingPlotItemProperty extends PlotItemProperty {
    public static final String PROP_MANUFACTURING_START_DAY = "manufacturing start day";
    public static final String PROP_FLOW_START_DAY = "flow start day";
    public static final String PROP_INCLUDE_FLOW_DAY_0 = "include flow day 0";

}
