/*
 * Reads and writes the default PlotDefinition of a scheduling plot tab. write takes the definition
 * the tab is displaying, reached through its plot logic and display logic, and serializes it with
 * SettingsExportFileHandler. read deserializes one and returns it with no further set-up. The
 * relative name is the metadata's "defaults subfolder" plus "definition", and no fallback name is
 * given.
 */
package com.drarator.aurora.ui.plugins.plot.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default provider for {@link PlotDefinition}. 
 * Contains a reference to the PlotDefinition owner reference - the plugin.
 */
public class DefaultPlotDefinitionProvider extends AbstractUIDefaultsProvider<PlotDefinition> {
    
    public DefaultPlotDefinitionProvider(SchedulingPlotPlugin plugin, ConfigObject config) {
        _plugin = plugin;
        // The config argument is not stored. _metaData, from the superclass, stays null with a
        // null plugin, which would make getRelativeFileName throw.
        _metaData = _plugin == null ? null : AuroraTab.getMetadata(_plugin);        
    }

    public String getTabTitle() {
        return _plugin.getTabTitle();
    }
    
    public String getRelativeFileName() {
        String subfolder = _metaData.getString("defaults subfolder");
        // Example: subfolder "plot" gives "plot/definition".
        return subfolder + "/" + "definition";
    }

    public String getFallbackFileName() {
        // Returning null means plot definitions offer no fallback file name.
        return null;
    }
    
    public PlotDefinition read(String fileDescription, InputStream ins) throws IOException, FileConversionException,
            ClassNotFoundException {
        // Unlike the criteria providers, the result is returned exactly as read, with no
        // finalizeLoad or reference step.
        return (PlotDefinition)SettingsExportFileHandler.getInstance().readSettingsObject(fileDescription, new BufferedInputStream(ins));
    }

    public void write(OutputStream out) throws IOException {
        // Needs a plugin with its plot and display logic in place; a null anywhere along this
        // chain throws NullPointerException.
        PlotDefinition plotDef = _plugin.getPlotLogic().getDisplayLogic().getPlotDefinition();
         SettingsExportFileHandler.getInstance().writeSettingsObject(plotDef, out);
    }
    
    private final SchedulingPlotPlugin _plugin;

}
