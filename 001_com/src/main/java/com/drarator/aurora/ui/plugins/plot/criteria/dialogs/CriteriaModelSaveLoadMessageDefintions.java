/*
 * Supplies the strings and hooks that the generic settings save/load dialogs need for
 * CriteriaModel. These are message keys, the "rules" extension in the "filters" subdirectory, a
 * lock key, name and user-name accessors, a copy-constructor call, and the load/save hooks.
 * DefaultCriteriaProvider also reads its public constants to build default file names, so changing
 * them moves where the criteria defaults are found.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * MessageDefinitions for CriteriaModel save/load dialogs
 */
public class CriteriaModelSaveLoadMessageDefintions implements SettingsSaveLoadMessageDefinitions<CriteriaModel, FiltrationContext> {
	@Override
    public String getSaveMessage() {    	
        return "SaveCriteriaModel";
    }

    @Override
	public String getFieldForMessage() {
    	return "model";
    }
    
    @Override
	public String getLoadMessage() {
        return "LoadCriteriaModel";
    }

    @Override
	public String getListMessage() {
        return "CriteriaModelList";
    }

    @Override
	public String getRemoveMessage() {
        return "DeleteCriteriaModel";
    }

    @Override
	public String getExtension() {
        // With this extension, a model file is told apart from a coordinator's "filters" file in
        // the shared subdirectory.
        return RULE_SET_EXTENSION;
    }

    @Override
	public void setObjectName(String name, CriteriaModel objToSave) {
        objToSave.setName(name);
    }

    @Override
	public String getObjectName(CriteriaModel objToSave) {
        // A null name yields DEFAULT_FILE ("default"), the same base name DefaultCriteriaProvider
        // uses for its fallback file; any other name is returned unchanged.
        return objToSave.getName() == null ? DEFAULT_FILE : objToSave.getName(); 
    }

    public String getSubDirectory() {
        return CRITERIA_SUBDIRECTORY;
    }
    
    @Override
	public CriteriaModel copy(CriteriaModel objToSave) {
        return new CriteriaModel(objToSave);
    }

    public String getUserName(CriteriaModel objToSave) {
        return objToSave.getUserName();
    }

    public void setUserName(String userName, CriteriaModel objToSave) {
        objToSave.setUserName(userName);
    }

    public String getClassType() {
        return CriteriaModel.class.getSimpleName();
    }
    
    public String getDBLockKey() {
        // This has the same value as the coordinator definitions' lock key.
        return DB_LOCK_KEY;
    }
    
    public void completeLoad(CriteriaModel obj, FiltrationContext filtrationContext) {
        // objToSave must be non-null, since the context is handed straight to its finalizeLoad.
        obj.finalizeLoad(filtrationContext);
    }    

    /**
     * Empty: nothing is adjusted on a CriteriaModel before saving.
     */
    public void prepareSave(CriteriaModel objToSave) {      
    }

    final static String DB_LOCK_KEY = "Criteria";

    public final static String CRITERIA_SUBDIRECTORY = "filters";

    /**
     * Serves as this extension and as the last part of DefaultCriteriaProvider's file names; for
     * example, its fallback ends in "default.rules".
     */
    public final static String RULE_SET_EXTENSION = "rules";

    public final static String DEFAULT_FILE = "default";
}
