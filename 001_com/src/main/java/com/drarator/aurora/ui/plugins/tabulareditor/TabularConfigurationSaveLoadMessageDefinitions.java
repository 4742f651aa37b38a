/*
 * Supplies the generic settings save and load dialogs with the fixed message names, field name,
 * "table" extension, subdirectory and lock key used for tabular editor preferences. It also reads
 * and writes a preferences object's name and user name for them. Copies are made with the
 * preferences copy constructor. Nothing is prepared before saving, and after loading the
 * preferences are finalized against the target editor.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

public class TabularConfigurationSaveLoadMessageDefinitions
	implements SettingsSaveLoadMessageDefinitions<TabularEditorPreferences, TabularEditor> {

	/**
	 * Lock key returned by getDBLockKey.
	 */
	private final static String DB_LOCK_KEY = "TabularConfiguration";
	
	@Override
	public String getSaveMessage() {
		return "SaveTabularConfiguration";
	}

	@Override
	public String getFieldForMessage() {
		return "config";
	}

	@Override
	public String getLoadMessage() {
		return "LoadTabularConfiguration";
	}

	@Override
	public String getListMessage() {
		return "TabularConfigurationList";
	}

	@Override
	public String getRemoveMessage() {
		return "DeleteTabularConfiguration";
	}

	@Override
	public String getObjectName(TabularEditorPreferences objToSave) {
		return objToSave.getName();
	}

	@Override
	public void setObjectName(String name, TabularEditorPreferences objToSave) {
		objToSave.setName(name);
	}

	@Override
	public String getExtension() {
		return "table";
	}

	@Override
	public String getSubDirectory() {
		return "tableSettings";
	}

	@Override
	public TabularEditorPreferences copy(TabularEditorPreferences objToSave) {
		return new TabularEditorPreferences(objToSave);
	}

	@Override
	public String getClassType() {
		return TabularEditorPreferences.class.getSimpleName();
	}

	@Override
	public String getDBLockKey() {
		return DB_LOCK_KEY;
	}

	@Override
	public String getUserName(TabularEditorPreferences objToSave) {
		return objToSave.getUserName();
	}

	@Override
	public void setUserName(String userName, TabularEditorPreferences objToSave) {
		objToSave.setUserName(userName);
	}

	@Override
	public void prepareSave(TabularEditorPreferences obj) {
	}

	@Override
	public void completeLoad(TabularEditorPreferences obj, TabularEditor ed) {
		// Lets the loaded preferences finish setting up against the editor they were loaded for.
		obj.finalizeLoad(ed);
	}
}
