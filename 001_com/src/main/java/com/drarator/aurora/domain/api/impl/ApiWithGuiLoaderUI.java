/*
 * Adapts the temporal loader for API use: the file-manager construction hook is overridden with an
 * empty body, and the GUI data model built by the parent has conflict notifications turned off
 * before it is stored and returned.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.temporal.TemporalLoaderUI;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ConfigObject;

public class ApiWithGuiLoaderUI extends TemporalLoaderUI {
    
    protected SchedulingFileManager _fileManager;
    
    @Override
    protected void constructFileManager(ConfigObject config) {}
    
    @Override
    public SchedulingGuiDataModel initGuiDataModel(ConfigObject config) {
        _guiDataModel = super.initGuiDataModel(config);
        
        //Ensure we don't get any conflict panes
        _guiDataModel.setShowConflictNotification(false);
        return _guiDataModel;
    }
}
