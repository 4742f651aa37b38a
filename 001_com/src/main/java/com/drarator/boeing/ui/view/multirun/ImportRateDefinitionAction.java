/*
 * Loads a rate definition from a user-chosen file containing one Java-serialized
 * RateDefinitionState. The loaded values are copied into the state object given to the
 * constructor, so the field keeps pointing at the same object. A cancelled dialog, no selection or
 * any read failure leaves that state unchanged.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class ImportRateDefinitionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private RateDefinitionState _rateDefinitionState;
	
	public ImportRateDefinitionAction(RateDefinitionState rateDefinitionState) {
		super("", GuiUtil.DOCUMENT_IN_ICON);
		_rateDefinitionState = rateDefinitionState;
		putValue(SHORT_DESCRIPTION, "Import rate definition from file");
	}
	
	public void actionPerformed(ActionEvent e) {
		// Opens in the folder last used for export or import, or the projects folder if none is
		// remembered, and afterwards stores the chosen file's folder.
		String dir = SchedulingFileManager.getExportDirectory() ;
		if (dir == null) {
			dir = SchedulingFileManager.getProjectsDirectory();
		}
		JFileChooser chooser = new JFileChooser(dir);
		Window parent = SwingUtilities.windowForComponent((Component) e.getSource());
		// Cancelling or closing the chooser ends the action without touching the state.
		if (chooser.showDialog(parent, "Import") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (file == null) {
			return;
		}
		SchedulingFileManager.setExportDirectory(file.getParent());
		RateDefinitionState rateDefinitionState = null;
		// Any exception while opening, reading or casting is printed, and rateDefinitionState
		// stays null so the copy below is skipped.
		try {
			try(ObjectInputStream ois = new ObjectInputStream( new FileInputStream(file));) 
			{
				rateDefinitionState = (RateDefinitionState)ois.readObject();
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (rateDefinitionState != null) {
			_rateDefinitionState.copyFrom(rateDefinitionState);
		}
	}
}
