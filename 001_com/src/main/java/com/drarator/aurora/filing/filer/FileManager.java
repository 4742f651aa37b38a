package com.drarator.aurora.filing.filer;

import com.google.common.io.Closeables;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.MessageToOperationInfoConverter;
import com.drarator.aurora.filing.filer.conversions.ScaVersionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.vladium.utils.SystemInformation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply getCurrVersion and getPrevVersion, and both are called inside this class's
 * constructor before subclass field initializers run, so overrides must not depend on the
 * subclass's own instance fields.
 */
public abstract class FileManager implements Subscriber {

	/**
	 * Selects the stream wrapper in getOutputStream: TEXT gets the raw buffered stream, while
	 * DEFAULT and OBJECT get an ObjectOutputStream.
	 */
	public enum ComponentType {
		DEFAULT,
		OBJECT,
		TEXT
	}

	/** A structure designed to delay messages until a save completes. */
	public static class DelayForSaveCompletion extends DelayForFinalHandling {

		/**
		 * Holds a message until COMPLETE_SAVE or SAVE_FAILED arrives for the named file, so the
		 * held message is released whether the save succeeds or fails.
		 */
		public DelayForSaveCompletion(final Dispatcher dispatcher, final String waitName) {
			super(dispatcher, waitName, FileManager.COMPLETE_SAVE, FileManager.SAVE_FAILED);
		}

		/**
		 * The prefix goes in front of both names, e.g. prefix "Core" waits on "CoreCompleteSave"
		 * and "CoreSaveFailed", which matches a MessageConverter with that prepend and an empty
		 * postpend.
		 */
		public DelayForSaveCompletion(final Dispatcher dispatcher, final String waitName, final String msgPrefix) {
			super(dispatcher, waitName, msgPrefix + FileManager.COMPLETE_SAVE, msgPrefix + FileManager.SAVE_FAILED);
		}

		@Override
		protected boolean checkMsgApplicability(final AuroraMessage msg) {
			// When the parent reports the message as not applicable (so it counts toward release),
			// the final and substitute filenames it carries are copied onto the held message _msg,
			// so the released message learns where the save actually ended up.
			final boolean msgApplicable = super.checkMsgApplicability(msg);
			if (!msgApplicable) {
				String finalFilename = (String) msg.getField(FileManager.FINAL_FILENAME);
				if (finalFilename != null) {
					_msg.setField(FileManager.FINAL_FILENAME, finalFilename);
				}

				finalFilename = (String) msg.getField(FileManager.SUBSTITUTE_FILENAME);
				if (finalFilename != null) {
					_msg.setField(FileManager.SUBSTITUTE_FILENAME, finalFilename);
				}
			}
			return msgApplicable;
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(FileManager.class);
	public static final boolean SUPPRESS_VERSIONING = false;
	/**
	 * Message name sent by checkReconstituteAurora when a loaded user file has no "aur" entry.
	 */
	public static final String ENABLE_AURORA_RECONSTITUTION = "ReconstituteAurora";
	/**
	 * Set to the most recently constructed manager by setInstance at the end of the constructor;
	 * the static helpers unzipFiles, getCurrentVersionInputStream and performPostLoadCleanup act
	 * on it and return early while it is null.
	 */
	protected static FileManager _instance;

	/**
	 * These names are not final and are base names; sendMessage, isMessageOfType and subscribe
	 * pass them through _messageConverter, while registerClient and the delay classes use some of
	 * them unconverted.
	 */
	public static String GUI_LOAD_FILE = "GuiLoadFile";
	public static String GUI_SAVE_FILE = "GuiSaveFile";
	public static String GUI_NEW_FILE = "GuiNewFile";
	public static String REOPEN_FILE = "GuiReopenFile";
	public static String START_SAVE = "StartSave";
	public static String START_LOAD = "StartLoad";
	public static String START_NEW = "StartNew";
	public static String FILE_SAVE_MSG = "StartFileSave";
	public static String FILE_LOAD_MSG = "StartFileLoad";
	public static String FILE_NEW_MSG = "StartFileNew";
	public static String COMPLETE_FILE_SAVE_MSG = "CompleteFileSave";
	public static String COMPLETE_FILE_LOAD_MSG = "CompleteFileLoad";
	public static String COMPLETE_FILE_NEW_MSG = "CompleteFileNew";
	public static String COMPLETE_SAVE = "CompleteSave";
	public static String COMPLETE_LOAD = "CompleteLoad";
	public static String COMPLETE_NEW = "CompleteNew";
	public static String SAVE_FAILED = "SaveFailed";
	public static String LOAD_FAILED = "LoadFailed";
	public static String CHECK_FILE_CONVERTIBLE = "CheckFileConvertible";
	public static String REPLY_FILE_CONVERTIBLE = "ReplyFileConvertible";
	/**
	 * Component-file extension; DEFAULT_FILE, getBackupAppendage and removeStandardExtension build
	 * on it, and getExtension lowercases before comparing, so "MODEL.CMP" also matches.
	 */
	public static String EXT = "cmp";
	/**
	 * init rebuilds DEFAULT_FILE as DEFAULT_FILE_BASE under the working directory when a config is
	 * given; DEFAULT_FILE_BASE keeps the bare name for that rebuild.
	 */
	public static String DEFAULT_FILE = "untitled."+EXT;
	public static String DEFAULT_FILE_BASE = "untitled."+EXT;
	public static String CLEAR_DATA_MODEL = "ModelCleared";
	public static String DATA_MODEL_CLEARED = "GuiDataModelCleared";
	/**
	 * User-file load chains hold their first component until this message arrives, so components
	 * fill a model that has already been cleared.
	 */
	public static String STD_LOAD_WAIT = DATA_MODEL_CLEARED;
	// note that these file names may be set to the fully specified file in init; in the meantime they should
	// remain as they are to be read as resources
	public static String PROG_FILE = "programinfo";
	/**
	 * prepareProgFile rebuilds PROG_FILE from this base, under getAuroraApplicationDataDirectory()
	 * plus the domain folder.
	 */
	public static String PROG_FILE_BASE = "programinfo";
	/**
	 * Type indexes 0 and 1 select registry lists; NUM_FILE_TYPES - 1 equals USER_FILE_INDEX, so
	 * the checks written as typeIndex == NUM_FILE_TYPES - 1 (progress bar, "destroybox") fire for
	 * user files and not for program info.
	 */
	public static int NUM_FILE_TYPES = 2;
	public static int USER_FILE_INDEX = 1;
	public static int PROG_FILE_INDEX = 0;
	/**
	 * Save-request fields: BACKUP_PARAM carries one of the SAVE_* integers, and the other two
	 * shape the path built by getBackupFile.
	 */
	public static String BACKUP_PARAM = "backup";
	public static String BACKUP_APPEND_PARAM = "backup appendage";
	public static String BACKUP_FOLDER_PARAM = "backup folder";
	/**
	 * Both are set from each GUI save message and default to "" and DEFAULT_BACKUP_FOLDER.
	 */
	public String _backupAppendage;
	public String _backupFolder;
	/**
	 * Values for _saveType; checkMoveFile writes a backup jar for any value other than
	 * SAVE_FILE_ONLY, and for SAVE_BACKUP_ONLY it also deletes the main file.
	 */
	public static int SAVE_FILE_ONLY = 0;
	public static int SAVE_BACKUP_ONLY = 1;
	public static int SAVE_FILE_AND_BACKUP = 2;
	/**
	 * Key that carries the target file on GUI messages but the component name on per-component
	 * save and load messages; FileSubscriber and the delay classes compare against it.
	 */
	public static String FILENAME_PARAM = "filename";
	public static String REFERENCE_NAME = "reference name"; // the name of the file you want with regard to, say, staging users
	public static String FINAL_FILENAME = "final filename"; // in case the saved file is actually a copy of a master file.
	public static String SUBSTITUTE_FILENAME = "substitute filename"; // in the event that a file is saved to a temp location
	public static String PRIMARY_IO_STRATEGY = "primaryStrategy";
	public static String USERNAME_PARAM = "username";
	public static String TIME_PARAM = "time";
	public static String CORE_FILE_MANAGER = "core file manager";
	public static String GUI_FILE_MANAGER = "gui file manager";
 
	/**
	 * A relative path, so unless the save message names a folder, backups land relative to the
	 * process working directory.
	 */
	public static String DEFAULT_BACKUP_FOLDER = "Approved File Backups";
	
	/**
	 * Evaluated at class load, which calls getSafeUserDataDirectory and so creates that folder;
	 * init may replace the value with the config's TempDir.
	 */
	protected static String UNZIP_FOLDER = getSafeUserDataDirectory() +File.separator+"temp_files";
	/**
	 * Filled by registerManager, which the constructor calls first so that later constructor steps
	 * can already find this manager; a second manager with the same code replaces the first.
	 */
	protected static Map<String, FileManager> _managerMap = new HashMap<String, FileManager>();

	public final static String EMERGENCY_DATA_COMPONENT = "emergency";
	/**
	 * Components listed here get no version header on save and no header read on load;
	 * writeVersionInformation casts to ObjectOutputStream, so a TEXT component must be added here
	 * through addComponentToSkipVersionSet.
	 */
	protected static Set<String> SKIP_VERSION_INFO_SET = new HashSet<>(Arrays.asList(EMERGENCY_DATA_COMPONENT));
	/**
	 * Components missing from this map are treated as DEFAULT.
	 */
	protected static Map<String, ComponentType> COMPONENT_TYPE_MAP = new HashMap<>();

	/**
	 * When the configured domain equals this fixed name, temp folder names get a process-id
	 * suffix, so two processes opening the same file name get different folders.
	 */
	public static final boolean PID_OK = ConfigObject.DOMAIN.equals("Boeing");
	
	/**
	 * A 1 MiB copy buffer, allocated anew for each component read from or written to a jar.
	 */
	private static final int READ_WRITE_BUFFER_SIZE = 1048576; // in bytes
	
	public static final String SAVE_FOR_PREV_REV_PARAM = "save for previous revision";
	public static final String SAVE_MODE_PARAM = "save mode";
	/**
	 * Static so that writeVersionInformation sees the mode of the save in progress; save sets
	 * both, the FILE branch for COMPLETE_SAVE resets SAVE_FOR_PREV_REV, and finalizeSave resets
	 * SAVE_MODE.
	 */
	public static boolean SAVE_FOR_PREV_REV = false;
	public static String SAVE_MODE = null;
	
	
	// the following fields are for the purpose of jarring files
	
	/** one of SAVE_FILE_ONLY, SAVE_BACKUP_ONLY or SAVE_FILE_AND_BACKUP */
	protected int _saveType;

	/** maps component name to version */
	protected Map<String, String> _fileVersionByComponent;
	/** maps component name to previous version */
	protected Map<String, String> _prevVersion;
	protected Dispatcher _dispatcher;

	/**
	 * Maps, per type index, component name to the stream opened by initStandardSave; the key set
	 * decides which temp files jarFiles writes and deleteTempFiles removes, and an "aur" key maps
	 * to null.
	 */
	protected List<Map<String, OutputStream>> _extFileMap; // used to remember streams for file writing

	/** A registry of each type of data component, by name, for each file type index.
	 * Alterations during loading occur to _activeRegistry. */
	protected List<List<RegistryRecord>> _clientRegistry;

	/** the items in the registry with which work will actually be done */
	protected List<RegistryRecord> _activeRegistry;
	/** all importable fields in the unzipped file */
	protected List<String> _fullRegistry;
	/**
	 * Written after each component's version header and read back by sendLoadMsg; within one save
	 * every component gets the same value.
	 */
	protected long _confirmationNum;
	/**
	 * Target of autoSave; only standard saves update it.
	 */
	protected String _lastFile; //file used for auto save
	/**
	 * Name used in completion and failure messages and as the version handler's file context; it
	 * falls back to the actual filename.
	 */
	protected String _referenceName;
	/**
	 * _finFilename is where a saved substitute is finally copied; _substituteFilename, when set,
	 * is the path finalizeSave jars instead of the requested filename; moveFileToFinalLocation
	 * clears both.
	 */
	protected String _finFilename;
	protected String _substituteFilename;
	/**
	 * Enables the copy to _finFilename in finalizeSave; set through setSaveAndTransfer.
	 */
	protected boolean _saveAndTransfer = false;
	
	/** maps each client to its subscriber shell, so that the shell can be unsubscribed */
	protected Map<Subscriber, Subscriber> _clientHash;


	/**
	 * Set by tryCreateFileFolder before any component path is built, because getUnjarredFilename
	 * resolves names against it; cleared by deleteTempFolder.
	 */
	protected String _tempFolder; //folder in which file contents are stored while in memory
	protected ShaiCalendar _loadStart; //time when load initiated, for the sake of diagnostics
	protected ShaiCalendar _saveStart;
	protected MessageConverter _messageConverter;
	/**
	 * With _checkFileInUse set, tryCreateFileFolder treats an existing folder as in use by another
	 * operation; the constructor turns it on.
	 */
	protected boolean _checkFileInUse = false; // enable locking
	protected boolean _informUserOfFileProblem = true; // print warnings to a dialog
	
	protected String _initialWorkingDir; // working directory at startup
	protected String _domain; // the site to which Aurora is deployed
	/**
	 * A counter rather than a flag: sendSaveMessages increments it after its checks pass and
	 * finalizeSave decrements it, so overlapping saves keep isSaving true until the last one
	 * finishes.
	 */
	protected int _isSaving = 0;	

	public FileManager(final Dispatcher dispatcher, final ConfigObject config, final String managerId) {
		// An empty prefix and suffix leave every message name unchanged.
		this(dispatcher, config, new MessageConverter("", ""), managerId);
	}

	/** Optional managerId allows a file manager to be identified by some code, so that other components can access it by calling getManager */
	public FileManager(final Dispatcher dispatcher, final ConfigObject config, final MessageConverter messageConverter, final String managerId) {
		LOGGER.info("initializing file manager");
		
		if (managerId != null) {
			// register this manager first so that later steps (like subscription to init file messages)
			// can access it
			registerManager(managerId, this);
		}
		
		// Set before init so that tryCreateFileFolder treats an existing temp folder as in use.
		_checkFileInUse = true;
		_informUserOfFileProblem = true;

		_messageConverter = messageConverter;
		_initialWorkingDir = System.getProperty("user.dir");

		_dispatcher = dispatcher;
		_fileVersionByComponent = getCurrVersion();
		_prevVersion = getPrevVersion();
		// getPrevVersion may return null; the current map then also serves as the previous one, so
		// writeVersionInformation has a map in either case.
		if (_prevVersion == null) {
			_prevVersion = _fileVersionByComponent;
		}
		// With a null dispatcher no GUI, save or load messages are subscribed, and initFileReading
		// also returns early.
		if (dispatcher != null) {
			subscribe(dispatcher);
		}

		_fullRegistry = new ArrayList<String>();

		// Both lists get one entry per type index before init runs, because init and later
		// registration index into them.
		_extFileMap = new ArrayList<Map<String, OutputStream>>(FileManager.NUM_FILE_TYPES);
		_clientRegistry = new ArrayList<List<RegistryRecord>>(FileManager.NUM_FILE_TYPES);
		for (int i = 0; i < FileManager.NUM_FILE_TYPES; i++) {
			_clientRegistry.add(i, new ArrayList<RegistryRecord>());
			_extFileMap.add(i, new HashMap<String, OutputStream>());
		}
		_clientHash = new HashMap<Subscriber, Subscriber>();
		_confirmationNum = 0;

		// setInstance follows init, so _instance is published after setup is done.
		init(config);

		setInstance();
	}

	/**
	 * True while at least one save has passed the checks in sendSaveMessages and has not yet
	 * reached the decrement in finalizeSave.
	 */
	public boolean isSaving(){
		if (_isSaving > 0){
			return true;
		} else {
			return false;
		}
	}

	public void incrementSaving(){
		_isSaving += 1;
		System.out.println("Save lock "+_isSaving);
	}
	
	public void decrementSaving(){
		_isSaving -= 1;
		System.out.println("Save lock "+(_isSaving==0 ? "off" : _isSaving));
	}

	/**
	 * Adds a component whose stream holds no version header; save and load both consult the set,
	 * so register before either touches that component.
	 */
	public static void addComponentToSkipVersionSet(String component){
		SKIP_VERSION_INFO_SET.add(component);
	}
	
	public static void setComponentType(String component, ComponentType type) {
		COMPONENT_TYPE_MAP.put(component, type);
	}
	
	public void setSaveAndTransfer(boolean saveAndTransfer) {
		_saveAndTransfer = saveAndTransfer;
	}

	protected void setInstance() {
		_instance = this;
	}

	/** delete all files that are currently unzipped */
	public static void scrubFiles() {
		// Creates UNZIP_FOLDER if it is missing; otherwise empties it but keeps the folder itself.
		final File prospectiveFolder = new File(UNZIP_FOLDER);
		if (!prospectiveFolder.exists()	) {
			prospectiveFolder.mkdirs();
		} else {
			deleteFolderContents(prospectiveFolder); // it is safer to delete contents, since we won't have the folder replaced.
		}
	}

	/**
	 * Without a config the defaults stay: DEFAULT_FILE remains a bare name, UNZIP_FOLDER keeps its
	 * class-load value, and PROG_FILE keeps the resource name.
	 */
	protected void init(final ConfigObject config) {
		if (config != null) {
			final String workingDir = System.getProperty("user.dir");
			DEFAULT_FILE = workingDir + File.separator + DEFAULT_FILE_BASE;
			
			// A null from getFullPath leaves UNZIP_FOLDER unchanged.
			final String unzipFolder = config.getFullPath("TempDir");
			if (unzipFolder != null) {
				UNZIP_FOLDER = unzipFolder;						
			}
			
			prepareProgFile();

		}
		// _lastFile starts at the default file, so autoSave has a target before any save.
		_lastFile = DEFAULT_FILE;
		initFileReading();
		_saveType = SAVE_FILE_ONLY;
		
		if (_messageConverter != null) {
			registerMessageTypesWithOperationTranslator();
		}
	}
	
	/**
	 * A save message without BACKUP_PARAM leaves _saveType as it was, which is SAVE_FILE_ONLY
	 * after init or after the previous FILE COMPLETE_SAVE.
	 */
	protected void trySetBackupStatus(final Integer backupStatus) {
		if (backupStatus != null) {
			_saveType = backupStatus;
		}
	}

	/**
	 * mkdirs creates the per-domain folder but not the file; PROG_FILE becomes <application
	 * data>/<DOMAIN>/programinfo as a full path.
	 */
	protected void prepareProgFile() {
		
		String progInfoPath = getAuroraApplicationDataDirectory();
		progInfoPath += File.separator + ConfigObject.DOMAIN;
		final File f = new File(progInfoPath);
		f.mkdirs();
				
		PROG_FILE = progInfoPath + File.separator + PROG_FILE_BASE;
		
	}

	/**
	 * Appends the domain and a "temp" folder to the application data directory and creates them; a
	 * failed mkdirs is ignored and the path is returned anyway.
	 */
	public static String getSafeUserDataDirectory() {
		
		String dataDir = getAuroraApplicationDataDirectory();
		dataDir += File.separator + ConfigObject.DOMAIN;
		dataDir += File.separator + "temp";
		
		final File f = new File(dataDir);
		f.mkdirs();
		
		return dataDir;
		
	}

	public static String getAuroraApplicationDataDirectory() {
		return getUserApplicationData() + File.separator + "Aurora";
	}

	/**
	 * On an OS whose name contains "win" (checked case-insensitively) this is the APPDATA
	 * environment variable, which can be null; elsewhere it is .config under user.home.
	 */
	public static String getUserApplicationData() {
		String appData;
		final String os = System.getProperty("os.name");
		if (os.toLowerCase().contains("win")){
			appData = System.getenv().get("APPDATA");
		} else {
			appData = System.getProperty("user.home") + File.separator + ".config";
		}
		return appData;
	}

	/** Use this method because it ensures that messages have a domain-appropriate name. */
	protected void sendMessage(final AuroraMessage message) {
		// DisplayWarning keeps its raw name whatever the converter; every other name gets the
		// converter's prefix and suffix.
		if (!"DisplayWarning".equals(message.getMsgName())) {
			convertMessageType(message);	
		}
		_dispatcher.acceptMsg(message);
	}

	protected void convertMessageType(final AuroraMessage message) {
		if (_messageConverter == null) {
			return;
		}
		// Example: converter ("Gui", "") turns "StartSave" into "GuiStartSave"; a second call on
		// the same message would prefix again, because getMsgName then returns the converted name.
		message.setMessageType(new AuroraMessageType(_messageConverter.getMessageName(message.getMsgName())));		
	}
	
	protected boolean isMessageOfType(final AuroraMessage msg, final String typeOfInterest) {
		// Needs a non-null _messageConverter; the names must match exactly, so "AutoSave" and the
		// init-file names match only under this manager's prefix and suffix.
		final String msgName = msg.getMsgName();
		return msgName.equals(_messageConverter.getMessageName(typeOfInterest));
	}

	public static FileManager getManager(final String managerCode) {
		// Returns null for an unknown code; the static register and unregister helpers then log
		// and return.
		return _managerMap.get(managerCode);
	}

	public static void registerManager(final String managerCode, final FileManager mgr) {
		_managerMap.put(managerCode, mgr);
	}

	protected void initFileReading() {
		// Subscribes to the converted ReadInitFile and SaveInitFile names, which receiveMsg
		// handles by loading or saving PROG_FILE under PROG_FILE_INDEX.
		if (_messageConverter == null || _dispatcher == null) {
			return;
		}
		final String readMsg = _messageConverter.getMessageName("ReadInitFile");
		final String saveMsg = _messageConverter.getMessageName("SaveInitFile");
		_dispatcher.subscribe(this, readMsg);
		_dispatcher.subscribe(this, saveMsg);
	}

	/** read file version map for current executable from resource */
	protected abstract Map<String, String> getCurrVersion();

	/** alter in subclass to prompt for previous version location */
	protected abstract Map<String, String> getPrevVersion();

	public String getInitialWorkingDir() {
		return _initialWorkingDir;
	}

	protected void subscribe(final Dispatcher dispatcher) {
		// An exception while subscribing goes to the exception handler, and the subscriptions
		// after it in this block are not made.
		try {
			dispatcher.subscribe(this, _messageConverter.getMessageName(GUI_SAVE_FILE));
			dispatcher.subscribe(this, _messageConverter.getMessageName(GUI_LOAD_FILE));
			dispatcher.subscribe(this, _messageConverter.getMessageName(COMPLETE_SAVE), 0); // I want this called first.
			dispatcher.subscribe(this, _messageConverter.getMessageName(COMPLETE_LOAD), 0);
			dispatcher.subscribe(this, _messageConverter.getMessageName(LOAD_FAILED), 0);
			dispatcher.subscribe(this, _messageConverter.getMessageName(COMPLETE_FILE_SAVE_MSG));
			dispatcher.subscribe(this, _messageConverter.getMessageName(COMPLETE_FILE_LOAD_MSG));
			dispatcher.subscribe(this, _messageConverter.getMessageName(GUI_NEW_FILE));
			dispatcher.subscribe(this, _messageConverter.getMessageName(CHECK_FILE_CONVERTIBLE));
		} catch (final Exception ex) {
			getExceptionHandler().handleException(ex);
		}
	}

	private void registerMessageTypesWithOperationTranslator() {
		// Registers the start and complete message pairs for loading and saving with a
		// MessageToOperationInfoConverter, together with the advice text shown for each operation.
		new MessageToOperationInfoConverter(_dispatcher, _messageConverter.getMessageName(START_LOAD), _messageConverter.getMessageName(COMPLETE_LOAD), "loading",
		"Try again if this was the first time you tried to load the file. If this was a subsequent attempt to load the file, restart Aurora.");
		new MessageToOperationInfoConverter(_dispatcher, _messageConverter.getMessageName(START_SAVE), _messageConverter.getMessageName(COMPLETE_SAVE), "saving",
		"Try again if this was the first time you tried to save the file. If this was a subsequent attempt to save the file, restart Aurora.");			
	}

	protected CentralExceptionHandler.AppSystem getAppSystem() {
		return CentralExceptionHandler.AppSystem.SERVER;
	}

	/** This is an important receive for a client to make a request of the file handler
	 *  The strategy here is that a client must begin in registering by extension.
	 *  Note that the client should send the message containing a file name to a different address, which
	 *  will subsequently be received by all clients registered for that extension. */
	public static void registerForFileMsg(final Subscriber receiver, final String extension, final boolean required, final String managerCode) {
		// Priority 3 places the client after lower priorities and after earlier registrations with
		// priority 3.
		registerForFileMsg(receiver, extension, 3, required, managerCode); // 3 is to be a medium priority
	}
	
	/** This is an important receive for a client to make a request of the file handler
	 *  The strategy here is that a client must begin in registering by extension.
	 *  Note that the client should send the message containing a file name to a different address, which
	 *  will subsequently be received by all clients registered for that extension.
	 *  Used by program file manager. */
	public static void registerForProgramFileMsg(final Subscriber receiver, final String extension, final String managerCode) {
		// Program-info clients go into the PROG_FILE_INDEX list with priority 1 and required set
		// to false.
		final FileManager mgr = getManager(managerCode);
		if (mgr != null) {
		    mgr.registerForFileMsgInternal(receiver, extension, 1, false, PROG_FILE_INDEX);
		} else {
		    LOGGER.warn("No "+managerCode+" is registered to handle "+extension+" files.");
		}
	}

	/** This is an important receive for a client to make a request of the file handler
	 *  The strategy here is that a client must begin in registering by extension.
	 *  Note that the client should send the message containing a file name to a different address, which
	 *  will subsequently be received by all clients registered for that extension. */
	public static void registerForFileMsg(final Subscriber receiver, final String extension, final int priority, final boolean required, final String managerCode) {
	    final FileManager mgr = getManager(managerCode);
	    if (mgr != null) {
	        mgr.registerForFileMsgInternal(receiver, extension, priority, required, USER_FILE_INDEX);
	    } else {
	        LOGGER.warn("No "+managerCode+" is registered to handle "+extension+" files.");
	    }
	}

	protected void registerForFileMsgInternal(final Subscriber client, final String extension, final int priority, final boolean required, final int typeIndex) {
		// Wraps the client in a FileSubscriber before adding its record, so the dispatcher
		// forwards it only save and load messages that name this extension.
		registerClient(client, extension);

		final List<RegistryRecord> records = _clientRegistry.get(typeIndex);
		// Scans from the end for the last record whose priority is at most the new one and inserts
		// after it, keeping the list ascending. Example: priorities [1, 3, 5] and a new 3 give [1,
		// 3, 3, 5], with the new record after the older 3.
		for (int i = records.size()-1; i >= 0; i--) {
			final RegistryRecord curr = records.get(i);
			if (priority >= curr._priority) {
				final RegistryRecord newRec = new RegistryRecord(extension, priority, client, required);
				records.add(i+1, newRec);
				return;
			}
		}
		final RegistryRecord newRec = new RegistryRecord(extension, priority, client, required);
		// Reached when the list is empty or every record has a higher priority, so the new record
		// goes first.
		records.add(0, newRec);
	}

	/** Note that this accomplishes an important task; the client is a generic subscriber, but we also want to specialize to filenames */
	protected void registerClient(final Subscriber client, final String extension) {
		// The shell subscribes to the unconverted FILE_SAVE_MSG and FILE_LOAD_MSG names;
		// _clientHash keeps it so that unregisterClientInternal can unsubscribe the same object,
		// and registering one client twice replaces the stored shell.
		final Subscriber subscriberShell = new FileSubscriber(client, extension);
		_dispatcher.subscribe(subscriberShell, FILE_SAVE_MSG);
		_dispatcher.subscribe(subscriberShell, FILE_LOAD_MSG);
		_clientHash.put(client, subscriberShell);
	}

	public static void unregisterClient(final Subscriber client, final String managerCode) {
		final FileManager mgr = getManager(managerCode);
		if (mgr != null) {
		    mgr.unregisterClientInternal(client);
		} else {
		    LOGGER.info("No "+managerCode+" exists to unregister "+client.getClass().getSimpleName());
		}
	}
	
	public void unregisterClientInternal(final Subscriber client) {
		// A missing shell is only logged, and the registry lists are still searched.
		final Subscriber registeredShell = _clientHash.get(client);
		if (registeredShell == null) {
			LOGGER.error("client "+client+" is not registered");
		} else {
			_dispatcher.unsubscribe(registeredShell, FILE_SAVE_MSG);
			_dispatcher.unsubscribe(registeredShell, FILE_LOAD_MSG);
		}

		// Removes the first record for this client across type indexes and returns, so a client
		// registered for several extensions loses one record per call.
		for (int typeIndex = 0; typeIndex < NUM_FILE_TYPES; typeIndex++) {
			final List<RegistryRecord> records = _clientRegistry.get(typeIndex);
			for (final RegistryRecord curr : records) {
				if (curr._subscriber.equals(client)) {
					records.remove(curr);
					return;
				}
			}
		}
		LOGGER.error("could not find client "+client+" in registry list");
	}

	@Override
	public boolean receiveMsg(final AuroraMessage msg) {
		// GUI save requests store the naming fields and backup settings on the manager before save
		// starts, because later stages read them from fields rather than from messages.
		if (isMessageOfType(msg, GUI_SAVE_FILE)) {
			LOGGER.info("saving files");
			_referenceName = (String) msg.getField(REFERENCE_NAME);
			if (_referenceName == null) {
				_referenceName = (String) msg.getField(FILENAME_PARAM);
			}
			_finFilename = (String) msg.getField(FINAL_FILENAME);
			final String filename = (String) msg.getField(FILENAME_PARAM);
			_substituteFilename = (String) msg.getField(SUBSTITUTE_FILENAME);
			_backupAppendage = msg.getField(BACKUP_APPEND_PARAM, "");
			_backupFolder = msg.getField(BACKUP_FOLDER_PARAM, DEFAULT_BACKUP_FOLDER);
			trySetBackupStatus((Integer) msg.getField(BACKUP_PARAM));
			final String username = (String) msg.getField(USERNAME_PARAM);
			final SelectedPreferences.IoStrategy primaryStrategy = 
					(SelectedPreferences.IoStrategy) msg.getField(PRIMARY_IO_STRATEGY);
			// A missing time means now, a missing save-for-previous flag means false, and a
			// missing save mode means null.
			final long time = msg.hasField(TIME_PARAM) ? (Long) msg.getField(TIME_PARAM) : System.currentTimeMillis();
			Boolean saveForPrev = (Boolean) msg.getField(SAVE_FOR_PREV_REV_PARAM);
			final String saveMode = msg.hasField(SAVE_MODE_PARAM) ? (String) msg.getField(SAVE_MODE_PARAM) : null;
			if (saveForPrev == null) {
				saveForPrev = false;
			}
			save(filename, username, true, primaryStrategy, time, saveMode, saveForPrev);

		} else if (isMessageOfType(msg, GUI_LOAD_FILE)) {
			LOGGER.info("loading files");
			final String filename = (String) msg.getField(FILENAME_PARAM);
			// The reference name falls back to the filename, so version handling and failure
			// messages have a name to use.
			_referenceName = (String) msg.getField(REFERENCE_NAME);
			if (_referenceName == null) {
				_referenceName = filename;
			}
			final SelectedPreferences.IoStrategy primaryStrategy = 
					(SelectedPreferences.IoStrategy) msg.getField(PRIMARY_IO_STRATEGY);
			System.out.println("loading "+filename);
			System.out.println("(ref "+_referenceName+")");
			load(filename, primaryStrategy);

		} else if (isMessageOfType(msg, GUI_NEW_FILE)) {
			LOGGER.info("new file");
			newFile();

		} else if (isMessageOfType(msg, COMPLETE_FILE_SAVE_MSG)) {
			completeStandardSave(msg);

		} else if (isMessageOfType(msg, COMPLETE_FILE_LOAD_MSG)) {
			completeStandardLoad(msg);

		} else if (isMessageOfType(msg, COMPLETE_SAVE)) {
			// A COMPLETE_SAVE without ioStrategy does not reach finalizeSave; only the
			// FILE-strategy branch below jars and cleans up.
			if (!msg.hasField("ioStrategy")) {
				// a COMPLETE_SAVE without an ioStrategy ends an emergency save
				System.out.println("Received emergency save termination");
				destroyProgressBar();
			}
			if (SelectedPreferences.IoStrategy.FILE.equals(msg.getField("ioStrategy"))) {
				// Reset here so the next save defaults to the current version format.
				SAVE_FOR_PREV_REV = false;
				final String filename = (String) msg.getField(FILENAME_PARAM);
				// These casts and unboxings expect the fields set by dispatchSaveMessages, so a
				// FILE completion sent from elsewhere must carry destroybox and savetype.
				final boolean destroyBox = (Boolean) msg.getField("destroybox");
				final int savetype = (Integer) msg.getField("savetype");
				final SelectedPreferences.IoStrategy primaryStrategy = 
						(SelectedPreferences.IoStrategy) msg.getField(PRIMARY_IO_STRATEGY);
				final String username = (String) msg.getField(USERNAME_PARAM);
				final Long saveTime = (Long) msg.getField(TIME_PARAM);
				finalizeSave(filename, username, destroyBox, savetype, primaryStrategy, saveTime);

				final ShaiCalendar end = new ShaiCalendar();
				if (_saveStart != null) {
					final long diff = _saveStart.getMilliDifference(end, true);
					System.out.println("took "+(diff/1000.0)+" seconds to save");
					_saveStart = null;
				}

				// Runs after finalizeSave, which needs the temp folder to jar from.
				deleteTempFolder();
				// Backup mode applies to one save; the next save without BACKUP_PARAM uses
				// SAVE_FILE_ONLY.
				_saveType = SAVE_FILE_ONLY;
			}

		} else if (isMessageOfType(msg, COMPLETE_LOAD)) {

			// Only FILE-strategy completions correspond to this manager's unjarred temp folder.
			if (SelectedPreferences.IoStrategy.FILE.equals(msg.getField("ioStrategy"))) {
				finalizeLoad((String) msg.getField(FILENAME_PARAM), (Boolean) msg.getField("destroybox"));

				final ShaiCalendar end = new ShaiCalendar();
				if (_loadStart != null) {
					final long diff = _loadStart.getMilliDifference(end, true);
					LOGGER.info("took "+(diff/1000.0)+" seconds to load");
					_loadStart = null;
				}

				deleteTempFolder();
			}

		} else if (isMessageOfType(msg, LOAD_FAILED)) {
			// A load failure still deletes the temp files, removes the progress bar (destroyBox is
			// true) and deletes the temp folder.
			if (SelectedPreferences.IoStrategy.FILE.equals(msg.getField("ioStrategy"))) {
				final String filename = (String) msg.getField(FILENAME_PARAM);
				finalizeLoad(filename, true);
				deleteTempFolder();
			}

		} else if (isMessageOfType(msg, "AutoSave")) {
			LOGGER.info("auto saving file");
			autoSave();

		} else if (isMessageOfType(msg, "ReadInitFile")) {
			// Program info loads with no wait message and no start notification, so its first
			// component starts as soon as the chain is dispatched.
			sendLoadMessages(PROG_FILE, null, PROG_FILE_INDEX, SelectedPreferences.IoStrategy.FILE, false);

		} else if (isMessageOfType(msg, "SaveInitFile")) {
			// Program info saves pass a null username and a time of 0.
			sendSaveMessages(PROG_FILE, null, PROG_FILE_INDEX, SelectedPreferences.IoStrategy.FILE, 0);

		} else if (isMessageOfType(msg, CHECK_FILE_CONVERTIBLE)) {
			final String fileName = (String) msg.getField(FILENAME_PARAM);
			final SelectedPreferences.IoStrategy ioStrategy = (SelectedPreferences.IoStrategy) msg.getField("strategy");
			checkFileConvertible(fileName, ioStrategy);
		}

		// Returns true for every message, whether or not it was handled.
		return true;
	}
	
	protected void deleteTempFolder() {
		// Empties the folder, then removes it with up to 5 attempts, and forgets the path even if
		// deletion failed.
		if (_tempFolder != null && _tempFolder.length() > 0) {
			final File tempFolderFile = new File(_tempFolder);
			if (tempFolderFile.exists()) {
				deleteFolderContents(tempFolderFile);
				tryStrongDelete(tempFolderFile, _tempFolder, 5);
			}
			_tempFolder = null;
		}
	}

	/**
	 * Example: after a user-file save, typeIndex 1 with replaceOld true deletes only the
	 * components in _extFileMap[1]; after a load, -1 deletes every name in _fullRegistry. Names
	 * resolve against _tempFolder.
	 */
	protected void deleteTempFiles(final int typeIndex) {
		final Set<String> deleteList = new HashSet<String>();
		if (typeIndex > -1 && typeIndex < NUM_FILE_TYPES) {
			deleteList.addAll(_extFileMap.get(typeIndex).keySet());
		}
		if (typeIndex == -1 || !replaceOld(typeIndex, SelectedPreferences.IoStrategy.FILE)) {
			deleteList.addAll(_fullRegistry);
		}
		for (final String name : deleteList) {
			final String unjarredFileName = getUnjarredFilename(name, _tempFolder);
			new File(unjarredFileName).delete();
		}
	}

	/**
	 * Depth-first: a subdirectory is emptied before its own deletion is tried, because File.delete
	 * cannot remove a non-empty directory. Callers pass existing folders, since list returns null
	 * for a path that is not a directory.
	 */
	protected static void deleteFolderContents(final File folder) {
		for (final String child : folder.list()) {
			// Uses "/" as the separator, which java.io.File also accepts on Windows.
			final String fullChildName = folder.getAbsolutePath()+"/"+child;
			final File childFile = new File(fullChildName);
			if (childFile.isDirectory()) {
				deleteFolderContents(childFile);
			}
			tryStrongDelete(childFile, child, 5);
		}
	}

	/**
	 * Each failed attempt on a file that still exists sleeps 100 ms, so 5 attempts can take about
	 * 500 ms; a file that has vanished counts as done, and an interrupt is swallowed while the
	 * loop goes on.
	 */
	protected static void tryStrongDelete(final File childFile, final String child, final int numAttempts) {
		final String folderStr = childFile.isDirectory() ? "temp folder " : "";
		for (int ii = 0; ii < numAttempts; ii++) {
			if (childFile.delete()) {
				if (ii > 0) {
					System.out.println("Successfully deleted "+folderStr+child+" on attempt "+(ii+1));
				}
				return;
			}
			final boolean exists = childFile.exists();
			System.out.println("WARNING: could not delete "+folderStr+child+" on attempt "+(ii+1)+(exists ? "" : " (no longer exists)"));
			if (!exists) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
		}

	}

	/** Saves a copy of the last file into a "back" subfolder beside it. */
	protected void autoSave() {
		// Example: _lastFile "/work/model.cmp" saves to "/work/back/model.cmp"; standardSave is
		// false, so _lastFile keeps pointing at the original.
		final File temp = new File(_lastFile);

		// we always write to a "back" folder rather than overwriting the saved file
		final String baseDir = temp.getParent() + File.separator + "back" + File.separator;
		final String backup = baseDir + temp.getName();

		final File dir = new File(baseDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		save(backup, null, false, SelectedPreferences.IoStrategy.FILE, System.currentTimeMillis(), null, false);
	}

	/** announce the start of the save, then send the save messages for each component */
	protected final void save(final String filename, final String username, final boolean standardSave, final SelectedPreferences.IoStrategy primaryStrategy, final long saveTime, final String saveMode, final boolean saveToPrevVersion) {
		// The static flags are set before any component stream is written, because
		// writeVersionInformation reads them during sendSaveMessages.
		SAVE_FOR_PREV_REV = saveToPrevVersion;
		SAVE_MODE = saveMode;
		_saveStart = new ShaiCalendar();
		// START_SAVE carries FILE as ioStrategy whatever primaryStrategy is.
		sendMessage(new AuroraMessage(START_SAVE).setFields("ioStrategy", SelectedPreferences.IoStrategy.FILE));

		final String progressFilename = filename;

		initSavingProgressBar(filename);
		if (standardSave) {
			_lastFile = filename;
		}
		// One confirmation number per save, written into every component header.
		_confirmationNum = produceConfirmationNum();
		sendSaveMessages(filename, username, USER_FILE_INDEX, primaryStrategy, saveTime);
	}

	protected void initSavingProgressBar(final String filename) {
		// Uses the same two-entry configuration as the loading bar.
		final Map<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();
		progressBarConfig.put(0, 90);
		progressBarConfig.put(1, 10);
		ProgressBarKeeper.barKeeper().createProgressBar(String.format("Saving %s%s...", getFileFromPath(filename), getProgressMessageFileSuffix()), progressBarConfig);
	}

	protected String getProgressMessageFileSuffix() {
		return "";
	}

	protected void destroyProgressBar() {
		ProgressBarKeeper.barKeeper().destroyProgressBar(0, true);
	}

	protected void sendSaveFailedMessage(final String filename, final SelectedPreferences.IoStrategy ioStrategy) {
		// Carries the filename and ioStrategy that DelayForFinalHandling checks, so messages held
		// through DelayForSaveCompletion for this file can be released.
		final AuroraMessage msg = new AuroraMessage(SAVE_FAILED);
		msg.setField(FILENAME_PARAM, filename);
		msg.setField("ioStrategy", ioStrategy);
		sendMessage(msg);
	}

	/** Send a potential list of save messages, which must successively depend upon one another
	 * At each step, the subsequent save message receives a complete message notifying it that the
	 * last save is done. */
	protected final void sendSaveMessages(final String filename, final String username, final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy, final long time) {

		// Fails only for an existing read-only file: a missing file is not readable, so it passes
		// here and is created later.
		if (!checkFileWritable(filename)) {

			// The progress bar is removed only for user-file saves (typeIndex 1).
			if (typeIndex == NUM_FILE_TYPES - 1) {
				destroyProgressBar();
			}
			sendSaveFailedMessage(filename, SelectedPreferences.IoStrategy.FILE);
			return;
		}

		// Sets _tempFolder as a side effect, and the component paths built below depend on it.
		if (!tryCreateFileFolder(filename)) {
			System.out.println("Couldn't make folder");
			if (_informUserOfFileProblem ) {
				initInUseDialog(new File(filename).getName(), "save", typeIndex);
			}
			sendSaveFailedMessage(filename, SelectedPreferences.IoStrategy.FILE);
			return;
		}

		final List<RegistryRecord> records = _clientRegistry.get(typeIndex);
		final List<AuroraMessage> saveMessages = new ArrayList<AuroraMessage>();

		// Iterates in registry order (ascending priority), which also becomes the write order of
		// the chain; the emergency component is left out of a normal save.
		for (int i = 0; i < records.size(); i++) {
			final RegistryRecord curr = records.get(i);
			final String ext = curr._fileExtension;
			if (EMERGENCY_DATA_COMPONENT.equals(ext)) {
				continue;
			}
			final String extFile = getUnjarredFilename(ext);
			// A null result (an open failure, or a null from sendSaveMsg) leaves that component
			// out of the chain.
			final AuroraMessage saveMsg = initStandardSave(filename, extFile, ext, username, typeIndex, primaryStrategy, time);
			if (saveMsg != null) {
				saveMessages.add(saveMsg);
			}
		}

		// Counted only after every early return above, so a save that fails these checks leaves
		// isSaving unchanged.
		incrementSaving();
		
		dispatchSaveMessages(saveMessages, filename, username, typeIndex, primaryStrategy, time);
	}

	protected boolean checkFileWritable(final String filename) {
		final File file = new File(filename);
		if (!file.canWrite() && file.canRead()) {

			initLockedWarningDialog(filename);
			return false;
		}
		return true;
	}

	protected void initLockedWarningDialog(final String filename) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("windowTitle", "Write Exception");
		params.put("directions", "The file you attempted to save to, "+filename+", "+
				"is a read only file. Aurora cannot save to read only files"+
				" for safety reasons. If you are sure that you want to save"+
		" to this file, you need to manually remove the read-only flag" +
		" and save again.");
		sendMessage(new AuroraMessage("DisplayWarning", params));
	}

	/**
	 * Used when unjarring hits an entry it cannot extract or an exception; the load goes on with
	 * what was extracted.
	 */
	protected void initZipProblemWarningDialog(final String filename) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("windowTitle", "Zip Exception");
		params.put("directions", "The file you attempted to load, "+filename+", "+
				"is corrupted.\n"+
				"It may load largely correctly, but will be missing a component (e.g. the change log).\n"+
				"It may have been corrupted by a network hiccup, in which case you may "+
				"be able to load successfully if you try again.\n"+
		"To maximize the chance of success, try opening a new Aurora session and try again.");
		sendMessage(new AuroraMessage("DisplayWarning", params));
	}

	/**
	 * Ends the operation through terminateOperationWithWarning without a completion message.
	 */
	protected void initInUseDialog(final String filename, final String operation, final int typeIndex) {
		final String warning = "Someone else is accessing a file named "+filename+" on the server. At present only one person may access "+
		"a file of a given name at a time, even if they are "+
		"different files. Please wait a few minutes and try "+
		"again. Alternately, you may choose to manually rename "+
		"your file externally and "+operation+" again."
		;
		final String title = "File In Use";
		terminateOperationWithWarning(warning, title, null, typeIndex);
	}

	/**
	 * With a completion message, marks it success=false and sends it before the warning; the
	 * progress bar is removed only for the user-file type index.
	 */
	protected void terminateOperationWithWarning(final String warning, final String title, final AuroraMessage completeMsg, final int typeIndex) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("windowTitle", title);
		params.put("directions", warning);
		if (completeMsg != null) {
			completeMsg.setField("success", false);
			sendMessage(completeMsg);
		}


		sendMessage(new AuroraMessage("DisplayWarning", params));
		if (typeIndex == FileManager.NUM_FILE_TYPES - 1) {
			destroyProgressBar();
		}
	}

	/**
	 * Message i is queued as a DelayForFileSaveCompletion that waits for the
	 * COMPLETE_FILE_SAVE_MSG whose FILENAME_PARAM equals the component name of message i-1.
	 * Example: components sca and log give sca at once, log after sca completes, and COMPLETE_SAVE
	 * after log completes.
	 */
	protected void dispatchSaveMessages(final List<AuroraMessage> saveMessages, final String filename, final String username, final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy, final long saveTime) {
		// initial save messages are complete now
		final AuroraMessage completeSaveMsg = new AuroraMessage(COMPLETE_SAVE);
		completeSaveMsg.setField(FILENAME_PARAM, filename);
		// These are the fields receiveMsg reads when the chain ends with COMPLETE_SAVE.
		completeSaveMsg.setField("destroybox", typeIndex == FileManager.NUM_FILE_TYPES - 1);
		completeSaveMsg.setField("savetype", typeIndex);
		completeSaveMsg.setField("ioStrategy", SelectedPreferences.IoStrategy.FILE);
		completeSaveMsg.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
		completeSaveMsg.setField(REFERENCE_NAME, _referenceName);
		completeSaveMsg.setField("typeIndex", typeIndex);
		completeSaveMsg.setField(USERNAME_PARAM, username);
		completeSaveMsg.setField(TIME_PARAM, saveTime);
		saveMessages.add(completeSaveMsg);

		for (int i = 1; i < saveMessages.size(); i++) {
			final CondMessage delayedMessage = new DelayForFileSaveCompletion(_dispatcher, (String) saveMessages.get(i-1).getField(FILENAME_PARAM));
			delayedMessage.setMessage(saveMessages.get(i));
			_dispatcher.acceptDelayedMsg(delayedMessage);
		}
		// With no component messages the list holds only COMPLETE_SAVE, which is then sent at
		// once.
		sendMessage(saveMessages.get(0));
	}

	protected long produceConfirmationNum() {
		// The millisecond clock taken modulo Integer.MAX_VALUE, so the value fits in the
		// non-negative int range even though it is stored as a long.
		return System.currentTimeMillis() % Integer.MAX_VALUE;
	}

	protected AuroraMessage initStandardSave(final String parentFile, final String filename, final String baseFileName, final String username, final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy, final Long saveTime) {
		// Version info is reread for each component, so a changed version resource is picked up by
		// the next save.
		_fileVersionByComponent = getCurrVersion();	// refresh version info
		final StringBuffer fileState = new StringBuffer(filename+": ");
		try {
			File file = null;
			OutputStream objectOutputStream = null;
			// The "aur" component gets no file or stream here; its name is still recorded with a
			// null stream, so jarFiles writes the temp file of that name if one exists.
			if (!("aur").equals(baseFileName)) {
				file = new File(filename);
				fileState.append(file.getAbsolutePath() + " - ");
				final boolean exists = file.exists();

				fileState.append("exists="+exists);
				if (exists) {
					final boolean canRead = file.canRead();
					fileState.append("canRead="+canRead);
					final boolean canWrite = file.canWrite();
					fileState.append("canWrite="+canWrite);
				}

				if (!exists) {
					fileState.append("Creating ");
					file.createNewFile();
				}

				// FileOutputStream truncates any file left over from an earlier operation.
				objectOutputStream = getOutputStream(baseFileName, new BufferedOutputStream(new FileOutputStream(file)));
			}
			// Recorded before the header is written, so a component that fails after this point is
			// still in the jar write list and the deletion list.
			_extFileMap.get(typeIndex).put(baseFileName, objectOutputStream);

			if (objectOutputStream != null) {
				writeVersionInformation(baseFileName, objectOutputStream);
			}

			// The save message and its attached completion message carry the same stream; the
			// client writes to it and completeStandardSave closes it.
			final AuroraMessage saveMsg = sendSaveMsg(username, objectOutputStream, baseFileName, primaryStrategy, saveTime);
			if (saveMsg == null) {
				return null;
			}


			final AuroraMessage completeMsg = new AuroraMessage(COMPLETE_FILE_SAVE_MSG);
			completeMsg.setField(USERNAME_PARAM, username);
			completeMsg.setField("stream", objectOutputStream);
			completeMsg.setField(FILENAME_PARAM, baseFileName);
			completeMsg.setField("parent file", parentFile);
			completeMsg.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
			completeMsg.setField(USERNAME_PARAM, username);
			completeMsg.setField(TIME_PARAM, saveTime);
			
			// Converted here because the dispatcher delivers it as an attached message, not
			// through sendMessage.
			convertMessageType(completeMsg);
			saveMsg.addCompleteMessage(completeMsg);

			return saveMsg;

		} catch (final IOException ioe) {
			// The collected state (path, existence, read and write flags) is printed to help
			// explain the failure.
			System.out.println(fileState.toString());
			getExceptionHandler().handleException(ioe);
		}
		return null;
	}
	
	/**	Get the OutputStream in which the content of the indicated component should
	 * 	be written. By default write everything as an object. */
	protected OutputStream getOutputStream(final String component, final BufferedOutputStream bufferedStream) throws IOException {
		// The lookup is by component name, so setComponentType must be called before a save opens
		// that component.
		ComponentType type = COMPONENT_TYPE_MAP.get(component);
		if (type == null) {
			type = ComponentType.DEFAULT;
		}
		if (ComponentType.TEXT.equals(type)) {
			return bufferedStream;
		}
		return new ObjectOutputStream(bufferedStream);
	}

	/** Write version info to the current object output stream:
	 * The idea here is that every source file component gets an "optional" header
	 * consisting of
	 * 		1) a writeObject of a version map
	 * 		2) a long holding the confirmation number */
	protected void writeVersionInformation(final String fileComponent, final OutputStream outputStream) throws IOException {
		if (SKIP_VERSION_INFO_SET.contains(fileComponent)) {
			return;
		}
		// The cast needs a non-TEXT component; TEXT components must be in SKIP_VERSION_INFO_SET to
		// return above.
		final ObjectOutputStream objectOutputStream = (ObjectOutputStream) outputStream;
		// When saving for a previous revision and TemporalFileManager reports the previous version
		// at or before "56", the header is a single version string if the previous map's
		// default-package entry is an integer no greater than 57, and the whole previous map
		// otherwise.
		if (SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56")) { // versions up to 57 store a single version string
			final String prevVersionSingle = _prevVersion.get(VersionHandler.DEFAULT_PACKAGE_KEY);
			if (AuroraUtil.isInteger(prevVersionSingle) && Integer.parseInt(prevVersionSingle) <= 57) {
				objectOutputStream.writeObject(prevVersionSingle);
			} else {
				objectOutputStream.writeObject(_prevVersion);
			}
		} else {
			// In every other case the previous map is written only when saving for a previous
			// revision that differs from the current one; otherwise the current per-component map
			// is written.
			objectOutputStream.writeObject(SAVE_FOR_PREV_REV && !TemporalFileManager.PREV_VERSION.equals(TemporalFileManager.CURR_VERSION) ? _prevVersion : _fileVersionByComponent);
		}
		// The confirmation long follows the header object; on load, initStandardLoad skips the
		// header object and sendLoadMsg reads a long.
		objectOutputStream.writeLong(_confirmationNum);
	}

	protected AuroraMessage sendSaveMsg(final String username, final OutputStream objectOutputStream, final String baseFileName, final SelectedPreferences.IoStrategy primaryStrategy, final Long saveTime) {
		// FILENAME_PARAM holds the component name, which FileSubscriber matches against its
		// extension; "folder" gives the client the temp folder path.
		final AuroraMessage saveMsg = new AuroraMessage(FILE_SAVE_MSG);
		saveMsg.setField(USERNAME_PARAM, username);
		saveMsg.setField("stream", objectOutputStream);
		saveMsg.setField(FILENAME_PARAM, baseFileName);
		saveMsg.setField("folder", _tempFolder);
		saveMsg.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
		saveMsg.setField("confirmationNumber", _confirmationNum);
		saveMsg.setField(USERNAME_PARAM, username);
		saveMsg.setField(TIME_PARAM, saveTime);
		return saveMsg;
	}

	protected void completeStandardSave(final AuroraMessage msg) {
		// Closing flushes the buffered and object streams into the temp file; jarring comes later,
		// on COMPLETE_SAVE, which the chain holds until the last component completes.
		final OutputStream outputStream = (OutputStream) msg.getField("stream");
		final String filename = (String) msg.getField(FileManager.FILENAME_PARAM);
		// The "aur" component has no stream of its own to close.
		if (!("aur").equals(filename)) {
			try {
				Closeables.close(outputStream, false);
			} catch (final IOException e) {
				LOGGER.warn("Closing output stream", e);
			}
		}
	}

	/** For each file type, jar the concatenated file, then delete the temp files. */
	protected void finalizeSave(String filename, final String username, final boolean destroyBox, final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy, final Long saveTime) {
		// Cleared at finalization so the mode applies to one save.
		SAVE_MODE = null;
		
		// With a substitute path the jar is built there, while the requested filename is still
		// used for backups and for the optional move.
		final String fileToJar = _substituteFilename != null ? _substituteFilename : filename;

		// Order matters: the jar must exist before checkMoveFile makes backups or deletes the main
		// file, and before moveFileToFinalLocation copies it.
		jarFiles(fileToJar, typeIndex, _tempFolder, primaryStrategy);
		checkMoveFile(filename, typeIndex, this._tempFolder, false, primaryStrategy);
		// The copy happens only for the FILE strategy with save-and-transfer on and a final
		// filename set; filename then becomes the final path on success or the substitute path on
		// failure.
		if (SelectedPreferences.IoStrategy.FILE == primaryStrategy && _saveAndTransfer && _finFilename != null) {
			filename = moveFileToFinalLocation(_substituteFilename);
		}
		// The structured backup uses the filename as it stands after any move.
		performStructuredBackup(filename, username, saveTime, primaryStrategy, typeIndex);
		deleteTempFiles(typeIndex);
		if (destroyBox) {
			destroyProgressBar();
		}

		// Pairs with incrementSaving in sendSaveMessages.
		decrementSaving();
	}

	/** Check whether the user desires a file move or deletion. */
	protected void checkMoveFile(final String filename, final int typeIndex, final String folder, final boolean copy, final SelectedPreferences.IoStrategy primaryStrategy) {
		// Example: with SAVE_BACKUP_ONLY the temp components are jarred a second time into the
		// backup path, then the jar at filename is deleted, leaving only the backup.
		if (_saveType != SAVE_FILE_ONLY) {
			tryCreateBackupFolder(_backupFolder);			
			jarFiles(getBackupFile(filename), typeIndex, _tempFolder, primaryStrategy);
			if (_saveType == SAVE_BACKUP_ONLY) {
				final File jarred = new File(filename);
				if (jarred.exists()) {
					jarred.delete();
				}
			}
		}
	}

	/** @return the new filename */
	protected String moveFileToFinalLocation(final String filename) {
		System.out.println("Moving file from "+filename+" to "+_finFilename);
		// The source is deleted after a successful copy; both naming fields are cleared whatever
		// the outcome, so the next save starts without them.
		final boolean success = transferFileToRealLocation(filename, _finFilename, true);

		final String finalFilename = success ? _finFilename : _substituteFilename;

		_finFilename = null;
		_substituteFilename = null;

		return finalFilename;
	}
	
	/** Transfer the indicated file to a final location. */
	public static boolean transferFileToRealLocation(final String tempLocation, final String realLocation, final boolean deleteOnSuccessfulCompletion) {
		
		final File sourceFile = new File(tempLocation);
		// A missing source counts as success, so a save that wrote no local file passes through.
		if (!sourceFile.exists()) {
			System.out.println("Trying to move non-existent source file "+tempLocation+"; this is hopefully a DB save");
			return true;
		}
		
		final Path sourcePath = Paths.get(sourceFile.getAbsolutePath());
		final Path targetPath = Paths.get(new File(realLocation).getAbsolutePath());

		System.out.println("Transferring from "+sourcePath+" to "+targetPath+" at "+
				new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));

		try {
			// REPLACE_EXISTING overwrites an earlier file at the final path.
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Copy complete at "+new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
		} catch (final IOException e1) {
			CentralExceptionHandler.forClient().handleException("Could not transfer file from temporary location\n\t"+sourcePath+"\n\nto permanent location\n\t"+targetPath+"\n\n"+
					"You can find the file at temporary location:\n\t"+sourcePath+"\n\n"+"Apologies for the inconvenience.\n"+
					"\nThe most likely causes are that you lack permissions or the permanent location is out of space.", e1);
			// On copy failure the source stays where it is, and the user is told where to find it.
			return false;
		}
		
		if (deleteOnSuccessfulCompletion) {		
			System.out.println("Removing temporary file "+tempLocation);
			try {
				// A delete failure is only printed; the method still returns true because the copy
				// succeeded.
				Files.delete(sourcePath);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return true;
		
	}

	/**
	 * A failed mkdirs is only printed; jarFiles still tries to write into the folder afterwards.
	 */
	protected void tryCreateBackupFolder(final String backupFolderName) {
		final File prospectiveFolder = new File(backupFolderName);
		boolean success;
		if (!prospectiveFolder.exists()	) {
			success = prospectiveFolder.mkdirs();
			if (!success) {
				System.out.println("Could not create folder "+backupFolderName);
			}
		}
	}

	/** Given the filename to be saved, creates a path indicating where the
	 * 	backup file should be saved, inside the backup folder. */
	protected String getBackupFile(String filename) {
		// Example: "dir/model.cmp" with appendage "_v2" and folder "B" gives
		// "B/model_v2_backup_<yyyy-MM-dd_HH-mm>.cmp"; two backups in the same minute get the same
		// name.
		final File file = new File(filename);
		filename = file.getName();
		filename = removeStandardExtension(filename);
		filename += getBackupAppendage(filename);
		filename = _backupFolder + File.separator + filename;
		return filename;
	}

	protected String getBackupAppendage(final String filename) {
		final String specifiedAppendage = _backupAppendage != null ? _backupAppendage : "";
		// The timestamp has minute resolution in year-month-day order, so backup names sort by
		// time.
		return specifiedAppendage+"_backup_"+new ShaiCalendar().format("yyyy-MM-dd_HH-mm")+"."+EXT;
	}
	
	private void performStructuredBackup(final String filename, final String username, final Long saveTime, final SelectedPreferences.IoStrategy ioStrategy, final int typeIndex) {
		// Only user files saved with the FILE strategy get a structured backup message.
		if (typeIndex == PROG_FILE_INDEX || ioStrategy != SelectedPreferences.IoStrategy.FILE) {
			return;
		}
		_dispatcher.acceptMsg(StructuredBackupManager.createBackupMsg(filename, username, saveTime));
	}

	protected void load(final String filename, final SelectedPreferences.IoStrategy primaryStrategy) {

		// Readability and zip validity are checked before any temp folder is made or START_LOAD is
		// sent, so a bad file fails without touching the model.
		final Pair<Boolean, String> validFile = checkFileValid(filename);

		if (!validFile.first) {
			LOGGER.warn("FileManager could not load file "+filename+" ("+validFile.second+")");
			// isProgramInfo decides whether the problem dialog is suppressed; the failure message
			// is sent either way.
			if (_informUserOfFileProblem && !isProgramInfo(filename)) {
				initFileProblemDialog(filename, validFile.second);
			}
			sendLoadFailedMessage(filename, SelectedPreferences.IoStrategy.FILE, validFile.second);
			return;
		}
		_loadStart = new ShaiCalendar();
		// User loads wait for STD_LOAD_WAIT before the first component reads.
		sendLoadMessages(filename, STD_LOAD_WAIT, USER_FILE_INDEX, primaryStrategy, true);
	}

	/** Counterpart of the save progress bar creation, for loading */
	protected void  initLoadingProgressBar(final String filename) {
		final Map<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();
		progressBarConfig.put(0, 90);
		progressBarConfig.put(1, 10);
		ProgressBarKeeper.barKeeper().createProgressBar(String.format("Loading %s%s...", getFileFromPath(filename), getProgressMessageFileSuffix()), progressBarConfig);
	}

	protected void sendLoadFailedMessage(final String filename, final SelectedPreferences.IoStrategy ioStrategy, final String problemParam){
		final AuroraMessage msg = new AuroraMessage(LOAD_FAILED);
		msg.setField(FILENAME_PARAM, filename);
		msg.setField(REFERENCE_NAME, _referenceName);
		msg.setField("problem", problemParam);
		msg.setField("ioStrategy", ioStrategy);
		sendMessage(msg);
	}

	protected boolean isProgramInfo(final String filename) {
		final File file = new File(filename);
		final String name = file.getName();
		return PROG_FILE.equals(name);
	}

	protected boolean tryCreateFileFolder(final String filename) {
		return tryCreateFileFolder(filename, true);
	}

	protected boolean tryCreateFileFolder(final String filename, final boolean setTempFolder) {
		return tryCreateFileFolder(filename, setTempFolder, 0);
	}

	/**
	 * Example: "/d/model.cmp" becomes the folder name "model", an optional "_<pid>" and "_0",
	 * placed under UNZIP_FOLDER. When _checkFileInUse is set an existing folder counts as in use,
	 * so the attempt number rises up to 10, giving 11 tries in all.
	 */
	protected boolean tryCreateFileFolder(final String filename, final boolean setTempFolder, final int attemptNumber) {
		
		String folderName = removeStandardExtension(filename);
		
		// A name without the standard extension, such as program info, gets a folder named after
		// the file under the safe user data directory, with no attempt counter and no in-use
		// check, and an existing folder is reused.
		if (folderName.equals(filename)) {
			if (setTempFolder) {
				_tempFolder = getSafeUserDataDirectory() + File.separator + new File(filename).getName() + (PID_OK ? ("_" + tryGetProcessId()) : "");
				new File(_tempFolder).mkdirs();
			}
			return true;
		}
		
		folderName += (PID_OK ? ("_" + tryGetProcessId()) : "") + "_" + attemptNumber;
		// Only the last path element is kept, so files with the same name in different directories
		// compete for the same folder names.
		folderName = new File(folderName).getName();
		folderName = UNZIP_FOLDER + File.separator + folderName+File.separator;
		System.out.print("Trying to create folder "+folderName+" . . . ");
		final File prospectiveFolder = new File(folderName);
		boolean success = true;
		if (!_checkFileInUse || !prospectiveFolder.exists()) {
			success = prospectiveFolder.mkdirs();
			// _tempFolder changes only when the folder was made and the caller asked for it.
			if (success && setTempFolder) {
				_tempFolder = folderName;
			}
			System.out.println((success ? "Succeeded." : "Failed."));
		}  else {
			success = false;
			System.out.println("Failed.");
		}
		if (!success && attemptNumber < 10) {
			return tryCreateFileFolder(filename, setTempFolder, attemptNumber + 1);
		}

		return success;
	}

	/** Falls back to SystemInformation if PidUtility fails.
	 * 
	 * @return an ideally unique identifier for this process */ 
	protected String tryGetProcessId() {
		// Falls back to SystemInformation when PidUtility throws.
		try {
			return PidUtility.getProcessID();
		}	catch (final Exception e) {
			System.out.println("Could not get PID; using system time");
			return String.valueOf(SystemInformation.getProcessID());
		}
	}

	/** This method interfaces with the extraction of data from Aurora files. Note that a component
	 *	may be unzipped from several different file zips.
	 */
	public static String unzipFiles(final String filename, final String targetSubfile) {
		// Unzips into _instance's temp folder as a user file and returns the path of one component
		// there; example: targetSubfile "sca" returns <tempFolder>/sca.
		if (_instance == null) {
			System.out.println("Error - no FileManager available to unzip files");
			return null;
		}
		_instance.unzipFiles(filename, USER_FILE_INDEX);
		final String extFile = _instance.getUnjarredFilename(targetSubfile);
		return extFile;
	}

	/** unzips the Aurora file to a temporary directory
	 * Note that the temporary directory generated in any particular case is dependent on the file name. */
	protected void unzipFiles(final String filename, final int typeIndex) {
		// Tries twice, each call making up to 11 attempts, before reporting the name as in use.
		if (!tryCreateFileFolder(filename) && !tryCreateFileFolder(filename)) {
			System.out.println("Couldn't make folder "+filename);
			if (_informUserOfFileProblem) {
				initInUseDialog(new File(filename).getName(), "load", typeIndex);
			}
			return;
		}
		// A fresh stream map for this type index, so names from an earlier save are not treated as
		// written components.
		_extFileMap.set(typeIndex, new HashMap<String, OutputStream>());
		unjarFiles(filename, typeIndex);
	}

	protected boolean checkValidZip(final String fileName) {
		// Opening as a JarFile reads the zip directory; any IOException marks the file as invalid.
		try {
			final JarFile jar = new JarFile(fileName);
			jar.close();
			return true;
		} catch (final IOException exception) {
			return false;
		}
	}

	/** Triggered by a check file convertible message.  Reply with a message
	 * 	informing the trigger whether the file can be converted to the current
	 * 	version.  If not, provide more information about the missing converter file. */
	protected void checkFileConvertible(final String fileName, final SelectedPreferences.IoStrategy ioStrategy) {
		// The reply is sent in every case; its missingConverters list stays empty for a non-FILE
		// strategy or when the jar cannot be opened.
		final List<MissingFileConverterInfo> missingConverters = new ArrayList<>();
		if (SelectedPreferences.IoStrategy.FILE.equals(ioStrategy)) {
			try {
				final JarFile jar = new JarFile(fileName);
				for (final RegistryRecord record : _clientRegistry.get(USER_FILE_INDEX)) {

					final String type = record._fileExtension;
					// Skips components in SKIP_VERSION_INFO_SET and names ending in "log.txt".
					if (!validForVersioning(type, type)) {
						continue;
					}
					// Only failures on the "sca" component go to the exception handler; the others
					// are printed.
					final boolean reportError = "sca".equals(type);
					checkEntryConvertible(jar, record, missingConverters, reportError);

				}
			} catch (final IOException exception) {
				exception.printStackTrace();
			}
		}
		final AuroraMessage reply = new AuroraMessage(_messageConverter.getMessageName(REPLY_FILE_CONVERTIBLE));
		reply.setField(FILENAME_PARAM, fileName);
		reply.setField("strategy", ioStrategy);
		reply.setField("missingConverters", missingConverters);
		_dispatcher.acceptMsg(reply);
	}

	private void checkEntryConvertible(final JarFile jar, final RegistryRecord record, final List<MissingFileConverterInfo> missingConverters, final boolean reportError) {
		// Components missing from the jar are not reported as missing converters.
		final ZipEntry entry = jar.getEntry(record._fileExtension);
		if (entry != null) {
			ObjectInputStream inputStream = null;
			try {
				inputStream = new ObjectInputStream(jar.getInputStream(entry));
				// Reads the version header straight from the jar entry without extracting it; a
				// null version map adds nothing to the list.
				final Map<String, String> currentVersionInfo = getVersionHandler().getVersion(inputStream, false);
				if (currentVersionInfo != null) {
					final MissingFileConverterInfo errorReporting = new MissingFileConverterInfo(record._fileExtension, record._required);
					final boolean converterExists = checkFileConverterExists(currentVersionInfo, errorReporting);
					if (!converterExists) {
						missingConverters.add(errorReporting);
					}
				}
			} catch (final Exception e) {
				if (reportError) {
					getExceptionHandler().handleException(e);
				} else {
					e.printStackTrace();
				}
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e) {
						// do nothing
					}
				}
			}
		}
	}

	/**	Stores version information about a missing converter file */
	public static class MissingFileConverterInfo {

		/**
		 * _fromVersion, _toVersion and _domain stay null until setFromTo is called.
		 */
		public String _fromVersion;
		public String _toVersion;
		public String _domain;
		public String _fileName;
		public boolean _required;

		public MissingFileConverterInfo(final String fileName, final boolean required) {
			_fileName = fileName;
			_required = required;
		}

		public void setFromTo(final String fromVersion, final String toVersion, final String domain) {
			_fromVersion = fromVersion;
			_toVersion = toVersion;
			_domain = domain;
		}
	}

	protected boolean hasCriticalComponents() {
		boolean hasSca = false;
		// True when the active registry after unjarring still holds "sca" or the emergency
		// component; sendLoadMessages refuses a load without either.
		for (int i = 0; i < _activeRegistry.size(); i++) {
			final RegistryRecord curr = _activeRegistry.get(i);
			final String ext = curr._fileExtension;
			if (isCriticalComponent(ext)) {
				hasSca = true;
			}
		}
		return hasSca;
	}

	protected boolean isCriticalComponent(final String ext) {
		if (!"sca".equals(ext) && !EMERGENCY_DATA_COMPONENT.equals(ext)) {
			return false;
		}
		return true;
	}

	/** call the unzipFiles method, then dispatch loading messages to all parties that are waiting
	 * Select some number of potential messages to send. */
	protected void sendLoadMessages(final String filename, final String waitMsg, final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy, final boolean sendStartLoadNotification) {
		// unzipFiles must run first: it sets _tempFolder, _fullRegistry and _activeRegistry, which
		// every step below reads.
		unzipFiles(filename, typeIndex);
		if (!hasCriticalComponents()) {
			if (_informUserOfFileProblem && !isProgramInfo(filename)) {
				initFileProblemDialog(filename, "missing a critical component");
			}
			sendLoadFailedMessage(filename, SelectedPreferences.IoStrategy.FILE, "model is missing a critical component");
			return;
		}

		if (sendStartLoadNotification) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("ioStrategy", SelectedPreferences.IoStrategy.FILE);
			sendMessage(new AuroraMessage(START_LOAD, params));
			initLoadingProgressBar(filename);
		}
		
		// One extra slot holds the COMPLETE_LOAD added by dispatchLoadMessages; numValidFiles
		// cannot exceed the registry size, so that slot is always free.
		final AuroraMessage[] loadMessages = new AuroraMessage[_activeRegistry.size() + 1];

		int numValidFiles = 0;
		boolean criticalFailure = false;
		for (int i = 0; i < _activeRegistry.size(); i++) {
			final RegistryRecord curr = _activeRegistry.get(i);
			final String ext = curr._fileExtension;

			// Active records whose entry failed to extract were already removed in unjarFiles;
			// this also skips names the file never contained.
			if (!_fullRegistry.contains(ext)) {
				continue; //file doesn't exist in parent file
			}
			final String extFile = getUnjarredFilename(ext);
			final boolean readVersionInfo = !SKIP_VERSION_INFO_SET.contains(ext);
			if (readVersionInfo) {
				Map<String, String> currentVersion = null;

				try {
					// An IOException is logged and leaves currentVersion null; any other exception
					// skips the component unless its unjarred path equals "sca".
					currentVersion = getVersionHandler().getFileVersion(extFile);
				} catch (final IOException ioe) {
					LOGGER.error("Error while checking version of "+extFile, ioe);
				} catch (final Exception e) {
					if (!"sca".equals(extFile)) {
						e.printStackTrace();
						continue;
					}
				}
				// A component is loaded only when a converter path exists from its stored version
				// to the current one.
				if (currentVersion != null || "sca".equals(extFile)) {

					final MissingFileConverterInfo errorReporting = new MissingFileConverterInfo(filename, true);
					final boolean converterExists = checkFileConverterExists(currentVersion, errorReporting);
					if (converterExists) {
						final AuroraMessage msg = initStandardLoad(filename, extFile, ext, primaryStrategy);
						if (msg != null) {
							loadMessages[numValidFiles++] = msg;
						} else if (isCriticalComponent(ext)) {
							System.out.println("Received critical load error; short-circuiting process");
							criticalFailure = true;
						}

					} else {
						LOGGER.warn(String.format("Could not find file converter for %s from version %s to version %s", extFile, currentVersion, _fileVersionByComponent.toString()));
					}
				}

			} else if (!"summary".equals(ext)) { // test for program properties files
				final AuroraMessage msg = initStandardLoad(filename, extFile, ext, primaryStrategy);
				if (msg != null) {
					loadMessages[numValidFiles++] = msg;
				}
			}
		}

		if (typeIndex == USER_FILE_INDEX) {
			// Only user-file loads check for a missing "aur" entry.
			checkReconstituteAurora();
		}

		dispatchLoadMessages(loadMessages, filename, numValidFiles, waitMsg, typeIndex, !criticalFailure);
	}

	protected void checkReconstituteAurora() {
		// Scans the entries extracted by the last unjar; any "aur" entry suppresses the
		// reconstitution message.
		for(final String file : _fullRegistry) {
			if ("aur".equals(file)) {
				return;
			}
		}
		// no "aur" component was loaded
		_dispatcher.acceptMsg(new AuroraMessage(ENABLE_AURORA_RECONSTITUTION));
	}

	protected String getUnjarredFilename(final String ext) {
		return getUnjarredFilename(ext, _tempFolder);
	}

	protected String getUnjarredFilename(final String ext, final String folder) {
		// Example: ext "sca" with folder "/tmp/m_0" gives "/tmp/m_0/sca", and a folder that
		// already ends in a separator gets no second one; a null or empty folder returns ext
		// alone, relative to the working directory.
		if (folder != null && folder.length() > 0) {
			String folderName = folder;
			if (!folder.endsWith(File.separator)) {
				folderName += File.separator;
			}
			return folderName+ext;
		}
		return ext;
	}

	/** ensures that the indicated file exists, is readable, and can be unzipped */
	protected Pair<Boolean, String> checkFileValid(final String filename) {
		// Readability is tested first, so the cheaper check decides before the zip is opened.
		if (!checkFileReadable(filename)) {
			return new Pair<Boolean, String>(Boolean.FALSE, "not readable");
		}

		if (!checkValidZip(filename)) {
			return new Pair<Boolean, String>(Boolean.FALSE, "not a valid zip");
		}

		return new Pair<Boolean, String>(Boolean.TRUE, null);
	}

	protected boolean checkFileReadable(final String filename) {
		final File file = new File(filename);

		if (!file.canRead()) {
			return false;
		}

		return true;
	}

	protected void initFileProblemDialog(final String filename, final String problem) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Read Exception");
		params.put("message", "The file you attempted to load, "+filename+", "+
				"is "+problem);
		// Sent as ShowMessage with title and message keys, unlike the DisplayWarning dialogs,
		// which use windowTitle and directions.
		sendMessage(new AuroraMessage("ShowMessage", params));
	}

	protected void dispatchLoadMessages(final AuroraMessage[] loadMessages, final String filename, int numMsgs, final String waitMsg, final int typeIndex, final Boolean loadSuccessful) {

		// These initial messages create a model with the necessary data
		// the model as a whole is only constructed once the data is unjarred.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put(FILENAME_PARAM, filename);
		params.put("destroybox", typeIndex == FileManager.NUM_FILE_TYPES - 1);
		params.put("ioStrategy", SelectedPreferences.IoStrategy.FILE);
		params.put(REFERENCE_NAME, _referenceName);
		params.put("typeIndex", typeIndex);
		final AuroraMessage completeMsg = new AuroraMessage(COMPLETE_LOAD, params);

		// A null loadSuccessful counts as success.
		if (loadSuccessful != null && !loadSuccessful) {
			completeMsg.setField("successful", Boolean.FALSE);
			// Sent directly, bypassing the name conversion in sendMessage, and the model is not
			// cleared on this path.
			_dispatcher.acceptMsg(completeMsg);
			return;
		} 

		loadMessages[numMsgs] = completeMsg;
		numMsgs++;
		if (typeIndex == USER_FILE_INDEX) {
			// Program-info loads leave the model alone.
			clearModel();
		}
		AuroraMessage firstMsg = null;
		AuroraMessage prevMsg = null;
		// Null slots are skipped; each later message waits for the COMPLETE_FILE_LOAD_MSG of the
		// previous component's name, so COMPLETE_LOAD waits on the last component.
		for (int i = 0; i < numMsgs; i++) {
			final AuroraMessage currMsg = loadMessages[i];
			if (currMsg != null) {
				if (firstMsg == null) {
					firstMsg = currMsg;
				}
				if (prevMsg != null) {
					final CondMessage delayedMessage = new DelayForFileLoadCompletion(_dispatcher, (String) prevMsg.getField(FILENAME_PARAM));
					delayedMessage.setMessage(currMsg);
					_dispatcher.acceptDelayedMsg(delayedMessage);
				}
				prevMsg = currMsg;
			}
		}

		// With a wait message even the first component is held until it arrives
		// (DATA_MODEL_CLEARED for user loads); with none the first message is sent at once.
		if (waitMsg != null) {
			final CondMessage initMsg = new DelayForMsgCondMessage(_dispatcher, firstMsg, waitMsg);
			_dispatcher.acceptDelayedMsg(initMsg);
		} else {
			sendMessage(firstMsg);
		}
	}

	protected void clearModel() {
		sendMessage(new AuroraMessage(CLEAR_DATA_MODEL));
	}

	protected boolean validForVersioning(final String infileName, final String baseFilename) {
		// Both checks are name-based: components in SKIP_VERSION_INFO_SET, and any path ending in
		// "log.txt" such as "changelog.txt", are read without conversion.
		if (SKIP_VERSION_INFO_SET.contains(baseFilename)) {
			return false;
		}
		if (infileName.endsWith("log.txt")) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if converters exist to get from the file version to the current version for all source file components
	 * @param versionInfo Version information by component
	 * @param errorReporting Filled in if converter does not exist
	 * @return true if converters exists for all components
	 * 
	 */
	protected boolean checkFileConverterExists(final Map<String, String> versionInfo, final MissingFileConverterInfo errorReporting) {
		// Compares the file's per-component versions with _fileVersionByComponent, which
		// initStandardSave refreshes on each save.
		return getVersionHandler().checkFileConverterExists(versionInfo, _fileVersionByComponent, errorReporting);
	}

	/** Load an individual file by prompting the relevant classes to read it in.
	 * Returns an uninitialized message; the extending class must finish filling the message fields. */
	protected AuroraMessage initStandardLoad(final String parentFile, final String infileName, final String baseFileName, final SelectedPreferences.IoStrategy primaryStrategy) {
		// An "aur" component yields a message with a null stream, so sendLoadMsg reads no
		// confirmation number for it.
		if (infileName.endsWith("aur")) {
			return sendLoadMsg(parentFile, null, baseFileName, primaryStrategy);
		}
		InputStream inStream = null;
		ObjectInputStream objInStream = null;
		try {
			if (validForVersioning(infileName, baseFileName)) {
				final VersionHandler versionHandler = getVersionHandler();
				// The handler may return null, in which case the raw file is opened below.
				inStream = versionHandler.getCurrentVersionInputStream(infileName, getCurrVersion(), true, this);
				// A failed conversion returns null, which sendLoadMessages treats as a critical
				// failure for "sca" or the emergency component.
				if (!versionHandler.isVersioningSucceeded()){
					return null;
				}
			}
			if (inStream == null) {
				inStream = new FileInputStream(infileName);
			}
			// Creating the ObjectInputStream reads the stream header that ObjectOutputStream wrote
			// on save.
			objInStream = new ObjectInputStream(inStream);

			final boolean readVersionInfo = !SKIP_VERSION_INFO_SET.contains(baseFileName);

			if (readVersionInfo) {
				// skip the version header
				try {
					// Reads and discards the version header object; an unknown class is ignored.
					objInStream.readObject();
				} catch (final ClassNotFoundException e) {
				}
			}
			return sendLoadMsg(parentFile, objInStream, baseFileName, primaryStrategy);

		} catch (final IOException ioe) {
			// On an IO failure the stream built so far is closed and the component is dropped.
			getExceptionHandler().handleException(ioe);
			try {
				Closeables.close(objInStream, false);
			} catch (final IOException e) {
				LOGGER.warn("Closing input stream", e);
			}
		} catch (final FileConversionException e) {
			getExceptionHandler().handleException(e);
			// Expects a FileConversionException only before the object stream has been built.
			assert objInStream == null;
		}
		return null;
	}

	/**
	 * The same conversion as initStandardLoad, but against _fileVersionByComponent and without the
	 * success check; it falls back to the raw file.
	 */
	private InputStream getCurrentVersionInputStream(final String filename, final boolean checkAurora) throws FileConversionException, IOException {
		InputStream instream = null;
		if (validForVersioning(filename, filename)) {
			instream = getVersionHandler().getCurrentVersionInputStream(filename, _fileVersionByComponent, checkAurora, this);
		}
		if (instream == null) {
			instream = new FileInputStream(filename);
		}
		return instream;
	}

	public static InputStream getCurrentVersionInputStream(final String infileName) throws FileConversionException, IOException {
		if (_instance == null) {
			System.out.println("File conversion error: no FileManager instance available");
			return null;
		}
		return _instance.getCurrentVersionInputStream(infileName, true);
	}

	protected VersionHandler getVersionHandler() {
		// A new handler is built on each call and carries the current _referenceName as its file
		// context.
		final VersionHandler versionHandler = createVersionHandler();
		versionHandler.setDispatcher(_dispatcher);
		return versionHandler;
	}

	protected VersionHandler createVersionHandler() {
		final ScaVersionHandler scaVersioner = new ScaVersionHandler(ConfigObject.DOMAIN, "com.drarator.aurora.filing.filer.conversions");
		scaVersioner.setFileContext(_referenceName);
		return scaVersioner;
	}

	protected CentralExceptionHandler getExceptionHandler() {
		return CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER);
	}

	protected AuroraMessage sendLoadMsg(final String parentFile, final ObjectInputStream inputStream, final String filename, final SelectedPreferences.IoStrategy primaryStrategy) {
		try {
			// Reads the confirmation long that follows the header; null streams and the "aur"
			// component skip it.
			if (inputStream != null && !filename.equals("aur")) {
				_confirmationNum = inputStream.readLong();
			}
			final AuroraMessage loadMsg = new AuroraMessage(FILE_LOAD_MSG);
			loadMsg.setField("stream", inputStream);
			loadMsg.setField(FILENAME_PARAM, filename);
			loadMsg.setField("folder", _tempFolder);
			loadMsg.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
			loadMsg.setField("confirmationNumber", _confirmationNum);

			// The completion message rides on the load message; it is converted here, its stream
			// is closed by completeStandardLoad, and the next chained load waits on its component
			// name.
			final AuroraMessage completeMsg = new AuroraMessage(COMPLETE_FILE_LOAD_MSG);
			completeMsg.setField("stream", inputStream);
			completeMsg.setField(FILENAME_PARAM, filename);
			completeMsg.setField("parent file", parentFile);
			completeMsg.setField(FileManager.PRIMARY_IO_STRATEGY, primaryStrategy);
			convertMessageType(completeMsg);
			loadMsg.addCompleteMessage(completeMsg);
			return loadMsg;
		} catch (final IOException ioe) {
			getExceptionHandler().handleException(ioe);
		}
		return null;
	}

	protected void completeStandardLoad(final AuroraMessage msg) {
		final ObjectInputStream inputStream = (ObjectInputStream) msg.getField("stream");
		final String filename = (String) msg.getField(FileManager.FILENAME_PARAM);
		// Mirrors completeStandardSave for input streams.
		if (!("aur").equals(filename)) {
			try {
				Closeables.close(inputStream, false);
			} catch (final IOException e) {
				LOGGER.warn("Closing input stream", e);
			}
		}
	}

	/** All objects that are involved in reading/writing files must be called
	 * when the last file to be read in is complete, so that temp files may be deleted
	 * IMPORTANT: this must be a public method, because some readers occur at the same time as writers (model file saving)
	 * and shouldn't be lumped in with the logic of actually reading/writing files */
	public static void performPostLoadCleanup(final String filename) {
		// Does nothing without an _instance; otherwise deletes the loaded temp files and folder
		// and leaves the progress bar alone.
		if (_instance == null) {
			return;
		}
		_instance.finalizeLoad(filename, false);
		_instance.deleteTempFolder();
	}

	protected void finalizeLoad(final String filename, final boolean destroyBox) {
		// -1 selects the names extracted by the last unjar.
		deleteTempFiles(-1);
		if (destroyBox) {
			destroyProgressBar();
		}
	}

	/*
	 * writes the component files of the temp folder into the indicated jar file */
	protected void jarFiles(final String fileName, final int typeIndex, final String folder, final SelectedPreferences.IoStrategy primaryStrategy) {

		System.out.println("Constructing cmp jar "+fileName);

		// In this class replaceOld is true, so an existing jar is first renamed to <name>_back by
		// saveBackup, and the new jar holds just the components written in this save. A subclass
		// returning false instead unjars the old file into the folder and adds all of its entries,
		// so components not saved this time are carried over.
		final boolean expandFromOld = !replaceOld(typeIndex, primaryStrategy);
		String restoreFilename = null;
		if (!expandFromOld) {
			restoreFilename = saveBackup(fileName); // create a backup in case the jarring fails
		} else { //without a backup move: simply translate files, rather than reading from a template
			unjarFiles(fileName, typeIndex, folder);
			System.out.println("Unjarred "+fileName+"; fields included "+_fullRegistry);
		}

		JarOutputStream jar = null;
		boolean hasSca = false;
		try {
			// Creates the parent directories of the target jar.
			new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
			jar = new JarOutputStream(new FileOutputStream(fileName));
			final Set<String> writeList = new HashSet<>();
			writeList.addAll(_extFileMap.get(typeIndex).keySet());
			if (expandFromOld) {
				writeList.addAll(_fullRegistry);
			}

			// HashSet order, so the entry order inside the jar is not fixed.
			for (final String name : writeList) {
				final String fullName = getUnjarredFilename(name, folder);
				final boolean success = writeFileToJar(jar, name, fullName);
				if (success && "sca".equals(name)) {
					hasSca = true;
				}
			}
		} catch (final Exception e) {
			getExceptionHandler().handleException(e);
		} finally {
			try {
				if (jar != null) {
					jar.close();
				}
			} catch (final Exception e) {
				//DO NOTHING
			}
		}

		// Without a jarred "sca" the new jar is replaced by the renamed backup; when expandFromOld
		// was true there is no backup name and the new jar stays. Program-info jars are exempt.
		if (!hasSca && !fileName.endsWith("programinfo")) {

			// without the sca component the jar is unusable, so the backup is restored
			System.out.println("WARNING: could not jar sca component in save to "+fileName+"; restoring default from "+restoreFilename);
			if (restoreFilename != null) {
				final File backupFile = new File(restoreFilename);
				if (!backupFile.exists()) {
					System.out.println("\tCould not locate backup to restore");
				} else {
					backupFile.renameTo(new File(fileName));
				}
			}

		}

	}

	/** Determine whether files should be replaced with predecessors upon copy. */
	protected boolean replaceOld(final int typeIndex, final SelectedPreferences.IoStrategy primaryStrategy) {
		// The policy in this class is to replace in every case.
		return true;
	}

	/** Save off existing version of current aurora file. */
	public static String saveBackup(final String filename) {
		return saveBackup(filename, 1);
	}

	/**
	 * Example with numBackups 2: name_back_1 moves to name_back_2, name_back moves to name_back_1,
	 * then the file itself moves to name_back. When the file does not exist, the cascade still
	 * runs and null is returned.
	 */
	public static String saveBackup(final String filename, final int numBackups) {
		final String backupName = filename + "_back";	
		for (int backup = numBackups-1; backup >= 0; backup--) {
			final String currBackupName = backup == 0 ? backupName : backupName + "_" + backup;
			final String cascadeBackupName = backupName + "_" + (backup+1);
			final File currFile = new File(currBackupName);
			if (currFile.exists()) {
				File cascadeBackup = new File(cascadeBackupName);
				if (cascadeBackup.exists()) {
					cascadeBackup.delete();
				}
				cascadeBackup = new File(cascadeBackupName);

				// renameTo results are ignored, so a failed rename leaves the older backup where
				// it was.
				currFile.renameTo(cascadeBackup);
			}
		}
		final File origin = new File(filename);
		if (!origin.exists()) {
			return null;
		}
		File backup = new File(backupName);		
		if (backup.exists()) {
			backup.delete();
		}
		backup = new File(backupName);		
		origin.renameTo(backup);

		return backupName;
	}

	/**
	 * Moves a file named entryName, relative to the working directory, into tempDir.
	 */
	protected void transferEntryToTemp(final String entryName, final String tempDir) {
		final File entry = new File(entryName);
		entry.renameTo(new File(tempDir+File.separator+entryName));
	}

	/**
	 * Returns false when the component file is missing or on any exception; jarFiles uses this to
	 * decide whether "sca" made it into the jar.
	 */
	protected boolean writeFileToJar(final JarOutputStream jar, final String entryName, final String fullName) {
		FileInputStream file = null;
		boolean success = false;
		try {
			final JarEntry entry = new JarEntry(entryName);
			jar.putNextEntry(entry);

			int bytesRead;
			final byte[] buffer = new byte[READ_WRITE_BUFFER_SIZE];
			final File componentFile = new File(fullName);

			if (!componentFile.exists()) {
				return false;
			}
			file = new FileInputStream(componentFile);
			// Copies in 1 MiB chunks until read returns -1.
			while ((bytesRead = file.read(buffer)) != -1) {
				jar.write(buffer, 0, bytesRead);
			}
			success = true;
			LOGGER.info(entry.getName() + " added.");
		} catch (final Exception e) {
			getExceptionHandler().handleException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (final Exception e) {
				// do nothing
			}
		}
		return success;
	}

	protected void unjarFiles(final String fileName, final int typeIndex) {
		unjarFiles(fileName, typeIndex, _tempFolder);
	}

	protected void removeFromActiveRegistry(final String name) {
		// Removes the first record with that name and stops, which also avoids iterating on after
		// the list changed.
		for (final RegistryRecord record : _activeRegistry) {
			if (record._fileExtension.equals(name)) {
				_activeRegistry.remove(record);
				return;
			}
		}
	}

	/** Unjar the indicated file into the folder, recording the readable entries.
	 * @param fileName
	 * @param typeIndex
	 * @param folder */
	protected void unjarFiles(final String fileName, final int typeIndex, final String folder) {
		// Both registries are rebuilt on each unjar: _fullRegistry lists the extracted entries,
		// and _activeRegistry starts as a copy of the client list and loses records whose entry
		// failed or is absent.
		_fullRegistry.clear();								//all fields included in parent file
		_activeRegistry = new ArrayList<RegistryRecord>(_clientRegistry.get(typeIndex));	//fields included in parent file and requested by child
		final File unjarTarget = new File(fileName);

		// A missing file leaves _fullRegistry empty and _activeRegistry a full copy.
		if (!unjarTarget.exists()) {
			return;
		}

		JarInputStream jar = null;
		final List<String> entries = new ArrayList<String>();
		try {
			jar = new JarInputStream(new FileInputStream(fileName));
			JarEntry entry = null;

			boolean scaFailed = false;
			while ((entry = jar.getNextJarEntry()) != null) {
				final String entryName = entry.getName();
				entries.add(entryName);
				final boolean success = readFileFromJar(unjarTarget.getName(), entry, jar, folder);
				if (success) {
					_fullRegistry.add(entry.getName());
				} else {
					if ("sca".equals(entryName)) {
						scaFailed = true;
						initZipProblemWarningDialog(fileName);
					}
					removeFromActiveRegistry(entryName);
				}
			}

		} catch (final Exception e) {
			getExceptionHandler().handleException(e);
			initZipProblemWarningDialog(unjarTarget.getName());
		} finally {
			try {
				// Weeding runs in finally, so records are pruned even when an exception stopped
				// reading part way through.
				weedReadEntries(entries);
				if(jar != null) {
					jar.close();
				}
			} catch (final Exception e) {
				//DO NOTHING
			}
		}

	}

	/** Remove all records that don't have a corresponding readable entry. */
	protected void weedReadEntries(final List<String> entries ) {
		// The i-- after a removal keeps the record that shifted into index i from being skipped.
		for (int i = 0; i < _activeRegistry.size(); i++) {
			final RegistryRecord extension = _activeRegistry.get(i);
			if (!entriesInclude(extension._fileExtension, entries)) {
				_activeRegistry.remove(i);
				i--;
			}
		}
	}

	protected boolean entriesInclude(final String ext, final List<String> entries) {
		for (final String entry : entries) {
			if(ext.equals(entry)) { 
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads from the jar's current entry until that entry ends, writing to <folder>/<entry name>.
	 */
	protected boolean readFileFromJar(final String filename, final JarEntry entry, final JarInputStream jar, final String folder) {
		FileOutputStream file = null;
		boolean success = true;
		final String name = entry.getName();
		try {
			final String target = getUnjarredFilename(name, folder);
			// Entry names that resolve outside the folder, such as "../x", are refused with an
			// IOException, caught below as a failed entry.
			if (!isWithinFolder(target, folder)) {
				throw new IOException("Entry "+name+" in "+filename+" resolves outside of the extraction folder");
			}
			file = new FileOutputStream(target);
			int bytesRead;
			final byte[] buffer = new byte[READ_WRITE_BUFFER_SIZE];
			while ((bytesRead = jar.read(buffer)) != -1){
				file.write(buffer, 0, bytesRead);
			}
			LOGGER.info(entry.getName() + " unjarred.");
		} catch (final Exception e) {
			if ("sca".equals(name)) {
				System.out.println("ERROR: Could not extract sca from zip");
			}
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (final Exception e) {
				//DO NOTHING
			}
		}
		return success;
	}

	/**
	 * Example: folder "/t/m" and target "/t/m/../x" normalize to "/t/x", outside the base, so
	 * false; a target equal to the base itself is also refused, and an empty folder uses the
	 * working directory as base.
	 */
	private static boolean isWithinFolder(final String target, final String folder) {
		final Path base = Paths.get(folder != null && folder.length() > 0 ? folder : "").toAbsolutePath().normalize();
		final Path resolved = Paths.get(target).toAbsolutePath().normalize();
		return resolved.startsWith(base) && !resolved.equals(base);
	}

	public void newFile() {
		// Start and reset go out at once and the model is cleared; FILE_NEW_MSG waits for
		// DATA_MODEL_CLEARED and COMPLETE_NEW waits for COMPLETE_FILE_NEW_MSG, with no temp folder
		// or registry involved.
		sendMessage(new AuroraMessage(START_NEW));
		sendMessage(new AuroraMessage("OgResetBaseapp"));
		clearModel();

		sendMsgCondDelayedMessage(DATA_MODEL_CLEARED, FILE_NEW_MSG);
		sendMsgCondDelayedMessage(COMPLETE_FILE_NEW_MSG, COMPLETE_NEW);
	}

	protected void sendMsgCondDelayedMessage(final String waitMsg, final String msg) {
		// The held message is built from the raw name and handed to the dispatcher directly,
		// without the conversion done by sendMessage.
		final DelayForMsgCondMessage condMessage = new DelayForMsgCondMessage(_dispatcher, new AuroraMessage(msg), waitMsg);
		_dispatcher.acceptDelayedMsg(condMessage);
	}

	/** Remove the standard Aurora file extension, if present. */
	public static String removeStandardExtension(final String filename) {
		return removeExtension(filename, EXT);
	}

	public static String removeExtension(String filename, final String ext) {
		// Example: "dir/model.cmp" with "cmp" gives "dir/model", while "model.txt" comes back
		// unchanged; the file's side matches case-insensitively because getExtension lowercases.
		if (ext.equals(getExtension(filename))) {
			final int extensionIndex = filename.lastIndexOf('.');
			filename = filename.substring(0, extensionIndex);
		}

		LOGGER.info("File trunk = "+filename);
		return filename;
	}

	/** Set file extension to the specified extension, or do nothing if it's already set. */
	public static String setExtension(String filename, final String ext) {
		// Example: "model" with "cmp" gives "model.cmp"; "model.CMP" is left as is, since its
		// extension lowercases to "cmp".
		if (!ext.equals(getExtension(filename))) {
			filename = filename + "." + ext;
		}

		return filename;
	}

	/* * Extract the extension of a file, in lower case.
	 * @param s -- full path of file.
	 */
	public static String getExtension(final String s) {
		if (s == null) {
			return null;
		}
		String ext = null;
		// Example: "a/b.CMP" gives "cmp". A dot at index 0 (".cmp"), a trailing dot ("file.") or
		// no dot gives null, and a dot in a directory name counts: "dir.v2/file" gives "v2/file".
		final int i = s.lastIndexOf('.');

		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static String getFileFromPath(final String path) {
		// Tries "/" first, then the platform separator; example: "C:\d\m.cmp" on Windows gives
		// "m.cmp", while a path with both kinds returns the text after the last "/".
		int lastSlash = path.lastIndexOf("/");
		if (lastSlash == -1) {
			lastSlash = path.lastIndexOf(File.separator);
			if (lastSlash == -1) {
				return path;
			}
		}
		return path.substring(lastSlash + 1);
	}
	
	/**	Try to read the indicated fullPath as a stream or file.  If unsuccessful,
	 * 	report an error.
	 * 	@param fullPath path of file */
	public static InputStream generalizedGetStream(final String fullPath) {
		// Classpath lookup needs forward slashes, so backslashes are converted, while the file
		// fallback uses the path as given; null is returned when both fail.
		final String resourcePath = fullPath.replace('\\', '/');
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
		if (is != null) {
			LOGGER.debug("Reading stream %s\n", fullPath);
		} else if (is == null) {
			try {
				is = new FileInputStream(fullPath);
			} catch (Exception e) {
				LOGGER.error("Exception getting input stream", e);
			}
			if (is != null) {
				LOGGER.debug("Reading file {}", fullPath);
			}
		}
		if (is == null) {
			System.out.printf("Failed to read %s as a stream or a file.", fullPath);
		}
		return is;
	}
	
	public static boolean generalizedResourceExists(final String fullPath) {
		final String resourcePath = fullPath.replace('\\', '/');
		// Same lookup order as generalizedGetStream, but it only tests existence and logs a miss
		// at info level.
		boolean exists = Thread.currentThread().getContextClassLoader().getResource(resourcePath) != null;
		if (!exists) {
			exists = new File(fullPath).exists();
		}
		if (!exists) {
			final String message = String.format("Resource %s does not exist as a stream or a file.", fullPath);
			LOGGER.info(message);
		}
		return exists;
	}

	/** Used by FileManager to track clients that it must trigger during reading and writing. */
	protected static class RegistryRecord {

		/**
		 * _fileExtension is the component (jar entry) name, _priority orders the registry, and
		 * _required is copied into MissingFileConverterInfo.
		 */
		String _fileExtension;
		double _priority;
		Subscriber _subscriber;
		boolean _required;

		public RegistryRecord(final String ext, final double priority, final Subscriber subscriber, final boolean required) {
			_fileExtension = ext;
			_priority = priority;
			_subscriber = subscriber;
			_required = required;
		}
	}

	/**	A message that is stored by a dispatcher which is awoken when file
	 * 	files load. It is created by passing in an AuroraMessage whose
	 * 	completion is required before one may receive it. */
	public static class DelayForFileHandling extends DelayForMsgCondMessage {

		/**
		 * The component or file name that a completion must carry in FILENAME_PARAM.
		 */
		String _waitFile;

		public DelayForFileHandling(final Dispatcher dispatcher, final String waitName, final String waitMessage) {
			super(dispatcher, waitMessage);
			_waitFile = waitName;
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg) {
			// Once satisfied, further messages are ignored. Otherwise the parent handles the
			// message, and if checkMsgApplicability then reports a mismatch the satisfied flag is
			// reset, so only the completion for _waitFile counts.
			if (_receivedMsg) { // already satisfied
				return true;
			}

			super.receiveMsg(msg);
			if (checkMsgApplicability(msg)) {
				_receivedMsg = false;
			}
			return true;
		}

		/** Permits extending classes to dynamically determine whether another object
		 * is applicable. */
		protected boolean checkMsgApplicability(final AuroraMessage msg) {
			// True means the message set the flag but names another file; false means it either
			// did not set the flag or names _waitFile.
			if (_receivedMsg && !_waitFile.equals(msg.getField(FILENAME_PARAM))) {
				return true;
			}
			return false;
		}
	}

	/** A base class for a message that is only delayed until either a success or failure is received.
	 * In either case the message occurs. */
	protected static abstract class DelayForFinalHandling extends DelayForFileHandling {

		private final String _failMessage;

		public DelayForFinalHandling(final Dispatcher dispatcher, final String waitName, final String waitMessage, final String failMessage) {
			super(dispatcher, waitName, waitMessage);
			_failMessage = failMessage;
			// Also subscribes to the failure message so that either name can release the held
			// message; unsubscribe removes both subscriptions.
			subscribe(failMessage);
		}

		@Override
		protected boolean checkMsgApplicability(final AuroraMessage msg) {
			// Resets only when the filename differs and ioStrategy is FILE; a mismatch under any
			// other strategy keeps the count.
			if (super.checkMsgApplicability(msg) && SelectedPreferences.IoStrategy.FILE.equals(msg.getField("ioStrategy"))) {
				return true;
			}
			return false;
		}

		@Override
		protected void unsubscribe() {
			super.unsubscribe();
			_dispatcher.unsubscribe(this, _failMessage);
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg) {
			// If the parent did not count the message, a failure message counts instead, unless
			// the mismatch check resets it.
			super.receiveMsg(msg);
			if (!_receivedMsg) {
				_receivedMsg = _failMessage.equals(msg.getMsgName());
				if (checkMsgApplicability(msg)) {
					_receivedMsg = false;
				}
			}
			return true;
		}
	}

	/**	A structure that synchronizes particular operations on load completion. */
	public static class DelayForLoadCompletion extends DelayForFinalHandling {

		/** By default loads are only forwarded if they succeed. */
		protected boolean _stillSendForFailure = false;

		public DelayForLoadCompletion(final Dispatcher dispatcher, final String waitName) {
			super(dispatcher, waitName, FileManager.COMPLETE_LOAD, FileManager.LOAD_FAILED);
		}

		public DelayForLoadCompletion(final Dispatcher dispatcher, final String waitName, final String msgPrefix) {
			super(dispatcher, waitName, msgPrefix + FileManager.COMPLETE_LOAD, msgPrefix + FileManager.LOAD_FAILED);
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg) {
			if (!_stillSendForFailure) {
				// A missing "successful" field counts as true; a COMPLETE_LOAD with
				// successful=false, as sent for a critical failure, is swallowed and does not
				// release the held message.
				final Boolean success = msg.getBooleanField("successful", true);
				if (success) {
					return super.receiveMsg(msg);
				}
			}
			return true;
		}
	}

	/**	A message that is stored until a file save completion. */
	protected class DelayForFileSaveCompletion extends DelayForFileHandling {

		/**
		 * Waits on the unconverted COMPLETE_FILE_SAVE_MSG name.
		 */
		public DelayForFileSaveCompletion(final Dispatcher dispatcher, final String waitName) {
			super(dispatcher, waitName, FileManager.COMPLETE_FILE_SAVE_MSG);
		}
	}

	protected class DelayForFileLoadCompletion extends DelayForFileHandling {

		public DelayForFileLoadCompletion(final Dispatcher dispatcher, final String waitName) {
			super(dispatcher, waitName, FileManager.COMPLETE_FILE_LOAD_MSG);
		}
	}

	/** A subscriber shell to wrap around subscribers for files. Here we may employ the
	 *  extension of their file. */
	protected static class FileSubscriber implements Subscriber {

		Subscriber _client;
		String _ext;

		public FileSubscriber(final Subscriber client, final String extension) {
			_client = client; _ext = extension;
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg) {
			// Component save and load messages carry the component name in FILENAME_PARAM, so each
			// client sees only its own component; other messages return true without reaching the
			// client.
			if (_ext.equals(msg.getField(FileManager.FILENAME_PARAM))) {
				LOGGER.info("Starting dispatch for "+_ext);
				final boolean response = _client.receiveMsg(msg);
				LOGGER.info("Complete dispatch for "+_ext);
				return response;
			}
			return true;
		}
	}

	public static class MessageConverter {
		String _prepend;
		String _postpend;

		public MessageConverter(final String prepend, final String postpend) {
			_prepend = prepend;
			_postpend = postpend;
		}

		/**
		 * Example: prepend "" and postpend "2" turn "StartLoad" into "StartLoad2".
		 */
		protected String getMessageName(final String messageName) {
			return _prepend+messageName+_postpend;
		}
	}
}
