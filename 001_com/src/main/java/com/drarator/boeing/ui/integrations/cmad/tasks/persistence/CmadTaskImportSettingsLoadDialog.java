/*
 * Opens the generic settings load dialog for task-import definitions, wired to their message
 * definitions, with null passed as the final argument.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.persistence;

import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;

import java.awt.Window;

public class CmadTaskImportSettingsLoadDialog extends SettingsLoadDialog<PersistentTaskImportRequest, Void>
{

	private static final long serialVersionUID = -1876118721579924911L;

	public CmadTaskImportSettingsLoadDialog(Window owner, String title) 
	{
		super(owner, title, new CmadTaskImportSaveLoadMessageDefinitions(), null);
	}

}
