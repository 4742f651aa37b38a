/*
 * Reads and writes the default CriteriaModel for a plot tab that holds one, as a provider passed
 * to UIDefaultsManager. read deserializes a model through SettingsExportFileHandler, binds it to
 * the tab's FiltrationContext when there is a tab, then makes its references concrete. write
 * copies the tab's current model, makes the copy's references abstract and serializes that copy.
 * File names come from the tab metadata's "defaults subfolder" and the CriteriaModel definitions'
 * constants, and loadDefaultCriteriaModel falls back to an empty model.
 */
package com.drarator.aurora.ui.plugins.plot.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelHolder;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelSaveLoadMessageDefintions;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default DefaultProvider for the criteria plugin
 */
public class DefaultCriteriaProvider extends AbstractUIDefaultsProvider<CriteriaModel> {

    public DefaultCriteriaProvider(AuroraTab plugin, ConfigObject config) {
        // read and write cast the tab to CriteriaModelHolder. This assert only runs with
        // assertions enabled; otherwise a wrong type fails later at the cast with
        // ClassCastException.
        assert (plugin instanceof CriteriaModelHolder);
        _plugin = plugin;
        _config = config;
        // _metaData is not declared here, so it comes from AbstractUIDefaultsProvider. With a null
        // plugin it stays null, and both file-name methods would then throw NullPointerException.
        _metaData = _plugin == null ? null : AuroraTab.getMetadata(_plugin);
    }

    public AuroraTab getPlugin() {
        return _plugin;
    }

    public ConfigObject getConfig() {
        return _config;
    }
    
    public String getTabTitle() {
        return _plugin.getTabTitle();
    }
    
    public String getRelativeFileName() {
        String subfolder = _metaData.getString("defaults subfolder");
        // Example: subfolder "plot" gives "plot/rules". The extension itself serves as the file
        // name here, with no "default." prefix.
        return subfolder + "/" + CriteriaModelSaveLoadMessageDefintions.RULE_SET_EXTENSION;
    }
    
    public String getFallbackFileName() {
        // KEY_FOR_UI_CONFIGURATION_PATH is not declared here, so it comes from the superclass.
        // Example: directory "/cfg" and subfolder "plot" give "/cfg/plot/default.rules".
        String runtimeDir = _config.getFullPath(KEY_FOR_UI_CONFIGURATION_PATH);
        String subfolder = _metaData.getString("defaults subfolder");
        return runtimeDir + "/" + subfolder + "/" 
        	+ CriteriaModelSaveLoadMessageDefintions.DEFAULT_FILE + "." 
        	+ CriteriaModelSaveLoadMessageDefintions.RULE_SET_EXTENSION;        
    }
    
    public CriteriaModel read(String fileDescription, InputStream ins) throws IOException, FileConversionException,
            ClassNotFoundException {
        CriteriaModel model = (CriteriaModel)SettingsExportFileHandler.getInstance().readSettingsObject(fileDescription, new BufferedInputStream(ins));
        // Without a tab there is no FiltrationContext, so the model skips finalizeLoad.
        if (_plugin != null) {
            model.finalizeLoad(((CriteriaModelHolder)_plugin).getFiltrationContext());
        }
        // This runs in both cases, after finalizeLoad where that applies. It is the counterpart of
        // makeReferencesAbstract in write.
        model.makeReferencesConcrete();
        return model;
    }

    public void write(OutputStream out) throws IOException {
        // we need to make a copy of the model, scrub that copy and then save it.
        CriteriaModel model = new CriteriaModel(((CriteriaModelHolder)_plugin).getCriteriaModel());
        model.makeReferencesAbstract();
        SettingsExportFileHandler.getInstance().writeSettingsObject(model, out);
    }
    
    public CriteriaModel loadDefaultCriteriaModel() {
    	// loadQuietly receives this provider. A null result becomes a new empty CriteriaModel and
    	// any other result is passed through the copy constructor, so this method never returns
    	// null.
    	CriteriaModel model = UIDefaultsManager.loadQuietly(this);
    	return model != null ? new CriteriaModel(model) : new CriteriaModel();    	
    }
    
    private final AuroraTab _plugin;
    private final ConfigObject _config;

}
