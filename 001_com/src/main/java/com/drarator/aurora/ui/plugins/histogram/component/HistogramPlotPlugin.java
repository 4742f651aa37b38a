/*
 * Plugs the histogram plot into the spatial plot plugin by overriding its factory methods. These
 * build the histogram-specific display, logic, panel, display logic, plot type and saved state.
 * The panel receives the plugin's existing _plotLogic cast to HistogramPlotLogic. Saved state adds
 * the granularity function, binning function and color bar sorter to the spatial plugin's state,
 * and restoring sets them back.
 */
package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

public class HistogramPlotPlugin extends SpatialPlotPlugin {

	private static final long serialVersionUID = 1553843714310923882L;

	
	/**
	 * The "histogram" defaults subfolder matches the labels folder name the panel reports.
	 */
	public static final PluginMetadata METADATA =PluginMetadata.create("title","Histogram Plot","defaults subfolder","histogram"); 
	
	public HistogramPlotLogic getPlotLogic()
	{
		return (HistogramPlotLogic)super.getPlotLogic();
	}
	
	@Override
	protected PlotDisplay createPlotDisplay() {
		return new HistogramPlotDisplay(_dataModel,(SpatialPlotPanel) _plotPanel,getEventHandler());
	}

	@Override
	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic,AxisLogic<?> yAxisLogic) {
		return new HistogramPlotLogic(getDataModel(),(TemporalAxisLogic) xAxisLogic,(SpatialAxisLogic) yAxisLogic,
										getDisplayLogic(), _eventHandler);
	}

	@Override
	protected PlotPanel createPlotPanel() {
		return new HistogramPlotPanel((HistogramPlotLogic)_plotLogic,getEventHandler());
	}

	@Override
	protected PlotDisplayLogic createPlotDisplayLogic() {
		return new HistogramPlotDisplayLogic(_dataModel,getPlotType(),_eventHandler);
	}

	@Override
	protected PlotType getPlotType() {
		return new PlotType.HistogramType();
	}

	@Override
	protected UIPluginState createState() {
		// Supplies the HistogramPlotState that buildState and restorePlotState cast to when saving
		// and restoring the three histogram functions.
		return new HistogramPlotState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		HistogramPlotState hstate = (HistogramPlotState)state;
		hstate._granularityFunction = getPlotLogic().getGranularityFunction();
		hstate._binningFunction = getPlotLogic().getBinningFunction();
		hstate._colorSortFn = getPlotLogic().getColorBarSorter();
	}

	@Override
	protected void restorePlotState(SchedulingPlotState sState) {
		// The superclass state is restored first, then the histogram functions are applied to the
		// plot logic.
		super.restorePlotState(sState);
		HistogramPlotState hstate = (HistogramPlotState)sState;
		getPlotLogic().setGranularityFunction(hstate._granularityFunction);
		getPlotLogic().setBinningFunction(hstate._binningFunction);
		getPlotLogic().setColorBarSorter(hstate._colorSortFn);
	}
}
