/*
 * Connects the spatial plot framework to the production readiness classes. Each factory method
 * returns the matching display logic, panel or plot logic subclass, casting the shared axis and
 * display logic to the types those subclasses take. usesTransientData follows the plot logic's
 * entity flag, which the panel turns off when a Monte Carlo basis is chosen.
 */
package com.drarator.boeing.ui.plugins.productionready.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.productionready.logic.ProductionReadyPlotDisplayLogic;
import com.drarator.boeing.ui.plugins.productionready.logic.ProductionReadyPlotLogic;

public class ProductionReadyPlotPlugin extends SpatialPlotPlugin {

	private static final long serialVersionUID = 1880388694630160419L;
	
	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Production Readiness Plot");

	@Override
	protected PlotDisplayLogic createPlotDisplayLogic() {
		return new ProductionReadyPlotDisplayLogic(_dataModel, getPlotType(), _eventHandler);
	}

	@Override
	protected PlotPanel createPlotPanel() {
		// _plotLogic must already be a SpatialPlotLogic when the panel is created, or this cast
		// throws ClassCastException.
		return new ProductionReadyPlotPanel((SpatialPlotLogic)_plotLogic, getEventHandler());
	}

	@Override
	protected PlotLogic createPlotLogic(final AxisLogic<?> xAxisLogic, final AxisLogic<?> yAxisLogic) {
		// The x axis must be temporal, the y axis spatial, and _displayLogic a
		// SchedulingPlotDisplayLogic, or these casts throw ClassCastException.
		return new ProductionReadyPlotLogic(getDataModel(), 
				(TemporalAxisLogic)xAxisLogic, 
				(SpatialAxisLogic)yAxisLogic, 
				(SchedulingPlotDisplayLogic)_displayLogic, 
				_eventHandler);
	}

	@Override
	public ProductionReadyPlotLogic getPlotLogic() {
		return (ProductionReadyPlotLogic)super.getPlotLogic();
	}

	@Override
	public boolean usesTransientData() {
		// we only use transient data if we have no entities
		return getPlotLogic().isCreateEntities() ? false : true;
	}

}
