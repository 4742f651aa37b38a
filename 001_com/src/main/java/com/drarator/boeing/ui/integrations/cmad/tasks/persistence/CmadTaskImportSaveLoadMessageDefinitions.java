/*
 * Supplies the generic settings save and load dialogs with everything specific to task-import
 * definitions. That covers the message names for listing, loading, saving and deleting, the file
 * extension and subdirectory, and the database lock key. It also provides accessors that read and
 * write the name and user name on a PersistentTaskImportRequest. The model type is Void, and
 * nothing is done before a save or after a load.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.persistence;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

public class CmadTaskImportSaveLoadMessageDefinitions
				implements SettingsSaveLoadMessageDefinitions<PersistentTaskImportRequest, Void>
{

	public static final String FILTER_SET_EXTENSION = "import_defs";
	public static final String CRITERIA_SUBDIRECTORY = "import_defs";
	public static final String DEFAULT_FILE = "default";
	public static final String DB_LOCK_KEY = "import_defs";
	

	@Override
	public String getListMessage()
	{
		return "CmadTaskImportDefList";
	}

	@Override
	public String getLoadMessage()
	{
		return "LoadCmadTaskImportDef";
	}

	@Override
	public String getRemoveMessage()
	{
		return "DeleteCmadTaskImportDef";
	}

	@Override
	public String getExtension()
	{
		return FILTER_SET_EXTENSION;
	}

	@Override
	public String getSubDirectory()
	{
		return CRITERIA_SUBDIRECTORY;
	}

	@Override
	public String getSaveMessage()
	{
		return "SaveCmadTaskImportDef";
	}

	@Override
	public String getFieldForMessage()
	{
		// This reuses the extension constant as the message field, so changing
		// FILTER_SET_EXTENSION changes both.
		return FILTER_SET_EXTENSION;
	}

	@Override
	public void setObjectName(String name, PersistentTaskImportRequest objToSave)
	{
		objToSave.setName(name);
	}

	@Override
	public String getObjectName(PersistentTaskImportRequest objToSave)
	{
		return objToSave.getName();
	}
	
	@Override
	public PersistentTaskImportRequest copy(PersistentTaskImportRequest objToSave)
	{
		// The copy is made through the copy constructor, so it shares the same
		// CmadTaskImportRequest instance with the original.
		return new PersistentTaskImportRequest(objToSave);
	}

	@Override
	public String getClassType()
	{
		return PersistentTaskImportRequest.class.getSimpleName();
	}

	@Override
	public String getUserName(PersistentTaskImportRequest objToSave) {
		return objToSave.getUserName();
	}

	@Override
	public void setUserName(String userName, PersistentTaskImportRequest objToSave) {
		objToSave.setUserName(userName);
	}
	
	@Override
	public String getDBLockKey() 
	{
		return DB_LOCK_KEY;
	}

	@Override
	public void completeLoad(PersistentTaskImportRequest obj, Void model)
	{
		//nothing to do
	}

	@Override
	public void prepareSave(PersistentTaskImportRequest obj) 
	{
		//nothing to do
	}


}
