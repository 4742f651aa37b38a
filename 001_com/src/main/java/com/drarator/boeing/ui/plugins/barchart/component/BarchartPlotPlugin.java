/*
 * Adds a markup header to a spatial plot, with barchart-specific plot logic, display, panel and
 * display logic supplied through the factory methods. The overridden getPlotDisplay,
 * createPlotLogic and createPlotPanel cast to barchart types, so they rely on the factories having
 * produced them. init applies the markup defaults provider to the display and registers it as a UI
 * defaults provider. buildState saves the markup header layer and two visibility flags into a
 * BarchartPlotState, and restorePlotState writes them back after the base state is restored.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.barchart.DetailedHeaderMenuComponent;
import com.drarator.boeing.ui.plugins.barchart.defaults.DefaultBarchartMarkupProvider;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotDisplayLogic;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotLogic;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState;
import com.drarator.boeing.ui.plugins.plot.config.BoeingPlotType;

/**
 * Plugin for displaying a barchart plot with a markup header.
 */
public class BarchartPlotPlugin extends SpatialPlotPlugin implements UIDefaultsParent {
	private static final long serialVersionUID = 6182420186240829580L;

	/**
	 * The defaults subfolder names where this plugin's UI defaults are read from.
	 */
	public static final PluginMetadata METADATA = PluginMetadata.create(
			"title", "Barchart Plot",
			"defaults subfolder", "barchart");

	private DefaultBarchartMarkupProvider _markupDefaultsProvider;

	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		// The markup defaults are applied after super.init, and getPlotDisplay must already return
		// the barchart display at that point.
		super.init(dataModel, config);

		_markupDefaultsProvider = new DefaultBarchartMarkupProvider(this, config);
		getPlotDisplay().initDefaults(_markupDefaultsProvider);
		
		// The same provider instance both initializes the display and is registered with this
		// UIDefaultsParent.
		addUiDefaultsProvider(_markupDefaultsProvider);
	}
	
	@Override
	public BarchartPlotDisplay getPlotDisplay() {
		// The cast holds because createPlotDisplay always builds a BarchartPlotDisplay.
		return (BarchartPlotDisplay)super.getPlotDisplay();
	}

	@Override
	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
		// The casts require a temporal x axis and a spatial y axis, and the display logic held in
		// _displayLogic must be a SchedulingPlotDisplayLogic.
		return new BarchartPlotLogic(getDataModel(), (TemporalAxisLogic)xAxisLogic, (SpatialAxisLogic)yAxisLogic, (SchedulingPlotDisplayLogic)_displayLogic, _eventHandler);
	}

	@Override
	protected BarchartPlotDisplay createPlotDisplay() {
		return new BarchartPlotDisplay(_dataModel, (SpatialPlotPanel) _plotPanel, getEventHandler());
	}
	
	@Override
	protected PlotPanel createPlotPanel() {
		// _plotLogic must already have been built by createPlotLogic, or the cast fails.
		return new BarchartPlotPanel((BarchartPlotLogic) _plotLogic, getEventHandler());
	}
	
	@Override
	protected PlotDisplayLogic createPlotDisplayLogic() {
		return new BarchartPlotDisplayLogic(_dataModel, getPlotType(), _eventHandler);	
	}

	@Override
	public UIPluginState createState() {
		// buildState casts the state it receives to this type, so it must be filled from an
		// instance created here.
		return new BarchartPlotState();
	}
	
	@Override
	public void buildState(UIPluginState state) {
		// The base fields are filled first, and the barchart-specific fields are added below.
		super.buildState(state);
		MarkupOnlyPlotPanel markupHeader = getPlotDisplay().getMarkupHeader();
		((BarchartPlotState)state)._headerMarkupState = markupHeader.getMarkupLayer().buildState();

		((BarchartPlotState)state)._markupPanelShowing = getPlotDisplay().isShowMarkupPanel();
		((BarchartPlotState)state)._detailedResourceHeadersShowing = getPlotDisplay().isShowDetailedRowHeader();
	}
	
	@Override
	protected void restorePlotState(final SchedulingPlotState state) {
		

		super.restorePlotState(state);
		// Other state types restore only the base plot fields and leave the markup header
		// untouched.
		if (state instanceof BarchartPlotState) {
			final BarchartPlotState myState = (BarchartPlotState)state;

			final MarkupOnlyPlotPanel markupHeader = getPlotDisplay().getMarkupHeader();
			// A missing header layer state skips only the layer restore, and the two visibility
			// flags are still applied.
			if (myState._headerMarkupState != null) {
				markupHeader.getMarkupLayer().restoreState(myState._headerMarkupState);
			}
			
				getPlotDisplay().setShowMarkupPanel(myState._markupPanelShowing);
				getPlotDisplay().setShowDetailedRowHeader(myState._detailedResourceHeadersShowing);
				final DetailedHeaderMenuComponent button = getPlotDisplay().getMarkupHeaderToggle();
				// The toggle is set from the values read back from the display, so it matches what
				// the display actually accepted.
				button.setSelectionStatus(getPlotDisplay().isShowMarkupPanel(), getPlotDisplay().isShowDetailedRowHeader());
			
		}
	}

	@Override
	protected PlotType getPlotType() {
		// Each call returns a new instance.
		return new BoeingPlotType.BarchartType();
	}
}
