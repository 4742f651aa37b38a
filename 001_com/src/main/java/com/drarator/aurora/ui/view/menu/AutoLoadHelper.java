/*
 * Finds a file to reopen and posts a reopen message on the UI dispatcher. The public tryAutoLoad
 * resolves the path first: a missing path yields nothing, a plain file is used directly, and a
 * directory yields the first file that passes the filter and whose loaded info matches the wanted
 * status and type. The protected overload then builds the message with the file name, the FILE
 * strategy and pre-checks turned off. The flag from the constructor decides whether the message is
 * sent at once or held until the "GuiWindowInit" message arrives.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.RegulatedApprovalFilePermissionValidator;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to deal with getting an auto load message fired.
 */
public class AutoLoadHelper {
	/**
	 * Whether the auto load should occur only after messaging use dispatcher
	 * is ready.
	 */
	boolean _waitForInitMsg;

	/**
	 * Constructor whether wait for initialization message.
	 */
	public AutoLoadHelper(boolean waitForInitMsg) {
		_waitForInitMsg = waitForInitMsg;
	}

	/**
	 * Tries auto load of a file.
	 * 
	 * @return true if a file to load was found
	 */
	public boolean tryAutoLoad(String directory, String targetStatus,
			String targetType) {
		// True means a reopen message was posted, not that the load succeeded.
		String fileToLoad = getApprovedExecutionFile(directory, targetStatus,
				targetType);
		if (fileToLoad != null) {
			tryAutoLoad(fileToLoad, SelectedPreferences.IoStrategy.FILE);
			return true;
		}
		return false;
	}

	/**
	 * Tries auto's load.
	 */
	protected void tryAutoLoad(String fileToLoad,
			SelectedPreferences.IoStrategy loadStrategy) {
		Map<String, Object> params = new HashMap<>();
		params.put(FileManager.FILENAME_PARAM, fileToLoad);
		params.put(FileManager.PRIMARY_IO_STRATEGY, loadStrategy);
		// Pre-checks are switched off for automatic reopening.
		params.put("perform pre checks", false);
		System.out
				.println("Trying to auto-load file: " + fileToLoad + ", " + loadStrategy);
		AuroraMessage loadMessage = new AuroraMessage(
				FileManager.REOPEN_FILE, params);
		// When waiting, the message is wrapped so the dispatcher releases it only after
		// "GuiWindowInit" has been seen.
		if (_waitForInitMsg) {
			DelayForMsgCondMessage delayedMsg = new DelayForMsgCondMessage(
					MessagingFacade.uiDispatcher(), loadMessage, "GuiWindowInit");
			MessagingFacade.uiDispatcher().acceptDelayedMsg(delayedMsg);
		} else {
			MessagingFacade.uiDispatcher().acceptMsg(loadMessage);
		}
	}

	/**
	 * Gets application execution file of a target directoty, or file. Returns
	 * if the file was approved execution.
	 */
	protected String getApprovedExecutionFile(String targetFolder,
			String targetStatus, String targetType) {
		File folderFile = new File(targetFolder);
		if (!folderFile.exists())
			return null;
		// A path that exists but is not a directory is returned as it is, without checking its
		// status or type.
		if (!folderFile.isDirectory()) {
			return targetFolder;
		}
		List<File> appExFiles = getApprovedExecutionFiles(folderFile,
				targetStatus, targetType);
		if (appExFiles == null || appExFiles.size() == 0)
			return null;
		// Takes the first match in listFiles order, and File.listFiles gives no ordering
		// guarantee.
		String targetFile = appExFiles.get(0).getAbsolutePath();
		return targetFile;
	}

	protected List<File> getApprovedExecutionFiles(File folderFile,
			String targetStatus, String targetType) {
		List<File> approvedExecutionFiles = new ArrayList<File>();

		File files[] = folderFile
				.listFiles(new RegulatedApprovalFilePermissionValidator.CmpFileFilter());

		for (File file : files) {
			if (file.isDirectory())
				continue;
			FileInfo summary = FileInfoLoader.loadFileInfo(file);
			// Files whose info cannot be loaded are skipped rather than stopping the scan.
			if (summary == null)
				continue;
			String status = summary.getFileStatus();
			String type = summary.getFileType();
			// A null target matches any value: with status "approved" and type null, every
			// approved file of any type qualifies.
			if ((targetStatus == null || targetStatus.equals(status))
					&& (targetType == null || targetType.equals(type))) {
				approvedExecutionFiles.add(file);
			}
		}
		return approvedExecutionFiles;
	}
}
