/*
 * Builds the property sheet for a PERT plot definition by adding the "flag assignment mode" and
 * "horizontal lines" properties after the ones the scheduling plot display logic already adds.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

public class PertPlotDisplayLogic extends SchedulingPlotDisplayLogic
{
	// Constructor

	public PertPlotDisplayLogic(SchedulingGuiDataModel guiModel,
			PlotType plotType, PlotEventHandler eventHandler)
	{
		// Passes every argument unchanged to the superclass, and this class keeps no state of its
		// own.
		super(guiModel, plotType, eventHandler);
	}


	// Overriden methods

	@Override
	protected void buildPscForPlotDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, PlotDefinition plotDef)
	{
		// The superclass runs first, so its shared properties go into psConfig before the two
		// PERT-specific ones.
		super.buildPscForPlotDefinition(psConfig, plotDef);

		// add a "flag assignment mode" property to the property sheet
		psConfig.addProperty(plotDef.getPropertyAsElementProperty("flag assignment mode"));
		// add a "horizontal lines" property to the property sheet
		psConfig.addProperty(plotDef.getPropertyAsElementProperty("horizontal lines"));
	}
}
