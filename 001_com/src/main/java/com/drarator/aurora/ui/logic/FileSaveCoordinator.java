/*
 * Coordinates saving the open schedule from the GUI. It chooses between a plain save and a Save
 * As, and between a database target and a file target, and announces each save through dispatcher
 * messages. doSave takes the path and source from the preferences or from the current file, and
 * hands off to doSaveAs when a new name is needed; both end in createSaveMsg, which calls
 * performStandardSave. The current SavePreferences is held in a field that performStandardSave and
 * saveClientFile read later, so doSave or doSaveAs must run first to set it. performStandardSave
 * sends GuiStartSave first and, on the paths written here, GuiCompleteSave later. The inner
 * ExitSafety subscriber listens for GuiCompleteSave and carries out a pending exit.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filer.networked.SaveFileReceiver;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class FileSaveCoordinator {
  
  /**
   * Message names that open and close a save; ExitSafety subscribes to the completion name.
   */
  public static final String GUI_START_SAVE_MSG = "GuiStartSave";
  public static final String GUI_COMPLETE_SAVE_MSG = "GuiCompleteSave";

  private final DatabaseInterfaceDelegator _dbInterface;
  private final FilePermissionValidator _permissionValidator;
  /**
   * Null until doSave or doSaveAs stores the caller's object here; performStandardSave and
   * saveClientFile read it afterwards.
   */
  private SavePreferences _savePreferences;
  protected final SchedulingGuiDataModel _dataModel;
  private final SchedulingMenuBar _menuBar;
  private final FileActionHelper _fileHelper;

  private final ExitSafety _exitSafety;
  /**
   * Both mode values are copied into the file save message and the client save message, as the
   * fields "save for previous revision" and "save mode".
   */
  private boolean _prevRevMode = false;
  private String _saveMode = null;
  
  public FileSaveCoordinator(
    SchedulingMenuBar menuBar,
    FileActionHelper fileHelper,
    SchedulingGuiDataModel dataModel, 
    DatabaseInterfaceDelegator dbInterface,
    FilePermissionValidator permissionValidator
  ) {
    _fileHelper = fileHelper;
    _menuBar = menuBar;
    _dataModel = dataModel;
    _dbInterface = dbInterface;
    _permissionValidator = permissionValidator;
    // Building ExitSafety subscribes it to the dispatcher, so GuiFacade's dispatcher must already
    // exist when this coordinator is constructed.
    _exitSafety = new ExitSafety();
  }

  public boolean isPrevRevMode() {
    return _prevRevMode;
  }

  public void setPrevRevMode(boolean prevRevMode) {
    _prevRevMode = prevRevMode;
  }

  public String getSaveMode() {
    return _saveMode;
  }

  public void setSaveMode(String saveMode) {
    _saveMode = saveMode;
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

  public void doSave(SavePreferences savePreferences) {
    _savePreferences = savePreferences;
    // Cleared so that a preferences object reused after a Save As does not send the programinfo
    // message in saveClientFile again; doSaveAs sets the flag back to true.
    _savePreferences._isSaveAs = false;

    if (savePreferences.isForceSaveAs() || shouldSaveAs()) {
      doSaveAs(savePreferences);
    } else {
      // A null path or null strategy in the preferences falls back to the current file's path and
      // source.
      String fullFilePath = _savePreferences.getFullFilePath() == null ? SchedulingFileManager.getCurrentFileFullPath() : _savePreferences.getFullFilePath();
      SelectedPreferences.IoStrategy destination = _savePreferences.getIoStrategy() == null ? SchedulingFileManager.getCurrentFileSource() : _savePreferences.getIoStrategy();
      // If the validator refuses, nothing is sent and no save starts.
      if (_permissionValidator.checkSaveConditions(fullFilePath, destination)) {
        // A database save is keyed by the current file name, not by the full path.
        if (destination.equals(SelectedPreferences.IoStrategy.DATABASE)) {
          createSaveMsg(SchedulingFileManager.getCurrentFilename(), destination);
        } else {
          createSaveMsg(fullFilePath, destination);
        }
      }
    }
  }

  /**
   * Options for one save request; the coordinator sets _isSaveAs itself, the caller does not.
   */
  public static class SavePreferences {
    boolean _forceSaveAs = false;
    SelectedPreferences.IoStrategy _ioStrategy = null;
    String _fullFilePath = null;
    Map<String, Object> _overrideParams = null;
    boolean _isSaveAs = false;
    boolean _exitOnSave = false;
    String _exitMsg = null;
    boolean _isWhatIfSave = false;

    public boolean isForceSaveAs() {
      return _forceSaveAs;
    }

    public void setIsWhatIfSave(boolean isWhatIfSave) {
      _isWhatIfSave = isWhatIfSave;
    }

    public boolean isWhatIfSave() {
      return _isWhatIfSave;
    }

    public void setForceSaveAs(boolean forceSaveAs) {
      _forceSaveAs = forceSaveAs;
    }

    public SelectedPreferences.IoStrategy getIoStrategy() {
      return _ioStrategy;
    }

    public void setIoStrategy(SelectedPreferences.IoStrategy ioStrategy) {
      _ioStrategy = ioStrategy;
    }

    public String getFullFilePath() {
      return _fullFilePath;
    }

    public void setFullFilePath(String fullFilePath) {
      _fullFilePath = fullFilePath;
    }

    public boolean isExitOnSave() {
      return _exitOnSave;
    }

    public void setExitOnSave(boolean exitOnSave) {
      _exitOnSave = exitOnSave;
    }

    public String getExitMsg() {
      return _exitMsg;
    }

    public void setExitMsg(String exitMsg) {
      _exitMsg = exitMsg;
    }

    public void setOverrideParams(Map<String, Object> overrideParams) {
      _overrideParams = overrideParams;
    }

    /**
     * Copies each override into the message after the defaults are set, so a key such as "save
     * mode" mapped to another value replaces the default. A null map leaves the message unchanged.
     */
    public void overrideDefaults(AuroraMessage msg) {
      if (_overrideParams == null) {
        return;
      }
      for (String key : _overrideParams.keySet()) {
        Object val = _overrideParams.get(key);
        msg.setField(key, val);
      }
    }
  }

  // TODO in general more public or protected methods in this class than necessary, set to private
  
  protected boolean shouldSaveAs() {
    // Returns true when the current target cannot simply be overwritten, which sends doSave on to
    // doSaveAs.
    SelectedPreferences.IoStrategy destination = SchedulingFileManager.getCurrentFileSource();
    if (destination.equals(SelectedPreferences.IoStrategy.DATABASE)) {
      // A null ID still reaches the permission check. With ID 42 and permission granted the result
      // is false (overwrite); with ID -1 the result is true.
      Long currId = _dbInterface.getCurrentModelId();
      String username = GuiFacade.getUsername();
      try {
        // an ID of -1 marks a newly loaded model, which must be saved as a new one
        if ((currId == null || currId != -1)
            && _dbInterface.permissionToOverwrite(username, currId)) {
          return false;
        }
        return true;
      } catch (Exception e) {
        // Any failure while checking permission is reported, and the save falls back to Save As
        // rather than overwriting.
        _dbInterface.recordAndDisplayDatabaseError(e);
        return true;
      }
    } else {
      // The default file is never overwritten in place.
      if (SchedulingFileManager.isDefaultFileOpen()) {
        return true;
      }
      // Read-only mode warns the user and then forces Save As.
      if (_menuBar.isReadOnly()) {
        String message = "The schedule you are attempting to save is open in read-only mode\n" +
          "and can only be saved to a new file.";
        String title = "Schedule is Read-only";
        JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, title, JOptionPane.WARNING_MESSAGE);
        return true;
      }
    }
    return false;
  }
  
  protected void createSaveMsg(String saveFile, SelectedPreferences.IoStrategy destination) {
    // shouldBackupFile returns false here, so the save is SAVE_FILE_ONLY unless a subclass
    // overrides that method.
    boolean backup = shouldBackupFile(saveFile, destination);
    performStandardSave(saveFile, destination, _savePreferences, backup ? FileManager.SAVE_FILE_AND_BACKUP : FileManager.SAVE_FILE_ONLY);
  }

  /**
   * Whether the save is a what-if save is read from the stored _savePreferences field; the
   * override fields come from the savePreferences parameter.
   */
  public void performStandardSave(String saveFile, SelectedPreferences.IoStrategy destination, SavePreferences savePreferences, int backupStrategy) {
    // The static flag is set before any message is sent.
    SaveFileReceiver.INITIATED_SAVE = true;
    boolean isWhatIf = _savePreferences == null ? false : _savePreferences.isWhatIfSave();
    if (isWhatIf) {
      System.out.println("Sending change log save deactivation");
      // The one-cycle deactivation is sent before GuiStartSave.
      GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DeactivateChangeLogInclusionForOneCycleMsg"));
    }

    sendGuiStartSave(saveFile);

    String userId = GuiFacade.getUserId();
    // The save data is stamped on the file info, then published as the "file info" global value
    // before any save message goes out.
    _dataModel.getFileInfo().updateSaveData(GuiFacade.getUsername(), userId);

    AuroraMessage setGlobal = new AuroraMessage("SetGlobalValue");
    setGlobal.setField("prop", "file info");
    setGlobal.setField("value", _dataModel.getFileInfo());
    GuiFacade.getDispatcher().sendMessage(setGlobal);

    if (SelectedPreferences.IoStrategy.DATABASE.equals(destination)) {
      // A database destination requires the data model's file info to be a ModelInfo; any other
      // type makes this cast throw.
      final ModelInfo modelInfo = (ModelInfo)_dataModel.getFileInfo();
      Long modelId = modelInfo.getModelId();
      // A null ID or ID -1 marks a new model, so no lock is taken.
      if (modelId != null && modelId != -1) {  // save as --> create new model, so no need to acquire lock
        boolean acquiredLock = _dbInterface.acquireLock(GuiFacade.getUsername(), "ID-" + modelId, true);
        if (! acquiredLock) {
          String message = "The schedule you are attempting to save is locked by another user.\n" +
            "Saving cannot continue until the lock is released.";
          JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, "Failed to Acquire Lock", JOptionPane.WARNING_MESSAGE);          
          // Sent with no delay so that the start message still gets its matching completion.
          sendGuiCompleteSave(saveFile);
          return;
        }
      }

      // Note that the ModelInfo can be updated once the lock is acquired but before 
      // the META_DATA is merged in (you want the data merged in before the save, but 
      // you don't want to miss the "is it locked" test which prevents a DB re-load, so you 
      // want to hit the lock test as soon as possible, and therefore before you have done the merge)

      MergeCompleteAction finishSaving = new MergeCompleteAction() {
        @Override
        public void mergeComplete(boolean success, boolean foundModels) {
          if (success) {
            System.out.println("Initiating database save");
            finishDatabaseSave(saveFile);
          } else {
            JOptionPane.showMessageDialog(_menuBar, "Database merge failed. Check console for details", "Database Merge", JOptionPane.ERROR_MESSAGE);
            sendGuiCompleteSave(saveFile);
          }
        }
      };

      // Runs either directly or after backupDatabase, depending on the backup strategy.
      Runnable continueSaving = new Runnable() {
        @Override
        public void run() {
          ModelInfo info = modelInfo;
          System.out.println("Saving " + info.getDescription() + "(" + info.getFileStatus() + "/" + info.getFileType() + ") to database");
          if (info.isApprovedExecution()) {
            Long modelId = info.getModelId();
            // The lock is released, the status is checked again, and the lock is acquired again
            // through the helper. With a null ID the lock step is skipped and success is kept.
            _dbInterface.releaseLock(GuiFacade.getUsername(), "ID-" + modelId, true);
            boolean success = _fileHelper.passesApprovedExecutionStatusCheck(true);
            if (success) {
              success = modelId == null ? true : _fileHelper.tryAcquireLock(modelId, true);
              if (success) {
                requestMergeFromDB(finishSaving, true);
              }
            }
            // Any failed step closes the save with an immediate completion.
            if (! success) {
              sendGuiCompleteSave(saveFile);
            }
          } else {  // non-execution save, we don't need to do all that merge or db update stuff
            // Skips the merge and goes straight to finishDatabaseSave.
            finishSaving.mergeComplete(true, true);
          }
        }
      };

      // backupDatabase here just runs the callback, so both branches behave the same unless
      // backupDatabase is overridden.
      if (backupStrategy != FileManager.SAVE_FILE_ONLY) {
        backupDatabase(saveFile, continueSaving);
      } else {
        continueSaving.run();
      }
    } else {  // regular file
      // One username and one timestamp are shared by the file save message and the client save, so
      // both describe the same save.
      String username = GuiFacade.getLongUsername();
      long saveTime = System.currentTimeMillis();

      AuroraMessage saveMessage = new AuroraMessage(FileManager.GUI_SAVE_FILE);
      saveMessage.setField(FileManager.FILENAME_PARAM, saveFile);
      saveMessage.setField(FileManager.BACKUP_PARAM, backupStrategy);
      saveMessage.setField(FileManager.BACKUP_APPEND_PARAM, getApprovedBackupAppendage());
      saveMessage.setField(FileManager.PRIMARY_IO_STRATEGY, destination);
      saveMessage.setField(FileManager.USERNAME_PARAM, username);
      saveMessage.setField(FileManager.TIME_PARAM, saveTime);
      saveMessage.setField("save for previous revision", _prevRevMode);
      saveMessage.setField("save mode", _saveMode);
      // Overrides are applied last, after every default field is set.
      if (savePreferences != null) {
        savePreferences.overrideDefaults(saveMessage);
      }

      CondMessage delayForSaveCompletion;
      // If we're not backing up to the server, then we would expect the server to finish
      // the save, but the server's file will have a slightly different name (with 
      // a time-stamp), so we can't just wait for the client file
      if (backupStrategy != FileManager.SAVE_BACKUP_ONLY) {
        saveClientFile(saveFile, username, saveTime, destination);
        delayForSaveCompletion = new FileManager.DelayForSaveCompletion(GuiFacade.getDispatcher().getDispatcher(), saveFile, "Client");
      } else {
        delayForSaveCompletion = new FileManager.DelayForSaveCompletion(GuiFacade.getDispatcher().getDispatcher(), saveFile);
      }

      // The completion is queued as a delayed message before the save message is dispatched, so
      // its condition is already registered when the save goes out.
      sendGuiCompleteSave(saveFile, delayForSaveCompletion);
      GuiFacade.getDispatcher().sendMessage(saveMessage);
      
      if (isWhatIf) {
        String url = (String)GuiFacade.getGuiDataModel().getConfigObject().getParam("access_url");
        // With no access_url configured, the URL begins with the question mark.
        if (url == null) {
          url = "";
        }
        String fullPath = saveFile;
        // The file path is wrapped in double quotes and appended without URL encoding. The io
        // parameter is the FILE strategy's string form.
        String fullUrl = url + "?" +
          "session_type=private" + "&" +
          "file=" + "\"" + fullPath + "\"" + "&" +
          "io=" + SelectedPreferences.IoStrategy.FILE;
        String message = "You are saving a what-if model.\n" +
          "This is the same as performing a Save As, except the change history is cleared so it is easier to tell what is changed in the what-if.\n" +
          "Once the save process completes, you will need to switch to a separate session to run your what-if scenario.\n" +
          "To do so, please shut down your production Aurora session, and use this URL to start a new session.\n" +
          "It will auto-load your what-if model as long as you are working on the same machine, or are using a path that is available\n" +
          "from the other machine.";
        BoeingMenuBar.UrlDisplayPanel urlPanel = new BoeingMenuBar.UrlDisplayPanel(fullUrl, message, false, true);
        
        JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), urlPanel, "Generated URL", JOptionPane.PLAIN_MESSAGE);
      }
    }
  }

  protected void sendGuiStartSave(String filename) {
    // at some point, add some safety if we worry about several people saving to same file, or we wish to
    // prevent extra saves while we're waiting for "complete save", but at current time, these are generally not primary
    AuroraMessage startSave = new AuroraMessage(GUI_START_SAVE_MSG);  
    startSave.setField("filename", filename);
    GuiFacade.getDispatcher().sendMessage(startSave);
  }

  private void sendGuiCompleteSave(String filename) {
    sendGuiCompleteSave(filename, null);
  }
  
  /**
   * With a condition, the completion is placed inside it and sent through the delayed channel;
   * without one, it is dispatched at once.
   */
  private void sendGuiCompleteSave(String filename, CondMessage delay) {
    AuroraMessage completeSave = new AuroraMessage(GUI_COMPLETE_SAVE_MSG);
    completeSave.setField("filename", filename);
    if (delay != null) {
      delay.setMessage(completeSave); // there's no construct here for no-callback...
      GuiFacade.getDispatcher().sendDelayedMessage(delay);
    } else {
      GuiFacade.getDispatcher().sendMessage(completeSave);
    }
  }

  /**
   * The empty string is sent as BACKUP_APPEND_PARAM in every file save.
   */
  protected String getApprovedBackupAppendage() {
    return "";
  }
  
  public interface MergeCompleteAction {
    void mergeComplete(boolean success, boolean foundModels);
  }

  /**
   * Reports a successful merge with found models straight away, without contacting the database.
   */
  protected void requestMergeFromDB(MergeCompleteAction postMergeAction, boolean mergeAndSave) {
    postMergeAction.mergeComplete(true, true);
  }
  
  /**
   * Sends START_SAVE and the database save, then writes a client copy and closes the save once
   * that copy completes.
   */
  protected void finishDatabaseSave(String saveFile) {
    AuroraMessage saveMessage = new AuroraMessage(FileManager.START_SAVE);
    saveMessage.setField("ioStrategy", SelectedPreferences.IoStrategy.DATABASE);
    GuiFacade.getDispatcher().sendMessage(saveMessage);
    // Without a model ID, saveAs stays true and overwrite is false. With ID 7 while the current ID
    // is 7, saveAs is false; with ID 7 while the current ID is 3, saveAs is true; both of these
    // overwrite.
    boolean saveAs = true;
    ModelInfo modelInfo = (ModelInfo)_dataModel.getFileInfo();
    Long modelId = modelInfo.getModelId();
    boolean overwrite;
    if (modelId == null) {
      overwrite = false;
    } else {
      saveAs = !modelId.equals(_dbInterface.getCurrentModelId());
      overwrite = true;
    }
    System.out.println(String.format("SchedulingMenuBar sending database save msg for %s, ID %s", 
      modelInfo.getName(), modelId));
    
    AuroraMessage savetoDbMsg = new AuroraMessage("saveToDatabaseMsg");      
    savetoDbMsg.setField("overwrite", overwrite);
    savetoDbMsg.setField("saveAs", saveAs);
    savetoDbMsg.setField("modelInfo", modelInfo);
    GuiFacade.getDispatcher().sendMessage(savetoDbMsg);

    // Rewrites the model name as a path: "Plan" becomes the supplementary save directory, the
    // separator, "Plan", a dot and EXT. That path is used for both the wait and the client save.
    saveFile = String.format("%s%s%s.%s", _fileHelper.getSupplementaryDBSavePath(), File.separator, saveFile, FileManager.EXT);
    CondMessage waitForClientSave = new FileManager.DelayForSaveCompletion(GuiFacade.getDispatcher().getDispatcher(), saveFile, "Client");

    sendGuiCompleteSave(saveFile, waitForClientSave);
    // The client copy carries the model's last saver and last save time, so getLastSavedTime must
    // not be null here.
    saveClientFile(saveFile, modelInfo.getLastSavedBy(), modelInfo.getLastSavedTime().getTime(), SelectedPreferences.IoStrategy.DATABASE);
  }

  /**
   * The client save message is held until its save-completion condition on saveFile is met, and
   * ExitSafety is then told a save is pending.
   */
  protected void saveClientFile(String saveFile, String username, long saveTime, SelectedPreferences.IoStrategy primaryStrategy) {
    AuroraMessage saveClientMessage = new AuroraMessage("ClientGuiSaveFile");
    saveClientMessage.setField(FileManager.FILENAME_PARAM, saveFile);
    saveClientMessage.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
    saveClientMessage.setField(FileManager.USERNAME_PARAM, username);
    saveClientMessage.setField(FileManager.TIME_PARAM, saveTime);
    saveClientMessage.setField("save for previous revision", _prevRevMode);
    saveClientMessage.setField("save mode", _saveMode);

    CondMessage delayMessage = new FileManager.DelayForSaveCompletion(GuiFacade.getDispatcher().getDispatcher(), saveFile);
    delayMessage.setMessage(saveClientMessage);
    GuiFacade.getDispatcher().sendDelayedMessage(delayMessage);

    _exitSafety.setWaitingForSaveComplete(saveFile);
    
    // Exit-on-save takes precedence; the programinfo message is sent only for a Save As that does
    // not exit.
    if (_savePreferences != null && _savePreferences.isExitOnSave()) {
      _exitSafety.setExitOnSaveComplete(_savePreferences.getExitMsg(), true);
    } else if (_savePreferences != null && _savePreferences._isSaveAs) {
      System.out.println("Will save programinfo");
      _fileHelper.sendSaveInitMessage(FileManager.setExtension(saveFile, FileManager.EXT), "ClientCompleteSave");
    }
  }
  
  protected boolean shouldBackupFile(String filename, SelectedPreferences.IoStrategy destination) {
    return false;
  }
  
  protected void backupDatabase(String filename, Runnable callback) {
    callback.run();
  }
  
  public boolean showSaveQuery() {
    return true;
  }

  /**
   * When the preferences carry no path the user is prompted; a null result means cancel, and the
   * overload then does nothing.
   */
  public void doSaveAs(SavePreferences savePreferences) {
    _savePreferences = savePreferences;
    prepareForSaveAs();
    String saveFile = _savePreferences.getFullFilePath();
    if (saveFile == null) {
      saveFile = getFileNameForSave();
    }
    doSaveAs(saveFile, _savePreferences.isExitOnSave());
  }

  /**
   * The destination comes from the user's selected save destination, not from the preferences'
   * IoStrategy.
   */
  public void doSaveAs(String saveFile, boolean exitOnSave) {
    SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
    SelectedPreferences.IoStrategy dest = prefs.getSaveDestination();

    if (dest == SelectedPreferences.IoStrategy.FILE) {
      // make sure if we're trying to save where the file is already locked, that we pick another location
      FileLockingHelper.LOCK_RESULT lockResult = FileLockingHelper.getInstance().tryLockFile(saveFile, GuiFacade.getUsername());
      // Repeats the prompt until the lock is not ALREADY_LOCKED or the user cancels. The first
      // entry of the lock info is shown as the holder's name.
      while (saveFile != null && lockResult.equals(FileLockingHelper.LOCK_RESULT.ALREADY_LOCKED)) {
        List<String> lockInfo = FileLockingHelper.getInstance().getInfoForLockedFile(saveFile);
        String username = lockInfo == null ? "" : lockInfo.get(0);
        JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "The file '" + FileManager.getFileFromPath(saveFile) + "' is in use by " + username + ", and cannot be modified.  Please choose a different file.", "File Locked", JOptionPane.WARNING_MESSAGE);
        saveFile = getFileNameForSave();
        if (saveFile != null) {
          lockResult = FileLockingHelper.getInstance().tryLockFile(saveFile, GuiFacade.getUsername());
        }
      }
    }
        
    if (saveFile != null) {
      if (_savePreferences != null) {
        _savePreferences._isSaveAs = true;
      }
      File f = new File(saveFile);
      // Only the bare name becomes the current file name; the projects directory is updated for
      // file saves only.
      SchedulingFileManager.setCurrentFilename(f.getName(), dest);
      if (dest == SelectedPreferences.IoStrategy.FILE) {
        SchedulingFileManager.setProjectsDirectory(f.getParent());
      }
      updateFileInfoForSave();
      
      // Move the held file lock over to the new file if the name has changed
      String existingLockedFile = FileManager.removeStandardExtension(FileLockingHelper.getInstance().getCurrentLockedFilename());
      if (! existingLockedFile.equals(FileManager.removeStandardExtension(saveFile))) {
        FileLockingHelper.getInstance().releaseFileLock();
        FileLockingHelper.getInstance().setCurrentLockedFilename(saveFile);
      }
      
      _menuBar.setReadOnly(false); // as soon as we provide a location to write to, the "read-only" file is allowed
                                   // to become a regular file, as we will open a subsequent copy using the new name...
      _menuBar.addRecentFile(saveFile, dest);
      TitularFileFeedbackTracker.getSingleton().setFile(saveFile);
      createSaveMsg(saveFile, dest);          
    }
  }
  
  protected void prepareForSaveAs() { }
  
  /**
   * Prompts for a model or a file according to the saved destination and returns null when the
   * user cancels.
   */
  protected String getFileNameForSave() {
    String saveFile = null;
    SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
    SelectedPreferences.IoStrategy dest = prefs.getSaveDestination();
    boolean backupDest = false; 
    if (SelectedPreferences.IoStrategy.DATABASE.equals(dest)) {
      ModelInfo info = _fileHelper.getDBModelInfo("Save schedule in database as:", true);
      if (info != null) {
        _dataModel.setFileInfo(info);
        saveFile = info.getName();
      } else if (! _fileHelper.isDbAvailable()) { // "Save As" to file if db is not available
        dest = SelectedPreferences.IoStrategy.FILE;
        prefs.setSaveDestination(SelectedPreferences.IoStrategy.FILE);
        backupDest = true;
      }
    }
    if (SelectedPreferences.IoStrategy.FILE.equals(dest)) {
      AuroraFileFilter filter = new AuroraFileFilter();
      String newFilename = SchedulingFileManager.isDefaultFileOpen() ? "" : SchedulingFileManager.getCurrentFilename();
      saveFile = _fileHelper.getVerifiedFilename(filter, SchedulingFileManager.getProjectsDirectory(), newFilename);
      if (saveFile != null) {
        // The chosen name always ends up with the standard EXT extension.
        saveFile = FileManager.setExtension(saveFile, FileManager.EXT);
      }
      if (backupDest) {
        return saveFile;
      }
    }
    SelectedPreferences.IoStrategy currDest = prefs.getSaveDestination();
    // If the saved destination changed during the prompts, the whole lookup is repeated with the
    // new destination.
    if (currDest.equals(dest)) {
      return saveFile;
    }
    return getFileNameForSave();
  }
  
  protected void updateFileInfoForSave() { }
  
  /**
   * Tracks one pending save; a matching completion clears it and, if an exit was requested, closes
   * the application.
   */
  protected class ExitSafety implements Subscriber {
    protected boolean _waitingForSaveComplete;
    protected String _lastFilename;
    protected String _exitMsg;
    protected boolean _exitOnSaveComplete = false;
    
    public ExitSafety() {
      GuiFacade.getDispatcher().subscribeToMessage(GUI_COMPLETE_SAVE_MSG, this);
    }
    
    public boolean isSafeToExit() {
      // Calling this arms exit-on-completion, so a caller that gets false sees the application
      // exit once the pending save completes.
      _exitOnSaveComplete = true;
      return ! _waitingForSaveComplete;
    }
    
    public void setExitOnSaveComplete(String exitMsg, boolean doExit) {
      _exitOnSaveComplete = doExit;
      _exitMsg = exitMsg;
    }
    
    public void setWaitingForSaveComplete(String filename) {
      _waitingForSaveComplete = true;
      // Stored with the extension so that it matches the filename in completion messages; "Plan"
      // is stored as "Plan" plus EXT.
      _lastFilename = FileManager.setExtension(filename, FileManager.EXT);
    }
    
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      String msgName = msg.getMsgName();
      // Completions that arrive while no save is pending are ignored.
      if (msgName.equals(GUI_COMPLETE_SAVE_MSG) && _lastFilename != null) {
        boolean safeToExit = true;
        // The filename is compared only when the message carries the FILE strategy. The
        // completions sent by this class set only "filename", so any of them clears the wait.
        if (SelectedPreferences.IoStrategy.FILE.equals(msg.getField("ioStrategy"))) {
          safeToExit = _lastFilename.equals(msg.getField("filename"));
        }
        if (safeToExit) {
          _waitingForSaveComplete = false;
          _lastFilename = null;

          if (_exitOnSaveComplete) {
            // The exit message is shown only when one was given and a GUI exists; the exit happens
            // either way.
            if (_exitMsg != null && GuiFacade.hasGui()) {
              JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), _exitMsg);
            }
            _menuBar.performImmediateExit();
          }
        }
      }
      // Always reports the message as handled.
      return true;
    }
  }

  /**
   * Has the same side effect: it arms exit-on-completion for any pending save.
   */
  public boolean isSafeToExit() {
    return _exitSafety.isSafeToExit();
  }
}
