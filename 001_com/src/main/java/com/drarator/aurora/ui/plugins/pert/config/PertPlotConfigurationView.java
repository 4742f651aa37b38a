/*
 * Configuration view for the PERT plot plugin. Both constructors pass the plugin and its
 * configuration panels to the generic plot configuration view, and the PERT-specific save/load
 * messages are supplied through getMessageDefinitions.
 */
package com.drarator.aurora.ui.plugins.pert.config;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

/**
 * The main configuration view for {@link PertPlotPlugin}.
 */
public class PertPlotConfigurationView extends PlotPluginConfigurationView {
  /**
   * A single shared instance that every view returns from getMessageDefinitions.
   */
  public static final PertPlotConfigurationSaveLoadMessageDefinitions MESSAGE_DEFINITIONS =
      new PertPlotConfigurationSaveLoadMessageDefinitions();

  public PertPlotConfigurationView(
      PertPlotPlugin plugin,
      List<PluginConfigurationPanel> configPanels,
      Class<? extends PluginConfigurationPanel> firstPanelType,
      FiltrationContext filtrationContext) {
    super(plugin, configPanels, firstPanelType, filtrationContext);
  }

  public PertPlotConfigurationView(PertPlotPlugin plugin, List<PluginConfigurationPanel> configPanels) {
    // Uses the three-argument superclass constructor with null in place of the first panel type
    // and with no filtration context.
    super(plugin, configPanels, null);
  }

  @Override
  public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions() {
    return MESSAGE_DEFINITIONS;
  }

  protected static class PertPlotConfigurationSaveLoadMessageDefinitions
      extends PlotConfigurationSaveLoadMessageDefinitions {
    /**
     * Passes the PERT plot's display name and its short key to the generic message definitions.
     */
    public PertPlotConfigurationSaveLoadMessageDefinitions() {
      super("PERT Plot", "pert");
    }
  }
}
