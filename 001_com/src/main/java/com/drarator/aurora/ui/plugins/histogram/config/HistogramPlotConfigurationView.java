/*
 * Configuration view for the histogram plot plugin. It hands the plugin, its configuration panels
 * and optional settings to the shared plot configuration view, and supplies histogram-specific
 * save and load message definitions.
 */
package com.drarator.aurora.ui.plugins.histogram.config;

import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

public class HistogramPlotConfigurationView extends PlotPluginConfigurationView {
	/**
	 * A single shared instance, returned by getMessageDefinitions for every view.
	 */
	public final static HistogramPlotConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS = new HistogramPlotConfigurationSaveLoadMessageDefinitions();
	
	public HistogramPlotConfigurationView(HistogramPlotPlugin plugin, List<PluginConfigurationPanel> configPanels, Class<? extends PluginConfigurationPanel> firstPanelType, FiltrationContext filtrationContext) {
		super(plugin, configPanels, firstPanelType, filtrationContext);
	}

	public HistogramPlotConfigurationView(HistogramPlotPlugin plugin, List<PluginConfigurationPanel> configPanels) {
		// Uses the three-argument superclass constructor with null as its last argument.
		super(plugin, configPanels, null);		
	}

	@Override
	public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions() {
		return MESSAGE_DEFINITIONS;
	}
	
	protected static class HistogramPlotConfigurationSaveLoadMessageDefinitions extends PlotConfigurationSaveLoadMessageDefinitions {
		public HistogramPlotConfigurationSaveLoadMessageDefinitions() {
			// Passes a display label and a short key to the shared message definitions.
			super("Histogram Plot", "histogram");
		}
	}
}
