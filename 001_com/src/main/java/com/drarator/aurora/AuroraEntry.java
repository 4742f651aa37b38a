package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.specific.sqlserver.SqlServerUtilities;
import com.drarator.aurora.database.util.DbConnectionSettingsManager;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.fileimport.config.ConfigImportMessagingHelper;
import com.drarator.aurora.filing.fileimport.config.EnumerationImport;
import com.drarator.aurora.filing.fileimport.config.PropertyConfigurationImporter;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.networking.userprofile.UserAuthority.ApprovalAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.logic.FileLockingHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.PurgeOldFilesTimerTask;
import com.drarator.aurora.util.StandaloneLogFileScrubber;
import com.drarator.aurora.util.timezone.TimeZoneManager;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entry point of the Aurora application.  The key subsystems are
 * instantiated here - the Messaging subsystem, the DomainModel, the base
 * application (engine) and the GUI.
 */
public class AuroraEntry implements EntryInterface {

	/** slf4j logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraEntry.class);

	private static String MESSAGES = "messages.txt";
	
	/** directory for runtime input data */
	public static final String RUNTIME_DIR = "runtime";
	
	/** directory containing the base application and domain model objects */
	public static final String BASEAPP_DIR = "engine";
	
	/** object that scrubs old log, backup and change tracking files */
	protected AuroraEntryFileScrubber _fileScrubber; 

	/** the messaging subsystem, terminated on shutdown */
	private MessagingFacade _messaging;

	/** the Domain Model */
	private DomainModel _domainModel;

	/** manages this VM's message processing queue - UI messages */
	private DispatchManagerUI _clientManager;

	/** manages this VM's message processing queue - workhorse messages */
	private DispatchManagerCore _serverManager;
    
    /** the engine interface */
    private EngineInterface _appInterface;

	public AuroraEntry() {
		// remember the local timezone, then force the default timezone to PST8PDT
        TimeZoneManager.setLocalTimeZone(TimeZone.getDefault());
        // Set after the real default is recorded in TimeZoneManager; swapping the two lines would
        // store PST8PDT as the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("PST8PDT"));
        LOGGER.info("Local timezone = "+TimeZoneManager.getLocalTimeZone()+"; default timezone = "+TimeZone.getDefault());
		System.out.println("PID = " + PidUtility.getProcessID());
	}

	public DomainModel getDomainModel() {
		return _domainModel;
	}

	/**
	 * Initialize the Aurora VM.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void initialize(ConfigObject coreConfig) {
		try {
			// Forced off here, overriding any -noMetaServer or config file value read during
			// parsing.
			coreConfig.setParam("usingMetaServer", false);
            
			// Runs before the messaging subsystem starts, so scrubbing never races with messages
			// that change the domain model.
			scrubFiles(); 

			// instantiate the messaging subsystem and start it up
			_messaging = new MessagingFacade();
            
			MessagingFacade.initializeSubsystem(coreConfig, MessagingFacade.DispatcherType.CORE);
			MessagingFacade.addFileSaveOnHold();
			// MESSAGES is resolved relative to the AuroraMessageType package on the classpath, not
			// the working directory.
			MessagingFacade.coreDispatcher().loadMessageTypes(AuroraMessageType.class.getResource(MESSAGES));

			// create the links between client and server
			SingleVMLink clientLink = new SingleVMLink(false, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
			SingleVMLink serverLink = new SingleVMLink(false, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));

			// Each link is given the other, so client and server messages travel within this VM
			// without a network hop.
			clientLink.initialize(serverLink);
			serverLink.initialize(clientLink);

			// create the server loader and the workhorse dispatch manager
			Class coreLoaderClass = coreConfig.getClassParam("ServerLoader");
			AuroraLoaderCore coreLoader = AuroraLoaderCore.loadLoader(coreLoaderClass);
			coreLoader.initialize(coreConfig);

			LOGGER.info("Initializing server dispatch manager");
			_serverManager = new DispatchManagerCore(serverLink);
			_serverManager.initialize(coreConfig);

			// ---------- BEGIN Database Config Handling ----------
			// Prepare the database connection.  Handle whether we use the database or not.
			CoreFacade core = new CoreFacade(coreConfig);
			// With no UsingDb setting, the database is used exactly when a DatabaseUrl is
			// configured.
			core.setUsingDatabase(coreConfig.getBooleanParam("UsingDb", coreConfig.hasParam("DatabaseUrl")));

			String runtimeDir = coreConfig.getFullPath("RuntimeConfigDir");
			DbConnectionSettingsManager dbConnMgr = DbConnectionSettingsManager.getInstance();
			String[] dbParams = dbConnMgr.load(runtimeDir);
			String databaseUser = null;
			String databasePassword = null;
			String databaseUrl = null;

			// Use the stored connection settings if present, otherwise the config values.
			// If using Windows authentication, pre-load the capability now.
			if (dbParams != null) {
				databaseUrl = dbParams[0];
				// Windows authentication support has to be loaded before the connection using this
				// URL is opened.
				if (databaseUrl != null && databaseUrl.contains("integratedSecurity=true")) {
					SqlServerUtilities.initWindowsAuthenticationCapability();
				}
				databaseUser = dbParams[1];
				databasePassword = dbParams[2];
			} else {
				databaseUrl = coreConfig.getStringParam("DatabaseUrl");
				databaseUser = coreConfig.getStringParam("DatabaseUser");
				databasePassword = coreConfig.getStringParam("DatabasePassword");
			}

			CoreFacade.setDatabaseUsername(databaseUser);
			CoreFacade.setDatabasePassword(databasePassword);
			CoreFacade.setDatabaseUrl(databaseUrl);
			// ---------- END Database Config Handling ----------

			// Set up the RoleManager
			RoleManager.getInstance().setProgramCategory("BCA");
			RoleManager.getInstance().setAccessiblePrograms(Arrays.asList("787C", "787E", "737"));

			// initialize the database interface
			DatabaseInterface coreDBInterface = null;
			// Needs the connection settings set into CoreFacade just above, so it must stay after
			// that block; without UsingDb there is no database interface, as on the server.
			if (CoreFacade.isUsingDatabase()) {
				coreDBInterface = coreLoader.initDatabaseInterface(coreConfig, null, null, serverLink, false);
			}
			try {
				CoreFacade.setDatabaseInterface(coreDBInterface);
			} catch (Exception e) {
                e.printStackTrace();
            }

			// initialize the domain model
            try {
                _domainModel = coreLoader.initDomainModel(coreConfig);
                // The curator exists only once the domain model is loaded, so this must follow
                // initDomainModel.
                _serverManager.setModelCurator(_domainModel.getAppCurator());
                _appInterface = coreLoader.initBaseAppInterface(coreConfig);
            } catch (Exception e) {
                CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException("Could not load baseapp", e);
                JOptionPane.showMessageDialog(null, e.getMessage());
                System.exit(1);
            }

            // If the block above failed the process has already exited, so _appInterface is
            // non-null here.
            CoreFacade.setAuroraCalcSupport(_appInterface.getCalcSupport());

			// Add global vars. into config
			ModelElement globalEl = _domainModel.getModelElement(ObjectModel.GLOBALS);
			PropertyMap pm = globalEl.getProperties();
			Map<String, Object> globals = new HashMap<String, Object>();
			// Copies current global property values; later changes to the globals element are not
			// seen through the config.
			for (String prop : pm.getPropertySet()) {
				globals.put(prop, pm.get(prop).getValue());
			}
			// Stored under a key with a space so it cannot clash with a property name read from
			// the model.
			globals.put("boolean info", BooleanPropertyManager.getInstance());
			coreConfig.setParam("globals", globals);

			coreLoader.initSessionManager(coreConfig, serverLink);

			// create a copy of the config object to use for the UI thread
			ConfigObject clientConfig = new ConfigObject(coreConfig);

			GuiFacade guiFacade = createGuiFacade();
			// An explicit -user argument wins; otherwise the facade creates a username itself.
			if (coreConfig.getStringParam("user") != null) {
				guiFacade.setUsername(coreConfig.getStringParam("user"));
			} else {
				guiFacade.createUsername();
			}
			// The server side takes the same username the GUI uses.
			CoreFacade.setUsername(guiFacade.getUsername());

			// initialize the client manager
			Class clientLoaderClass = clientConfig.getClassParam("ClientLoader");
			AuroraLoaderUI clientLoader = AuroraLoaderUI.loadLoader(clientLoaderClass);
			clientLoader.initialize(clientConfig, clientLink, false);

			DatabaseInterfaceDelegator clientdbInterface = null;
			clientdbInterface = clientLoader.initDatabaseInterface(clientLink, clientLink);
			guiFacade.setDatabaseInterface(clientdbInterface);

			// create the scheduling GUI data model and set it into the GuiFacade
			LOGGER.info("Initializing GuiDataModel");
			SchedulingGuiDataModel guiDataModel = clientLoader.initGuiDataModel(clientConfig);
			guiFacade.setGuiDataModel(guiDataModel);

			// initialize the communication bridge to the server
			clientLoader.initCommunicationBridge(clientConfig, true, null);

			LOGGER.info("Initializing client dispatch manager");
			_clientManager = new DispatchManagerUI();
			_clientManager.initialize(clientConfig);

			SchedulingGui gui = clientLoader.initGui(clientConfig);
			// A loader may return no GUI; feedback is then never wired to the UI dispatcher.
			if (gui != null) {
				guiFacade.setGui(gui);
				gui.initialize(clientConfig);
				clientLoader.initFeedback(MessagingFacade.uiDispatcher());
			}

			readEnumerationInformation(coreConfig);

            StandaloneLogFileScrubber scrubber = new StandaloneLogFileScrubber(coreConfig);

			// tell the core dispatcher that the UI is ready
			MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("UiIsReady"));

			_fileScrubber = new AuroraEntryFileScrubber(coreConfig);

			LOGGER.info("AuroraEntry initialized...");
		} catch (Exception e) {
			// Any failure during startup is fatal: it is reported, shown in a dialog and the
			// process exits with status 1.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException("Fatal error:  Unable to initialize application.", e);
			JOptionPane.showMessageDialog(null, e.getMessage());
			System.exit(1);
		}
	}

	protected void readEnumerationInformation(ConfigObject config) {
		// Import results are routed through the core dispatcher rather than straight to the UI.
		ConfigImportMessagingHelper messenger = new ConfigImportMessagingHelper() {
			@Override
			public void sendMessageToFrontEnd(AuroraMessage msg) {
				MessagingFacade.coreDispatcher().acceptMsg(msg);
			}
		};
		EnumerationImport enumImport = new EnumerationImport();
		enumImport.readEnumerationInformation(config, messenger);
		PropertyConfigurationImporter propImporter = new PropertyConfigurationImporter(MessagingFacade.coreDispatcher());
		propImporter.readPropertyConfigurations(config, messenger);
	}

	/**
	 * Run the dispatch managers: the server manager on its own thread, the
	 * client manager on the calling thread.
	 */
	@Override
	public void go() {
		// nothing to manage until both dispatch managers exist
		if (_clientManager == null || _serverManager == null) {
			return;
		}

		// start the workhorse dispatch manager
		Thread serverThread = new Thread(new Runnable () {
			public void run() {
				_serverManager.manage();
			}
		}, "ServerManager Thread");
		serverThread.start();

		// handle messages delivered by the GUI
		_clientManager.manage();
	}

	/** 
	 * Tell this instance to shut down.  If exitVM is true, then kill the
	 * JVM, otherwise dispose all frames. 
	 */
	@Override
	public void shutdown(boolean exitVM) {
		// Hibernate is shut down only when a database interface was set during initialize.
		if (CoreFacade.getDatabaseInterface() != null) {
			HibernateUtil.shutdown();
		}
		// Assumes initialize completed; if it did not, these fields are null and shutdown throws.
		_fileScrubber.exit();
		_messaging.terminateSubsystem();
		_domainModel.terminateSubsystem();
        try {
            _appInterface.unloadApp();
        } catch (EngineException e) {
            LOGGER.error("Error unloading the engine", e);
        }
		FileLockingHelper.getInstance().releaseFileLock();
		// With exitVM false, windows are disposed instead so a host such as an applet container
		// keeps running.
		if (!exitVM) {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		} else {
			System.exit(0);
		}
	}

	/**
	 * Scrub files in preparation for taking changes to the domain model.
	 */
	public static void scrubFiles() {
		FileManager.scrubFiles();
	}

	/**
	 * Take a command line and parse appropriate parameters for storage in an 
	 * application configuration file.
	 */
	public static ConfigObject parseCommandLine(String[] args) {
		return parseCommandLine(args, "config/aurora.ini");
	}
	/**
	 * Take a command line and parse appropriate parameters for storage in an 
	 * application configuration file.
	 */
	public static ConfigObject parseCommandLine(String[] args, String defaultConfigFile) {
		ConfigObject config = new ConfigObject();

		String configFilename = defaultConfigFile;
		boolean setBootClassPath = false;
		String serverUrl = null;
		String loadingHelperUrl = null;
		String loadingHelperHeartbeatUrl = null;
		String rootDir = "";
		String param;

		// Options that take a value consume the next argument by advancing i; a trailing option
		// without one hits the catch below and is reported as malformed.
		for (int i = 0; i < args.length; i++) {
			param = args[i];
			try {
				if (param.equals("-console")) { 
					continue;
				} else if (param.equals("-config")) {
					// Only the last -config wins; the file is loaded after the loop, so its values
					// override earlier settings from the command line.
					configFilename = args[++i];
				} else if (param.equals("-dir")) {
					rootDir = args[++i];
				} else if (param.equals("-debug")) {
					config.setParam("DebugDlls", Boolean.TRUE);
				} else if (param.equals("-fromJar")) {
					setBootClassPath = false;
				} else if (param.equals("-highMem")) {
					config.setParam("high_mem", Boolean.TRUE);
				} else if (param.equals("-noMetaServer")) {
					config.setParam("usingMetaServer", Boolean.FALSE);
				} else if (param.equals("-ServerURL")) {
					serverUrl = args[++i];
				} else if (param.equals("-LoadingHelperURL")) {
					loadingHelperUrl = args[++i];
				} else if (param.equals("-LoadingHelperHeartbeatURL")) {
					loadingHelperHeartbeatUrl = args[++i];
				} else if (param.equals("-assignedId")) {
					config.setParam("assignedId", args[++i]);
				} else if (param.equals("-user")) {
					config.setParam("user", args[++i]);
				} else if (param.equals("-role_id")) {
					config.setParam("role_id", args[++i]);
				} else if (param.equals("-useDb")) {
					config.setParam("UsingDb", Boolean.parseBoolean(args[++i]));
				} else if (param.equals("-dbUsername")) {
					config.setParam("DatabaseUser", args[++i]);
				} else if (param.equals("-dbUrl")) {
					String dbUrl = args[++i];
					if ("none".equalsIgnoreCase(dbUrl)) {
						// "none" turns database use off and clears the URL.
						config.setParam("UsingDb", Boolean.FALSE);
						config.setParam("DatabaseUrl", null);
					} else {
						config.setParam("DatabaseUrl", dbUrl);
					}
				} else if (param.equals("-dbPassword")) {
					// When the password is omitted and the next argument is -dbUrl, an empty
					// password is stored and -dbUrl is still parsed next. If -dbPassword is last,
					// the lookahead throws and the catch reports it.
					if(!(args[i+1].contains("-dbUrl"))) {
						config.setParam("DatabasePassword", args[++i]);
					} else {
						config.setParam("DatabasePassword", "");
					}
				} else if (param.equals("-convId")) {
					// A non-numeric value throws NumberFormatException, which is not caught here
					// and ends parsing.
					config.setParam("convId", Integer.parseInt(args[++i]));
				} else if (param.equals("-read")) {
					RoleManager.getInstance().setUserLevel(UserLevel.READ_ONLY);
				} else if (param.equals("-role")) {
					String val = args[++i];
					UserLevel role = parseRole(val);
					if (role != null) {
						RoleManager.getInstance().setUserLevel(role);
						ApprovalAuthority authority = RoleManager.getInstance().getApprovalAuth();
						// Only power users get full approval authority; every other recognised
						// role gets none. An unrecognised role changes nothing.
						if (UserLevel.POWER_USER.equals(role)) {
							authority = ApprovalAuthority.FULL;
						} else {
							authority = ApprovalAuthority.NONE;
						}
						RoleManager.getInstance().setApprovalAuth(authority);
					}
				} else if (param.equals("-autoLoad")) {
					config.setParam("autoLoad", args[++i]);
				}
				else if (param.equals("-newsession")) {
					config.setParam("newsession", Boolean.parseBoolean(args[++i]));
				}
				else if (param.equals("-shared")) {
					config.setParam("shared", Boolean.parseBoolean(args[++i]));
				}
				else if (param.startsWith("-")) {
					String paramToCache = param.substring(1);
					String valToCache = args[++i];

					System.out.println("Caching param \"" + valToCache + "\" in config parameter \"" + paramToCache + "\"");
					config.setParam(paramToCache, valToCache);
				}
				else if (param.replaceAll("\"", "").endsWith(".cmp")) {
					// if the argument ends in .cmp then we assume that it is the file parameter passed for command line startup
					config.setParam("file", param.replaceAll("\"", ""));
				}
				else {
					System.err.println("Unknown command-line parameter '" + param + "'");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				System.err.println("Malformed command-line parameter '" + param + "'");
			}
		}
		if (config != null) {
			if (setBootClassPath) {
				setBootClassPath();
			}

			// before we load any config file, put the root dir param into config
			// we've already been through the command-line parameters so we can be 
			// sure the value is set
			config.setParam("RootDir", rootDir);

			try {
				String fullConfigPath = config.prependConfigDir(configFilename);
				config.load(fullConfigPath);
			} catch (IOException ioe) {
				// A missing config file is not fatal; parsing continues with command-line values
				// and defaults.
				System.err.println("Unable to load config file " + configFilename);
			}
		}

		// URL options are applied after the file loads, so they override any value in the config
		// file.
		if (serverUrl != null) {
			config.setParam("ServerURL", serverUrl);
		}

		if (loadingHelperUrl != null) {
			config.setParam("LoadingHelperURL", loadingHelperUrl);
		}

		if (loadingHelperHeartbeatUrl != null) {
			config.setParam("LoadingHelperHeartbeatURL", loadingHelperHeartbeatUrl);
		}
		
		// Defaults apply only when neither the command line nor the config file set these keys.
		if (!config.hasParam("RuntimeConfigDir")) {
			config.setParam("RuntimeConfigDir", RUNTIME_DIR);
		}
		
		if (!config.hasParam("BaseAppDir")) {
			config.setParam("BaseAppDir", BASEAPP_DIR);
		}

		return config;
	}

	/**
	 * Returns null for any unrecognised role name, including null.
	 */
	protected static UserLevel parseRole(String role) {
		if ("aurora-viewer".equals(role)) {
			return UserLevel.AURORA_VIEWER;
		} else if ("read-only".equals(role)) {
			return UserLevel.READ_ONLY;
		} else if ("regular".equals(role)) {
			return UserLevel.REGULAR_USER;
		} else if ("power".equals(role)) {
			return UserLevel.POWER_USER;
		}

		return null;
	}

	public static void setBootClassPath() {
	}

	/**
	 * Load the logging configuration.
	 */
	public static void initLogging(ConfigObject config) {
		InfoLogger.configure(config);
	}

	/**
	 * Factory method to create a GuiFacade implementation.  Subclasses may
	 * override it to supply their own implementation.
	 */
	protected GuiFacade createGuiFacade() {
		return new GuiFacade();
	}

	/**
	 * Initialize the javax.swing look and feel to match the native OS for the
	 * underlying application window theme.
	 */
	public static void initLookAndFeel() {
		LOGGER.info("Setting look and feel");
		try {
			String laf = UIManager.getSystemLookAndFeelClassName();

			UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}
	}

	/**
	 * This inner class periodically purges old log, backup, JVM crash and
	 * change tracking files.
	 */
	protected class AuroraEntryFileScrubber {

		/** Timer that runs the purge tasks. */
		private final Timer _timer;

		/**
		 * Instantiate the file scrubber using the specified ConfigObject and
		 * schedule the purge tasks.
		 */
		public AuroraEntryFileScrubber(ConfigObject config) {
			_timer = new Timer("FileScrubber");

			try {
				String serverConfigFile = config.getStringParam("SpawnedServerConfig");
				ConfigObject serverConfig = new ConfigObject();
				if (serverConfigFile != null) {
					if (serverConfigFile.startsWith("\"") && serverConfigFile.endsWith("\"")) {
						// Strips one pair of surrounding quotes so the path can be opened, e.g.
						// "\"a.ini\"" becomes a.ini.
						serverConfigFile = serverConfigFile.substring(1, serverConfigFile.length() - 1);
					}
					serverConfig.load(serverConfigFile);
				}

				Duration logLimit = Duration.days(7.0);
				Duration backupLimit = Duration.days(7.0);
				String configDir = serverConfig.getStringParam("RuntimeConfigDir");

				File auroraLogDir = new File("logs");
				File backupDir = new File("backups");

				TimerTask t1 = new PurgeOldFilesTimerTask(auroraLogDir, true, true, logLimit);
				TimerTask t3 = new PurgeOldFilesTimerTask(backupDir, true, true, backupLimit);
				// The working directory is scanned, but only JVM crash logs match, so nothing else
				// there is purged.
				TimerTask t4 = new PurgeOldFilesTimerTask(new File("."), true, true, logLimit) {
					/** Matches any hs_err*.log file */
					@Override
					protected boolean matchesDelFilter(File file) {
						String filename = file.getName();
						if (filename.startsWith("hs_err") && filename.endsWith(".log")) {
							return true;
						}

						return false;
					}
				};
				TimerTask t5 = new PurgeOldFilesTimerTask(new File("change_tracking\\active_sessions"), true, false, logLimit);

				// Each purge runs hourly; start delays of 10, 30, 40 and 50 seconds keep the tasks
				// from running together right after startup.
				_timer.schedule(t1, 10000, Duration.hours(1.0).toMillis());
				_timer.schedule(t3, 30000, Duration.hours(1.0).toMillis());
				_timer.schedule(t4, 40000, Duration.hours(1.0).toMillis());
				_timer.schedule(t5, 50000, Duration.hours(1.0).toMillis());
			} catch (IOException e) {
				LOGGER.error("Error while setting up file scrubber", e);
			}
		}

		/**
		 * Stop the scrubbing timer, preparing for application shutdown.
		 */
		public void exit() {
			_timer.cancel();
		}
	}

	/**
	 * Main routine - parse command line for a configuration file, create a new instance
	 * of AuroraEntry, initialize it and call go().  Only exit from go when the
	 * GUI has quit.
	 * 
	 * This method is the entry point for the application command-line invocation.
	 */
	public static void main(String[] args) {
		LOGGER.info("Starting AuroraEntry with arguments " + Arrays.toString(args));
		// Look and feel is set before any Swing component is created in initialize.
		initLookAndFeel();
		ConfigObject config = parseCommandLine(args);
		// Logging is configured before the constructor logs the timezone change.
		initLogging(config);
		AuroraEntry core = new AuroraEntry();
		core.initialize(config);
		core.go();
		core.shutdown(true);
	}
}
