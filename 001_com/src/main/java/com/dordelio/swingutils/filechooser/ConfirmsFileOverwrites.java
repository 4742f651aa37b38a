package com.dordelio.swingutils.filechooser;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Ensures that users don't inadvertently overwrite existing files when they save files.
 */
public class ConfirmsFileOverwrites {

	private JFileChooser fileChooser;

	public ConfirmsFileOverwrites(JFileChooser fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * @return {@code true} if the chooser is not a save dialog, the selected file
	 * 		   does not already exist, or the user explicitly approved overwriting
	 * 	       the selected file. {@code false} if the user rejected overwriting
	 * 	       the selected file.
	 */
	public boolean approveSelection() {
		if (!isSaveDialog())
			return true;

		// Only reached for save dialogs. A save dialog with no selected file would throw here, so
		// callers must have set one first.
		if (!fileChooser.getSelectedFile().exists())
			return true;

		// The chooser is the dialog's parent, so the prompt centers on it and blocks until
		// answered.
		int option = JOptionPane.showConfirmDialog(
			fileChooser, "Are you sure you want to overwrite the selected file?", "Confirm Overwrite", JOptionPane.YES_NO_OPTION);

		// Closing the prompt without choosing counts as a rejection, the same as No.
		if (option == JOptionPane.YES_OPTION)
			return true;
		return false;
	}

	private boolean isSaveDialog() {
		if (fileChooser.getDialogType() == JFileChooser.SAVE_DIALOG)
			return true;
		return false;
	}
}
