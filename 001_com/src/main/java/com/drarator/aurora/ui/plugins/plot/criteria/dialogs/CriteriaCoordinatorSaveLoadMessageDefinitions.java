/*
 * Supplies the fixed strings and per-object hooks that the generic settings save/load dialogs need
 * for CriteriaCoordinator. These are the message keys, the file extension and subdirectory, a lock
 * key, and accessors for name and user name. completeLoad binds a loaded coordinator to a
 * FiltrationContext through finalizeLoad, while prepareSave has no work to do before a save.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * SaveLoadMessageDefinitions for CriteriaCoordinator save/load dialogs
 */
public class CriteriaCoordinatorSaveLoadMessageDefinitions implements SettingsSaveLoadMessageDefinitions<CriteriaCoordinator, FiltrationContext> {
       
    /**
     * DefaultElementFilterProvider also uses this to build its relative and fallback default file
     * names, so changing it changes where those defaults are looked for.
     */
    public static final String FILTER_SET_EXTENSION = "filters";
    
    public CriteriaCoordinatorSaveLoadMessageDefinitions() {
    }
    
    public String getListMessage() {
        return "CriteriaCoordinatorList";
    }
    public String getLoadMessage() {
        return "LoadCriteriaCoordinator";
    }
    public String getRemoveMessage() {
        return "DeleteCriteriaCoordinator";
    }
    public String getExtension() {
        return FILTER_SET_EXTENSION;
    }
    public String getSubDirectory() {
        // This is the same folder as the CriteriaModel definitions' CRITERIA_SUBDIRECTORY, so
        // coordinators and models share it and are told apart by extension ("filters" here,
        // "rules" there).
        return "filters";
    }
    public String getSaveMessage() {
        return "SaveCriteriaCoordinator";
    }
    public String getFieldForMessage() {
        return "coordinator";
    }

    public void setObjectName(String name, CriteriaCoordinator objToSave) {
        objToSave.setName(name);
    }
    public String getObjectName(CriteriaCoordinator objToSave) {
        return objToSave.getName();
    }
    /**
     * Builds a new object with the CriteriaCoordinator copy constructor instead of returning the
     * argument itself.
     */
    public CriteriaCoordinator copy(CriteriaCoordinator objToSave) {
        return new CriteriaCoordinator(objToSave);
    }
    public String getClassType() {
        return CriteriaCoordinator.class.getSimpleName();
    }
    public String getUserName(CriteriaCoordinator objToSave) {
        return objToSave.getUserName();
    }
    public void setUserName(String userName, CriteriaCoordinator objToSave) {
        objToSave.setUserName(userName);        
    }
    
    /**
     * This equals the CriteriaModel definitions' DB_LOCK_KEY, so both types use the same key.
     */
    public String getDBLockKey() {
        return "Criteria";
    }

    /**
     * Passes the dialog's context to finalizeLoad; obj must be non-null, or this throws
     * NullPointerException.
     */
    public void completeLoad(CriteriaCoordinator obj, FiltrationContext context) {
        obj.finalizeLoad(context);
    }

    /**
     * Empty: a CriteriaCoordinator needs no adjustment before it is written.
     */
    public void prepareSave(CriteriaCoordinator objToSave) {
    }
}
