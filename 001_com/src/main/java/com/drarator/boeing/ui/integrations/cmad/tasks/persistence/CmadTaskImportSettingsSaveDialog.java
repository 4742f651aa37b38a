/*
 * Opens the generic settings save dialog for a given task-import request, using the task-import
 * message definitions to name, store and lock it.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.persistence;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;

import java.awt.Window;

public class CmadTaskImportSettingsSaveDialog extends SettingsSaveDialog<PersistentTaskImportRequest, Void>
{

	private static final long serialVersionUID = -7700729770204805088L;

	public CmadTaskImportSettingsSaveDialog(Window owner, String title, PersistentTaskImportRequest objToSave)
	{
		super(owner, title, objToSave, new CmadTaskImportSaveLoadMessageDefinitions());
	}

}
