/*
 * Decides whether saving, deleting or editing model files and database models is allowed, based on
 * the user's role and approval authority. A refusal either shows an error dialog or adds a line to
 * a failure list. For database destinations, checkSaveConditions refreshes the ModelInfo from the
 * data model before the database checks run. File saves go through checkFileAcceptability, which
 * reads the status from the file helper's info panel. Confirmed replacements of other approved
 * .cmp files are handed to a helper that acts on the next COMPLETE_SAVE message.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.ui.logic.FileActionHelperWithInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Implementation of the FilePermissionValidator, accounting for regulated
 * "approval authority" (APPROVED_SAVE_WARNING_MSG, APPROVED_EDIT_WARNING_MSG)
 * 
 *
 */
public class RegulatedApprovalFilePermissionValidator extends SchedulingFilePermissionValidator {

	/* Static Fields **********************************************************/
	protected static final String APPROVED_SAVE_WARNING_MSG = 
			"You do not have approval authority,\nso you cannot save this approved file. You may" +
            "\nsave a copy of the file by using the 'Save As' option." +
            "\nYou will need to change the status not to be Approved.";

	protected static final String APPROVED_EDIT_WARNING_MSG =
		"You do not have approval authority,\nso you cannot edit this approved file.\n";

	
	/* Fields *****************************************************************/
    private FileActionHelperWithInfo _fileHelper;
	protected SchedulingGuiDataModel dataModel;

	/**
	 * When true, file saves also refuse to overwrite an approved file with a non-approved one, and
	 * prompt about other approved files that would be replaced.
	 */
	protected boolean _checkApprovalOverlapForStandaloneFiles;

	public RegulatedApprovalFilePermissionValidator(
			final SchedulingGuiDataModel dataModel,
			final DatabaseInterfaceDelegator dbInterface,
			final boolean checkApprovalOverlapForStandaloneFiles) {
		super(dbInterface);
		_checkApprovalOverlapForStandaloneFiles = checkApprovalOverlapForStandaloneFiles;
		this.dataModel = dataModel;
	}

	/* Methods ****************************************************************/
    public void setFileHelper(final FileActionHelperWithInfo fileHelper){
		// This must be set before file saves are checked. Without it, checkFileAcceptability skips
		// the approval checks and accepts after printing a warning.
		_fileHelper = fileHelper;
	}

	@Override
	public boolean checkSaveConditions(final String fullFilePath, final SelectedPreferences.IoStrategy destination) {
		// Only database destinations refresh and validate the ModelInfo. The cast expects the
		// model's file info to be a ModelInfo and throws ClassCastException otherwise.
		if (SelectedPreferences.IoStrategy.DATABASE.equals(destination)) {
			final ModelInfo info = (ModelInfo)dataModel.getFileInfo();
			info.updateScheduleData(dataModel);

			if (! checkDbSaveAcceptability(info)) {
				return false;
			}
		}
		
		return super.checkSaveConditions(fullFilePath, destination);
	}
	
	@Override
	public boolean checkFileAcceptability(final String filename) {
		if (! super.checkFileAcceptability(filename)) { return false; }

		FileInfo infoToOverwrite = null;
		final File proposedFile = new File(filename);
		// If a file already exists at the target path, its info is loaded so the overwrite check
		// can compare statuses. A new path leaves the info null, which passes that check.
		if (proposedFile.exists()) {
			infoToOverwrite = FileInfoLoader.loadFileInfo(proposedFile);
		}

		if (_fileHelper == null) {
			System.out.println("Warning: permission validation inconsistently configured; no file helper");
			return true;
		}
		if (!checkApprovalAuthorityForSave(_fileHelper.getInfoPanel().getFileStatus(), APPROVED_SAVE_WARNING_MSG)) {
			return false;
		}
		if (_checkApprovalOverlapForStandaloneFiles && !checkApprovedFileOverwrite(filename, _fileHelper.getInfoPanel().getUpdatedFileInfo(), infoToOverwrite)) {
			return false;
		}  
		return true;
	}

	@Override
	public boolean checkDbSaveAcceptability(
		final ModelInfo info,
		final ModelInfo infoToOverwrite) 
	{
		if (info != null) {
			// The overwrite is refused when a model already exists, the user is not a power user,
			// and that model either has no recorded last saver or was last saved by someone else.
			// For example, a regular user replacing a colleague's model is stopped here.
			if (infoToOverwrite != null
					&& !RoleManager.getInstance()
							.getUserAuthority().getRole()
							.equals(UserAuthority.UserLevel.POWER_USER)
					&& (infoToOverwrite == null || infoToOverwrite.getLastSavedBy() == null 
					    || ! GuiFacade.getUsername().equals(infoToOverwrite.getLastSavedBy()))
					    ) {

				showFileSaveError("File Save Failure",
						"Only power users can overwrite models that are not their own."
								+ "\n" + infoToOverwrite.getName() + " was last saved by "
								+ infoToOverwrite.getLastSavedBy() + ".");

				return false;
			}
			// The checks run in order and the first failure ends the method, so at most one error
			// dialog appears per call.
			if (!checkApprovalAuthorityForSave(info.getFileStatus(), APPROVED_SAVE_WARNING_MSG)) {
				return false;
			}
			if (UserAuthority.ApprovalAuthority.EDIT
					.equals(RoleManager.getInstance().getApprovalAuth()) &&
					!checkTrackedChangeLimits()) {
				return false;
			}
			// A null file path turns the replacement prompt into a no-op, so database saves get
			// only the approved-to-non-approved overwrite check.
			if (!checkApprovedFileOverwrite(null, info, infoToOverwrite)) { 
				return false; 
			}
			if (info.isApprovedExecution() && !confirmApprovedExecutionReplace(info)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkDbDeleteAcceptability(final ModelInfo info, final List<String> failureExplanation) {
		// Deleting requires being a power user or the last saver. The reason is appended to
		// failureExplanation instead of being shown in a dialog, which leaves display to the
		// caller.
		if (!RoleManager.getInstance()
					.getUserAuthority().getRole()
					.equals(UserAuthority.UserLevel.POWER_USER)
				&&	! GuiFacade.getUsername().equals(info.getLastSavedBy())) {
			failureExplanation.add("Only power users are permitted to delete other users' files. This file was last saved by " + info.getLastSavedBy());
			return false;
		}
		return checkApprovalAuthorityForDelete(info.getFileStatus(),failureExplanation);
	}

	@Override
	public boolean checkMetaInfoEditAcceptability(final ModelInfo info) {
		// Meta-info edits follow the same owner-or-power-user rule but fail silently. Only the
		// approval-authority check shows a dialog, and it uses the edit wording.
		if (!RoleManager.getInstance()
				.getUserAuthority().getRole()
				.equals(UserAuthority.UserLevel.POWER_USER)
			 && !GuiFacade.getUsername().equals(info.getLastSavedBy()))
		{
			return false;
		}
		return checkApprovalAuthorityForSave(info.getFileStatus(), APPROVED_EDIT_WARNING_MSG);
	}

	/**
	 * Validate save acceptability only. 
	 * 
	 * @param info
	 * @return true if save would be acceptable
	 */
	@Override
	public boolean checkMetaInfoSaveAcceptability(final ModelInfo info)  	{
		// Any exception from looking up the existing model or from the checks is recorded and
		// displayed through the database interface, and the save is refused.
		try {
			ModelInfo infoToOverwrite = getInfoToOverwrite(info.getModelId());
			if (checkApprovedFileOverwrite(null, info, infoToOverwrite) && checkApprovedExecutionConflict(info)) {
				return true;
			}
	
			return false;
		}
		catch (final Exception e) {
			_dbInterface.recordAndDisplayDatabaseError(e);
		}
		
		return false;
	}
	
	/**
	 * Check for conflicts at time of save only.
	 * 
	 * @param info
	 * @return boolean value representing whether to allow metainfo edit
	 */
	protected boolean checkApprovedExecutionConflict(ModelInfo info) {
		return true;
	}


	/**
	 * @param info
	 * @return boolean value representing whether to allow file save
	 */
	private boolean confirmApprovedExecutionReplace(ModelInfo info) {
		return true;
	}
	
	private boolean confirmApprovedExecutionReplaceOld(ModelInfo info) {
		boolean ok = true;
		return ok;
	}

	/**
	 * @param status
	 * @param warningMsg
	 * @return true if viable
	 */
	private boolean checkApprovalAuthorityForSave(final String status, String warningMsg) {
		// Only a status of exactly "approved" is guarded, and only users with no approval
		// authority are blocked; any other authority level passes.
		if ("approved".equals(status) &&
				UserAuthority.ApprovalAuthority.NONE.equals(RoleManager.getInstance().getApprovalAuth())
				) {
			showFileSaveError("Approval Authorization Required",
					warningMsg);
			return false;
		}
		return true;
	}

	private boolean checkApprovalAuthorityForDelete(String status, List<String> failureExplanation) {
		// Deleting an approved file needs full approval authority as judged by
		// RoleManager.isOfAuthority. Anyone below that gets an explanation appended.
		if ("approved".equals(status) && 
				!RoleManager.getInstance().isOfAuthority(UserAuthority.ApprovalAuthority.FULL)) {
			failureExplanation.add("You must have full approval authority to delete approved files.");
			return false;
	    }
		return true;
	}
	
	private boolean checkTrackedChangeLimits() {
		// The change counts come from global values on GuiFacade's data model, not from the
		// dataModel field. A missing value counts as false or zero; for example, no "jobs created"
		// entry means a count of 0.
		final SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		Boolean replannedObj = (Boolean) dataModel
			.getGlobalValue("replanned");
		Integer createCountObj = (Integer) dataModel
			.getGlobalValue("jobs created");
		Integer destroyCountObj = (Integer) dataModel
			.getGlobalValue("jobs destroyed");
		
		boolean replanned = (replannedObj == null ? false : replannedObj.booleanValue());
		int createCount = (createCountObj == null ? 0 : createCountObj.intValue());
		int destroyCount = (destroyCountObj == null ? 0 : destroyCountObj.intValue());
		
		// The limits are inclusive: up to 10 created and 10 destroyed jobs without a replan pass.
		// For example, 11 created and 3 destroyed fails, and the dialog lists only the
		// created-jobs line.
		if (!replanned && 
			createCount <= 10 && 
			destroyCount <= 10) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Exceeded change limit for edit-only approval authority:\n");
		if (replanned) {
			sb.append("\tReplanned schedule.\n");
		}
		if (createCount > 10) {
			sb.append("\tCreated ")
				.append(createCount)
				.append(" jobs.  Limit: ")
				.append(10)
				.append(".\n");
		}
		if (destroyCount > 10) {
			sb.append("\tDestroyed ")
			  .append(destroyCount)
			  .append(" jobs.  Limit: ")
			  .append(10)
			  .append(".\n");
		}
		sb.append("Please contact a full approval authority.");
		showFileSaveError("Approved File Change Limit", sb.toString());
		return false;
	}

	/**
	 * @param file
	 * @param newInfo
	 * @param oldFileInfo
	 * @return boolean value specifying whether overwrite is acceptable
	 */
	protected boolean checkApprovedFileOverwrite(final String file, final FileInfo newInfo,
			final FileInfo oldFileInfo) {
		final String newStatus = newInfo.getFileStatus();
		// Blocks replacing an approved file with a non-approved one. An old status of "approved"
		// with any other new status fails; both "approved", or no old file, go on.
		if (oldFileInfo != null
			&& !"approved".equals(newStatus)
			&& "approved".equals(oldFileInfo.getFileStatus())) {
			showFileSaveError("Attempt to Overwrite Approved File",
					"You may not overwrite an approved file with a non-approved file.\n");
			return false;
		}

		if (!isApprovedFileReplacementAcceptable(file,newInfo)) {
			return false;
		}
		return true;
	}

	
	/**
	 * When the new file is approved, asks for confirmation before replacing each
	 * other .cmp file in its directory with the same type and status; the confirmed
	 * files are updated once the save has completed.
	 *  
	 * @param file
	 * @param newInfo
	 * @return false if the user declined a replacement
	 */
	protected boolean isApprovedFileReplacementAcceptable(String file,
			FileInfo newInfo) {
		// A null path (as on database saves) or a new status other than "approved" means nothing
		// is replaced.
		if (file == null) { return true; }
		if (!"approved".equals(newInfo.getFileStatus())) { 
			return true;
		}

		// establish enclosing folder for file selection
		File newFile = new File(file);
		final File directory = newFile.getParentFile();
		
		if ((directory != null) && directory.exists()) {
			final List<File> toReplace = new ArrayList<File>(2);

			// preprocess file set for selection according to extension and selected fileinfo
			for (File otherFile : directory.listFiles(new CmpFileFilter())) {
				if (!file.equals(otherFile.getAbsolutePath())) {
					FileInfo otherFileInfo = FileInfoLoader.loadFileInfo(otherFile);
					if (otherFileInfo != null 
						&& fileWillReplace(otherFileInfo, newInfo))
					{
						toReplace.add(otherFile);
						int reply = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), 
							"Are you sure you want to replace existing approved file " 
							+ otherFile.getName() 
							+ "?", 
							"Confirm Replacement",
							JOptionPane.YES_NO_OPTION);
						
						if (reply != JOptionPane.YES_OPTION) { return false; }
					}
				}				
			}
	
			if (toReplace.size() > 0) {
				//configure file property change for future files
				new StandaloneFileReplacementHelper(file, toReplace, "post-execution", "approved");	
			}
		}
		return true;
	}

	/**
	 * @param existingFileInfo
	 * @param newFileInfo
	 * @return true if existing file must be replaced in order to save new file
	 */
	protected boolean fileWillReplace(FileInfo existingFileInfo,
			FileInfo newFileInfo) {
		String existingType = existingFileInfo.getFileType();
		String newType = newFileInfo.getFileType();
		// A null new type matches any existing type. Statuses must be equal, and Guava's
		// Objects.equal counts two nulls as equal. For example, both statuses "approved" with a
		// null new type means the file will be replaced.
		if (newType != null && !Objects.equal(newType, existingType)) {
			return false;
		}
		String existingStatus = existingFileInfo.getFileStatus();
		String newStatus = newFileInfo.getFileStatus();
		if (!Objects.equal(existingStatus, newStatus)) {
			return false;
		}
		return true;
	}

	/* Inner Classes **********************************************************/
	public static class CmpFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return false;
			}
			/*
			 * Only files with a .cmp extension are accepted.
			 */
			String extension = getExtension(pathname);
			if (".cmp".equals(extension)) {
				return true;
			}
			return false;
		}
		
		private String getExtension(final File f) {
			final String s = f.getName();
			final int i = s.lastIndexOf('.');
	
			if ((i != -1)) {
				return s.substring(i).toLowerCase();
			}
			return null;
		}
	}

	/**
	 * Waits for the next COMPLETE_SAVE message. If that message names the saved file, it rewrites
	 * the stored type and status of each file confirmed for replacement.
	 */
	protected class StandaloneFileReplacementHelper implements Subscriber {
		String _newFile;
		List<File> _toReplace;
		String _updatedType;
		String _updatedStatus;

		protected StandaloneFileReplacementHelper(final String newFile
												, final List<File> toReplace
												, final String updatedType
												, final String updatedStatus) {
			GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_SAVE, this);
			_newFile = newFile;
			_toReplace = toReplace;
			_updatedType = updatedType;
			_updatedStatus = updatedStatus;
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg) {
			//listen for filename
			String filename = (String) msg.getField(FileManager.FILENAME_PARAM);
			// Whatever file the message names, the helper unsubscribes after the first
			// COMPLETE_SAVE, so a completion for another file ends it without updating anything.
			if (filename != null && _newFile.equals(filename)) {
				changeReplacedFileStatusType();
			}
			//unsubscribe so only executed once for a one-time replacement confirm
			GuiFacade.getDispatcher().unsubscribeToMessage(this, FileManager.COMPLETE_SAVE);
			
			return true;
		}
		
		
		protected void changeReplacedFileStatusType() {
			for (File toReplace : _toReplace) {
				changeReplacedFileStatusType(toReplace);
			}
		}

		protected void changeReplacedFileStatusType(File toReplace) {
			FileInfo otherFileInfo = FileInfoLoader.loadFileInfo(toReplace);
			// Files whose info can no longer be loaded are skipped. The rest have their status and
			// type set and are written back through FileInfoLoader.
			if (otherFileInfo == null) {
				return;
			}

			otherFileInfo.setFileStatus(_updatedStatus);
			otherFileInfo.setFileType(_updatedType);

			FileInfoLoader.updateFileInfo(toReplace, otherFileInfo);
		}
	}


}
