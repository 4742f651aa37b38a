/*
 * The configuration view for the Gantt plot plugin. It reuses the plot plugin view and supplies
 * the Gantt save/load messages.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

public class GanttConfigurationView extends PlotPluginConfigurationView
{
	/**
	 * One shared instance serves every Gantt configuration view.
	 */
	public static final GanttConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS = new GanttConfigurationSaveLoadMessageDefinitions();
	
	public GanttConfigurationView(GanttPlotPlugin plugin, List<PluginConfigurationPanel> panelList,
			Class<? extends PluginConfigurationPanel> initialPanel, FiltrationContext filtrationContext)
	{
		super(plugin, panelList, initialPanel, filtrationContext);
	}

	public GanttConfigurationView(GanttPlotPlugin plugin, List<PluginConfigurationPanel> panelList)
	{
		// Uses the base view's three-argument form, with null for the last argument.
		super(plugin, panelList, null);
	}

	@Override
	public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions() {
		// Always returns the shared Gantt definitions, never a per-view instance.
		return MESSAGE_DEFINITIONS;
	}
}
