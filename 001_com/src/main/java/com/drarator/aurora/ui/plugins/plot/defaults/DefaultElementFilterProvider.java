/*
 * Reads default CriteriaCoordinator filter sets from a folder named by the caller, without a plot
 * tab. read deserializes a coordinator through SettingsExportFileHandler and finalizes it against
 * a FiltrationContext created for "QueryFilter". write does nothing, so these defaults can be
 * loaded but not saved. File names join the constructor's folder with the coordinator definitions'
 * "filters" extension.
 */
package com.drarator.aurora.ui.plugins.plot.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaCoordinatorSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defaults provider for CriteriaCoordinator
 */
public class DefaultElementFilterProvider implements UIDefaultsProvider<CriteriaCoordinator> {

    /**
     * defaultFolderName is used as-is for the folder part of both file names.
     */
    public DefaultElementFilterProvider(ConfigObject config, String defaultFolderName) {
        _config = config;
        _defaultFolderName = defaultFolderName;
    }
    
    public ConfigObject getConfig() {
        return _config;
    }

    /**
     * Return the tab title. There is no tab, so it's "No Tab".
     * @return the tab title
     */
    public String getTabTitle() {
        return "No Tab";
    }
    
    public String getRelativeFileName() {
        // Example: folder "elementfilter" gives "elementfilter/filters".
        return _defaultFolderName + "/" + CriteriaCoordinatorSaveLoadMessageDefinitions.FILTER_SET_EXTENSION;
    }
    
    public String getFallbackFileName() {
        // The runtime directory is read under the literal key "RuntimeConfigDir". With directory
        // "/cfg" and folder "elementfilter", the result is "/cfg/elementfilter/default.filters".
        String runtimeDir = _config.getFullPath("RuntimeConfigDir");
        return runtimeDir + "/" + _defaultFolderName + "/" 
            + "default" + "." 
            + CriteriaCoordinatorSaveLoadMessageDefinitions.FILTER_SET_EXTENSION;        
    }
    
    public CriteriaCoordinator read(String fileDescription, InputStream ins) throws IOException, FileConversionException,
            ClassNotFoundException {
        CriteriaCoordinator criteriaCoordinator = (CriteriaCoordinator)SettingsExportFileHandler.getInstance().readSettingsObject(fileDescription, new BufferedInputStream(ins));
        // With no tab to supply a context, one is obtained from FiltrationContextFactory on every
        // read.
        criteriaCoordinator.finalizeLoad(FiltrationContextFactory.create("QueryFilter"));
        return criteriaCoordinator;
    }

    public void write(OutputStream out) throws IOException {
        // no-op - saving not supported for the ElementFilter defaults
    }
    
    private final ConfigObject _config;
    private final String _defaultFolderName;
}
