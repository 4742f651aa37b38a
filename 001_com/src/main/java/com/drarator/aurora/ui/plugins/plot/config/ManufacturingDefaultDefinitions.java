/*
 * Adds manufacturing day-numbering defaults on top of the base plot properties. Temporal plots
 * also get manufacturing and flow start days, both 1, and a flag to include flow day 0, set to
 * true.
 */
package com.drarator.aurora.ui.plugins.plot.config;

public class ManufacturingDefaultDefinitions extends DefaultDefinitions implements ManufacturingPlotItemProperty {

	@Override
	protected void createPlotProperties(PlotType plotType, PlotDefinition def) {
        super.createPlotProperties(plotType, def);

		// Temporal plot properties for manufacturing settings
		if (plotType instanceof PlotType.TemporalType) {
			createProperty(def, PROP_MANUFACTURING_START_DAY, "Integer", false, 1);
			createProperty(def, PROP_FLOW_START_DAY, "Integer", false, 1);
			createProperty(def, PROP_INCLUDE_FLOW_DAY_0, "Boolean", false, Boolean.TRUE);
		}
	}

}
