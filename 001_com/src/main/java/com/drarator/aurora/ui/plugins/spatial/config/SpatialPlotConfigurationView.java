/*
 * Configuration view for the spatial plot plugin, built on the generic plot plugin configuration
 * view. Save and load messages come from a spatial-specific definitions object, and every instance
 * shares one copy of it. Both constructors pass their arguments straight to the base class.
 */
package com.drarator.aurora.ui.plugins.spatial.config;

import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

public class SpatialPlotConfigurationView
	extends PlotPluginConfigurationView
{
	/**
	 * One shared instance, created with the class and returned by every view's
	 * getMessageDefinitions.
	 */
	public static final SpatialPlotConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS =
		new SpatialPlotConfigurationSaveLoadMessageDefinitions();

	public SpatialPlotConfigurationView(
		SpatialPlotPlugin plugin,
		List<PluginConfigurationPanel> configPanels,
		Class<? extends PluginConfigurationPanel> firstPanelType,
		FiltrationContext filtrationContext)
	{
		super(plugin, configPanels, firstPanelType, filtrationContext);
	}

	/**
	 * Takes no filtration context and no first panel type, and uses the three-argument base
	 * constructor with null as its third argument.
	 */
	public SpatialPlotConfigurationView(
		SpatialPlotPlugin plugin,
		List<PluginConfigurationPanel> configPanels)
	{
		super(plugin, configPanels, null);
	}

	@Override
	public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions()
	{
		return MESSAGE_DEFINITIONS;
	}

	/**
	 * Only sets the two strings the base definitions are built from; all behaviour is inherited.
	 */
	protected static class SpatialPlotConfigurationSaveLoadMessageDefinitions
		extends PlotConfigurationSaveLoadMessageDefinitions
	{
		public SpatialPlotConfigurationSaveLoadMessageDefinitions()
		{
			// The spatial plot's own values for the two strings that the generic save and load
			// definitions take.
			super("Spatial Plot", "spatial");
		}
	}
}
