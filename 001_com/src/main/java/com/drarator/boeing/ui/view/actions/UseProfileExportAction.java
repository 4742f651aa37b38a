/*
 * Exports the use profile to a file chosen by the user. If any resource already holds a non-empty
 * "delta capacity plan", the user is first asked whether to composite with it. Then a file chooser
 * picks the target, and the path, with its extension set to "use", is sent in a
 * "GuiExportDeltaCapacityPlan" message together with the composite flag.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class UseProfileExportAction implements ActionListener {

	SchedulingGuiDataModel _dataModel;
	
	public UseProfileExportAction(SchedulingGuiDataModel dataModel) {_dataModel = dataModel;}
	
	public void actionPerformed(ActionEvent e) {

		// Stays false when no profile exists, or when the user answers anything other than Yes.
		boolean composite = false;
		if (hasUseProfileAlready()) {
			int i = JOptionPane.showConfirmDialog(GuiFacade.getGui(), "Composite with previous use profile?", 
					"Composite Profile", JOptionPane.YES_NO_OPTION);

			if (i == JOptionPane.YES_OPTION) {
				composite = true;
			}
		}
		
        // The chooser opens in the projects directory and offers the *.use filter next to the
        // all-files filter.
        final JFileChooser chooser = new JFileChooser(SchedulingFileManager.getProjectsDirectory());
        chooser.setAcceptAllFileFilterUsed(true);

        FileFilter filter = new ExtensionFileFilter("use", "Use profile file (*.use)");
        chooser.setFileFilter(filter);

        chooser.setMultiSelectionEnabled(false);
        int returnVal = chooser.showDialog(GuiFacade.getGui(), "Export");
        // Cancelling, or having no selected file, sends no message.
        if (returnVal == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            String filename = chooser.getSelectedFile().getAbsolutePath();

            filename = FileManager.setExtension(filename, "use");



            // Send message to export existing use profile
            AuroraMessage msg = new AuroraMessage("GuiExportDeltaCapacityPlan");
            msg.setField("filename", filename);
            msg.setField("composite", composite);
            GuiFacade.getDispatcher().sendMessage(msg);



        }
	}

	/**
	 * Walks the data model's resources in order and returns true at the first one whose "delta
	 * capacity plan" value is a non-empty list. A missing property, a null value or an empty list
	 * is skipped. An empty resource list gives false.
	 */
	private boolean hasUseProfileAlready() {

		List<Identifier> rsrcList = _dataModel.getResourceList();

		for (Identifier rsrcId : rsrcList) {
			ResourceWrapper rsrc = _dataModel.getResource(rsrcId);
			ElementProperty ep = rsrc.getProperty("delta capacity plan");
			if(ep != null) {
				List<Identifier> routineIds = (List<Identifier>) ep.getValue();
				if(routineIds != null && !routineIds.isEmpty()) {
					return true;
				}
			}
		}

		return false;
	}
}
