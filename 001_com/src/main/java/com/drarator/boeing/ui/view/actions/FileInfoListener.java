/*
 * Shows a dialog with information about the currently loaded file or model. It refreshes the
 * info's schedule data from the data model first, then picks a panel type from the kind of info
 * and the user's role.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.database.ModelInfoPanel;
import com.drarator.aurora.ui.view.filedialog.AuroraViewerFileInfoPanel;
import com.drarator.aurora.ui.view.filedialog.FileInfoPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FileInfoListener implements ActionListener {
	
	SchedulingGuiDataModel _dataModel;
	
	public FileInfoListener(SchedulingGuiDataModel dataModel) {
		this._dataModel = dataModel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		//make sure the info is up to date
		FileInfo info = _dataModel.getFileInfo();
		// This refresh must happen before the panel reads the info; otherwise the dialog would
		// show schedule data from an earlier state.
		info.updateScheduleData(_dataModel);
		
		FileInfoPanel infoPanel;
		// ModelInfo is checked first, so model info always gets a ModelInfoPanel, whatever the
		// user's role; the viewer-role panel applies only to plain file info.
		if (info instanceof ModelInfo) {
			infoPanel = new ModelInfoPanel(false, false);
		} else if (RoleManager.getInstance().isAuroraViewer()) {
			infoPanel = new AuroraViewerFileInfoPanel();
		} else {
			infoPanel = new FileInfoPanel(false);
		}
		// init must run before setInfo and showDialog, so that the panel exists before data is
		// placed in it and it is displayed.
		infoPanel.init();
		infoPanel.setInfo(info);
		infoPanel.showDialog();
	}
}
