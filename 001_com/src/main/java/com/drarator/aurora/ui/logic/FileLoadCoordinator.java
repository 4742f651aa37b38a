/*
 * Coordinates opening a schedule from a local file or the database, from the first prompt to the
 * messages that start the load. doOpen and doReopen run the optional save query and pick the
 * source and name, then check access or existence. performFinalCheckedLoad then moves to a pool
 * thread to take the file lock, record the recent file and read-only state, and call load. load
 * records the current name in SchedulingFileManager and sends start, load and completion messages
 * through the GuiFacade dispatcher. Two subscribers registered by the constructor let other
 * components request a load or a name change by message.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FileLockingHelper.LOCK_RESULT;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class coordinates the loading process.
 */
public class FileLoadCoordinator {

	/**
	 * Message name and field keys shared with other components: REQUEST_LOAD_MSG and
	 * REQUEST_SET_FILENAME_MSG are handled by the inner subscribers, which read the
	 * FILENAME_PARAM, IO_STRAT_PARAM, CLAIM_FILE_PARAM and LOAD_UI_PARAM fields.
	 */
	public static final String GUI_START_LOAD_MSG = "GuiStartLoad";

	public static final String GUI_COMPLETE_LOAD_MSG = "GuiCompleteLoad";

	/**
	 * Button labels of the locked-file dialog; askShouldOpenFileReadOnly returns the chosen label
	 * and performFinalCheckedLoad0 branches by comparing it with these constants.
	 */
	private static final String LOCKED_FILE_OPEN_READ_ONLY = "Open Read-Only";

	private static final String LOCKED_FILE_STEAL_LOCK = "Steal Lock";

	public static final String REQUEST_LOAD_MSG = "request load msg";

	public static final String FILENAME_PARAM = "filename";

	public static final String IO_STRAT_PARAM = "io strategy";

	public static final String CLAIM_FILE_PARAM = "claim file";

	public static final String LOAD_UI_PARAM = "load UI";

	public static final String REQUEST_SET_FILENAME_MSG = "set curr filename";

	private final FileActionHelper _fileHelper;

	private final SchedulingMenuBar _menuBar;

	private final SchedulingGuiDataModel _dataModel;

	private final DatabaseInterfaceDelegator _dbInterface;

	private final FilePermissionValidator _permissionValidator;

	private final FileSaveCoordinator _saveCoordinator;

	public FileLoadCoordinator(SchedulingMenuBar menuBar,
			FileActionHelper fileHelper, SchedulingGuiDataModel dataModel,
			DatabaseInterfaceDelegator dbInterface,
			FilePermissionValidator permissionValidator,
			FileSaveCoordinator saveCoordinator) {
		_fileHelper = fileHelper;
		_menuBar = menuBar;
		_dataModel = dataModel;
		_dbInterface = dbInterface;
		_permissionValidator = permissionValidator;
		_saveCoordinator = saveCoordinator;

		// These protected creators are called from the constructor, so a subclass override runs
		// before the subclass's own fields are initialised.
		createRemoteLoadHelper();
		createSetFilenameHelper();
	}

	protected void createRemoteLoadHelper() {
		GuiFacade.getDispatcher().subscribeToMessage(REQUEST_LOAD_MSG,
				new RemoteLoadHelper());
	}

	protected void createSetFilenameHelper() {
		GuiFacade.getDispatcher().subscribeToMessage(REQUEST_SET_FILENAME_MSG,
				new RemoteFilenameSetHelper());
	}

	public DatabaseInterfaceDelegator getDbInterface() {
		return _dbInterface;
	}

	public FilePermissionValidator getPermissionValidator() {
		return _permissionValidator;
	}

	public SchedulingGuiDataModel getDataModel() {
		return _dataModel;
	}

	public SchedulingMenuBar getMenuBar() {
		return _menuBar;
	}

	public FileActionHelper getFileHelper() {
		return _fileHelper;
	}

	/**
	 * Stops if the save query is cancelled; nothing is loaded when getLoadInfo yields no name, for
	 * example when the user cancels the chooser.
	 */
	public void doOpen() {
		if (!performPreOpenChecks()) {
			return;
		}

		prepareForOpen();

		Pair<String, Boolean> loadInfo = getLoadInfo();
		final String loadFile = loadInfo.getFirst();
		if (loadFile != null) {
			final boolean claimFile = loadInfo.getSecond().booleanValue();
			// The source is read again from preferences because getLoadInfo may have switched it
			// from DATABASE to FILE.
			final SelectedPreferences prefs = GuiFacade.getUserPreferences()
					.getSelectedPreferences();
			final IoStrategy source = prefs.getLoadSource();
			performFinalCheckedLoad(loadFile, source, claimFile, true);
		}
	}

	/**
	 * Default reopen runs the pre-open checks and shows the UI.
	 */
	public void doReopen(RecentFile recentFile) {
		doReopen(recentFile, false, true);
	}

	/**
	 * @param loadUi
	 *            whether to open a window to show the UI
	 */
	public void doReopen(final RecentFile recentFile,
			boolean skipPreOpenChecks, boolean loadUi) {
		System.out.println("Trying to reopen " + recentFile);
		if (!skipPreOpenChecks) {
			if (!performPreOpenChecks()) {
				return;
			}
		}
		// For a database model a true result means canLoadDbFile has already taken the model lock
		// and made its id current.
		final boolean doLoad = checkOkToLoad("Cannot reopen model",
				_dbInterface, recentFile.getStrategy(), recentFile.getFileName());
		if (doLoad) {
			// A null claim flag makes performFinalCheckedLoad0 load with claiming turned on.
			performFinalCheckedLoad(recentFile.getFileName(),
					recentFile.getStrategy(), null, loadUi);
		}
	}

	/**
	 * @param filename
	 *            full path if its a file, otherwise model name (DB)
	 * @return true if model should be loaded
	 */
	public boolean checkOkToLoad(String reportingPrefix,
			DatabaseInterfaceDelegator dbInterface, IoStrategy strategy,
			String filename) {
		// The database branch returns false when the model is not found or not accessible (dialog
		// already shown), or when the model lock cannot be taken.
		if (IoStrategy.DATABASE.equals(strategy)) {
			ModelInfo modelInfo = getVerifiedDbModel(reportingPrefix,
					dbInterface, filename);
			if (modelInfo == null) {
				return false;
			}
			return canLoadDbFile(modelInfo);
		} else { // FILE
			// The file branch checks existence and readability with ".cmp" appended for the check
			// only, using its own fixed message prefix rather than reportingPrefix.
			if (!checkFileExistence(filename, ".cmp",
					"Cannot reopen file ", true, false)) {
				return false;
			}
			if (!isOkToLoadFile(filename)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Hook for subclasses to veto a file load; it is consulted here and again in
	 * performFinalCheckedLoad.
	 */
	protected boolean isOkToLoadFile(final String filename) {
		return true;
	}

	public static boolean checkOkToLoadDbModel(String reportingPrefix,
			DatabaseInterfaceDelegator dbInterface, String modelName) {
		return getVerifiedDbModel(reportingPrefix, dbInterface, modelName) != null;
	}

	/**
	 * Returns the model only if it exists and, when access is restricted by program, its program
	 * is accessible and its category matches the user's; otherwise a dialog is shown and null
	 * returned. When the lookup itself throws, the error is recorded and modelInfo stays null, so
	 * the not-found dialog follows.
	 */
	public static ModelInfo getVerifiedDbModel(String reportingPrefix,
			DatabaseInterfaceDelegator dbInterface, String modelName) {
		ModelInfo modelInfo = null;
		try {
			modelInfo = dbInterface.getModelInfoForName(modelName);
			if (modelInfo != null
					&& FileActionHelper.RESTRICT_ACCESS_BY_PROGRAM) {
				Set<String> programOptions = new HashSet<>(RoleManager
						.getInstance().getAccessiblePrograms());
				String programCategory = RoleManager.getInstance()
						.getProgramCategory();
				if (!FileActionHelper.canAccessProgram(new HashSet<>(
						programOptions), modelInfo.getProgram())) {
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
							reportingPrefix
									+ " - model program is "
									+ modelInfo.getProgram()
									+ ", which is not among your accessible programs");
					return null;
				}
				String currCategory = modelInfo.getProgramCategory();
				// Objects.equal treats two null categories as a match.
				if (!Objects.equal(programCategory, currCategory)) {
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
							reportingPrefix + " - model program category is "
									+ modelInfo.getProgramCategory()
									+ "; your program category is "
									+ programCategory);
					return null;
				}
			}
		} catch (Exception ex) {
			dbInterface.recordAndDisplayDatabaseError(ex);
		}
		if (modelInfo == null) {
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
					reportingPrefix + " " + modelName + ": not found in DB");
			return null;
		}

		return modelInfo;
	}

	/**
	 * The extension is added unless the name already ends with it in lower or upper case: "plan"
	 * becomes "plan.cmp", "PLAN.CMP" stays, "plan.Cmp" becomes "plan.Cmp.cmp". The change is
	 * local; the caller's string is untouched.
	 */
	public static boolean checkFileExistence(String filename,
			String typicalExtension, String messagePrefix,
			boolean checkReadable, boolean checkWritable) {
		if ((typicalExtension != null && !filename.endsWith(typicalExtension) && !filename
				.endsWith(typicalExtension.toUpperCase()))) {
			filename += typicalExtension;
		}

		File file = new File(filename);

		// file doesnt exist
		if (!file.exists()) {
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
					messagePrefix + filename + "; could not be found.");
			return false;
		}

		// Checks run in order existence, readability, writability; the first failure shows its
		// dialog and returns false.
		if (checkReadable) {
			if (!file.canRead()) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						messagePrefix + filename + "; file is not readable.");
				return false;
			}
		}

		if (checkWritable) { // file isnt writable
			if (!file.canWrite()) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						messagePrefix + filename + "; file is not writable.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Empty hook run by doOpen after the pre-open checks and before the user picks what to load.
	 */
	protected void prepareForOpen() {
	}

	protected void createLoadMsg(final String loadFile,
			final IoStrategy source) {
		createLoadMsg(loadFile, source, true, true);
	}

	/**
	 * In the database case START_LOAD is sent at once and the load is handed to
	 * "loadFromDatabaseMsg"; the name used for completion tracking is the supplementary save path,
	 * e.g. path "/s" and model "m" give "/s" + separator + "m." + FileManager.EXT. In the file
	 * case the given name is used as is.
	 */
	protected void createLoadMsg(final String loadFile,
			final IoStrategy source, final boolean claimFile,
			final boolean loadGui) {
		AuroraMessage loadMessage;

		final String filename;

		if (IoStrategy.DATABASE.equals(source)) {
			final AuroraMessage startLoadMsg = new AuroraMessage(
					FileManager.START_LOAD);
			startLoadMsg.setField("ioStrategy", source);
			GuiFacade.getDispatcher().sendMessage(startLoadMsg);
			// delegate the loading to the database when it is ready:
			loadMessage = new AuroraMessage("loadFromDatabaseMsg");
			loadMessage.setField("claim", claimFile);
			filename = String.format("%s%s%s.%s",
					_fileHelper.getSupplementaryDBSavePath(), File.separator,
					loadFile, FileManager.EXT);
		} else {
			loadMessage = new AuroraMessage(FileManager.GUI_LOAD_FILE);
			loadMessage.setField("filename", loadFile);
			loadMessage.setField(FileManager.PRIMARY_IO_STRATEGY, source);
			filename = loadFile;
		}

		// Both conditional messages are queued before the load message is sent, so they are
		// already waiting when completion is reported.
		if (loadGui) {

			// message for the client to load the gui
			AuroraMessage clientLoadMessage = new AuroraMessage("Client"
					+ FileManager.GUI_LOAD_FILE);
			clientLoadMessage.setField("filename", filename);
			clientLoadMessage.setField(FileManager.PRIMARY_IO_STRATEGY, source);

			// Once the server side reports completion for this name, the client GUI load message
			// is released.
			CondMessage waitForServerLoad = new FileManager.DelayForLoadCompletion(
					GuiFacade.getDispatcher().getDispatcher(), filename);
			waitForServerLoad.setMessage(clientLoadMessage);
			GuiFacade.getDispatcher().sendDelayedMessage(waitForServerLoad);

			// The "Client" variant waits for the client load to finish and then releases
			// GUI_COMPLETE_LOAD_MSG.
			CondMessage waitForClientLoad = new FileManager.DelayForLoadCompletion(
					GuiFacade.getDispatcher().getDispatcher(), filename,
					"Client");
			sendGuiCompleteLoad(filename, waitForClientLoad);
		}

		// message for context stuff to be loaded
		GuiFacade.getDispatcher().sendMessage(loadMessage);

		// Sent in every case, with FileManager.EXT forced onto the name and keyed to the client's
		// completion message.
		_fileHelper.sendSaveInitMessage(
				FileManager.setExtension(filename, FileManager.EXT),
				"Client" + FileManager.COMPLETE_LOAD);
	}

	/**
	 * Builds the same path as the database branch of createLoadMsg.
	 */
	protected String getSupplementaryDBSaveFile(String loadFile) {
		return String.format("%s%s%s.%s",
				_fileHelper.getSupplementaryDBSavePath(), File.separator,
				loadFile, FileManager.EXT);
	}

	/**
	 * Returns true for every input, so performFinalCheckedLoad0 never stops here.
	 */
	private boolean checkFileConvertible(final String loadFile,
			final IoStrategy source) {
		return true;
	}

	/**
	 * checkSaveOnLoad returns false in this class, so the save query is reached only when a
	 * subclass overrides it.
	 */
	protected boolean performPreOpenChecks() {// do pre-open checks, e.g.
		// test to see if you want to save
		if (checkSaveOnLoad() && _saveCoordinator.showSaveQuery()) {
			if (!checkSave()) {
				return false;
			}
		}

		return true;
	}

	public boolean checkSaveOnLoad() {
		return false;
	}

	/**
	 * Yes saves and continues, No continues, Cancel stops; closing the dialog returns
	 * CLOSED_OPTION rather than CANCEL_OPTION, so that also continues.
	 */
	protected boolean checkSave() {
		// yes - save and continue, no (discard) - continue, cancel - return
		int option = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
				"Do you want to save changes before loading another file?",
				"Load", JOptionPane.YES_NO_CANCEL_OPTION);

		if (option == JOptionPane.YES_OPTION) {
			_saveCoordinator.doSave(new FileSaveCoordinator.SavePreferences());
		}

		if (option != JOptionPane.CANCEL_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the chosen name, or null on cancel, with the claim flag. If the database dialog
	 * gives no model and the database is unavailable, the preference switches to FILE and the file
	 * chooser's result is returned at once.
	 */
	protected Pair<String, Boolean> getLoadInfo() {
		String loadFile = null;
		// Only a database selection can change the claim flag; file loads keep true.
		boolean claimFile = true;
		final SelectedPreferences prefs = GuiFacade.getUserPreferences()
				.getSelectedPreferences();
		IoStrategy source = prefs.getLoadSource();
		boolean backupSource = false;
		if (source.equals(IoStrategy.DATABASE)) {
			ModelInfo modelInfo = _fileHelper.getDBModelInfo(
					"Select schedule to load from database", false);
			if (modelInfo != null) {
				// The data model gets the selected info before any access or lock check.
				_dataModel.setFileInfo(modelInfo);
				loadFile = modelInfo.getName();
				claimFile = modelInfo.getClaimForSaving();
			} else if (!_fileHelper.isDbAvailable()) {
				source = IoStrategy.FILE;
				prefs.setLoadSource(IoStrategy.FILE);
				backupSource = true;
			}
		}
		if (source.equals(IoStrategy.FILE)) {
			AuroraFileFilter filter = new AuroraFileFilter();
			loadFile = _fileHelper.getFileName("Select file to load", filter,
					false, SchedulingFileManager.getProjectsDirectory(),
					SchedulingFileManager.getCurrentFileFullPath(), true);
			if (backupSource) {
				return new Pair<>(loadFile, Boolean.valueOf(claimFile));
			}
		}
		// If the stored load source no longer equals the one just used, the whole selection is
		// repeated for the new source.
		IoStrategy currSource = prefs.getLoadSource();
		if (currSource.equals(source)) {
			return new Pair<>(loadFile, Boolean.valueOf(claimFile));
		} else {
			return getLoadInfo();
		}
	}

	public void load(String fullFileName, IoStrategy source) {
		load(fullFileName, source, true, true);
	}

	/**
	 * @param fullFileName
	 *            , this should be nearly completed as a result: - filename if
	 *            the ioStartegy is DATABASE - fullpath if the ioStrategy is FILE
	 */
	public void load(String fullFileName, IoStrategy source,
			boolean claimFile, boolean loadUi) {
		sendGuiStartLoad(fullFileName);

		fullFileName = setCurrentFilename(fullFileName, source, false);

		createLoadMsg(fullFileName, source, claimFile, loadUi);
	}

	/**
	 * For files, FileManager.EXT is applied, the parent folder becomes the projects directory and
	 * the database model id is reset to -1; database names are kept unchanged. Returns the
	 * possibly changed full name; the title is updated only when setTitle is true.
	 */
	protected String setCurrentFilename(String fullFileName, IoStrategy source,
			boolean setTitle) {
		String shortFileName;
		if (source.equals(IoStrategy.FILE)) {
			fullFileName = FileManager.setExtension(fullFileName,
					FileManager.EXT);

			File f = new File(fullFileName);
			shortFileName = f.getName();
			SchedulingFileManager.setProjectsDirectory(f.getParent());
			if (_dbInterface != null) {
				_dbInterface.setCurrentModelId(-1L);
			}
		} else {
			shortFileName = fullFileName;
		}

		SchedulingFileManager.setCurrentFilename(shortFileName, source);

		if (setTitle) {
			TitularFileFeedbackTracker.getSingleton().setFile(shortFileName);
		}

		return fullFileName;
	}

	/**
	 * The veto hook runs on the caller's thread; locking, dialogs and the load itself run on a
	 * pool thread.
	 */
	protected final void performFinalCheckedLoad(final String filename,
			final IoStrategy strategy, final Boolean claimFile,
			final boolean loadUi) {
		if (IoStrategy.FILE.equals(strategy) && !isOkToLoadFile(filename)) {
			return;
		}
		GuiUtil.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				performFinalCheckedLoad0(filename, strategy, claimFile, loadUi);
			}
		});
	}

	private void performFinalCheckedLoad0(final String filename,
			final IoStrategy strategy, final Boolean claimFile,
			final boolean loadUi) {
		// Read-only starts from the subclass hook; lock files are only tried for writable file
		// loads, database models having been locked in canLoadDbFile.
		boolean readOnly = shouldOpenReadOnly(filename, strategy);

		// check whether the file can be saved later on
		if (!readOnly && !IoStrategy.DATABASE.equals(strategy)) {

			// Locks are keyed by the name without its standard extension.
			String cleanedFilename = FileManager.removeStandardExtension(filename);
			LOCK_RESULT lockResult = FileLockingHelper.getInstance().tryLockFile(
					cleanedFilename, GuiFacade.getUsername());

			if (lockResult.equals(LOCK_RESULT.ALREADY_LOCKED)) {
				// the file is already locked, ask if can open read only
				List<String> lockInfoList = FileLockingHelper.getInstance()
						.getInfoForLockedFile(filename);

				String openReadOnly = askShouldOpenFileReadOnly(filename, lockInfoList.get(0),
						lockInfoList.get(1));

				if (LOCKED_FILE_OPEN_READ_ONLY.equals(openReadOnly)) {
					readOnly = true;

				} else if (LOCKED_FILE_STEAL_LOCK.equals(openReadOnly)) {
					// have the file lock stolen, attempt load again
					FileLockingHelper.getInstance().releaseFileLock(cleanedFilename);
					performFinalCheckedLoad(filename, strategy, claimFile, loadUi);
					return;

				} else {
					// user break
					return;
				}

			} else if (lockResult.equals(LOCK_RESULT.ACQUIRED_LOCK)) {
				// release the current lock (if it exists) and set the new file as the
				// currently locked file
				String existingLockedFilename = FileLockingHelper.getInstance()
						.getCurrentLockedFilename();

				if (!FileManager.removeStandardExtension(existingLockedFilename).equals(cleanedFilename)) {
					// don't release the lock just acquired when the same file is already
					// the currently locked one
					FileLockingHelper.getInstance().releaseFileLock();
					FileLockingHelper.getInstance().setCurrentLockedFilename(cleanedFilename);
				}
			} else if (lockResult.equals(LOCK_RESULT.ERROR)) {
				// error creating lock file, should open read only
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						"Could not create lock file\n"
								+ FileManager.removeStandardExtension(cleanedFilename) + "_lock" + "\n"
								+ "File will be opened read-only.\n"
								+ "If you wish to make edits, please Save-As to a name and location where you have permissions and disk space.",
						"Lock Failure", JOptionPane.WARNING_MESSAGE);
				readOnly = true;

			} else {
				return;
			}
		}

		if (checkFileConvertible(filename, strategy)) {
			// Recent files, read-only state and title are set before load sends its messages; a
			// null claim flag means true.
			_menuBar.addRecentFile(filename, strategy);

			_menuBar.setReadOnly(readOnly);
			TitularFileFeedbackTracker.getSingleton().setFile(filename);

			load(filename, strategy, claimFile == null ? true
					: claimFile.booleanValue(), loadUi);
		}
	}

	protected boolean shouldOpenReadOnly(String filename, IoStrategy strategy) {
		return isRestrictedSaveFile(filename, strategy);
	}

	protected boolean isRestrictedSaveFile(String filename, IoStrategy strategy) {
		return false;
	}

	/**
	 * Options are Open Read-Only, Steal Lock only when the current user owns the lock, and Cancel,
	 * which is the default. The returned index maps back into the same list: for another user's
	 * lock the list is [Open Read-Only, Cancel], so index 1 gives Cancel, and a closed dialog (-1)
	 * gives null.
	 */
	private String askShouldOpenFileReadOnly(String filename, String lockFileUsername,
			String lockFileTime) {
		List<String> options = new ArrayList<>();
		options.add(LOCKED_FILE_OPEN_READ_ONLY);
		if (GuiFacade.getUsername().equals(lockFileUsername)) {
			// add the option to steal the lock if their user name matches the name
			// of the user with the lock
			options.add(LOCKED_FILE_STEAL_LOCK);
		}
		options.add("Cancel");

		// create the message
		int result = JOptionPane.showOptionDialog(
				GuiFacade.getMainWindow(),
				"The file '" + FileManager.getFileFromPath(filename)
						+ "' is currently in use by " + lockFileUsername
						+ " and cannot be modified.  What would you like to do?",
				"File In Use",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options.toArray(),
				options.indexOf("Cancel")
				);

		return result == -1 ? null : options.get(result);
	}

	/**
	 * The new info is set first so the approved-execution check sees it, and the previous info is
	 * restored on any refusal. The model is then looked up again by name to get its id; on
	 * exception the passed info is kept. The id becomes current only once its lock is held.
	 */
	public boolean canLoadDbFile(ModelInfo info) {
		boolean doLoad = true;

		final FileInfo currInf = _dataModel.getFileInfo();
		_dataModel.setFileInfo(info);
		if (info.isApprovedExecution()
				&& !_fileHelper.passesApprovedExecutionStatusCheck(false)) { // check exec status
			doLoad = false;
			_dataModel.setFileInfo(currInf);
		} else { // lock down model, get id for locking

			try {
				info = _dbInterface.getModelInfoForName(info.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			final long modelId = info.getModelId();
			// The model id becomes current only once the lock is held. Otherwise the load is
			// refused and the previous info is restored.
			if (_fileHelper.tryAcquireLock(modelId)) {
				_dbInterface.setCurrentModelId(modelId);
				_dataModel.setFileInfo(info);
			} else { // fail if cannot lock down model
				doLoad = false;
				_dataModel.setFileInfo(currInf);
			}
		}

		return doLoad;
	}

	private void sendGuiStartLoad(String filename) {
		AuroraMessage startSave = new AuroraMessage(GUI_START_LOAD_MSG);
		startSave.setField("filename", filename);
		GuiFacade.getDispatcher().sendMessage(startSave);
	}

	/**
	 * A non-null delay holds the message until its condition is met; createLoadMsg always passes
	 * one.
	 */
	private void sendGuiCompleteLoad(String filename, CondMessage delay) {
		AuroraMessage completeSave = new AuroraMessage(GUI_COMPLETE_LOAD_MSG);
		completeSave.setField("filename", filename);
		if (delay != null) {
			delay.setMessage(completeSave);
			GuiFacade.getDispatcher().sendDelayedMessage(delay);
		} else {
			GuiFacade.getDispatcher().sendMessage(completeSave);
		}
	}

	/**
	 * Handles REQUEST_LOAD_MSG by calling load directly, bypassing the pre-open, access and lock
	 * checks. A missing name, source or claim flag is logged and the message is dropped;
	 * LOAD_UI_PARAM defaults to true and "read_only" to false, the latter applied after the load
	 * is requested.
	 */
	public class RemoteLoadHelper implements Subscriber {

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String filename = (String) msg.getField(FILENAME_PARAM);
			IoStrategy source = (IoStrategy) msg.getField(IO_STRAT_PARAM);
			Boolean claimFile = (Boolean) msg.getField(CLAIM_FILE_PARAM);
			Boolean loadUi = msg.getBooleanField(LOAD_UI_PARAM,
					Boolean.TRUE.booleanValue());

			if (filename == null || source == null || claimFile == null) {
				System.out
						.println("WARNING: remote load request was missing critical parameter ("
								+ filename + "/" + source + "/" + claimFile);
				return true;
			}

			load(filename, source, claimFile.booleanValue(), loadUi.booleanValue());

			Boolean readOnly = msg.getBooleanField("read_only",
					Boolean.FALSE.booleanValue());
			_menuBar.setReadOnly(readOnly);
			return true;
		}
	}

	/**
	 * Handles REQUEST_SET_FILENAME_MSG: records the current name and updates the title without
	 * loading; the source field must be present, since setCurrentFilename calls equals on it.
	 */
	public class RemoteFilenameSetHelper implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String filename = (String) msg.getField(FILENAME_PARAM);
			IoStrategy source = (IoStrategy) msg.getField(IO_STRAT_PARAM);
			setCurrentFilename(filename, source, true);
			Boolean readOnly = msg.getBooleanField("read_only",
					Boolean.FALSE.booleanValue());
			_menuBar.setReadOnly(readOnly);
			return true;
		}
	}
}
