/*
 * Supplies the fixed names that the markup configuration file dialogs use to list, load, save and
 * delete MarkupState objects: lock key, file extension, message field, subdirectory, message names
 * and class type. Saved objects are copied through MarkupState's copy constructor. The save and
 * load hooks do nothing, and no server data is carried, as the Void type shows.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

/**
 * This class provides the GUI configuration necessary for the View's file dialogs. 
 */
public class BarchartMarkupSaveLoadMessageSettings  implements
SettingsSaveLoadMessageDefinitions<MarkupState, Void> {

    static final String DB_LOCK_KEY = "MarkupPanel";
    public static final String EXTENSION = "markup";
    public static final String FIELD = "config";

    @Override
    public String getDBLockKey() {
        return DB_LOCK_KEY;
    }

    @Override
    public String getExtension() {
        return EXTENSION;
    }

    @Override
    public String getFieldForMessage() {
        return FIELD;
    }

    @Override
    public MarkupState copy(MarkupState objToSave) {
        return new MarkupState(objToSave);
    }
    
    @Override
    public void prepareSave(MarkupState objToSave) {
        // do nothing here.

    }

    @Override
    public void completeLoad(MarkupState obj, Void serverData) {
        // do nothing here.

    }

    @Override
    public String getSubDirectory() {
        return "markup";
    }

    @Override
    public String getListMessage() {
        return "MarkupConfigurationList";
    }

    @Override
    public String getLoadMessage() {
        return "LoadMarkupConfiguration";
    }

    @Override
    public String getSaveMessage() {
        return "SaveMarkupConfiguration";
    }

    @Override
    public String getRemoveMessage() {
        return "DeleteMarkupConfiguration";
    }

    /**
     * Gives "MarkupState", the simple name of the class.
     */
    @Override
    public String getClassType() {
        return MarkupState.class.getSimpleName();
    }

    /**
     * Name and user name are not stored on the object: the setters ignore their input and the
     * getters always return null.
     */
    @Override
    public void setObjectName(String name, MarkupState objToSave) {
    }

    @Override
    public String getObjectName(MarkupState objToSave) {
        return null;
    }

	@Override
	public void setUserName(String userName, MarkupState objToSave) {
	}

	@Override
	public String getUserName(MarkupState objToSave) {
		return null;
	}

}
