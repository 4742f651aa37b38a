/*
 * Imports BEMS info from a text file picked in an open dialog that starts in the projects
 * directory, and hands the file to BemsInfoImportExport to load into the data model. IOExceptions
 * from the import are passed to the central client exception handler.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.boeing.filing.fileimportexport.BemsInfoImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Action handler for importing BEMS info from an external file
 */
public class BemsImportAction implements ActionListener {
	private final BemsInfoImportExport _helper;
	
	public BemsImportAction(SchedulingGuiDataModel dataModel,
			GuiMessageHandler dispatcher) {
		this._helper = new BemsInfoImportExport(dataModel, dispatcher);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Create a file chooser for the user to pick a file
		final JFileChooser chooser = new JFileChooser(SchedulingFileManager.getProjectsDirectory());
		chooser.setFileFilter(new ExtensionFileFilter("txt", "Tab delimited BEMS info (*.txt)"));
		chooser.setApproveButtonText("Import");
		
		int result = chooser.showOpenDialog(GuiFacade.getMainWindow());
		if (result == JFileChooser.APPROVE_OPTION) {
			// Unlike the export action, no ".txt" suffix is added here; the file is passed on
			// exactly as selected.
			File file = chooser.getSelectedFile();
			
			try {
				this._helper.importBemsInfo(file);
			} catch (IOException e1) {
				// Cancelling the dialog skips the import entirely. Only IOException is caught
				// here; other exceptions propagate.
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e1);
			}
		}
	}
}
