/*
 * Load dialog for saved TabularEditorPreferences, wired to the tabular message definitions, with
 * the editor handed to the base dialog as context.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;

import java.awt.Window;

public class TabularConfigurationLoadDialog
	extends SettingsLoadDialog<TabularEditorPreferences, TabularEditor> {

	private static final long serialVersionUID = -1898864459369630436L;
	
	public TabularConfigurationLoadDialog(
			Window owner,
			String title,
			TabularEditor context) {

		super(owner, title, 
			  new TabularConfigurationSaveLoadMessageDefinitions(), context);
	}
}
