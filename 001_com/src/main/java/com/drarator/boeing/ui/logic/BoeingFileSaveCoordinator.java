/*
 * Coordinates merge-from-database and save steps for the GUI data model on top of the base save
 * coordinator, talking to other components only through dispatcher messages. A merge request asks
 * whether to send results to Velocity, then sends "GuiMergeFromDB" with overlap info and export
 * settings. The reply subscriber passes merged models to gotReplyMergeFromDB, which stores them
 * and runs the pending post-merge action. At the end of a database save, approved-execution files
 * first go through an authority-check round trip ("checkVelAuthMsg" out, "velAuthCheckCompleteMsg"
 * back); other files finish at once. Both paths end in the base finishDatabaseSave.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.database.merge.ModelOverlapInfo;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportDefinition;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.ui.integrations.velocity.replace.DateMappingPrompt;
import com.drarator.boeing.ui.integrations.velocity.replace.ScheduleSourcePrompt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BoeingFileSaveCoordinator extends FileSaveCoordinatorWithInfo
{
	private final static Logger logger = LoggerFactory.getLogger(BoeingFileSaveCoordinator.class);

	// Fields
	private Boolean _easyVelSaveMode = null;
	// Set by requestMergeFromDB and run when the merge reply arrives; only one is held, so a
	// second request before the reply replaces the first.
	private FileSaveCoordinator.MergeCompleteAction _postMergeAction;
	// Merged models from the latest merge reply, later sent as "replace model ids" in the
	// authority-check message.
	private Set<ModelInfo> _recentMergedModels;
    // Sent with the next merge request and then cleared, so one configuration drives at most one
    // export.
    private CmadJssExportDefinition _jssExportConfiguration = null;

	//
	// Construction and Initialization Methods (automatically called on Construction)
	//

	public BoeingFileSaveCoordinator(SchedulingMenuBar menuBar, BoeingFileActionHelper fileHelper,
			SchedulingGuiDataModel dataModel, DatabaseInterfaceDelegator dbInterface,
			FilePermissionValidator permissionValidator)
	{
		super(menuBar, fileHelper, dataModel, dbInterface, permissionValidator);
		// Each subscriber registers itself with the dispatcher in its constructor, so no reference
		// needs to be kept here.
		new MergeFromDBSubscriber(GuiFacade.getDispatcher());
		new DatabaseSaveSubscriber(GuiFacade.getDispatcher());
		// These prompts are created and not kept; anything they do must happen in their
		// constructors.
		new DateMappingPrompt();
		new ScheduleSourcePrompt();

		// Second half of the authority-check round trip started by performVelocityAuthorityChecks;
		// it resumes the save that finishDatabaseSave paused.
		GuiFacade.getDispatcher().subscribeToMessage("velAuthCheckCompleteMsg", new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				System.out.println("-------- " + BoeingFileSaveCoordinator.class.getSimpleName()
						+ ": received Velocity Authority completion, triggering remaining save actions.");
				String saveFileName = (String) msg.getField("saveFilename");
				// A missing name falls back to an empty string, so the base save still runs rather
				// than stopping here.
				if (saveFileName == null)
				{
					System.out.println("WARNING: no save file name received in authority check complete; GUI data will not save properly");
					saveFileName = "";
				}

				// Schedule data is refreshed into the file info before the save finishes, so the
				// saved info matches the current model.
				if (getDataModel().getFileInfo() != null)
				{
					getDataModel().getFileInfo().updateScheduleData(getDataModel());
				}

				velocityAuthorityChecksComplete(saveFileName);
				return true;
			}
		});
	}

	//
	// Getter and Setter methods
	//

	@Override
	public BoeingFilePermissionValidator getPermissionValidator()
	{
		return (BoeingFilePermissionValidator) super.getPermissionValidator();
	}

	@Override
	public BoeingFileActionHelper getFileHelper()
	{
		return (BoeingFileActionHelper) super.getFileHelper();
	}

	@Override
	protected boolean shouldBackupFile(String filename, SelectedPreferences.IoStrategy destination)
	{
		// Only unapproved files whose type is not "backup-execution" skip the backup. When the
		// helper reports approval, the file info is never read.
		if (!getFileHelper().isApproved() && !"backup-execution".equals(getDataModel().getFileInfo().getFileType()))
			return false;
		else
			return true;
	}

	@Override
	protected void backupDatabase(String filename, Runnable callback)
	{
		// Every backup goes through the approved-backup path, which saves to a file and runs the
		// callback when that save ends.
		saveApprovedBackupFile(filename, callback);
	}

	public Boolean isEasyVelSaveMode()
	{
		// Tri-state value: null means the user has not been asked yet, and requestMergeFromDB
		// prompts only in that case.
		return _easyVelSaveMode;
	}

	public void setEasyVelSaveMode(Boolean easyVelSaveMode)
	{
		this._easyVelSaveMode = easyVelSaveMode;
	}

    public void setJssExportConfiguration(CmadJssExportDefinition jssExportConfiguration)
    {
        _jssExportConfiguration = jssExportConfiguration;
    }


    //
	// Internal Methods
	//

	protected void saveApprovedBackupFile(String baseFilename, final Runnable callback)
	{
		// This full name, with the extension, is what completion messages are matched against.
		final String saveFile = baseFilename + "." + FileManager.EXT;

		// One subscriber is used for both success and failure, so the callback runs whatever the
		// outcome. Messages for other filenames are ignored and the subscriber stays registered.
		Subscriber callbackSubscriber = new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				if (saveFile.equals(msg.getField("filename")))
				{
					callback.run();
					// Unsubscribing from both messages after the first match makes the callback
					// run once.
					GuiFacade.getDispatcher().unsubscribeToMessage(this, FileManager.COMPLETE_SAVE);
					GuiFacade.getDispatcher().unsubscribeToMessage(this, FileManager.SAVE_FAILED);
				}
				return true;
			}
		};
		// Subscribing happens before the save starts, so a completion message sent during the save
		// is still caught.
		GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_SAVE, callbackSubscriber);
		GuiFacade.getDispatcher().subscribeToMessage(FileManager.SAVE_FAILED, callbackSubscriber);

		// The callback runs once the backup save completes or fails
		performStandardSave(saveFile, SelectedPreferences.IoStrategy.FILE, new FileSaveCoordinator.SavePreferences(),
				FileManager.SAVE_BACKUP_ONLY);
	}

	@Override
	protected String getApprovedBackupAppendage()
	{
		String status = getDataModel().getFileInfo().getFileStatus();
		String type = getDataModel().getFileInfo().getFileType();
		String user = GuiFacade.getUsername();
		// For status "approved", type "execution" and user "user1", this yields
		// "_approved_execution_user1".
		StringBuilder appendageBuilder = new StringBuilder("_").append(status);
		appendageBuilder.append("_").append(type).append("_").append(user);

		return appendageBuilder.toString();
	}

	@Override
	protected void requestMergeFromDB(FileSaveCoordinator.MergeCompleteAction postMergeAction, boolean mergeAndSave)
	{
		System.out.println("Requesting merge from DB");
		_postMergeAction = postMergeAction;

		// Ask immediately; will be used later in the process to know if we send to Velocity
		if (_easyVelSaveMode == null)
		{
			// Yes gives true; No, or closing the dialog (which returns a value other than
			// YES_OPTION), gives false.
			int response = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow().getContentPane(),
					"Would you like to send the updated schedule information to\nVelocity on save completion?",
					"Velocity Interaction", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			_easyVelSaveMode = (response == JOptionPane.YES_OPTION);
		}

		Map<String, Object> params = new HashMap<String, Object>(5);
		List<ModelOverlapInfo> overlapInfo = getPermissionValidator().getOverlappingModelInfo();
        System.out.println("Requesting merge with overlap " + overlapInfo
                + ", sending to Vel=" + _easyVelSaveMode + ", JSS export=" + _jssExportConfiguration);
		params.put("overlap info", overlapInfo);
		params.put("mergeAndSave", mergeAndSave);
		params.put("send BPL when done", _easyVelSaveMode);
        // This value may be null when no export was configured since the last request.
        params.put("send to JSS when done", _jssExportConfiguration);

		System.out.println("Requesting merge");
		// The reply arrives as "DomainReplyMergeFromDB" and is handled by MergeFromDBSubscriber.
		MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage("GuiMergeFromDB", params));

		// A value preset through setEasyVelSaveMode applies to this request only; the next request
		// prompts again.
		_easyVelSaveMode = null; // Reset so we know next time to ask
        _jssExportConfiguration = null; // Reset so that we only export once until reconfigured
	}

	@Override
	protected boolean shouldSaveAs()
	{
		boolean shouldSaveAs = super.shouldSaveAs();
		if (shouldSaveAs)
			return shouldSaveAs;
		// If none of the above
		SelectedPreferences.IoStrategy destination = SchedulingFileManager.getCurrentFileSource();
		// With a non-database source the answer stays false. With a database source, only
		// approved-execution files force Save As.
		if (!destination.equals(SelectedPreferences.IoStrategy.DATABASE))
			return shouldSaveAs;

		FileInfo info = _dataModel.getFileInfo();
		return info.isApprovedExecution();
	}

	/**
	 * Called when merge from database has concluded.
	 */
	protected void gotReplyMergeFromDB(Pair<String, String>[] mergedFlows, Set<ModelInfo> mergedModels, boolean success,
			boolean foundModels)
	{
		// Update file info before going on
		if (getDataModel().getFileInfo() != null)
			getDataModel().getFileInfo().updateScheduleData(getDataModel());

		// Stored before the action runs, so an action that goes on to a save can reach
		// performVelocityAuthorityChecks with these models.
		_recentMergedModels = mergedModels;
		if (_postMergeAction != null)
			_postMergeAction.mergeComplete(success, foundModels);
	}

	// Collects the earliest batch update and create times across the merged models, then copies
	// them into the data model's ModelInfo for the control-station/line-number keys it already
	// has.
	protected void updateBatchModifyTimes(Set<ModelInfo> mergedModels)
	{
		Map<CsLn, ShaiCalendar> batchUpdateTimes = new HashMap<CsLn, ShaiCalendar>();
		Map<CsLn, ShaiCalendar> batchCreateTimes = new HashMap<CsLn, ShaiCalendar>();

		for (ModelInfo model : mergedModels)
		{
			Map<CsLn, ShaiCalendar> modelUpdateTimes = model.getBatchUpdateModTimes();
			System.out.println("Merging update times for " + model.getName() + ": " + modelUpdateTimes);
			addModificationTimes(batchUpdateTimes, modelUpdateTimes);

			Map<CsLn, ShaiCalendar> modelCreateTimes = model.getBatchCreateModTimes();
			System.out.println("Merging create times for " + model.getName() + ": " + modelCreateTimes);
			addModificationTimes(batchCreateTimes, modelCreateTimes);
		}

		// Ensure the data model's file info is a ModelInfo
		FileInfo fileInfo = getDataModel().getFileInfo();
		// Times can only be kept on a ModelInfo, so any other file info is wrapped in one and put
		// back into the data model first.
		if (!(fileInfo instanceof ModelInfo))
		{
			ModelInfo replacementInfo = new ModelInfo(fileInfo);
			getDataModel().setFileInfo(replacementInfo);
		}
		ModelInfo modelInfo = (ModelInfo) getDataModel().getFileInfo();

		// Merge discovered modification times with what's already in the model info
		Set<CsLn> csLns = modelInfo.getControlStationLineNumbers().keySet();
		Map<CsLn, ShaiCalendar> currModelUpdateTimes = modelInfo.getBatchUpdateModTimes();
		Map<CsLn, ShaiCalendar> currModelCreateTimes = modelInfo.getBatchCreateModTimes();
		// Keys missing from the collected times keep their current values, and collected keys the
		// model does not list are dropped.
		for (CsLn csLn : csLns)
		{
			if (csLn == null)
			{
				logger.warn("Skipping null control station - line number pair");
				continue;
			}

			ShaiCalendar updateTime = batchUpdateTimes.get(csLn);
			if (updateTime != null)
				currModelUpdateTimes.put(csLn, updateTime);
			ShaiCalendar createTime = batchCreateTimes.get(csLn);
			if (createTime != null)
				currModelCreateTimes.put(csLn, createTime);
		}
	}

	// Merges one model's times into the accumulator; on a duplicate key the earlier time wins.
	protected void addModificationTimes(Map<CsLn, ShaiCalendar> batchTimes, Map<CsLn, ShaiCalendar> modelUpdateTimes)
	{
		for (CsLn csLn : modelUpdateTimes.keySet())
		{
			ShaiCalendar modelTime = modelUpdateTimes.get(csLn);
			if (batchTimes.containsKey(csLn))
			{
				System.out.println("WARNING: another model also had info for " + csLn + "; using earlier mod time");
				ShaiCalendar existingTime = batchTimes.get(csLn);
				// With existing 10:00 and model 09:00, 09:00 is stored. A null existing value is
				// always replaced, even by null, while a null model time never replaces a non-null
				// one.
				if (existingTime == null || (modelTime != null && modelTime.before(existingTime)))
					batchTimes.put(csLn, modelTime);
			}
			else
			{
				batchTimes.put(csLn, modelTime);
			}
		}
	}

	@Override
	protected void finishDatabaseSave(String saveFile)
	{
		// Approved-execution saves pause here for the authority check, which resumes through the
		// "velAuthCheckCompleteMsg" subscriber. Other saves finish immediately.
		if (_dataModel.getFileInfo().isApprovedExecution())
		{
			performVelocityAuthorityChecks(saveFile);
		}
		else
		{
			velocityAuthorityChecksComplete(saveFile);
		}
	}

	protected void performVelocityAuthorityChecks(String saveFile)
	{
		AuroraMessage velAuthCheckMessage = new AuroraMessage("checkVelAuthMsg");
		velAuthCheckMessage.setField("saveFilename", saveFile);
		velAuthCheckMessage.setField("replace model ids", _recentMergedModels);

		List<ModelOverlapInfo> overlapInfo = getPermissionValidator().getOverlappingModelInfo();
		System.out.println("Overlap info = " + overlapInfo);
		velAuthCheckMessage.setField("overlap decisions", overlapInfo);

		GuiFacade.getDispatcher().sendMessage(velAuthCheckMessage);
	}

	protected void velocityAuthorityChecksComplete(String saveFile)
	{
		// Calls the base implementation directly, so the approved-execution branch of the override
		// is not entered again.
		super.finishDatabaseSave(saveFile);
	}

	// *************************
	// Miscellaneous Actions
	// *************************

	public void doMergeOnly(boolean tryBatchUpdate)
	{
		// A preview merge: mergeAndSave is false, and the action only reports the outcome in a
		// dialog.
		requestMergeFromDB(new FileSaveCoordinator.MergeCompleteAction()
		{
			@Override
			public void mergeComplete(boolean success, boolean foundModels)
			{
				// The "no candidates" warning is checked first, so it is shown even when success
				// is also true.
				if (!foundModels)
				{
					JOptionPane.showMessageDialog(getMenuBar(), "No merge candidates found in the database.",
							"Preview Merge", JOptionPane.WARNING_MESSAGE);
				}
				else if (success)
				{
					JOptionPane.showMessageDialog(getMenuBar(), "Preview merge completed successfully.", "Preview Merge",
							JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(getMenuBar(), "Preview merge failed. Check console for details.",
							"Preview Merge", JOptionPane.ERROR_MESSAGE);
				}
			}
		}, false);
	}

	//
	// Private Classes
	//

	/**
	 * Handles replies to merge-from-database requests
	 */
	@SuppressWarnings("unused")
	private class MergeFromDBSubscriber implements Subscriber
	{
		MergeFromDBSubscriber(GuiMessageHandler dispatcher)
		{
			dispatcher.subscribeToMessage("DomainReplyMergeFromDB", this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			System.out.println("Received DB merge complete msg");
			// Boolean.TRUE.equals counts a missing or null field as false.
			boolean success = Boolean.TRUE.equals(msg.getField("success"));
			boolean foundModels = Boolean.TRUE.equals(msg.getField("foundModels"));
			Pair[] mergedFlows = (Pair[]) msg.getField("mergedFlows");

			Set<ModelInfo> mergedInfo = (Set<ModelInfo>) msg.getField("merged models");
			// A null set is replaced with an empty one, so the current file can still be added
			// below.
			if (mergedInfo == null)
				mergedInfo = new HashSet<ModelInfo>();
			// The current file is counted among the merged models when it has a model id, so its
			// own batch times are merged too; a file info that is not a ModelInfo is skipped.
			ModelInfo currFile = _dataModel.getFileInfo() instanceof ModelInfo ? (ModelInfo) _dataModel.getFileInfo() : null;
			if (currFile != null && currFile.getModelId() != null)
			{
				mergedInfo.add(currFile);
			}

			boolean canceled = Boolean.TRUE.equals(msg.getField("canceled"));
			// A canceled merge only removes the progress bar; gotReplyMergeFromDB is skipped, so
			// the pending post-merge action never runs.
			if (canceled)
			{
				System.out.println("Merge canceled");
				ProgressBarKeeper.barKeeper().destroyProgressBar();
				return true;
			}
			gotReplyMergeFromDB(mergedFlows, mergedInfo, success, foundModels);

			return true;
		}
	}

	@SuppressWarnings("unused")
	private class DatabaseSaveSubscriber implements Subscriber
	{
		DatabaseSaveSubscriber(GuiMessageHandler dispatcher)
		{
			dispatcher.subscribeToMessage("replySaveToDatabaseMsg", this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			ModelInfo updatedModelInfo = (ModelInfo) msg.getField("modelInfo");
			// A reply without model info leaves the current file info unchanged.
			if (updatedModelInfo != null)
				getDataModel().setFileInfo(updatedModelInfo);
			return true;
		}
	}
}
