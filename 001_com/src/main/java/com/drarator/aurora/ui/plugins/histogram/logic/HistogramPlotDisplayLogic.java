/*
 * Display logic for the histogram plot. It reuses the spatial plot's property sheet setup, adds a
 * histogram color property, and turns down the snapshot color and alpha properties.
 */
package com.drarator.aurora.ui.plugins.histogram.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

public class HistogramPlotDisplayLogic extends SpatialPlotDisplayLogic {
	
	public HistogramPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType type, PlotEventHandler eventHandler) {
		super(guiModel, type, eventHandler);
	}
	
	public void buildPscForPlotDefinition (CustomPropertySheet.PropertySheetConfiguration psConfig, PlotDefinition plotDef){
		super.buildPscForPlotDefinition(psConfig, plotDef);
		
		String propName = "histogram color";
		// Inserted at position 1, after the superclass has added its own properties.
		psConfig.addProperty(1,plotDef.getPropertyAsElementProperty(propName));
	}

	@Override
	protected boolean includeSnapshotColorAndAlphaProperties() {
		// Answers false to this superclass hook.
		return false;
	}
}
