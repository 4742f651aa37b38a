/*
 * Base for plot plugin configuration views: each of its two constructors hands its arguments to
 * PluginConfigurationView and then turns on the inherited _supportSaveLoad flag. Subclasses must
 * supply message definitions narrowed to PlotConfigurationSaveLoadMessageDefinitions.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.List;

public abstract class PlotPluginConfigurationView extends PluginConfigurationView {
    public PlotPluginConfigurationView(
            AuroraTab plugin,
            List<PluginConfigurationPanel> configPanels,
            FiltrationContext filtrationContext) {
        super(plugin, configPanels, filtrationContext);
        // Assigned after super returns, so it overrides whatever value the superclass constructor
        // left.
        _supportSaveLoad = true;
    }

    public PlotPluginConfigurationView(
            AuroraTab plugin,
            List<PluginConfigurationPanel> configPanels,
            Class<? extends PluginConfigurationPanel> classOfPanelToSelect,
            FiltrationContext filtrationContext) {
        super(plugin, configPanels, classOfPanelToSelect, filtrationContext);
        _supportSaveLoad = true;
    }

    /**
     * Narrows the inherited return type, which lets plot code reach getPlotType and setPlugin
     * without a cast.
     */
    @Override
    public abstract PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions();

}
