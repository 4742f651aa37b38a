/*
 * Makes approving a file chooser selection optionally wait on an overwrite check. After
 * setConfirmOverwriteFile(true), approveSelection asks ConfirmsFileOverwrites first, which prompts
 * only for a save dialog whose selected file already exists; answering no skips the normal
 * approval.
 */
package com.dordelio.swingutils.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * {@link JFileChooser} with some additional functionality.
 */
public class CustomFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private ConfirmsFileOverwrites confirmsFileOverwrites;

	public CustomFileChooser() {
		super();
	}

	public CustomFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public CustomFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	public CustomFileChooser(FileSystemView fsv) {
		super(fsv);
	}

	public CustomFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
	}

	public CustomFileChooser(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
	}

	@Override
	public void approveSelection() {
		// A null helper means confirmation is off, so the selection is approved without any
		// prompt.
		if (confirmsFileOverwrites == null || confirmsFileOverwrites.approveSelection())
			super.approveSelection();
	}

	public void setConfirmOverwriteFile(boolean confirmOverwriteFile) {
		// The helper is rebuilt on each true call and bound to this chooser; false clears it.
		confirmsFileOverwrites = confirmOverwriteFile ? new ConfirmsFileOverwrites(this) : null;
	}
}
