/*
 * Extends the spatial plot display logic with production-ready defaults: the analysis histogram is
 * set to "Max to Date" and a boolean escalation-table property is added. Whenever a plot logic is
 * set, the histogram fill and the escalation-table flag are recomputed from whether that logic
 * creates activity entities.
 */
package com.drarator.boeing.ui.plugins.productionready.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotDisplayLogic;

import java.awt.Color;

public class ProductionReadyPlotDisplayLogic extends SpatialPlotDisplayLogic {

	public static final String DRAW_ESCALATION_TABLE = "draw escalation table";

	public ProductionReadyPlotDisplayLogic(
			SchedulingGuiDataModel guiModel,
			PlotType type,
			PlotEventHandler eventHandler) {
		super(guiModel, type, eventHandler);
	}

	@Override
	protected DefaultPlotDefinition configureDefaultDefinitions(DefaultPlotDefinition definitions) {
		// The base defaults are built first, so the histogram value set next replaces whatever the
		// base put there.
		definitions = super.configureDefaultDefinitions(definitions);
		definitions.setProperty("analysis histogram", "Max to Date");
		DefaultDefinitions.createProperty(definitions, DRAW_ESCALATION_TABLE, "Boolean", false, true, true);
		return definitions;
	}

	@Override
	public void setPlotLogic(PlotLogic plotLogic) {
		super.setPlotLogic(plotLogic);
		// Runs after the super call, so the refresh reads the plot logic that was just set.
		updateDefaultPlotDefinitions();
	}

	protected void updateDefaultPlotDefinitions() {
		PlotDefinition plotDefinitions = getPlotDefinition();
		Color defaultFill = null;
		// Requires the plot logic to be a ProductionReadyPlotLogic. Both settings are inverses of
		// this flag: with entities off the fill is gray and the table is drawn; with entities on
		// the fill is null and no table is drawn.
		boolean showActivities = ((ProductionReadyPlotLogic) _plotLogic).isCreateEntities();
		if (!showActivities) { defaultFill = Color.gray; }
		plotDefinitions.setProperty("analysis histogram fill", defaultFill);
		plotDefinitions.setProperty(DRAW_ESCALATION_TABLE, !showActivities);
	}

}
