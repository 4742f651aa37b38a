/*
 * Gives the Gantt-specific messages for saving and loading a plot configuration. It also accepts a
 * bare GanttConfiguration on load: the configuration is finalized, installed on the plugin, and
 * its name and user are reported in a state wrapper.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStateWrapper;
import com.drarator.aurora.ui.view.query.FiltrationContext;

public class GanttConfigurationSaveLoadMessageDefinitions extends PlotConfigurationSaveLoadMessageDefinitions
{
	public GanttConfigurationSaveLoadMessageDefinitions()
	{
		// Passes the Gantt display name and key to the shared save/load messages.
		super("Gantt", "gantt");
	}

	@Override
	public UIPluginStateWrapper handleLoadOfUnexpectedType(Object obj, Object model)
	{
		// Handled only when both the object and the model have the expected types; any other pair
		// yields null.
		if (obj instanceof GanttConfiguration && model instanceof FiltrationContext) {
			final GanttConfiguration ganttConfiguration = (GanttConfiguration)obj;
			// The configuration is finalized before it is set on the plugin. The cast assumes
			// _plugin is a GanttPlotPlugin.
			ganttConfiguration.finalizeLoad((FiltrationContext)model);
			((GanttPlotPlugin)_plugin).setConfiguration(ganttConfiguration);
			
			// The wrapper carries only the configuration's name and user name.
			final UIPluginStateWrapper stateHusk = new UIPluginStateWrapper();
			stateHusk.setName(ganttConfiguration.getName());
			stateHusk.setUsername(ganttConfiguration.getUserName());
			return stateHusk;
		}
		return null;
	}
}
