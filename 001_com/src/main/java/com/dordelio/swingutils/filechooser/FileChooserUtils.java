package com.dordelio.swingutils.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Utility methods for {@link JFileChooser}.
 */
public class FileChooserUtils {

	/**
	 * Sets the currently active directory in the {@link JFileChooser} (the directory
	 * that is displayed when the file chooser is shown). Also sets the text of the
	 * filename field to the normalized absolute path of the directory.
	 */
	public static void setSelectedDirectory(JFileChooser fileChooser, File directory) {
		fileChooser.setCurrentDirectory(directory);
		// Throws ClassCastException for look and feels whose UI does not extend
		// BasicFileChooserUI.
		BasicFileChooserUI ui = (BasicFileChooserUI)fileChooser.getUI();
		// Normalizing first turns a path such as "a/./b/../c" into "a/c" before it is made
		// absolute.
		ui.setFileName(directory.toPath().normalize().toFile().getAbsolutePath()); // Set the text of the filename text field
	}

	/**
	 * Clears the text of the selected file in the given {@link JFileChooser}. In order
	 * to do this, the current selected file must be set to a new {@link File} object
	 * with an empty path (when calling {@link JFileChooser#setSelectedFile(File)}
	 * simply passing null to the method does nothing).
	 */
	public static void clearSelectedFile(JFileChooser fileChooser) {
		// An empty path is used because passing null has no effect on the selected file.
		fileChooser.setSelectedFile(new File(""));
	}
}
