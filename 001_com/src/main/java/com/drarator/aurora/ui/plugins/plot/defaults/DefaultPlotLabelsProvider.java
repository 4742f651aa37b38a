/*
 * Reads and writes the default label settings of a scheduling plot tab, held in a LabelManager.
 * write serializes the tab's current LabelManager, reached through its plot and display logic,
 * with SettingsExportFileHandler. read deserializes one and returns it unchanged. The relative
 * name is the metadata's "defaults subfolder" plus "labels", and the fallback is default.labels
 * under the UI configuration directory.
 */
package com.drarator.aurora.ui.plugins.plot.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default provider for {@link LabelManager}
 * Contains a reference to the plugin owner reference
 */
public class DefaultPlotLabelsProvider extends AbstractUIDefaultsProvider<LabelManager> {

    public DefaultPlotLabelsProvider(SchedulingPlotPlugin plugin, ConfigObject config) {
        _plugin = plugin;
        _config = config;
        // The plugin is needed later by getTabTitle and write, and the config by
        // getFallbackFileName. With a null plugin, _metaData stays null and both name methods
        // throw.
        _metaData = _plugin == null ? null : AuroraTab.getMetadata(_plugin);
    }

    public String getTabTitle() {
        return _plugin.getTabTitle();
    }
    
    public String getRelativeFileName() {
        String subfolder = _metaData.getString("defaults subfolder");
        // Example: subfolder "plot" gives "plot/labels".
        return  subfolder + "/" + "labels";
    }
    
    public String getFallbackFileName() {
        String runtimeDir = _config.getFullPath(KEY_FOR_UI_CONFIGURATION_PATH);
        String subfolder = _metaData.getString("defaults subfolder");
        // Example: directory "/cfg" and subfolder "plot" give "/cfg/plot/default.labels". The
        // extension is the literal "labels", not a definitions constant.
        return runtimeDir + "/" + subfolder + "/" + "default" + "." + "labels";        
    }
    
    public void write(OutputStream out) throws IOException {
        // Needs a plugin with its plot and display logic in place; a null anywhere along this
        // chain throws NullPointerException.
        LabelManager labels = _plugin.getPlotLogic().getDisplayLogic().getLabelManager();
        SettingsExportFileHandler.getInstance().writeSettingsObject(labels, out);        
    }

    public LabelManager read(String fileDescription, InputStream ins) throws IOException, FileConversionException,
            ClassNotFoundException {
        // The cast throws ClassCastException if the file holds some other settings type.
        return (LabelManager)SettingsExportFileHandler.getInstance().readSettingsObject(fileDescription, new BufferedInputStream(ins));
    }
    
    private final ConfigObject _config;
    private final SchedulingPlotPlugin _plugin;

}
