/*
 * Imports a use profile. The user picks one file, starting in the projects directory, and its
 * absolute path is sent in a "GuiImportDeltaCapacityPlan" message.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class UseProfileImportAction implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		final JFileChooser chooser = new JFileChooser(SchedulingFileManager.getProjectsDirectory());
		chooser.setAcceptAllFileFilterUsed(true);

		FileFilter filter = new ExtensionFileFilter("use", "Use profile file (*.use)");

		chooser.setFileFilter(filter);

		chooser.setMultiSelectionEnabled(false);
		int returnVal = chooser.showDialog(GuiFacade.getGui(), "Import");
		// Cancelling sends nothing. Unlike the export action, the path goes out unchanged, with no
		// extension forced.
		if (returnVal == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			String filename = chooser.getSelectedFile().getAbsolutePath();

			// Send message to import existing use profile
			AuroraMessage msg = new AuroraMessage("GuiImportDeltaCapacityPlan");
			msg.setField("filename", filename);
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}
}
