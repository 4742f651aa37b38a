package com.drarator.aurora.domain.api.impl;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.EntryInterface;
import com.drarator.aurora.domain.api.AuroraListener;
import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.helpers.CalendarDailyRoutine;
import com.drarator.aurora.domain.api.helpers.CalendarHoliday;
import com.drarator.aurora.domain.api.helpers.CalendarRoutine;
import com.drarator.aurora.domain.api.helpers.CapacityChangeRelation;
import com.drarator.aurora.domain.api.helpers.CapacityRoutineAnalogue;
import com.drarator.aurora.domain.api.helpers.FlexibleResourceRequirement;
import com.drarator.aurora.domain.api.helpers.ResourceAssignment;
import com.drarator.aurora.domain.api.helpers.ResourceComparisonType;
import com.drarator.aurora.domain.api.helpers.ResourceConsumptionType;
import com.drarator.aurora.domain.api.helpers.ResourceRequirement;
import com.drarator.aurora.domain.api.helpers.ResourceUseProfile;
import com.drarator.aurora.domain.api.impl.translation.TranslationTable;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.SaveFileReceiver;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.MessageDataChangeHelper;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceGenerationRelationship;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.DestroyResourceOptionElement;
import com.drarator.aurora.model.rules.EditHolidaySet;
import com.drarator.aurora.model.rules.imprt.ImportStats;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.client.InitializationError;
import com.drarator.aurora.networking.metaserver.autorun.AutoSaveAutomatedClient;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.CommUtilities;
import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.ui.view.actions.UnscheduleScheduleAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point of the Aurora API.
 */
public class AuroraInterfaceImpl implements PublishSubscriber {
	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraInterfaceImpl.class);
    // The wrapped object
    protected EntryInterface _core;

    // Thread in which the scheduling core runs
    private Thread _thread;

    // The handler for the API
    protected AuroraHandler _handler;

    // The mapping from external names to internal names
    protected TranslationTable _transTable;

    // Object containing configuration variables
    protected ConfigObject _config;


    // Default configuration
    protected static final String DEFAULT_CONFIG_FILE = "config/aurora.ini";

    // Key into config object to get helper object
    public static final String MODULE_INITIALIZATION_HELPER = "module init helper";

    /**
     * Not used in this file.
     */
    protected static final long BLANK_FILE_CONF = 123L;

    // path to the directory containing the config file and terminology file
    protected String _relativePathToConfigDir;

    // Monitors for load, save and import
    protected Object _loadMonitor = new Object();
    private final Object _saveMonitor = new Object();
    private final Object _importMonitor = new Object();

    // Reference to data model
    protected SchedulingGuiDataModel _guiDataModel;

    // Lazily fetched terminology manager, used only for its translator
    TerminologyManager _terminologyHelper = null;

    // allow access to the module helper with clients
    AuroraInterfaceModuleHelper _moduleHelper;

    /**
     * Written by terminate and read by the core thread when go() returns.
     */
    private boolean _exitingVM = false;  // passed to the core on shutdown
	private static AuroraInterfaceImpl _singleton = null;

	protected boolean _debugMode = false;

    /**
     * Use getInstance to get the shared instance.
     */
    protected AuroraInterfaceImpl(String relativePathToConfigDir) {
	    _relativePathToConfigDir = relativePathToConfigDir;
	}

    public void setModuleHelper(AuroraInterfaceModuleHelper moduleHelper) {
    	_moduleHelper = moduleHelper;
    }
    
    public AuroraInterfaceModuleHelper getModuleHelper() {
    	return _moduleHelper;
    }
    
    public void setDebugMode(boolean debugMode){
        _debugMode = debugMode;
    }

    public boolean isDebugMode(){
        return _debugMode;
    }

    // Returns this API implementation
    public AuroraInterfaceImpl getApiImpl(){
        return this;
    }

    // Alias for getApiImpl
    public AuroraInterfaceImpl getApiInterface() {
    	return getApiImpl();
    }

    // look up the internal name of a property using its external name
    public String getInternalPropertyName(String propName) {
        // The terminology manager is fetched on first use and kept.
        if (_terminologyHelper == null) {
            _terminologyHelper = GuiFacade.getTerminologyManager();
        }

        return _terminologyHelper.getTranslator().getReal(propName);
    }
    
    /**
     * Get the singleton interface, creating and initializing it on first use.
     *
     * @param relativePathToConfigDir path where the config and terminology files reside
     * @return the initialized interface
     */
    public static AuroraInterfaceImpl getInstance(String relativePathToConfigDir, BuildType buildType) {
        return getInstance(relativePathToConfigDir, DEFAULT_CONFIG_FILE, buildType);
    }

    /**
     * Get the singleton interface, creating and initializing it on first use.
     *
     * @param relativePathToConfigDir
     * @return the initialized interface
     */
    public static AuroraInterfaceImpl getInstance(String relativePathToConfigDir) {
        return getInstance(relativePathToConfigDir,DEFAULT_CONFIG_FILE, BuildType.RELEASE);
    }

    /**
     * Get the singleton interface, creating and initializing it on first use.
     *
     * @param relativePathToConfigDir
     * @param configFile
     * @return the initialized interface
     */
    public static AuroraInterfaceImpl getInstance(String relativePathToConfigDir, String configFile) {
        return getInstance(relativePathToConfigDir, configFile, BuildType.RELEASE);
    }

    /**
     * Get the singleton interface, creating and initializing it on first use.
     *
     * @param relativePathToConfigDir
     * @param configFile
     * @return the initialized interface
     */
    public static AuroraInterfaceImpl getInstance(String relativePathToConfigDir, String configFile, BuildType buildType) {
    	// Not synchronized: two first calls from different threads can each build an instance.
    	// Later calls ignore their arguments and return the first instance.
    	if (_singleton == null) {
    		_singleton = new AuroraInterfaceImpl(relativePathToConfigDir);
    		_singleton.initialize(configFile, buildType);
    	}
    	return _singleton;
    }

    public TranslationTable getTranslationTable() {
        return _transTable;
    }

    public void initialize(String configPath, BuildType buildType) {
        _config = loadConfigurations(configPath, buildType);
        initialize(_config);
    }

    /**
     * load the configuration from the specified config file.
     *
     * @param configPath
     */
    public ConfigObject loadConfigurations(String configPath, BuildType buildType) {
        return loadConfigObject(_relativePathToConfigDir, configPath, buildType);
    }

    /**
     * Build a configuration object by parsing the equivalent command line
     * arguments.
     *
     * @param relativePathToConfigDir
     * @param configPath
     * @return
     */
    public static ConfigObject loadConfigObject(String relativePathToConfigDir, String configPath, BuildType buildType) {
        List<String> commandArgs = new ArrayList<>();

        // provide path to where the config file resides, if given
        if (relativePathToConfigDir != null && ! "".equals(relativePathToConfigDir)) {
            commandArgs.add("-dir");
            commandArgs.add(relativePathToConfigDir);
        }
        commandArgs.add("-config");
        commandArgs.add(configPath);
        // Only a DEBUG build adds "-debug".
        if (buildType == BuildType.DEBUG) {
        	commandArgs.add("-debug");
        }
        
        ConfigObject config = AuroraEntry.parseCommandLine(commandArgs.toArray(new String[0]));
        return config;
    }

    /**
     * Load a configuration from the given stream.
     *
     * @param ioStream
     */
    public ConfigObject loadConfigurations(InputStream ioStream) {
        return new ConfigObject(ioStream);
    }

    /**
     * allow access to the config object for looking up parameters
     *
     * @return
     */
    public ConfigObject getConfigObject() {
        return _config;
    }

    /**
     * Initialize the API using the given configuration.
     */
    public void initialize(ConfigObject config) {
        // Set up logging
        initializeLogging(config);

        // Initialize the translation tables
        _transTable = ApiUtil.initializeTranslationTable(config.getStringParam("DurationUnits"));

        // Create the core entry
        _core = createCore();

        // And initialize it
        _core.initialize(config);

        // An initialization error stops setup here after printing it; handler and data model stay
        // null, and isInitialized is false.
        if (_core instanceof AutoSaveAutomatedClient.AutoSaveApiEntryClient) {
            AutoSaveAutomatedClient.AutoSaveApiEntryClient clientHelper = (AutoSaveAutomatedClient.AutoSaveApiEntryClient) _core;
            InitializationError initError = clientHelper.getInitializationError();
            if (initError != null) {
                System.out.println(initError.getExplanation());
                return;
            }
        }

        _guiDataModel = GuiFacade.getGuiDataModel();
        // This interface runs without a GUI.
        GuiFacade.setHasGui(false);

        // Create the handler
        _handler = createAuroraHandler(_transTable);

        // Attach the listener
        _handler.addListener(new AuroraListenerLogger());
        // A helper may be given through the config under MODULE_INITIALIZATION_HELPER; it is
        // linked to this interface but not stored in _moduleHelper.
        AuroraInterfaceModuleHelper moduleHelper =
                config.hasParam(MODULE_INITIALIZATION_HELPER)
                        ? (AuroraInterfaceModuleHelper) config.getParam(MODULE_INITIALIZATION_HELPER)
                        : new AuroraInterfaceModuleHelper();
        moduleHelper.setAuroraInterface(this);

        furtherInitialization(config);
    }

    /**
     * Do further initialization. This can be overridden by subclasses.
     *
     * @param config the configuration object
     */
    protected void furtherInitialization(ConfigObject config) {
        // Unschedule and reschedule
        new UnscheduleScheduleAction(GuiFacade.getGuiDataModel(), true, false);
    }

    /**
     * Is the interface properly initialized?
     *
     * @return
     */
    public boolean isInitialized() {
        if (_core instanceof AutoSaveAutomatedClient.AutoSaveApiEntryClient) {
            AutoSaveAutomatedClient.AutoSaveApiEntryClient clientHelper = (AutoSaveAutomatedClient.AutoSaveApiEntryClient) _core;
            InitializationError initError = clientHelper.getInitializationError();
            if (initError != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return the initialization error as a string, or null if there is none.
     * @return
     */
    public String getInitializationError() {
        if (_core instanceof AutoSaveAutomatedClient.AutoSaveApiEntryClient) {
            AutoSaveAutomatedClient.AutoSaveApiEntryClient clientHelper = (AutoSaveAutomatedClient.AutoSaveApiEntryClient) _core;
            InitializationError initError = clientHelper.getInitializationError();
            if (initError != null) {
                return initError.getExplanation();
            }
        }
        return null;
    }

    /**
     * Create the API handler - this object handles the communication with
     * the core
     */
    protected AuroraHandler createAuroraHandler(TranslationTable transTable) {
        return new AuroraHandler(transTable);
    }

    /**
     * Initialize the logging for the api and the scheduler.
     */
    protected void initializeLogging(ConfigObject config) {
        // Configure the logging
        try {
            // A logging setup failure exits the JVM with status -1.
            InfoLogger.configure(config);
        }
        catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
            System.exit(-1);
        }

        String apiLogFile = config.getFullPath("APILogFile");

        if (apiLogFile != null && !"".equals(apiLogFile)) {
            try {
                // Attach to InfoLogger if possible
                if ((InfoLogger.getFile() != null)
                        && InfoLogger.getFile()
                        .equals(new File(apiLogFile))
                        && (InfoLogger.getLog() != null)) {
                    ApiLogger.attach(InfoLogger.getLog());
                }
                else {
                    ApiLogger.open(apiLogFile);
                }
            }
            catch (IOException e) {
                System.out.println("Could not open log file " + apiLogFile
                        + "; no logging available");
            }
        }

        String shortProfiles = (String) config
                .getParam("ShowShortProfiles");
        // Only "true", in any case, turns on short profiles; missing means off.
        ApiLogger.setShowShortProfiles("true".equalsIgnoreCase(shortProfiles));
    }

    /**
     * Create the underlying core. This can be overridden by subclasses.
     */
    protected EntryInterface createCore() {
        return new ApiEntry();
    }

    /**
     * Reset the state of the API
     */
    public void reset() {

        // clear the external ID maps
        clearExternalIdMaps();

        // The external ID maps are cleared before File|New; the call then blocks until the new
        // file completes.
        ApiLogger.methodCall("reset", new Object[]{null});

        // Do a File|New and wait until it completes
        ApiUtil.sendMessageWaitForMessage(FileManager.GUI_NEW_FILE,
                new HashMap<String,Object>(0), Arrays.asList(new String[] {
                        FileManager.START_NEW, FileManager.COMPLETE_NEW
                }));
    }

    /**
     * Start the core in its own thread.
     */
    public void start() {
        ApiLogger.resetTime();
        ApiLogger.methodCall("start");
        
        // Starting again only logs a warning; one core thread per instance.
        if (_thread == null)
        {
        	 _thread = new Thread("AuroraInterface Thread") {
				@Override
				public void run() {
					// go() blocks until the core stops; shutdown then uses the _exitingVM flag set
					// by terminate.
					_core.go();
					System.out.println("Stopping AuroraInterfaceImpl...");
					_core.shutdown(_exitingVM);
				}
			};
			_thread.start();
        }
        else
        {
        	LOGGER.warn("AuroraInterface already started");
        }
    }

    // Shut down the module
    public void terminate(boolean exitVM) {
    	System.out.println("Terminating interface");
    	
    	// remembered for the shutdown of the core
    	_exitingVM = exitVM;
    	
    	// Terminate the handler
        _handler.terminate();

        ApiLogger.methodCall("terminate", new Object[]{null});

        ApiLogger.closeLog();
        
		// Sent last, after the handler and log are closed.
		acceptMsg(new AuroraMessage("GuiTerminateMsg"));
    }

    // Attach a listener
    public void addListener(AuroraListener gal) {
        _handler.addListener(gal);
    }

    // Remove a listener
    public void removeListener(AuroraListener gal) {
        _handler.removeListener(gal);
    }

    // Save the model to a file
    public boolean save(String filename) {

        // mark that the save was initiated by this API instance;
        // checked by the SaveFileReceiver
        SaveFileReceiver.INITIATED_SAVE = true;

        ApiLogger.methodCall("save", filename, null);

        String saveFilename = FileManager.setExtension(filename, FileManager.EXT);

        // Create a subscriber to wait on the save
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("filename", saveFilename);

        final ApiUtil.SaveLoadNotifier subscriber = new ApiUtil.SaveLoadNotifier(saveFilename,
                _saveMonitor, FileManager.COMPLETE_SAVE,
                FileManager.SAVE_FAILED);

        // The subscriber is registered before the save message so the completion reply cannot be
        // missed.
        subscriber.subscribe();

        // The monitor is held from the send to the wait, so the notifier can only notify once the
        // wait has started.
        synchronized (_saveMonitor) {
            try {
                // Initiate the save
                acceptMsg(new AuroraMessage(FileManager.GUI_SAVE_FILE, data));

                // Wait for the save to happen
                _saveMonitor.wait();
            }
            catch (InterruptedException e) {
                LOGGER.error("Unexpected exception", e);
                SaveFileReceiver.INITIATED_SAVE = false;
            }
        }

        subscriber.unsubscribe();
        return subscriber.wasSuccessful();
        }

    // Load the model from a file
    public CommResult load(String filename) {
        ApiLogger.methodCall("load", filename, null);

        String loadFilename = FileManager.setExtension(filename, FileManager.EXT);
        
        // Create a subscriber to wait on the load
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("filename", loadFilename);

        final ApiUtil.SaveLoadNotifier subscriber = new ApiUtil.SaveLoadNotifier(loadFilename,
                _loadMonitor, FileManager.COMPLETE_LOAD,
                FileManager.LOAD_FAILED);

        // Subscribed before the message is sent so the completion cannot be missed.
        subscriber.subscribe();

        synchronized (_loadMonitor) {
            try {
                // Initiate the load
                acceptMsg(new AuroraMessage(FileManager.GUI_LOAD_FILE, data));

                // Wait for the load to happen
                _loadMonitor.wait();
            }
            catch (InterruptedException e) {
                LOGGER.error("Unexpected exception", e);
            }
        }

        subscriber.unsubscribe();
        
        CommResult result = new CommResult("loadModel");
        result.setReplyReceived(subscriber.getResult());
        
        // record the reported problem if the load failed
        AuroraMessage completionMsg = subscriber.getResult();
        if (FileManager.LOAD_FAILED.equals(completionMsg.getMsgName()))
        {
        	String problem = (String) completionMsg.getField("problem");
        	if (problem != null) { result.addNote(problem); }
        }

        Boolean successful = subscriber.wasSuccessful();
        result.setResult(successful);
        
        CommUtilities.getInstance().addExceptionInfo(result);
        
        if (result.getExceptions().size() > 0) { 
        	System.out.println("Received exceptions: " + result.getExceptions());
        }
        
        return result;
    }

    /**
     * Import a Primavera XML or XER file
     * @param filename file to import
     */
    public boolean importFile(String filename, boolean commonStartEnd, boolean roundTripPlanned, boolean setAggressiveDurations, boolean aggressiveDurationPercent, boolean importCriticalPath, boolean importExistingScheduleDates, boolean createDefaultViews) {
        ApiLogger.methodCall("importFile", filename, null);

        // A null file name gives false.
        if (filename != null) {
            String fileExt = FilenameUtils.getExtension(filename);
            ProjectImport.FileType fileType;
            // Only .xml and .xer are accepted, in any case; other extensions give false before
            // anything is sent.
            switch (fileExt.toLowerCase()) {
                case "xml":
                    fileType = ProjectImport.FileType.PRIMAVERA_PM;
                    break;
                case "xer":
                    fileType = ProjectImport.FileType.PRIMAVERA_XER;
                    break;
                default:
                    LOGGER.error("Unsupported file format: " + fileExt);
                    return false;
            }
            Map<String, Object> params = Maps.newHashMap();
            params.put("filename", filename);
            params.put("fileType", fileType);

            // Instruct import code to add project start and end tasks
            params.put("addCommonStartEnd", commonStartEnd);

            params.put("roundtripPlanned", roundTripPlanned);
            params.put("setAggressiveDurations", setAggressiveDurations);
            params.put("aggressiveDurationPercent", aggressiveDurationPercent);
            params.put("importCriticalPath", importCriticalPath);
            params.put("importExistingSchedDates", importExistingScheduleDates);
            params.put("createDefaultViews", createDefaultViews);

            final ApiUtil.ImportNotifier subscriber = new ApiUtil.ImportNotifier(filename,
                    _importMonitor, "ImportFromMSProjectFileComplete");

            subscriber.subscribe();

            synchronized (_importMonitor) {
                try {
                    // Initiate the import
                    acceptMsg(new AuroraMessage("ImportFromMSProjectFile", params));

                    // Wait for the import to happen
                    _importMonitor.wait();
                }
                catch (InterruptedException e) {
                    LOGGER.error("Unexpected exception", e);
                }
            }

            subscriber.unsubscribe();
            return subscriber.wasSuccessful();
            }
        else {
            return false;
        }
    }

    private Identifier getRootActivity() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _guiDataModel.getActivityTreeData().getTreeModel()
                .getRoot();
        return ((GuiModelElementWrapper) root.getUserObject()).getUniqueName();
    }

    private Identifier getRootFlow() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _guiDataModel.getFlowTreeData().getTreeModel().getRoot();
        return ((GuiModelElementWrapper) root.getUserObject()).getUniqueName();
    }

    private Identifier getRootResource() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _guiDataModel.getResourceTreeData().getTreeModel()
                .getRoot();
        return ((GuiModelElementWrapper) root.getUserObject()).getUniqueName();
    }

    private Identifier getRootResourceSet() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _guiDataModel.getResourceSetTreeData().getTreeModel()
                .getRoot();
        return ((GuiModelElementWrapper) root.getUserObject()).getUniqueName();
    }

    protected Identifier createTaskInstance(Map<String, Object> properties) {
        // A "flow" property makes this an activity; otherwise a top-level flow is created.
        if (properties.containsKey("flow")) {
            // A task with the "flow" property is actually an activity
            return createActivityInstance(properties);
        }

        // It is actually a flow - so create one
        return createFlowInstance(properties);
    }

    /**
     * Create a new flow with no start or end date
     *
     * @param name
     * @return
     */
    public Identifier createFlowInstance(String name) {
        return createFlowInstance(name, null, null);
    }

    /**
     * Create a new top-level flow with given name, earlyStartDate, and
     * lateEndDate.
     *
     * @param name
     * @param earlyStart can be null
     * @param lateEnd can be null
     * @return
     */
    public Identifier createFlowInstance(String name, Date earlyStart, Date lateEnd) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", name);
        data.put("early start date", earlyStart);
        data.put("late end date", lateEnd);

        Identifier id = createTaskInstance(data);
        ApiLogger.methodCall("createFlowInstance", name, earlyStart, lateEnd, id);
        return id;
    }

    /**
     * Create an activity instance inside the given flow. The dates and the
     * duration may be null.
     *
     * @param ownerTask the task (flow) this subtask is to be inside of
     * @param name a name for this subtask
     * @param earlyStartDate
     * @param lateEndDate
     * @param duration
     * @return
     */
    public Identifier createSubtaskInstance(Identifier ownerTask, String name,
                                            Date earlyStartDate, Date lateEndDate, Long duration) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (name != null) {
            data.put("name", name);
        }
        // The plot name is set even when name is null.
        data.put("plot name", name);
        data.put("flow", ownerTask);
        if (earlyStartDate != null) {
            data.put("early start date", earlyStartDate);
        }
        if (lateEndDate != null) {
            data.put("late end date", lateEndDate);
        }
        if (duration != null) {
            data.put("duration", duration);
        }
        Identifier id = createActivityInstance(data);

        // A new activity gets "scheduled duration" derived from its days duration.
        if (GuiFacade.getGuiDataModel().hasElement(id)) {
            GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
            tryAddPropertyInternal(element, "scheduled duration", null);
        }

        ApiLogger.methodCall("createSubtaskInstance", ownerTask, name,
                earlyStartDate, lateEndDate, duration, id);
        return id;
    }

    /**
     * Create an activity instance with the importance specified as well:
     *
     * @param ownerTask
     * @param name
     * @param earlyStartDate
     * @param lateEndDate
     * @param duration
     * @param importance value between 0 and 1, inclusive: required input
     * @return
     */
    public Identifier createSubtaskInstance(Identifier ownerTask, String name,
                                            Date earlyStartDate, Date lateEndDate, Long duration,
                                            Double importance) {
        Identifier task = createSubtaskInstance(ownerTask, name, earlyStartDate, lateEndDate, duration);

        // Checked only after the task is created, so a bad importance leaves the new task in
        // place.
        if (importance == null || importance < 0 || importance > 1) {
            throw new AuroraInterfaceException(
                    "Value of 'importance' must be between 0 and 1.0.  Got: "
                            + importance);
        }

        setProperty(task, "importance", importance);

        return task;
    }

    protected Identifier createFlowInstance(
            Map<String, Object> properties) {

        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();

        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            AttributeValue av = _transTable.userToAurora("flow",
                    entry.getKey(), entry.getValue());
            slotsChanged.add(av);
        }

        return createFlowInstance(slotsChanged);
    }

    /**
     * Create a top-level flow instance with the given attribute values.
     *
     * @param slotsChanged
     * @return
     */
    public Identifier createFlowInstance(List<AttributeValue> slotsChanged) {

        AuroraMessage message = new AuroraMessage("GuiCreateFlow");
        message.setField("parent", getRootFlow());
        message.setField("isInstance", Boolean.TRUE);
        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        // Waits up to 20000 ms for the new element; on timeout the ID may be null.
        addHelper.setTimeout(20000L);
        Identifier id = addHelper.sendAddMessage(message);
        return id;
    }

    /**
     * @param properties user property names and values
     * @return
     */
    protected Identifier createActivityInstance(
            Map<String, Object> properties) {
        // Activities go to the root flow unless a "flow" property names another.
        Identifier flow = getRootFlow();
        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            AttributeValue av = _transTable.userToAurora("activity",
                    entry.getKey(), entry.getValue());
            // ignore the "subtasks" property
            if (av.getAttribute().equals("subtasks")) {
                continue;
            }
            // add the activity to the given flow
            else if (av.getAttribute().equals("flow")) {
                flow = (Identifier) av.getValue();
            }
            // ordinary property
            else {
                slotsChanged.add(av);
            }
        }

        return createActivityInstance(flow, slotsChanged);
    }

    /**
     * Converts (translates) properties from external names to internal names.
     *
     * @param extVals
     * @return null if passed in null
     */
    public List<AttributeValue> convertProperties(List<PropValPair> extVals) {
        // Null in gives null out; all names are translated as activity properties.
        if (extVals == null) {
            return null;
        }
        List<AttributeValue> converted = new ArrayList<AttributeValue>(extVals.size());
        for (PropValPair extProp : extVals) {
            AttributeValue av = _transTable.userToAurora("activity",
                    extProp.getPropName(), extProp.getValue());
            converted.add(av);
        }
        return converted;

    }

    /**
     * Create an activity in the given flow with the given attribute values.
     *
     * @param flow
     * @param slotsChanged
     * @return
     */
    public Identifier createActivityInstance(Identifier flow,
                                             List<AttributeValue> slotsChanged) {
        AuroraMessage message = new AuroraMessage("GuiAddActivityToFlow");
        message.setField("activity", getRootActivity());
        message.setField("flow", flow);

        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper helper = new MessageAddElementHelper(
                MessagingFacade.uiDispatcher());

        helper.setTimeout(20000L);

        Identifier id = helper.sendAddMessage(message);
        return id;
    }

    public Identifier createResourceInstance(String name, Date startDate,
                                             Date endDate, double quantity) {
        AuroraMessage message = new AuroraMessage("GuiCreateResource");
        message.setField("parent", getRootResource());
        message.setField("isInstance", true);

        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
        AttributeValue av;

        av = new AttributeValue("name", name);
        slotsChanged.add(av);

        if (startDate != null) {
            av = _transTable.userToAurora("resource", "start date", startDate);
            slotsChanged.add(av);
        }
        if (endDate != null) {
            av = _transTable.userToAurora("resource", "end date", endDate);
            slotsChanged.add(av);
        }

        // Quantity and name are sent untranslated; the dates go through the translation table.
        av = new AttributeValue("quantity", new Double(quantity));
        slotsChanged.add(av);

        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        Identifier id = addHelper.sendAddMessage(message);

        ApiLogger.methodCall("createResourceInstance", name, startDate,
                endDate, quantity, id);
        return id;
    }

    public Identifier createResourceInstance(String name, List<AttributeValue> slotValues) {
        AuroraMessage message = new AuroraMessage("GuiCreateResource");
        message.setField("parent", getRootResource());
        message.setField("isInstance", true);

        // The caller's list is used as it is and gets the "name" entry added, so it must be
        // changeable.
        List<AttributeValue> slotsChanged = slotValues;
        AttributeValue av;

        av = new AttributeValue("name", name);
        slotsChanged.add(av);

        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        Identifier id = addHelper.sendAddMessage(message);

        ApiLogger.methodCall("createResourceInstance", name, slotValues, id);

        return id;

    }

    protected Identifier createResourceSet(Map<String, Object> properties) {
        AuroraMessage message = new AuroraMessage("GuiCreateResourceSet");

        message.setField("root", getRootResourceSet());
        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            AttributeValue av = _transTable.userToAurora("resource_set",
                    entry.getKey(), entry.getValue());
            slotsChanged.add(av);
        }

        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        Identifier id = addHelper.sendAddMessage(message);

        return id;
    }

    public Identifier createResourceSet(String name, List<Identifier> resources) {
        Map<String, Object> data = new HashMap<String, Object>(2);
        data.put("name", name);
        data.put("resources", resources);

        Identifier id = createResourceSet(data);

        ApiLogger.methodCall("createResourceSet", name, resources, id);
        return id;
    }

    public Identifier createResourceSet(String name, Identifier resource) {
        return createResourceSet(name, Arrays.asList(resource));
    }

    /**
     * Create a same-resource constraint between two schedulables, using the
     * ROEs of each schedulable that refer to the given resources or resource
     * sets.
     *
     * @param first
     * @param second
     * @return
     */
    public Identifier createSameResourceConstraint(Identifier first, Identifier second,
                                                   Identifier resourceSet1, Identifier resourceSet2,
                                                   double importance) {
        // A task cannot share a resource with itself.
        if (first.equals(second)) {
            throw new IllegalArgumentException(
                    "Cannot constrain a task with itself: " + first);
        }

        // Each task must already need the resource, or a set holding it; else the message names
        // the unrelated resource.
        Identifier roe1 = getROEForResource(first, resourceSet1);
        Identifier roe2 = getROEForResource(second, resourceSet2);

        if (roe1 == null) {
            String taskName = _guiDataModel.getElement(first).getDescriptiveName();
            throw new IllegalArgumentException(
                    "Attempting to constrain " + taskName
                            + " by an unrelated Resource or ResourceSet with ID: "
                            + resourceSet1);
        }

        if (roe2 == null) {
            String taskName = _guiDataModel.getElement(second).getDescriptiveName();
            throw new IllegalArgumentException("Attempting to constrain " + taskName
                    + " by an unrelated Resource or ResourceSet with ID: "
                    + resourceSet2);
        }

        AuroraMessage message = new AuroraMessage("GuiCreateConstraint");

        message.setField("type", "sameResourceConstraintType");

        message.setField("first", first);
        message.setField("second", second);
        // ROE of the first schedulable
        message.setField("roe1", roe1);
        // ROE of the second schedulable
        message.setField("roe2", roe2);
        message.setField("importance", importance);

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        Identifier id = addHelper.sendAddMessage(message);

        ApiLogger.methodCall("createSameResourceConstraint", first, second,
                resourceSet1, resourceSet2, importance, id);
        return id;
    }

    /**
     * Create any kind of constraint: the properties are translated and set
     * as fields of the creation message.
     *
     * @param type
     * @param properties
     */
    protected Identifier createConstraint(String type,
                                          Map<String, Object> properties) {
        AuroraMessage message = new AuroraMessage("GuiCreateConstraint");
        message.setField("type", type);

        // Get them attached to the message structure
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            AttributeValue auroraAttribute = _transTable.userToAurora("constraint",
                    entry.getKey(), entry.getValue());
            // Each translated property becomes a field of the message itself.
            message.setField(auroraAttribute.getAttribute(), auroraAttribute.getValue());
        }

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        return addHelper.sendAddMessage(message);
    }

    /**
     * Create a temporal constraint between two schedulables.
     *
     * @param task1
     * @param task2
     * @param relation
     * @param qualifier
     * @param offset
     * @param importance
     * @return
     */
    public Identifier createTemporalConstraint(Identifier task1, Identifier task2,
                                               String relation, String qualifier, long offset, double importance) {
        // A task cannot be constrained with itself.
        if (task1.equals(task2)) {
            throw new IllegalArgumentException(
                    "Cannot temporally constrain a task with itself: " + task1);
        }

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("schedulable 1", task1);
        properties.put("schedulable 2", task2);
        properties.put("relation", relation);
        properties.put("qualifier", qualifier);
        properties.put("offset", offset);
        properties.put("importance", importance);

        Identifier id = createConstraint("temporalConstraintType",
                properties);
        ApiLogger.methodCall("createTemporalConstraint", task1, task2,
                relation, qualifier, offset, importance, id);
        return id;
    }

    public Identifier createNonConcurrentConstraint(Identifier task1,
                                                    Identifier task2, double importance) {
        // Non-concurrent is a temporal constraint with relation "XC", no qualifier and no offset.
        return createTemporalConstraint(task1, task2, "XC", "", 0, importance);
    }

    public Identifier createCapacityChangeConstraint(Identifier task, Identifier resource,
                                                     double quantity, CapacityChangeRelation relation, double importance) {

        if (task == null || resource == null) {
            throw new IllegalArgumentException(
                    String.format("Cannot create CapacityChangeConstraint between null elements %s and %s", task, resource));
        }
        else {
            String type1 = getProperty(task, "elem_type");
            String type2 = getProperty(resource, "elem_type");
            // Only an activity and a resource, in that order, are accepted.
            if (!("activity".equals(type1) && "resource".equals(type2))) {
                throw new IllegalArgumentException(
                        String.format("CapacityChangeConstraint must constrain a task and a resource. Given %s -> %s", type1, type2));
            }
        }

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("schedulable 1", task);
        properties.put("schedulable 2", resource);
        properties.put("relation", relation);
        properties.put("quantity", quantity);
        properties.put("importance", importance);

        Identifier id = createConstraint("capacityChangeConstraintType", properties);
        ApiLogger.methodCall("createCapacityChangeConstraint", task, resource, quantity, relation, importance, id);
        return id;
    }
    
    public boolean addResourceGenerationRelationship(Identifier task, Identifier rsrc, double quantity, long periodInSeconds)
    {
    	GuiModelElementWrapper elem = _guiDataModel.getElement(task);
    	if (elem == null) {
    		return false;
    	}
    	
    	// Only one relationship per task and resource is allowed; a second add is refused and
    	// logged.
    	ResourceGenerationRelationship existingRel = getResourceGenerationRelationshipForResource(task, rsrc, null);
    	if (existingRel != null) {
    		System.out.println("WARNING: already have relationship between " + task + " and " + rsrc);
    		return false;
    	}
    	
    	ResourceGenerationRelationship genRel = new ResourceGenerationRelationship(rsrc, periodInSeconds, quantity);
    	
    	// Works on a detached copy, so the element changes only through the property message
    	// below.
    	List<ResourceGenerationRelationship> generationInfo = getMemoryIndependentGenerationInfo(task);
    	generationInfo.add(genRel);
    	
        // ensure that the task is unscheduled
        getModuleHelper().getSchedulingModule().unscheduleInstance(task);

        // The first relationship on a task creates the property as an aggregate; later calls set
        // it.
        addOrSetPropertyInternal(elem, ResourceGenerationRelationship.class, true, "resource generation info", generationInfo);
    	
    	return true;
    }
    
    /**
     * Returns false when the task has no relationship with this resource.
     */
    public boolean removeResourceGenerationRelationship(Identifier task, Identifier rsrc)
    {
    	List<ResourceGenerationRelationship> generationInfo = getMemoryIndependentGenerationInfo(task);
    	// The match is looked up in the copy so the same object can be removed from it.
    	ResourceGenerationRelationship relToRemove = getResourceGenerationRelationshipForResource(task, rsrc, generationInfo);
    	if (relToRemove == null) {
    		return false;
    	}
    	
    	generationInfo.remove(relToRemove);
    	
        // ensure that the task is unscheduled
        getModuleHelper().getSchedulingModule().unscheduleInstance(task);

        setProperty(task, "resource generation info", generationInfo);
        
        return true;
    }

    /**
     * Returns false when no relationship exists; add one first with
     * addResourceGenerationRelationship.
     */
    public boolean updateResourceGenerationRelationship(Identifier task, Identifier rsrc, double quantity, long periodInSeconds)
    {
    	List<ResourceGenerationRelationship> generationInfo = getMemoryIndependentGenerationInfo(task);
    	// The copy is searched, so the relationship changed below is the one written back.
    	ResourceGenerationRelationship existingRel = getResourceGenerationRelationshipForResource(task, rsrc, generationInfo);
    	if (existingRel == null) {
    		return false;
    	}
    	
    	existingRel.setGenerationPeriod(periodInSeconds);
    	existingRel.setGenerationQuantity(quantity);

    	// ensure that the task is unscheduled
    	getModuleHelper().getSchedulingModule().unscheduleInstance(task);
    	
        setProperty(task, "resource generation info", generationInfo);    	
    	
    	return true;
    }
    
    /**
     * Fetch a copy of the task's resource generation info that is not
     * associated with the model element, or an empty list if there is none.
     * @param taskId The id of the schedulable task registered in GuiDataModel.
     * @return
     */
    public List<ResourceGenerationRelationship> getMemoryIndependentGenerationInfo(Identifier taskId)
    {
    	List<ResourceGenerationRelationship> generationInfo = null;

    	GuiModelElementWrapper task = GuiFacade.getGuiDataModel().getElement(taskId);
    	if (task != null) {
    		if (task.hasProperty("resource generation info"))
    		{
    			generationInfo = (List<ResourceGenerationRelationship>)
    					task.getPropertyValue("resource generation info");
    			// The copy keeps callers from changing the model's list in place.
    			generationInfo = MasterCloner.clone(generationInfo);
    		}
    	}
    	
    	// Callers always get a list they may change, empty when the task or property is missing.
    	if (generationInfo == null) {
    		generationInfo = new ArrayList<ResourceGenerationRelationship>();
    	}
    	
    	return generationInfo;
    }
    
    /**
     * 
     * @param task
     * @param rsrc
     * @param generationInfo The resource generation list to search. If this
     * is null, the list is taken from the element itself.
     * @return
     */
    @SuppressWarnings("unchecked")
    protected ResourceGenerationRelationship getResourceGenerationRelationshipForResource(
    		Identifier task, Identifier rsrc, List<ResourceGenerationRelationship> generationInfo)
    {
    	GuiModelElementWrapper elem = _guiDataModel.getElement(task);
    	if (elem == null) { return null; }
    	
    	// A null list means the search uses the element's own list, not a copy.
    	if (generationInfo == null) {
    		if (elem.hasProperty("resource generation info"))
    		{
    			generationInfo = (List<ResourceGenerationRelationship>)
    					elem.getPropertyValue("resource generation info");
    		}
    		if (generationInfo == null) { return null; }
    	}
    	
    	ResourceGenerationRelationship relToRemove = null;
    	for (ResourceGenerationRelationship rel : generationInfo)
    	{
    		// Only the first relationship for the resource is returned.
    		if (rel.getResource().equals(rsrc)) {
    			relToRemove = rel;
    			break;
    		}
    	}
    	
    	return relToRemove;
    }

    /**
     * No message is sent here, and the result is always false.
     */
    public boolean addConstraintToConstraintGroupOption(Identifier option, Identifier constraint) {
        boolean ret = false;
        AuroraMessage message = new AuroraMessage(
                "GuiAddConstraint");

        message.setField(
                "optionID", option);
        message.setField(
                "optionConstraints", constraint);

        return ret;
    }

    public Identifier createConstraintGroup(Identifier keyTask) {
        Identifier groupID = null;
        AuroraMessage message = new AuroraMessage(
                "GuiCreateConstraintGroup");

        message.setField("keyTask", keyTask);
        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        groupID = addHelper.sendAddMessage(message);

        ApiLogger.methodCall("createConstraintGroup", keyTask, groupID);
        return groupID;
    }

    /**
     * Does nothing.
     */
    public void destroyConstraintGroup(Identifier keyTask, Identifier groupID) {
    }

    public Identifier createConstraintGroupOption(
            Identifier group, double priority, List<Identifier> constraints) {
        // Null entries are dropped with a warning, not failed on, so the option may hold fewer
        // constraints than were given.
        List<Identifier> validConstraints = new ArrayList<Identifier>();

        // Skip null entries in the constraint list
        for (Identifier constraint : constraints) {
            if (constraint != null) {
                validConstraints.add(constraint);
            } else {
                LOGGER.warn("createConstraintGroupOption: ignoring null value in constraint list");
            }
        }

        Identifier optionID = null;
        AuroraMessage message = new AuroraMessage(
                "GuiCreateConstraintGroupOption");

        // The group ID is sent as both "groupID" and "parentGroup".
        message.setField("groupID", group);
        message.setField("optionPriority", priority);
        message.setField("parentGroup", group);
        message.setField("optionConstraints", validConstraints);
        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        optionID = addHelper.sendAddMessage(message);

        ApiLogger.methodCall("createConstraintGroupOption", group, priority,
                validConstraints, optionID);
        return optionID;
    }

    /**
     * Does nothing.
     */
    public void destroyConstraintGroupOption(Identifier group, Identifier optionID) {
    }

    /**
     * Destroy the instance with the given id, if it exists and has a delete
     * message.
     *
     * @param id
     * @return
     */
    public boolean destroyInstance(Identifier id) {
        ApiLogger.methodCall("destroyInstance", id, null);

        GuiModelElementWrapper el = null;

        // A failed lookup is logged and treated as a missing element.
        try {
            el = _guiDataModel.getElement(id);
		} catch (RuntimeException e) {
			LOGGER.error("Unexpected exception", e);
        }
        if (el == null) {
            return false;
        }

        // Elements with no delete message cannot be removed this way.
        String messageType = el.getDeleteMessage();
        if (messageType == null) {
            return false;
        }

        AuroraMessage message = new AuroraMessage(messageType);
        message.setField("name", id);

        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        _guiDataModel.getChangeHandler(),
                        "remove element");

        helper.setTimeout(20000L);

        // The result is not checked, so true means only that the delete was sent.
        helper.sendMessage(message);

        return true;
    }

    /**
     * Set the given property value
     *
     * @param id
     * @param propName
     * @param propValue
     * @return
     */
    public boolean setProperty(Identifier id, String propName, Object propValue) {
        // Default timeout of 20000 ms.
        return setProperty(id, propName, propValue, 20000L);
    }

    /**
     * Set the given property value with a custom timeout
     *
     * @param id
     * @param propName
     * @param propValue
     * @param timeout
     * @return
     */
    protected boolean setProperty(Identifier id, String propName, Object propValue, long timeout) {
        ApiLogger.methodCall("setProperty", id, propName, propValue, null);

        GuiModelElementWrapper el = _guiDataModel.getElement(id);
        if (el == null) {
            return false;
        }

        // The name and value are translated for the element's type before the edit.
        AttributeValue av = _transTable.userToAurora(el.getElementType(),
                propName, propValue);

        return setPropertyInternal(el, av.getAttribute(), av.getValue(), timeout);
    }

    /**
     * set a property for all props in list.
     *
     * @param id
     * @param propsToSet
     * @return a list of all properties that were not found for this element
     */
    public List<String> setProperties(Identifier id, List<PropValPair> propsToSet) {
        // Default timeout of 20000 ms.
        return setProperties(id, propsToSet, 20000L);
    }

    /**
     * set a property for all props in list. Also specify a timeout length.
     *
     * @param id
     * @param propsToSet
     * @param timeout
     * @return a list of all properties that were not found for this element
     */
    public List<String> setProperties(Identifier id, List<PropValPair> propsToSet, long timeout) {
        ApiLogger.methodCall("setProperties", id, propsToSet, null);
        GuiModelElementWrapper el = _guiDataModel.getElement(id);
        if (el == null) {
            // A missing element gives null, not an empty list.
            return null;
        }
        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(propsToSet.size());
        List<String> nonExistentProperties = new ArrayList<String>();
        for (PropValPair propToSet : propsToSet) {
            AttributeValue av = _transTable.userToAurora(el.getElementType(),
                    propToSet.getPropName(), propToSet.getValue());
            // The current value is read under the translated name and compared with the
            // translated value.
            Object currValue = el.getPropertyValue(av.getAttribute());
            // hasProperty may add one of the standard properties to the element as a side effect
            // of this check.
            if (!hasProperty(id, propToSet.getPropName())) {
                nonExistentProperties.add(propToSet.getPropName());
            }
            else if (!Objects.equal(currValue, av.getValue())){
                // The edit carries the translated name and value compared just above.
                slotsChanged.add(new AttributeValue(av.getAttribute(), av.getValue()));
            }
        }
        // Nothing is sent when every property is missing or unchanged; the result then lists only
        // the missing names.
        if (slotsChanged.isEmpty()) {
            return nonExistentProperties;
        }
        setPropertyInternal(el, slotsChanged, timeout);

        return nonExistentProperties;
    }

    /**
     * Add a property to the given instance
     *
     * @param id
     * @param propType
     * @param aggregate
     * @param propName
     * @param propValue
     * @return
     */
    public boolean addProperty(Identifier id, Class<?> propType,
                               boolean aggregate, String propName, Object propValue) {
        ApiLogger.methodCall("addProperty", id, propType, propName, propValue,
                aggregate, null);

        // Unknown elements give false.
        GuiModelElementWrapper el =
                GuiFacade.getGuiDataModel().getElement(id);
        if (el == null) {
            return false;
        }

        AttributeValue attribute =
                _transTable.userToAurora(el.getElementType(), propName,
                        propValue);

        return addPropertyInternal(el, propType, aggregate,
                attribute.getName(), attribute.getValue());
    }

    /**
     * Delete the property from the element
     *
     * @param id
     * @param propName
     * @return
     */
    public boolean deleteProperty(Identifier id, String propName) {
        ApiLogger.methodCall("deleteProperty", id, propName, null);

        GuiModelElementWrapper el = _guiDataModel.getElement(id);
        if (el == null) {
            return false;
        }

        String auroraPropName =
                _transTable.userToAurora(el.getElementType(), propName);

        String messageType = el.getSlotRemovedMessage();
        if (messageType == null) {
            return false;
        }

        AuroraMessage message = new AuroraMessage(messageType);
        message.setField("name", id);
        message.setField("propertyName", auroraPropName);

        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        el.getChangeHandler(),
                        "remove property");

        helper.setTimeout(20000L);

        DataChangeEvent change = helper.sendMessage(message);

        // Success only when the change event names the removed property; a timeout gives a null
        // event and false.
        ElementProperty property = (change == null) ? null : (ElementProperty) change.getNewValue();
        if (property != null && property.getName().equals(auroraPropName)) {
            return true;
        }

        return false;
    }

    /**
     * Detect the existence of a property in the instance, adding one of the
     * standard properties if it is missing.
     *
     * @param id
     * @param propName
     * @return
     */
    public boolean hasProperty(Identifier id, String propName)
            throws IllegalArgumentException {
        GuiModelElementWrapper elem = _guiDataModel.getElement(id);
        if (elem == null) {
            throw new IllegalArgumentException(
                    "Element does not exist: " + id);
        }

        String auroraPropName = _transTable.userToAurora(elem.getElementType(),
                propName);

        ElementProperty prop = elem.getProperty(auroraPropName);

        // if this prop does not exist and we can't find one of the standard properties to add
        if (prop == null && !tryAddPropertyInternal(elem, auroraPropName, null)) {
            return false;
        }

        return true;
    }

    /**
     * Get the value of a property, translated to its user form.
     *
     * @param id
     * @param propName
     * @return
     */
    public <T> T getProperty(Identifier id, String propName)
            throws IllegalArgumentException {
        GuiModelElementWrapper elem = _guiDataModel.getElement(id);
        if (elem == null) {
            throw new IllegalArgumentException(
                    "Element does not exist: " + id);
        }

        String auroraPropName = _transTable.userToAurora(elem.getElementType(),
                propName);

        ElementProperty prop = elem.getProperty(auroraPropName);
        if (prop == null) {
            // A missing standard property is added with a null value, and that value is returned
            // in user form.
            if (!tryAddPropertyInternal(elem, auroraPropName, null)) {
                throw new IllegalArgumentException(
                        "Property " + propName + " does not exist for element: " + id);
            }
            prop = elem.getProperty(auroraPropName);
        }
        AttributeValue userAttribute = _transTable.auroraToUser(elem.getElementType(),
                prop.getName(), prop.getValue());

        // The cast is unchecked; a wrong type shows only at the caller's assignment.
        return (T) userAttribute.getValue();
    }

    // fetches all the specified properties by looking up each in turn
    public List<PropValPair> getProperties(Identifier id, List<String> propNames)
            throws IllegalArgumentException {
        GuiModelElementWrapper elem = _guiDataModel.getElement(id);
        if (elem == null) {
            throw new IllegalArgumentException(
                    "Element does not exist: " + id);
        }
        List<PropValPair> values = new ArrayList<>(propNames.size());
        for (String propName : propNames) {

            String auroraPropName = _transTable.userToAurora(elem.getElementType(),
                    propName);

            // Same rules as getProperty, per name; the first unknown name throws and no values are
            // returned.
            ElementProperty prop = elem.getProperty(auroraPropName);
            if (prop == null) {
                if (!tryAddPropertyInternal(elem, auroraPropName, null)) {
                    throw new IllegalArgumentException(
                            "Property " + propName + " does not exist for element: " + id);
                }
                prop = elem.getProperty(auroraPropName);
            }
            AttributeValue userAttribute = _transTable.auroraToUser(elem.getElementType(),
                    prop.getName(), prop.getValue());
            values.add(new PropValPair(propName, userAttribute.getValue()));
        }

        return values;
    }

    /**
     * Get the properties of an element with their internal names and
     * untranslated values.
     *
     * @param id
     * @return
     */
    public List<PropValPair> getRawProperties(Identifier id) {
        GuiModelElementWrapper elem = _guiDataModel.getElement(id);
        if (elem == null) {
            return null;
        }
        List<PropValPair> rawProperties = new ArrayList<PropValPair>();
        // Internal names and untranslated values; null when the element does not exist.
        for (String property : elem.getProperties().getProperties().keySet()) {
            rawProperties.add(new PropValPair(property, elem.getPropertyValue(property)));
        }
        return rawProperties;
    }

    /**
     * get the import stats stored in the globals.
     * @return 
     */
    public ImportStats getImportStats() {
        return (ImportStats) _guiDataModel.getGlobal("importStats");
    }

    /**
     * Set the external ID for the given element
     *
     * @param elem
     * @param extId
     * @return
     */
    public String mapIdentifierToExternalId(Identifier elem, String extId) {
        // Throws when the element does not exist; element types with no map give null.
        String typ = getProperty(elem, "elem_type");

        String mapName = getExternalMapNameForElementType(typ);
        if (mapName == null) {
            return null;
        }

        Map<Identifier, String> externalIdMap = (Map<Identifier, String>) _guiDataModel.getGlobal(mapName);
        // Returns the external ID this element had before, or null.
        return externalIdMap.put(elem, extId);
    }

    /**
     * Obtain an editable version of the map from internal IDs (Identifiers) to
     * external IDs (Strings) for the specified element type. The type must be
     * one of the strings "flow", "activity", "resource", "calendar", or
     * "constraint". If any other value is passed, the map obtained will be
     * null.
     *
     * @param elemType one of "flow", "activity", "resource", "calendar", or "constraint"
     * @return the map requested, or null if the element type is not as
     * expected.
     */
    public Map<Identifier, String> getExternalIdMap(String elemType) {
        String mapName = getExternalMapNameForElementType(elemType);
        if (mapName == null) {
            return null;
        }
        return (Map<Identifier, String>) _guiDataModel.getGlobal(mapName);
    }

    /**
     * Get the external identifier for the given Identifier. If the element
     * type has no map, null is returned.
     *
     * @param elem Identifier of an element
     * @return its external ID, if one has been set
     */
    public String getExternalId(Identifier elem) {
        String typ = getProperty(elem, "elem_type");
        String mapName = getExternalMapNameForElementType(typ);
        if (mapName == null) {
            return null;
        }

        Map<Identifier, String> externalIdMap = (Map<Identifier, String>) _guiDataModel.getGlobal(mapName);
        return externalIdMap.get(elem);
    }

    /**
     * Get the Identifier for the given external ID and element type. If the
     * given ID is not in the map, or the elemType does not match up with a map,
     * then null will be returned.
     *
     * @param elemType element type, one of "flow", "activity", "resource",
     * "calendar", or "constraint"
     * @param extId external ID to check
     * @return the internal element ID, if the external ID is in the map
     */
    public Identifier getIdentifier(String elemType, String extId) {
        String mapName = getExternalMapNameForElementType(elemType);
        if (mapName != null) {
            Map<Identifier, String> externalIdMap = (Map<Identifier, String>) _guiDataModel.getGlobal(mapName);

            // linear search through the map
            for (Map.Entry<Identifier, String> entry : externalIdMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(extId)) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }

    /**
     * @param elementType one of "flow", "activity", "resource", "calendar", or
     * "constraint"
     * @return name of global used to associate ID and external Id
     */
    protected String getExternalMapNameForElementType(String elementType) {
        String key = elementType;
        String mapName;
        switch (key) {
        case "flow":
            mapName = "externalFlowIdMap";
            break;
        case "activity":
            mapName = "externalActivityIdMap";
            break;
        case "resource":
            mapName = "externalResourceIdMap";
            break;
        case "calendar":
            mapName = "externalCalendarIdMap";
            break;
        case "constraint":
            mapName = "externalConstraintIdMap";
            break;
        default:
            mapName = null;
            break;
        }

        return mapName;
    }

    /**
     * clear all the maps
     */
    protected void clearExternalIdMaps() {
        // Each map must exist as a global, or the clear throws.
        getExternalIdMap("flow").clear();
        getExternalIdMap("activity").clear();
        getExternalIdMap("resource").clear();
        getExternalIdMap("calendar").clear();
        getExternalIdMap("constraint").clear();
    }

    public ConflictManager getConflictManager() {
        return _guiDataModel.getConflictManager();
    }

    public void sendMessageToGuiClients(String windowTitle, String message) {
        AuroraMessage msg = new AuroraMessage("ShowMessage");
        msg.setField("title", windowTitle);
        msg.setField("message", message);

        // wrap the message so that it is forwarded to the clients
        final AuroraMessage huskMsg = new AuroraMessage("ForwardMessage");
        huskMsg.setField("to forward", msg);
        MessagingFacade.uiDispatcher().acceptMsg(huskMsg);
    }

    /**
     * Add a property to the given element.
     * <p>
     * o Add the property to the element and notify listeners o Set the value of
     * the property and notify listeners
     *
     * @param el
     * @param propType
     * @param aggregate
     * @param propName
     * @param propValue
     * @return
     */
    private boolean addPropertyInternal(GuiModelElementWrapper el, Class<?> propType, boolean aggregate, String propName, Object propValue) {
        // The value is set only after the property was added.
        if (addPropertyInternal(el, propType, aggregate, propName) && setPropertyInternal(el, propName, propValue)) {
            return true;
        }

        return false;
    }

    /**
     * Add a property to the given element. This will notify listeners of the
     * change. However, it does not set the value of the property.
     *
     * @param el
     * @param propType
     * @param aggregate
     * @param propName
     * @return
     */
    private boolean addPropertyInternal(GuiModelElementWrapper el, Class<?> propType, boolean aggregate, String propName) {
        String messageType = el.getSlotAddedMessage();
        if (messageType == null) {
            return false;
        }

        AuroraMessage message = new AuroraMessage(messageType);
        message.setField("name", el.getUniqueName());
        message.setField("propertyName", propName);
        // The type is sent by simple class name, such as "Double".
        message.setField("type", propType.getSimpleName());
        message.setField("isMultiple", aggregate);

        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        el.getChangeHandler(),
                        "add property");

        helper.setTimeout(20000L);

        DataChangeEvent change = helper.sendMessage(message);

        ElementProperty property =
                (change == null) ? null : (ElementProperty) change.getNewValue();

        // Success only when the change event reports the property just added; a timeout gives
        // false.
        if (property != null && property.getName().equals(propName)) {
            return true;
        }

        return false;
    }

    /**
     * Set the value of the element's property, notifying listeners of its
     * change
     *
     * @param el
     * @param propName
     * @param propValue
     * @return
     */
    private boolean setPropertyInternal(GuiModelElementWrapper el, String propName, Object propValue) {
        return setPropertyInternal(el, propName, propValue, 20000L);
    }

    /**
     * Set the value of the element's property, notifying listeners of its
     * change. Set a custom timeout for data change.
     *
     * @param el
     * @param propName
     * @param propValue
     * @param timeout
     * @return
     */
    private boolean setPropertyInternal(GuiModelElementWrapper el, String propName, Object propValue, long timeout) {
        // A property the element lacks is not edited but created, and only the few names
        // tryAddPropertyInternal knows can be created this way; any other name yields false.
        if (!el.hasProperty(propName)) {
            return tryAddPropertyInternal(el, propName, propValue);
        }

        Object prevValue = el.getPropertyValue(propName);
        if ((prevValue == null && propValue == null)
                || (propValue != null && propValue.equals(prevValue))) {
            return true;
        }

        List<AttributeValue> slotsChanged = new ArrayList<>();
        slotsChanged.add(new AttributeValue(propName, propValue));

        return setPropertyInternal(el, slotsChanged, timeout);
    }

    private boolean setPropertyInternal(GuiModelElementWrapper el, List<AttributeValue> slotsChanged, long timeout) {
        AuroraMessage editMessage = new AuroraMessage(el.getEditMessage());

        // Constraints are named by a "constraint" field; all other elements use "name".
        if (el instanceof ConstraintWrapper) {
            editMessage.setField("constraint", el.getUniqueName());
        }
        else {
            editMessage.setField("name", el.getUniqueName());
        }

        editMessage.setField("slotsChangedArray", slotsChanged);

        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        el.getChangeHandler(),
                        slotsChanged);

        helper.setTimeout(timeout);

        DataChangeEvent change = helper.sendMessage(editMessage);

        // Any change event counts as success; null means no change was seen before the timeout.
        if (change != null) {
            return true;
        }

        return false;
    }

    /**
     * Add or set the property -- whatever is needed
     *
     * @param el
     * @param propType
     * @param aggregate
     * @param propName
     * @param propValue
     */
    public void addOrSetPropertyInternal(GuiModelElementWrapper el, Class<?> propType, boolean aggregate, String propName, Object propValue) {
        // Choosing add or set here lets callers write a property whether or not it exists yet.
        if (el.hasProperty(propName)) {
            setPropertyInternal(el, propName, propValue);
        }
        else {
            addPropertyInternal(el, propType, aggregate, propName, propValue);
        }
    }

    /**
     * Try to add the property even though we don't know its type. This method
     * is not intended to be generally powerful, but instead to cover only the
     * required cases
     */
    public boolean tryAddPropertyInternal(GuiModelElementWrapper el, String propName, Object propValue) {
        // Adding "minimum task duration" also adds "scheduled duration", taken as "days duration"
        // divided by 24; a "days duration" of 48.0 gives 2.0. A missing "days duration" gives a
        // null value.
        if ("minimum task duration".equals(propName)) {
            addPropertyInternal(el, Long.class, false, propName, propValue);
                Double duration = (Double) el.getPropertyValue("days duration") ;
                addPropertyInternal(el, Double.class, false, "scheduled duration", (duration == null) ? null : (duration / 24));
            return true;
        }
        else if ("scheduled duration".equals(propName)) {
            Double duration = (Double) el.getPropertyValue("days duration");
            addPropertyInternal(el, Double.class, false, "scheduled duration", (duration == null) ? null : (duration / 24));
            return true;
        }
        else if ("interruptible".equals(propName)) {
            addPropertyInternal(el, Boolean.class, false, propName, propValue);
            return true;
        }
        else if ("minimum duration".equals(propName)) {
            addPropertyInternal(el, Double.class, false, propName, propValue);
            return true;
        }
        else if ("risk".equals(propName)) {
            addPropertyInternal(el, Double.class, false, propName, propValue);
            return true;
        }

        return false;
    }

    /**
     * does this element exist? we do this check by detecting its unique name
     * (Identifier) in the data model
     *
     * @param id
     * @return
     */
    public boolean elementExists(Identifier id) {
        return _guiDataModel.hasElement(id);
    }

    /**
     * Set the resource requirements of a Schedulable at the given layer,
     * replacing any existing requirements there. The ResourceRequirement
     * contains multiple lists defining the requirement at each position.
     *
     * @param schedulableId
     */
    public void setResourceRequirements(Identifier schedulableId, ResourceRequirement rsrcReq, int layer) {
        ApiLogger.methodCall("setResourceRequirements", schedulableId, rsrcReq, layer, null);
        SchedulableWrapper schedulable = (SchedulableWrapper) _guiDataModel.getElement(schedulableId);
        List<ResourceCombination> outerList = schedulable.getResourceRequirements();

        // remove the existing requirements at this layer
        if (outerList.size() > layer && outerList.get(layer).hasRequirements()) {
            for (Identifier roe : new ArrayList<>(outerList
                    .get(layer).getRequirements())){
                AuroraMessage message = new AuroraMessage("GuiDestroyResourceOptionElement");

                message.setField(DestroyResourceOptionElement.ID_PROP, schedulableId);
                message.setField("whichOption", layer);
                message.setField(
                        "resourceOptionElement",
                        roe);

                MessageDataChangeHelper helper =
                        new MessageDataChangeHelper(
                                MessagingFacade.uiDispatcher(),
                                _guiDataModel.getChangeHandler(),
                                "remove element");

                helper.setTimeout(20000L);

                helper.sendMessage(message);
            }
        }
        // add an empty ResourceOptionList if there isn't one already
        if (layer >= outerList.size()) {
            AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionList");
            message.setField("element", schedulableId);
            acceptMsg(message);
        }

        List<Identifier> resourceSetIds = rsrcReq.getResourceSets();
        List<Double> quantities = rsrcReq.getQuantities();
        // These stay null unless the requirement is flexible, and the properties they feed are
        // then not touched.
        List<Long> minimumBlocks = null;
        List<Long> requiredDurations = null;

        List<ResourceComparisonType> comparisions = rsrcReq.getComparisions();
        List<ResourceConsumptionType> consumptions = rsrcReq.getConsumptions();

        if (rsrcReq instanceof FlexibleResourceRequirement) {
            FlexibleResourceRequirement flexReq = (FlexibleResourceRequirement) rsrcReq;
            minimumBlocks = flexReq.getMinimumBlocks();
            requiredDurations = flexReq.getRequiredDurations();
        }

        // Applied to every requirement created for this layer, not to one resource set.
        long customDuration = rsrcReq.getCustomDuration();

        // i walks the parallel lists of quantities, comparisons, consumptions and the optional
        // blocks and durations; each must hold at least as many entries as there are resource
        // sets, or get(i) throws.
        int i = 0;
        for (Identifier rsrcId : resourceSetIds) {
            AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionElement");
            message.setField(CreateResourceOptionElement.ID_PROP, schedulableId);
            message.setField("whichOption", layer);
            message.setField("resource", rsrcId);

            // set the quantity on the ResourceOptionElement
            List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
            AttributeValue av;

            av = _transTable.userToAurora("resource option element", "quantity", quantities.get(i));
            slotsChanged.add(av);

            message.setField("slotsChangedArray", slotsChanged);

            MessageAddElementHelper addHelper =
                    new MessageAddElementHelper(MessagingFacade.uiDispatcher());
            addHelper.setTimeout(20000L);

            Identifier roeId = addHelper.sendAddMessage(message);
            // A null ID, as after a timeout, skips the extra properties for this requirement; the
            // index still moves on.
            if (roeId != null) {
                GuiModelElementWrapper roe = GuiFacade.getGuiDataModel().getElement(roeId);
                if (roe != null) {
                    if (minimumBlocks != null) {
                        addOrSetPropertyInternal(roe, Long.class, false,
                                "minimumBlock",
                                minimumBlocks.get(i));
                    }

                    if (requiredDurations != null) {
                        addOrSetPropertyInternal(roe, Long.class, false,
                                "requiredDuration",
                                requiredDurations.get(i));
                    }

                    // The comparison type is stored as its enum ordinal, so reordering
                    // ResourceComparisonType changes the meaning of stored values.
                    addOrSetPropertyInternal(roe, Integer.class, false,
                            "comparisionFunction",
                            comparisions.get(i).ordinal());

                    // Stored as a boolean, true only for RESOURCE_CONSUMED; any other consumption
                    // type becomes false.
                    addOrSetPropertyInternal(roe, Boolean.class, false,
                            "consumptionFunction",
                            consumptions.get(i)
                                    == ResourceConsumptionType.RESOURCE_CONSUMED);

                    // A custom duration of -1 or less means none, and the property is then left
                    // unset.
                    if (customDuration > -1) {
                        AttributeValue translatedDuration = _transTable.userToAurora(
                                "resource_requirement",
                                "customDuration",
                                customDuration);

                        addOrSetPropertyInternal(roe, Double.class, false,
                                translatedDuration.getAttribute(),
                                translatedDuration.getValue());
                    }
                }
            }
            i++;
        }
    }

    /**
     * Remove all resource requirements of a Schedulable.
     *
     * @param schedulableId
     */
    public void clearResourceRequirements(Identifier schedulableId) {
        ApiLogger.methodCall("clearResourceRequirements", schedulableId);

        SchedulableWrapper schedulable = (SchedulableWrapper) _guiDataModel.getElement(schedulableId);

        List<ResourceCombination> outerList = schedulable.getResourceRequirements();

        // A schedulable with no requirement list has nothing to clear.
        if (outerList == null) {
            return;
        }

        for (int layer = 0; layer < outerList.size(); layer++) {
            ResourceCombination combo = outerList.get(layer);

            // Every layer is emptied, but the layers themselves stay.
            for (Identifier roe : new ArrayList<>(combo.getRequirements())){
                AuroraMessage message = new AuroraMessage("GuiDestroyResourceOptionElement");

                message.setField(DestroyResourceOptionElement.ID_PROP, schedulableId);
                message.setField("whichOption", layer);
                message.setField(
                        "resourceOptionElement",
                        roe);

                MessageDataChangeHelper helper =
                        new MessageDataChangeHelper(
                                MessagingFacade.uiDispatcher(),
                                _guiDataModel.getChangeHandler(),
                                "remove element");

                helper.setTimeout(20000L);

                helper.sendMessage(message);
            }
        }
    }

    public void removeResourceRequirement(Identifier roeId) {
        ApiLogger.methodCall("removeResourceRequirement", roeId);

        GuiModelElementWrapper roe = _guiDataModel.getElement(roeId);
        if (roe == null) {
            return;
        }

        // The owning schedulable is read from the requirement's "element" property; a missing
        // owner ends the call with no change.
        Identifier schedulableId = (Identifier) roe.getPropertyValue("element");
        SchedulableWrapper schedulable = (SchedulableWrapper) _guiDataModel.getElement(schedulableId);
        if (schedulable == null) {
            return;
        }

        List<ResourceCombination> outerList = schedulable.getResourceRequirements();

        if (outerList == null) {
            return;
        }

        for (int layer = 0; layer < outerList.size(); layer++) {
            ResourceCombination combo = outerList.get(layer);

            // Iterating a copy keeps the destroy message from changing the list being walked; the
            // break stops after the first match in each layer.
            for (Identifier currRoe : new ArrayList<>(combo.getRequirements())){
                if (!roeId.equals(currRoe)) {
                    continue;
                }

                AuroraMessage message = new AuroraMessage("GuiDestroyResourceOptionElement");

                message.setField(DestroyResourceOptionElement.ID_PROP, schedulableId);
                message.setField("whichOption", layer);
                message.setField(
                        "resourceOptionElement",
                        roe.getId());

                MessageDataChangeHelper helper =
                        new MessageDataChangeHelper(
                                MessagingFacade.uiDispatcher(),
                                _guiDataModel.getChangeHandler(),
                                "remove element");

                helper.setTimeout(20000L);

                helper.sendMessage(message);
                break;
            }
        }
    }

    public Identifier addResourceRequirement(Identifier schedulableId, Identifier rsrcOrSetId, int layer, Double quantReq) {
        ApiLogger.methodCall("addResourceRequirement", schedulableId, rsrcOrSetId, layer);

        SchedulableWrapper schedulable = (SchedulableWrapper) _guiDataModel.getElement(schedulableId);
        List<ResourceCombination> outerList = schedulable.getResourceRequirements();

        // add an empty ResourceOptionList if there isn't one already
        if (layer >= outerList.size()) {
            AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionList");
            message.setField("element", schedulableId);
            acceptMsg(message);
        }

        AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionElement");
        message.setField(CreateResourceOptionElement.ID_PROP, schedulableId);
        message.setField("whichOption", layer);
        message.setField(
                "resource",
                rsrcOrSetId);

        // With no quantity given, the field is left off the message.
        if (quantReq != null) {
            message.setField(
                    "quantity",
                    quantReq);
        }

        MessageAddElementHelper addHelper =
                new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        addHelper.setTimeout(20000L);
        Identifier roeId = addHelper.sendAddMessage(message);

        return roeId;
    }

    public boolean hasElement(Identifier auroraId) {
        return _guiDataModel.hasElement(auroraId);
    }

    /**
     * @return all the Identifiers associated with elemType in the given data
     * model
     */
    public List<Identifier> getElementsOfType(String type, boolean instancesOnly) {
        List<GuiModelElementWrapper> elementsOfType = _guiDataModel.getElementsOfType(type);
        // An unknown type gives an empty list, never null.
        List<Identifier> ids = new ArrayList<>(elementsOfType == null ? 0 : elementsOfType.size());
        if (elementsOfType == null) {
            return ids;
        }

        for (GuiModelElementWrapper el : elementsOfType) {
            if (instancesOnly) {
                // With instancesOnly, elements whose "isInstance" is missing or false are skipped.
                Boolean isInstance = el.getPropertyValue("isInstance", null);
                if (isInstance == null || ! isInstance){
                    continue;
                }
            }
            ids.add(el.getId());
        }
        return ids;
    }

    // Allow access to API Globals
    public <T> T getGlobal(String propName) {
        return _guiDataModel.getGlobal(propName);
    }

    /**
     * Get the appropriate ROE, i.e. ResourceOptionElement, to use for the given
     * Schedulable and the given Resource or ResourceSet. If neither the
     * resource nor a resource set containing it is part of the ROE list for
     * this Schedulable, null will be returned instead.
     * <p>
     * The first matching ROE is returned.
     *
     * @param schedId
     * @param rsrcId
     * @return
     */
    private Identifier getROEForResource(Identifier schedId, Identifier rsrcId) {

        SchedulableWrapper sched = ((SchedulableWrapper) _guiDataModel.getElement(schedId));
        // Every layer is searched; layers with no requirements are skipped.
        List<ResourceCombination> roes = sched.getResourceRequirements();

        for (ResourceCombination innerList : roes) {
            if (!innerList.hasRequirements()) {
                continue;
            }
            for (Identifier roeID : innerList.getRequirements()) {
                ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper) _guiDataModel.getElement(roeID);
                GuiModelElementWrapper resource = _guiDataModel.getElement(roe.getResourceOrSet());
                if (resource.getUniqueName().equals(rsrcId)) {
                    return roeID;
                }
                else if ("resource_set".equals(resource.getElementType())) {
                    for (Identifier resourceID : ((ResourceSetWrapper) resource).getResources()) {
                        if (resourceID.equals(rsrcId)) {
                            return roeID;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Set the assignments for the given list of ResourceAssignments. These
     * assignments are associated with the given ID of the Schedulable
     *
     * @param schedulableId
     * @param resourceAssignments
     */
    public void setResourceAssignments(Identifier schedulableId, List<ResourceAssignment> resourceAssignments) {
        ApiLogger.methodCall("setResourceAssignments", schedulableId, resourceAssignments, null);

        List<com.drarator.aurora.model.elements.ResourceAssignment> ogmaRsrcAssns
                = new ArrayList<>();
        for (ResourceAssignment apiRsrcAssn : resourceAssignments) {
            Identifier rsrcId = apiRsrcAssn.getResourceId();
            // The requirement each assignment uses is found by getROEForResource and may be null
            // when the task does not need that resource.
            com.drarator.aurora.model.elements.ResourceAssignment ogmaRsrcAssn
                    = new com.drarator.aurora.model.elements.ResourceAssignment(
                    rsrcId,
                    getROEForResource(schedulableId, rsrcId),
                    new ShaiCalendar(apiRsrcAssn.getStartDate()),
                    new ShaiCalendar(apiRsrcAssn.getEndDate()),
                    apiRsrcAssn.getQuantity(),
                    new Double(0.0),
                    Boolean.FALSE,
                    schedulableId);
            ogmaRsrcAssns.add(ogmaRsrcAssn);
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", schedulableId);
        data.put("assignments", ogmaRsrcAssns);
        // The number 6 is passed as the "setter" field without further meaning here.
        data.put("setter", 6);
        // Sent with acceptMsg, so this returns before the assignments are applied.
        acceptMsg(new AuroraMessage("GuiEditResourceAssignments", data));
    }

    /**
     * Set a single resource assignment
     *
     * @param schedId
     * @param rsrcAssn
     */
    public void setResourceAssignments(Identifier schedId, ResourceAssignment rsrcAssn) {
        setResourceAssignments(schedId, Arrays.asList(rsrcAssn));
    }

    public Identifier createCapacityRoutine(CapacityRoutineAnalogue routine) {
        AuroraMessage message = new AuroraMessage("GuiCreateCapacityRoutine");
        List<AttributeValue> slotsChanged = new ArrayList<>();

        slotsChanged.add(new AttributeValue("start date", routine.getStartDate()));
        slotsChanged.add(new AttributeValue("end date", routine.getEndDate()));
        slotsChanged.add(new AttributeValue("shift durations", routine.getDurations()));
        slotsChanged.add(new AttributeValue("shift quantities", routine.getQuantities()));
        message.setField("slotsChangedArray", slotsChanged);

        MessageAddElementHelper helper = new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        // A zero timeout is passed here, while other creation messages use 20000 ms.
        helper.setTimeout(0);
        Identifier id = helper.sendAddMessage(message);

        ApiLogger.methodCall("createCapacityRoutine", routine, id);

        return id;
    }

    public void setCapacityPlan(Identifier rsrcId, List<CapacityRoutineAnalogue> routines) {
        List<Identifier> routineIds = new ArrayList<>();
        for (CapacityRoutineAnalogue routine : routines) {
            // Each routine is created first, and the resource's plan is then replaced with the new
            // ones only; the old routine elements are not destroyed here.
            routineIds.add(createCapacityRoutine(routine));
        }

        setProperty(rsrcId, "capacity plan", routineIds);
    }

    public void addCapacityRoutine(Identifier rsrcId, CapacityRoutineAnalogue routine) {
        // The existing plan list is extended and written back; a resource with no plan makes
        // getProperty throw.
        List<Identifier> routineIds = (List<Identifier>) getProperty(rsrcId, "capacity plan");

        routineIds.add(createCapacityRoutine(routine));
        setProperty(rsrcId, "capacity plan", routineIds);
    }

    public void clearCapacityRoutines(Identifier rsrcId) {
        // Destroy messages are only queued, so the plan may still list the routines right after
        // this returns.
        ResourceWrapper rsrc = (ResourceWrapper) GuiFacade.getGuiDataModel().getElement(rsrcId);

        List<CapacityRoutineWrapper> capacityPlan = rsrc.getCapacityPlan(_guiDataModel);
        for (CapacityRoutineWrapper routine : capacityPlan) {
            Map<String, Object> data = new HashMap<String, Object>(1);
            data.put("name", routine.getUniqueName());
            acceptMsg(new AuroraMessage("GuiDestroyCapacityRoutine", data));
        }
    }

    /**
     * Set the importance on an activity. Must be relative (i.e. between 0 and
     * 1.0)
     *
     * @param activity
     * @param importance
     */
    public boolean setImportance(Identifier activity, Double importance) {
        // Importance must lie in 0 to 1 inclusive; null is refused.
        if (importance == null || importance < 0 || importance > 1) {
            throw new AuroraInterfaceException(
                    "Value of 'importance' must be between 0 and 1.0.  Got: "
                            + importance);
        }

        return setProperty(activity, "importance", importance);
    }

    /**
     * Set the consumable setting on a specific resource, adding the property
     * if it does not exist yet.
     *
     * @param rsrcId
     * @param consumable
     */
    public boolean setConsumable(Identifier rsrcId, Boolean consumable) {
        GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(rsrcId);
        // A missing element throws NullPointerException here, before the type check.
        if (!el.getElementType().equals("resource")) {
            throw new AuroraInterfaceException("Only resources can be consumable");
        }

        // Missing on first use, so it is added as a non-aggregate Boolean.
        if (!el.hasProperty("consumable")) {
            return addProperty(rsrcId, Boolean.class, false, "consumable", consumable);
        }
        else {
            return setProperty(rsrcId, "consumable", consumable);
        }
    }

    /**
     * Set the "frozen" state for a schedulable.
     *
     * @param taskId
     */
    public boolean setFrozen(Identifier taskId, Boolean frozen) {
        return setProperty(taskId, "is frozen", frozen);
    }

    public ResourceUseProfile getUseProfile(Identifier rsrcId) {
        MessageQueryHelper messageHelper =
                new MessageQueryHelper(MessagingFacade.uiDispatcher(), "DomainUpdateUseProfile");

        AuroraMessage requestMessage =
                new AuroraMessage("GuiGetUseProfile");
        requestMessage.setField("resourceId", rsrcId);

        AuroraMessage updateMessage =
                messageHelper.sendMessage(requestMessage);

        ResourceUseProfile profile;
        if (updateMessage == null) {
            ApiLogger.message("ERROR: AuroraInterfaceImpl.getUseProfile timed out waiting for reply");
            profile = null;
        }
        else {
            Map<String, Object> attrs =
                    (Map<String, Object>) updateMessage.getField("attributes");

            profile = ApiUtil.convertAuroraMapToProfile(attrs);
        }

        ApiLogger.methodCall("getUseProfile", rsrcId, profile);

        return profile;
    }

    /**
     * Creates a calendar together with its own holiday set. Add holidays
     * after this by using "addHoliday".
     *
     * @return
     */
    public Identifier createCalendar(String name) {
        // The holiday set is named after the calendar with a "_holidays" suffix; calendar "Plant"
        // gets set "Plant_holidays".
        Identifier holidaySetId = createHolidaySet(String.format("%s_holidays", name));
        Identifier calendarId = createCalendar(name, holidaySetId);
        return calendarId;
    }

    /**
     * Creates a holiday set without attaching it to any calendar.
     *
     * @param name HolidaySet <code>name</code>
     * @return ID of the new holiday set
     */
    public Identifier createHolidaySet(String name) {
        MessageAddElementHelper helper = new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        AuroraMessage holidayMessage = new AuroraMessage("GuiCreateHolidaySet");
        holidayMessage.setField("name", name);
        Identifier holidaySetId = helper.sendAddMessage(holidayMessage);
        return holidaySetId;
    }

    /**
     * Creates a calendar, attached to the given holiday set if one is given.
     *
     * @param name calendar <code>name</code>
     * @param holidaySetId ID of holiday set, may be null
     * @return ID of the new calendar
     */
    public Identifier createCalendar(String name, Identifier holidaySetId) {
        MessageAddElementHelper helper = new MessageAddElementHelper(MessagingFacade.uiDispatcher());
        AuroraMessage calendarMessage = new AuroraMessage("GuiCreateCalendar");
        calendarMessage.setField("name", name);
        if (holidaySetId != null) {
            calendarMessage.setField("editList", Arrays.asList(new AttributeValue("holidays", holidaySetId)));
        }
        Identifier calendarId = helper.sendAddMessage(calendarMessage);
        return calendarId;
    }

    /**
     * Adds the holiday to the holiday set of the given calendar.
     *
     * @param calendarId ID of calendar to add holiday to
     * @param holiday CalendarHoliday to add to <code>calendarId</code>
     */
    public void addHoliday(Identifier calendarId, CalendarHoliday holiday) {
        addHoliday(calendarId, holiday.getHoliday());
    }

    /**
     * Add a holiday on the given date to the holiday set of the given
     * calendar.
     *
     * @param calendarId ID of calendar to add holiday to
     * @param holidayDate Java @{code Date} to add
     */
    public void addHoliday(Identifier calendarId, Date holidayDate) {
        // A holiday is a one-day range from the date to itself, named by Date.toString().
        RecurringDate recurring = new RecurringDate(holidayDate.toString(), new ShaiCalendar(holidayDate), new ShaiCalendar(holidayDate), false, false);
        addHoliday(calendarId, recurring);
    }

    /**
     * Add a holiday to the holiday set of the given calendar.
     *
     * @param calendarId ID of calendar to add holiday to
     * @param holiday RoutineException to add
     */
    private void addHoliday(Identifier calendarId, RoutineException holiday) {
        SchedulingCalendarWrapper calendar = _guiDataModel.getCalendarElement(calendarId);
        Identifier holidaySetId = calendar.getHolidaySet();
        addHolidayToSet(holidaySetId, holiday);
    }

    /**
     * Add a holiday on the given date to the specified holiday set.
     *
     * @param holidaySetId ID of holiday set to add to
     * @param holidayDate Java @{code Date} to add as a holiday
     */
    public void addHolidayToSet(Identifier holidaySetId, Date holidayDate) {
        RecurringDate recurring = new RecurringDate(holidayDate.toString(), new ShaiCalendar(holidayDate), new ShaiCalendar(holidayDate), false, false);
        addHolidayToSet(holidaySetId, recurring);
    }

    /**
     * Add a holiday to the specified holiday set.
     *
     * @param holidaySetId ID of holiday set to add the holiday to
     * @param holiday RoutineException to add
     */
    private void addHolidayToSet(Identifier holidaySetId, RoutineException holiday) {
        HolidaySetWrapper holidaySet = _guiDataModel.getHolidaySetElement(holidaySetId);

        AuroraMessage editMessage = new AuroraMessage("GuiEditHolidaySet");
        editMessage.setField(EditHolidaySet.ID_PROP, holidaySetId);
        editMessage.setField("property", "holidays");
        editMessage.setField("action", "add");
        editMessage.setField("value", holiday);

        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        holidaySet.getChangeHandler(),
                        "holidays");

        helper.sendMessage(editMessage);
    }

    /**
     * Set the CalendarRoutine that defines the calendar's shifts: this
     * rebuilds the daily shifts for each day of the passed-in CalendarRoutine.
     *
     * @param calendarId
     * @param routine
     */
    public void setCalendarRoutine(Identifier calendarId, CalendarRoutine routine) {
        // The routine spans the whole model time range from the start_of_time and end_of_time
        // globals.
        ShaiCalendar startOfTime = (ShaiCalendar) _guiDataModel.getGlobalValue("start_of_time");
        ShaiCalendar endOfTime = (ShaiCalendar) _guiDataModel.getGlobalValue("end_of_time");
        Routine realRoutine = new Routine(startOfTime, endOfTime);
        DailyRoutine realDaily;
        CalendarDailyRoutine dailyRoutine;
        CalendarRoutine.Day[] days = CalendarRoutine.Day.values();
        for (CalendarRoutine.Day day : days) {
            // Days missing from the routine get no daily routine set here.
            if ((dailyRoutine = routine.get(day)) != null) {
                realDaily = new DailyRoutine();
                // Shift times come in seconds and are given to DailyRoutine in hours; start 28800
                // and duration 30600 become 8.0 and 8.5.
                double secondsPerHour = 3600.00;

                int shiftNumber = 1;
                for (CalendarDailyRoutine.Shift shift : dailyRoutine.getShifts()) {
                    try {
                        // Shifts are named "Shift 1", "Shift 2"... in list order, counted per day.
                        realDaily.addShift(shift.getStart() / secondsPerHour, shift.getDuration() / secondsPerHour, String.format("Shift %d", shiftNumber++));
                    }
                    catch (CalendarException e) {
                        // A shift the calendar rejects fails the whole call; the edit message is
                        // then never sent.
                        throw new AuroraInterfaceException(e.getMessage());
                    }
                }
                realRoutine.setDailyRoutineForWeekday(day.getCalendarDay(), realDaily);
            }
        }
        AuroraMessage editMessage = new AuroraMessage("GuiEditCalendar");
        // The calendar ID is sent under the holiday-set edit's ID field name.
        editMessage.setField(EditHolidaySet.ID_PROP, calendarId);
        editMessage.setField("property", "routines");
        editMessage.setField("action", "edit");
        editMessage.setField("value", realRoutine);

        SchedulingCalendarWrapper calendar = _guiDataModel.getCalendarElement(calendarId);
        MessageDataChangeHelper helper =
                new MessageDataChangeHelper(
                        MessagingFacade.uiDispatcher(),
                        calendar.getChangeHandler(),
                        "routines");

        helper.sendMessage(editMessage);
    }

    @Override
    public void subscribe(Subscriber subscriber, AuroraMessageType msgType) {
        MessagingFacade.uiDispatcher().subscribe(subscriber, msgType);
    }

    @Override
    public void subscribe(Subscriber subscriber, String msgType) {
        MessagingFacade.uiDispatcher().subscribe(subscriber, msgType);
    }

    @Override
    public void subscribe(Subscriber subscriber, String msgType, int priority) {
        MessagingFacade.uiDispatcher().subscribe(subscriber, msgType, priority);
    }

    @Override
    public void subscribe(Subscriber subscriber, AuroraMessageType msgType, int priority) {
        MessagingFacade.uiDispatcher().subscribe(subscriber, msgType, priority);
    }

    @Override
    public void unsubscribe(Subscriber subscriber, String msgType) {
        MessagingFacade.uiDispatcher().unsubscribe(subscriber, msgType);
    }

    @Override
    public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType) {
        MessagingFacade.uiDispatcher().unsubscribe(subscriber, msgType);
    }

    @Override
    public void acceptMsg(AuroraMessage msg) {
        MessagingFacade.uiDispatcher().acceptMsg(msg);
    }

    @Override
    public void acceptMsgFirst(AuroraMessage msg) {
        MessagingFacade.uiDispatcher().acceptMsgFirst(msg);
    }

    @Override
    public void publishMessageImmediately(AuroraMessage msg) {
        MessagingFacade.uiDispatcher().publishMessageImmediately(msg);
    }

    @Override
    public void acceptDelayedMsg(CondMessage msg) {
        MessagingFacade.uiDispatcher().acceptDelayedMsg(msg);
    }
}
