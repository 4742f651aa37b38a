/*
 * Exports BEMS info to a tab-delimited text file chosen in a save dialog that opens in the
 * projects directory. The chosen path may get a ".txt" suffix, and the user must confirm before an
 * existing file is overwritten. The write itself is delegated to BemsInfoImportExport.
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
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class BemsExportAction implements ActionListener {

	private final BemsInfoImportExport _helper;
	
	public BemsExportAction(SchedulingGuiDataModel dataModel,
			GuiMessageHandler dispatcher) {
		this._helper = new BemsInfoImportExport(dataModel, dispatcher);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Create a file chooser for the user to pick a file
		final JFileChooser chooser = new JFileChooser(SchedulingFileManager.getProjectsDirectory());
		chooser.setFileFilter(new ExtensionFileFilter("txt", "Tab delimited BEMS info (*.txt)"));
		chooser.setApproveButtonText("Export");
		
		int result = chooser.showSaveDialog(GuiFacade.getMainWindow());
		if (result == JFileChooser.APPROVE_OPTION) {
			// fix up file name if extension not specified
			File file = chooser.getSelectedFile();
			
			// The suffix is added only when the file does not exist and its name has no dot. For
			// example, "plan" becomes "plan.txt", while "plan.v2" stays as it is. The adjusted
			// name can still match an existing file, which the next check catches.
			if (!file.exists() && file.getName().lastIndexOf('.') == -1) {
				file = new File(file.getPath() + ".txt");
			}
			
			// True if the file already exists
			if (file.exists()) {
				int confirm = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), 
						"File already exists. OK to overwrite?",
						"File Exists", JOptionPane.YES_NO_OPTION);
				// Choosing No or closing the dialog both abort the export without writing.
				if (confirm != JOptionPane.YES_OPTION) {
					return;
				}
			}
			
			try {
				this._helper.exportBemsInfo(file);
			} catch (FileNotFoundException e1) {
				// Only FileNotFoundException is routed to the central client exception handler;
				// any other exception from the export propagates to the caller.
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e1);
			}
		}
	}
}
