/*
 * Save dialog for one TabularEditorPreferences object, wired to the same message definitions as
 * the load dialog.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;

import java.awt.Window;

public class TabularConfigurationSaveDialog
	extends SettingsSaveDialog<TabularEditorPreferences, TabularEditor> {

	private static final long serialVersionUID = 7957154011693859492L;

	public TabularConfigurationSaveDialog(Window owner, String title,
			TabularEditorPreferences objToSave) {
		super(owner, title, objToSave, new TabularConfigurationSaveLoadMessageDefinitions());
	}
}
