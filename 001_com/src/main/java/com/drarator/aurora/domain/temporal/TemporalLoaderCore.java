/*
 * Builds the scheduling domain model, change tracking, file managers and the engine link at
 * startup. initDomainModel registers boolean properties, runs the superclass setup, creates the
 * model through an overridable factory, initializes it on the core dispatcher, installs a global
 * ChangeTracker and then loads rules. initBaseAppInterface creates and registers an engine
 * interface and builds filing and export handlers. It then blocks until the engine posts its first
 * message, copies that message's fields into the GLOBALS element, and loads engine rules and
 * change-log listeners. initBaseAppInterface relies on _domainModel, so initDomainModel must run
 * first.
 */
package com.drarator.aurora.domain.temporal;

import com.drarator.aurora.SchedulingLoaderCore;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.engine.AuroraEngineLink;
import com.drarator.aurora.engine.AuroraRuleLoader;
import com.drarator.aurora.engine.DoNothingEngineInterface;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.engine.NullInterface;
import com.drarator.aurora.filing.fileexport.mproject.ResourceReqExporter;
import com.drarator.aurora.filing.filer.AuroraFilingWrapper;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.StructuredBackupManager;
import com.drarator.aurora.filing.filer.summary.FileSummaryHelper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.curator.MessageRuleLoader;
import com.drarator.aurora.model.curator.SchedulingRuleLoader;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyRegistrationHelper;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.aurora.util.tracking.EpochListener;
import com.drarator.aurora.util.tracking.TrackingLifeChangeListener;
import com.drarator.aurora.util.tracking.io.ChangeLogFileIntegrator;
import com.drarator.aurora.util.tracking.io.ChangeLogRetriever;

import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes the core scheduling components
 */
public class TemporalLoaderCore extends SchedulingLoaderCore {

	private static final Logger LOGGER = LoggerFactory.getLogger(TemporalLoaderCore.class);

	public static final String SLOT_MAPPINGS = "string_slot_mappings.txt";


	/**
	 * When set, initBaseAppInterface also constructs the aurora engine
	 * filing component.
	 */
	public static boolean SAVE_LOAD_ENGINE_COMPONENT = false;

	/**
	 * Engine interface created in initBaseAppInterface; it is polled for the init message and then
	 * returned to the caller.
	 */
	protected EngineInterface _appInterface;

	/**
	 * Set only by createDomainModel and null until initDomainModel runs; the exporter, the change
	 * tracker and the GLOBALS copy all read it.
	 */
	protected SchedulingDomainModel _domainModel;

	@Override
	public DomainModel initDomainModel(ConfigObject config) throws DomainException {
		initBooleanPropertyRegistrationHelper();
		super.initDomainModel(config);
		// Must come before the next lines, since they dereference _domainModel and
		// createChangeTracker passes it to the tracker.
		createDomainModel();
		_domainModel.initializeSubsystem(config, MessagingFacade.coreDispatcher());
		// The tracker reads RuntimeConfigDir + "/tracking_properties.txt"; Boolean.TRUE.equals
		// makes a null DisableChangeTracker value mean tracking stays enabled.
		ChangeTracker.initChangeTracker(createChangeTracker(
				config.getFullPath("RuntimeConfigDir") + "/"
				+ "tracking_properties.txt", Boolean.TRUE
				.equals(config.getBooleanParam("DisableChangeTracker"))));
		// Runs after the global tracker is installed.
		initChangeTracker(config);
		// Rules load last, once the model is initialized and tracking is in place.
		_domainModel.loadRules(createRuleLoader());
		return _domainModel;
	}


	/**
	 * Public entry that TemporalLoaderUI calls on a fresh instance, so the boolean registry is
	 * filled without building a domain model.
	 */
	public void initBooleanProperties() {
		System.out.println("Setting up boolean registry");
		initBooleanPropertyRegistrationHelper();
	}

	/**
	 * Override to provide a subclass of BooleanPropertyRegistrationHelper.
	 */
	protected void initBooleanPropertyRegistrationHelper() {
		BooleanPropertyRegistrationHelper registrationHelper = BooleanPropertyRegistrationHelper.getInstance();
		// The singleton helper is handed to the overridable hook below.
		initBooleanPropertyRegistrationHelper(registrationHelper);
	}

	/**
	 * Empty by default; subclasses register their boolean properties here.
	 */
	protected void initBooleanPropertyRegistrationHelper(BooleanPropertyRegistrationHelper registrationHelper) {
	}


	/**
	 * Constructs and returns a ChangeTracker. Override for applications that
	 * implement it.
	 */
	protected ChangeTracker createChangeTracker(String configFile, boolean disabled) {
		// Reads _domainModel, so it is only valid after createDomainModel has run.
		return new ChangeTracker(_domainModel, configFile, disabled);
	}


	/**
	 * Applies the configured number of tracked changes, if given.
	 */
	protected void initChangeTracker(ConfigObject config) {
		// Without the parameter, the static NUM_LINES_TO_SAVE keeps its current value; being
		// static, a set value applies to every integrator.
		if (config.hasParam("NumChangesTracked")) {
			ChangeLogFileIntegrator.NUM_LINES_TO_SAVE = config.getIntegerParam("NumChangesTracked");
		}
	}


	/**
	 * Overridden by subclass so that we create the appropriate domain model with
	 * the appropriate types.  Overriding allows calling the base class methods.
	 */
	protected void createDomainModel() {
		_domainModel = new SchedulingDomainModel();
	}

	protected SchedulingRuleLoader createRuleLoader() {
		return new SchedulingRuleLoader();
	}

	/**
	 * Used by initBaseAppInterface through loadAppRules, separate from the createRuleLoader rules
	 * loaded in initDomainModel.
	 */
	protected MessageRuleLoader createAuroraRuleLoader() {
		return new AuroraRuleLoader();
	}

	@Override
	protected void constructFileManager(ConfigObject config) {
		// The returned file manager is not kept here.
		createFileManager(config);
		new StructuredBackupManager(MessagingFacade.coreDispatcher());
		createSummaryFileManager(config);
	}

	protected void createSummaryFileManager(ConfigObject config) {
		/* summary file support */
		new FileSummaryHelper();
	}

	/**
	 * Separated out from constructFileManager so that subclasses can build
	 * a different file manager type.
	 */
	protected FileManager createFileManager(ConfigObject config) {
		// Built on the core dispatcher with the CORE_FILE_MANAGER identifier.
		TemporalFileManager fileManager = new TemporalFileManager(MessagingFacade.coreDispatcher(), config, FileManager.CORE_FILE_MANAGER);
		return fileManager;
	}

	protected void constructBaseappFilingWrapper() {
		// The static flag defaults to false, so by default no engine filing wrapper is built.
		if( SAVE_LOAD_ENGINE_COMPONENT ) {
			new AuroraFilingWrapper(MessagingFacade.coreDispatcher());
		}
	}

	protected void constructImportExportClasses(ConfigObject config) {
		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		try {
			// messages.txt is resolved relative to this class's package; failure to read it ends
			// the JVM with status 1.
			dispatcher.loadMessageTypes(TemporalLoaderCore.class.getResource("messages.txt"));
		} catch (IOException e1) {
			LOGGER.error("FATAL: Could not load messages in TemporalLoaderCore");
			System.exit(1);
		}
		// Needs _domainModel, so initDomainModel must already have run.
		new ResourceReqExporter(dispatcher, _domainModel);
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// Note Aurora/BaseApp methods
	//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public EngineInterface initBaseAppInterface(ConfigObject config) throws EngineException {

		// The engine is created and registered under its library name before any handler is built.
		_appInterface = initAuroraEngineLink(config);
		constructBaseappFilingWrapper();  // start up the base app filer
		constructImportExportClasses(config);

		// Wait for Aurora to send its init message.
		while (!_appInterface.callWaiting()) {
			// Wait for Aurora to load up
			try {
				// Polls every 500 ms with no timeout; an interrupt is swallowed and polling
				// continues.
				Thread.sleep(500);
			} catch (InterruptedException ex1) {
			}
		}
		// The first message must be named AurInitParams, otherwise startup fails with
		// EngineException.
		AuroraMessage initMsg = _appInterface.getFromApp();
		if (!initMsg.getMsgName().equals("AurInitParams")) {
			throw new EngineException("Aurora failed to send init message.");
		}

		// Every field becomes a property of the GLOBALS element under the same key, e.g. a field
		// "x" with value 5 sets GLOBALS property "x" to 5.
		Iterator<String> keyIt = initMsg.getKeys();
		for (; keyIt.hasNext();) {
			String key = keyIt.next();
			Object value = initMsg.getField(key);
			_domainModel.getModelElement(ObjectModel.GLOBALS).setProperty(key, value);
		}

		// Uses the same library name the engine was registered under in initAuroraEngineLink.
		EngineInterface.setInterface(_appInterface.getLibraryName());

		// App rules load only after the globals from the init message are in place.
		_domainModel.loadAppRules(createAuroraRuleLoader());
		buildChangeLogListeners();

		return _appInterface;
	}

	protected void buildChangeLogListeners() {
		// The returned listener is not kept.
		createEpochListener();
		new TrackingLifeChangeListener(MessagingFacade.coreDispatcher());
		new ChangeLogRetriever(MessagingFacade.coreDispatcher());
	}

	protected EpochListener createEpochListener() {
		return new EpochListener(MessagingFacade.coreDispatcher());
	}

	protected EngineInterface initAuroraEngineLink(ConfigObject config) throws EngineException {
		EngineInterface engine = createEngineInterface(config);
		// Registered under the engine's own library name, which initBaseAppInterface later passes
		// to setInterface.
		EngineInterface.addInterface(engine.getLibraryName(), engine);
		return engine;
	}

	/**
	 * Overriding this allows access to the new "None" option for the AuroraLibrary config parameter
	 * - which sets a NullInterface.
	 *
	 * Note - JavaEngineLink is not part of this project; a domain that needs it
	 * overrides this method to return a JavaEngineLink where appropriate.
	 */
	@SuppressWarnings("null")
	protected EngineInterface createEngineInterface(ConfigObject config) throws EngineException {
		// Selection order: a user failing the REGULAR_USER level check gets
		// DoNothingEngineInterface; "None" (exact case) gives NullInterface; "Java" in any case
		// throws; anything else, including null or "none", falls through to AuroraEngineLink.
		String libraryName = config.getStringParam( "AuroraLibrary" );
		EngineInterface engine = null;
		if( !RoleManager.getInstance().isOfLevel(UserAuthority.UserLevel.REGULAR_USER) ) {
			engine = new DoNothingEngineInterface();
		} else if( libraryName != null ) {
			if( libraryName.equals("None") ) {
				engine = new NullInterface();
			} else if( libraryName.equalsIgnoreCase("Java") ) {
				throw new EngineException("To use a Java Engine, domain should override " +
					"TemporalLoaderCore.initAuroraEngineLink or " +
					"createEngineInterface; necessary because JavaEngineLink is not in " +
					"Aurora_trunk, it is in the JavaEngine helper project");
			}
		}
		// Covers a null library name and every name not matched above.
		if( engine == null ) {
			engine = new AuroraEngineLink( config );
		}
		return engine;
	}
}
