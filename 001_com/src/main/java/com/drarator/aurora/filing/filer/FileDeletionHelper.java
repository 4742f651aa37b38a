/*
 * Deletes files under a chosen folder whose names end in the given extensions, optionally after a
 * confirmation dialog. FileUtilities.deleteFilesWithSuffix is called with false to get the list
 * shown to the user, then with true for the deletion itself.
 */
package com.drarator.aurora.filing.filer;

import com.google.common.base.Joiner;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileDeletionHelper
{
	public void selectFolderToScrub(String [] targetExt)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select Folder to Scrub");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Cancelling or closing the chooser returns without touching any files.
		int result = chooser.showDialog(GuiFacade.getMainWindow(), "Remove Backups");

		if (result != JFileChooser.APPROVE_OPTION)
			return;

		deleteFilesWithExt(chooser.getSelectedFile().toPath(), targetExt, true);
	}

	public void deleteFilesWithExt(Path path, String [] targetExt, boolean verifyWithUser)
	{
		List<Path> toDelete = null;

		if (verifyWithUser)
		{
			toDelete =
				FileUtilities.deleteFilesWithSuffix(path, targetExt, false, CentralExceptionHandler.AppSystem.CLIENT);
			// With no matches, the user sees an error dialog and the deleting call is never made.
			if (toDelete.isEmpty())
			{
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "No files with extension "
						+ Joiner.on(" or ").join(targetExt) + " found.", "Deletion Result",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			StringBuilder confirmationMsg = new StringBuilder();
			confirmationMsg.append("Found " + toDelete.size() + (toDelete.size() == 1 ? " file" : " files")
					+ " with extension " + Joiner.on(" or ").join(targetExt) + " to delete:\n");
			// Lists at most 20 paths; e.g. 25 matches show 20 lines and then "...5 more.".
			for (int ii = 0; ii < Math.min(20, toDelete.size()); ii++)
			{
				confirmationMsg.append("\t" + toDelete.get(ii) + "\n");
			}
			if (toDelete.size() > 20)
				confirmationMsg.append("\t..." + (toDelete.size() - 20) + " more.\n");
			confirmationMsg.append("\nDo you want to delete these files?");

			int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
					confirmationMsg.toString(), "Confirm Delete", JOptionPane.YES_NO_OPTION);
			// Only an explicit "Yes" proceeds; closing the dialog also cancels.
			if (result != JOptionPane.YES_OPTION)
			{
				System.out.println("Canceling deletion");
				return;
			}
			System.out.println("Will delete " + toDelete.size() + " files");
		}

		// When verifyWithUser is false this is the only call; otherwise the folder is scanned
		// again, so the printed count comes from this call, not from the list the user confirmed.
		toDelete = FileUtilities.deleteFilesWithSuffix(path, targetExt, true, CentralExceptionHandler.AppSystem.CLIENT);
		System.out.println("Deleted " + toDelete.size() + " files");
	}
}
