/*
 * Lets the user pick another project file and loads its GUI session settings by sending a load
 * message through the dispatcher. The file chooser is given the projects directory and the current
 * file path as starting points, and only a path that exists on disk is sent on.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ImportUISessionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	private FileActionHelper _fileActionHelper;
	
	public ImportUISessionAction(final FileActionHelper fileActionHelper) {
		super("Import Session Settings from Another File", GuiUtil.IMPORT_ICON);
		_fileActionHelper = fileActionHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AuroraFileFilter filter = new AuroraFileFilter();
	
		final String dir = SchedulingFileManager.getProjectsDirectory();
		final String file = SchedulingFileManager.getCurrentFileFullPath();
		
		String selFilePath = _fileActionHelper.getFileName("Select file", filter, false, dir, file, true);
		// A null path means the chooser returned no selection, and nothing happens.
		if (selFilePath != null) {
			if (new File(selFilePath).exists()) {
				importGui(selFilePath);
			}
			else {
				String error = "File not found: " + selFilePath;
				// A missing file only produces an error dialog; no message is sent.
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), error, null, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private void importGui(final String filePath) {
		// The message type is the GUI load file name prefixed with "Client"; the IO strategy field
		// makes the load read from a file.
		AuroraMessage clientLoadMessage = new AuroraMessage("Client" + FileManager.GUI_LOAD_FILE);
		clientLoadMessage.setField("filename", filePath);
		clientLoadMessage.setField(FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE);
		GuiFacade.getDispatcher().sendMessage(clientLoadMessage);
	}
}
