/*
 * Opens a save dialog for the GUI data model's current session state, using
 * UISessionSaveLoadDefinitions, the same definitions the load path uses.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.persistence.UISessionSaveLoadDefinitions;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SaveUISessionAction
extends AbstractAction{
	
	private static final long serialVersionUID = -480472585174850150L;

	public SaveUISessionAction(){
		super("Save Session Settings", GuiUtil.SAVE_ICON);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		// The state is fetched when the action fires, so the dialog saves the session as it is at
		// that moment.
		SettingsSaveDialog<UISessionState, Void> saveDialog = new SettingsSaveDialog<UISessionState, Void>(
				GuiFacade.getMainWindow(), "Save Session", 
				dataModel.getSessionState(), new UISessionSaveLoadDefinitions());
		saveDialog.showDialog();
	}
	
}
