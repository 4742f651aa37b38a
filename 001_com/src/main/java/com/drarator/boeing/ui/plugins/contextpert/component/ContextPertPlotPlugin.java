/*
 * Plugin that assembles the context PERT chart from its logic, panel and display, around a basis
 * activity given at construction. Each creation hook is overridden to build the context variant.
 * The logic receives the initial basis activity, the panel is built on that logic, and the display
 * wraps that panel.
 */
package com.drarator.boeing.ui.plugins.contextpert.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.BasisActivityPertPlotPlugin;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertPlotLogic;

public class ContextPertPlotPlugin extends BasisActivityPertPlotPlugin {
	private static final long serialVersionUID = 1L;

	/**
	 * Metadata naming the chart "Context PERT Chart"; the other strings are passed to
	 * PluginMetadata.create as given.
	 */
	public static final PluginMetadata METADATA = PluginMetadata.create("title",
			"Context PERT Chart", "defaults subfolder", "context_pert");
	
	public ContextPertPlotPlugin(Identifier basisActivity) {
		super(basisActivity);
	}
	
	@Override
	public ContextPertPlotLogic getPlotLogic() {
		// createPlotLogic below always builds a ContextPertPlotLogic, so this cast matches
		// whatever that hook put into _plotLogic.
		return (ContextPertPlotLogic) _plotLogic;
	}
	
	@Override
	protected PlotPanel createPlotPanel() {
		return new ContextPertPlotPanel(getPlotLogic(), getEventHandler());
	}
	
	@Override
	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic,
			AxisLogic<?> yAxisLogic) {
		// The axis logics are cast to the PERT types; an axis logic of another type would throw
		// ClassCastException at this point.
		return new ContextPertPlotLogic(getDataModel(), (PertXAxisLogic) xAxisLogic,
				(PertYAxisLogic) yAxisLogic, getDisplayLogic(),
		         isInEditTab(), _eventHandler, _initialBasisActivity);
	}
	
	@Override
	protected PlotDisplay createPlotDisplay() {
		// The display reuses the panel from getPlotPanel, so display, panel and logic share one
		// ContextPertPlotLogic.
		return new ContextPertPlotDisplay(getDataModel(), getPlotPanel(), false,
				_eventHandler);
	}
}
