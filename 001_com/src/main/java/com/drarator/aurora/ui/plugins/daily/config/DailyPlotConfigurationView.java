/*
 * Supplies the configuration view for the daily plot plugin. It reuses the general plot
 * configuration view and its panels, and only adds its own save and load message definitions,
 * which are built from the strings "Daily Plot" and "daily".
 */
package com.drarator.aurora.ui.plugins.daily.config;

import com.drarator.aurora.ui.plugins.daily.component.DailyPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

public class DailyPlotConfigurationView extends PlotPluginConfigurationView
{

   /**
    * A single static instance is shared by every view of this class, and getMessageDefinitions
    * returns it.
    */
   public static final DailyPlotConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS = new DailyPlotConfigurationSaveLoadMessageDefinitions();

   public DailyPlotConfigurationView(DailyPlotPlugin plugin, List<PluginConfigurationPanel> configPanels,
         Class<? extends PluginConfigurationPanel> firstPanelType, FiltrationContext filtrationContext)
   {
      super(plugin, configPanels, firstPanelType, filtrationContext);
   }

   public DailyPlotConfigurationView(DailyPlotPlugin plugin, List<PluginConfigurationPanel> configPanels)
   {
      // Passes null as the first panel type and calls the three-argument base constructor, so no
      // filtration context is supplied.
      super(plugin, configPanels, null);
   }

   @Override
   public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions()
   {
      return MESSAGE_DEFINITIONS;
   }

   protected static class DailyPlotConfigurationSaveLoadMessageDefinitions extends PlotConfigurationSaveLoadMessageDefinitions
   {

      public DailyPlotConfigurationSaveLoadMessageDefinitions()
      {
         // These two strings are all that set this subclass apart from the base definitions.
         super("Daily Plot", "daily");
      }
   };
}
