/*
 * Supplies the configuration view for the barchart plot plugin. Construction is passed straight to
 * the shared plot configuration view. The only barchart-specific behaviour is the save/load
 * message definitions, which come from one shared static instance.
 */
package com.drarator.boeing.ui.plugins.barchart.config;

import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartPlotPlugin;

import java.util.List;

public class BarchartPlotConfigurationView extends PlotPluginConfigurationView{

	public BarchartPlotConfigurationView(BarchartPlotPlugin associatedPlugin,
			List<PluginConfigurationPanel> additionalPluginConfigPanels,
			Class<? extends PluginConfigurationPanel> firstTabClass,
			FiltrationContext filtrationContext) {
		super(associatedPlugin, additionalPluginConfigPanels, firstTabClass,
				filtrationContext);
	}
	
	/**
	 * Shorter form for callers with no tab or filter settings: passes null as the third argument
	 * to a different parent constructor.
	 */
	public BarchartPlotConfigurationView(BarchartPlotPlugin associatedPlugin,
			List<PluginConfigurationPanel> additionalPluginConfigPanels) {
		super(associatedPlugin, additionalPluginConfigPanels, null);
	}
	
	/**
	 * A single instance is created once and returned by every view, so all barchart configuration
	 * views share the same definitions.
	 */
	public static final BarchartPlotConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS =
			new BarchartPlotConfigurationSaveLoadMessageDefinitions();
			
	@Override
	public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions() {
		return MESSAGE_DEFINITIONS;
	}
	
	
	protected static class BarchartPlotConfigurationSaveLoadMessageDefinitions extends PlotConfigurationSaveLoadMessageDefinitions{
		public BarchartPlotConfigurationSaveLoadMessageDefinitions(){
			// Both labels are fixed here and handed to the parent definitions; there is no
			// per-view variation.
			super("Barchart Plot", "barchart");
		}
	}
}
