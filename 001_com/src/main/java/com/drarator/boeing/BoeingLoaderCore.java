/*
 * Specialises a base database-backed loader core for one domain by overriding its factory and hook
 * methods, so that the base startup sequence builds this domain's model, rule loaders, file
 * manager, importers, exporters, analyzers, progress trackers, database merge handling and
 * networked file transfer. Nearly every component is created with `new` against the shared core
 * dispatcher and `_domainModel` and is never stored, so its effect comes only from what its
 * constructor does with those arguments. The constructor sets static, process-wide state before
 * any of this runs. `initialize` sets up the distribution factory that the nested client-info
 * supplier later reads when a client connects.
 */
package com.drarator.boeing;

import com.google.common.base.Joiner;
import com.drarator.aurora.TemporalLoaderCore_Database;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.engine.rules.RestoreAuroraState;
import com.drarator.aurora.exceptionhandling.MessageToOperationInfoConverter;
import com.drarator.aurora.filing.composite.CompositeModelBuilder;
import com.drarator.aurora.filing.fileimport.config.ConfigImportMessagingHelper;
import com.drarator.aurora.filing.filer.AuroraResetWrapper;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.RestoreScheduleStateSubscriber;
import com.drarator.aurora.filing.filer.networked.CompleteLoadConverter;
import com.drarator.aurora.filing.filer.networked.ExportFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.filing.filer.networked.FileUpdateChecker;
import com.drarator.aurora.filing.filer.networked.ImportFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.LoadFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.TextFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.UseFileMessageManipulator;
import com.drarator.aurora.functions.analysis.GraphReducer;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloMultirun;
import com.drarator.aurora.functions.multirun.multiline.FlowAnalysisMultiLineMultirun;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultiLineMultirun;
import com.drarator.aurora.functions.multirun.sensitivityanalysis.SensitivityAnalysisMultirun;
import com.drarator.aurora.functions.translate.TranslateModel;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.ClientBounceHelper;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.curator.MessageRuleLoader;
import com.drarator.aurora.model.curator.SchedulingRuleLoader;
import com.drarator.aurora.model.elements.properties.ConstraintPropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyRegistrationHelper;
import com.drarator.aurora.networking.server.ServerSessionManager;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.analysis.baselining.BaselineManager;
import com.drarator.boeing.analysis.baselining.StableScheduleManager;
import com.drarator.boeing.analysis.busplan.BPMessageManager;
import com.drarator.boeing.analysis.calendar.CalendarGenerator;
import com.drarator.boeing.analysis.comparison.cmpimport.CmpImportManager;
import com.drarator.boeing.analysis.comparison.detailed.DetailedModelComparisonManager;
import com.drarator.boeing.analysis.comparison.snapshot.ModelSnapshotCreationManager;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparisonManager;
import com.drarator.boeing.analysis.comparison.template.TemplateImportManager;
import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistributionDefinition;
import com.drarator.boeing.analysis.prefconstraints.PrefConstraintAnalyzer;
import com.drarator.boeing.analysis.scheduling.ConcreteAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.BoeingCriticalChainAnalysisManager;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalysisManager;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.ExecutionSimulator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.JobsBehindAnalyzer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.ScheduleReLeveler;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.compression.CompressedScheduleAnalyzer;
import com.drarator.boeing.analysis.scheduling.nonexecution.AncestorAnalyzer;
import com.drarator.boeing.analysis.scheduling.nonexecution.CausalChainAnalyzer;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;
import com.drarator.boeing.database.merge.DatabaseMergeHandler;
import com.drarator.boeing.database.merge.EchoMergeHandler;
import com.drarator.boeing.database.settingsexport.CmadConfigurationDBInterface;
import com.drarator.boeing.engine.BoeingAuroraRuleLoader;
import com.drarator.boeing.filing.composite.BoeingCompositeModelBuilder;
import com.drarator.boeing.filing.fileexport.BoeingJobExporter;
import com.drarator.boeing.filing.fileexport.BoeingResourceExporter;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;
import com.drarator.boeing.filing.fileimport.BoeingJobImporter;
import com.drarator.boeing.filing.fileimport.BoeingResourceImporter;
import com.drarator.boeing.filing.fileimport.DeltaCapacityPlanImporter;
import com.drarator.boeing.filing.filer.BoeingCoreFileManager;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportManager;
import com.drarator.boeing.interfaces.mssqlimport.MsSqlExportLogic;
import com.drarator.boeing.interfaces.mssqlimport.MsSqlImportLogic;
import com.drarator.boeing.interfaces.oracleimport.OracleExportLogic;
import com.drarator.boeing.interfaces.oracleimport.OracleImportLogic;
import com.drarator.boeing.model.BoeingDomainModel;
import com.drarator.boeing.model.BoeingUtilities;
import com.drarator.boeing.model.curator.BoeingRuleLoader;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;
import com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap;
import com.drarator.boeing.ui.view.query.BoeingFiltrationContextFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingLoaderCore extends TemporalLoaderCore_Database {

    /**
     * Used only to report the fatal failure to load the message-type file in `initDomainModel`.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BoeingLoaderCore.class);

    /**
     * Supplies the default for `_restoreSchedState` through the no-argument constructor. Because
     * it is a constant `true`, the constructor's suppression branch runs for every instance.
     */
    protected static final boolean RECONSTITUTE_AURORA = true;
	
	/**
	 * Set once in the constructor after `super()` returns, and read only by
	 * `constructBaseappFilingWrapper` to decide whether a schedule-state restore subscriber is
	 * created.
	 */
	protected final boolean _restoreSchedState;

	/**
	 * Gates the call to the base filing wrapper. With the value `false`,
	 * `constructBaseappFilingWrapper` skips the base version and builds only the wrappers it adds
	 * itself.
	 */
	protected static final boolean SAVE_AURORA=false;

	/**
	 * Uses `RECONSTITUTE_AURORA` (true), so the default instance restores schedule state when a
	 * session resumes.
	 */
	public BoeingLoaderCore() {
		this(RECONSTITUTE_AURORA);
	}
	
	/**
	 * Both the constraint history basis and the restoration-conflict suppression are static, so
	 * every instance overwrites them and they affect the whole process.
	 * `BoeingDomainConfigurator.configure()` runs last, after the base constructor has returned.
	 */
	public BoeingLoaderCore(boolean restoreSchedState) {
		super();
		_restoreSchedState = restoreSchedState;
		ConstraintPropertyMap.CONSTRAINT_HISTORY_BASIS = new BoeingConstraintHistory();
		if (RECONSTITUTE_AURORA)
			RestoreAuroraState.setSuppressRestorationConflicts(true);
		BoeingDomainConfigurator.configure();
	}

	@Override
	protected ServerSessionManager.ServerToClientInfoSupplier createServerToClientInfoSupplier() {
		return new BoeingServerToClientInfoSupplier();
	}

	@Override
	protected void initBooleanPropertyRegistrationHelper(BooleanPropertyRegistrationHelper registrationHelper) {
		super.initBooleanPropertyRegistrationHelper(registrationHelper);
		System.out.println("Adding Acme-specific boolean classes");
		registrationHelper.addBooleanRegistryClass(BoeingResourceRequirementPropertyMap.class);
		registrationHelper.addBooleanRegistryClass(BoeingActivityPropertyMap.class);
		registrationHelper.addBooleanRegistryClass(BoeingBufferPropertyMap.class);
		registrationHelper.addBooleanRegistryClass(BoeingJobPropertyMap.class);
		registrationHelper.addBooleanRegistryClass(BoeingJobPropertyMap.class);
	}

	@Override
	public void initialize(ConfigObject config) {
		super.initialize(config);
		String subDomain = config.getStringParam("SubDomain");
		if (subDomain == null) {
			System.out.println("Setting sub-domain to default: " + subDomain);
			BoeingUtilities.setSubDomain(config,"Assembly");
			subDomain = config.getStringParam("SubDomain");
		}
		System.out.println("Starting up "+ subDomain + " session");
		//create the Filtration Context Factory
		FiltrationContextFactory.install(createFiltrationContextFactory());
        
        //initialization of the distribution factory requires the config
        DistributionFactory.initDistributionFactory(config);
	}

	/**
	 * Overridable hook; `initialize` installs whatever it returns as the global filtration context
	 * factory.
	 */
	protected FiltrationContextFactory createFiltrationContextFactory()	{
		return new BoeingFiltrationContextFactory();
	}

	@Override
	protected SchedulingRuleLoader createRuleLoader() {
		return new BoeingRuleLoader();
	}

	@Override
	protected MessageRuleLoader createAuroraRuleLoader() {
		return new BoeingAuroraRuleLoader();
	}

	@Override
	protected void createDomainModel() {
		_domainModel = new BoeingDomainModel();
	}

	@Override
	protected FileManager createFileManager(ConfigObject config) {
		TemporalFileManager fileManager = new BoeingCoreFileManager(MessagingFacade.coreDispatcher(), config, FileManager.CORE_FILE_MANAGER);
		return fileManager;
	}

	@Override
	protected void constructImportExportClasses(ConfigObject config) {
		super.constructImportExportClasses(config);
		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		//domain-specific export and import functionality
		new BoeingJobExporter(dispatcher, _domainModel);
		new BoeingResourceExporter(dispatcher, _domainModel);
		new BoeingJobImporter(dispatcher, dispatcher, _domainModel, config);
		new BoeingResourceImporter(dispatcher, dispatcher, _domainModel, config);
		new DeltaCapacityPlanExporter(dispatcher, _domainModel);
		new DeltaCapacityPlanImporter(dispatcher, _domainModel);
		constructCmadIntegrations(config, dispatcher);
		new MsSqlImportLogic(dispatcher, _domainModel);
		new MsSqlExportLogic(dispatcher, _domainModel);
		new OracleImportLogic(dispatcher, _domainModel);
		new OracleExportLogic(dispatcher, _domainModel);
		new CalendarGenerator(dispatcher);
		new ClientBounceHelper(dispatcher,"PushDataMsg");
	}

	/**
	 * Separate overridable hook so that a subclass can replace or extend this integration group
	 * without copying the rest of `constructImportExportClasses`.
	 */
	protected void constructCmadIntegrations(ConfigObject config, Dispatcher dispatcher) {
		new CmadJssExportManager(dispatcher);
		new CmadIntegrationManager(dispatcher, dispatcher, _domainModel, config);
		new CmadBackloadManager(dispatcher, _domainModel);
	}

	@Override
	protected void constructBaseappFilingWrapper() {
		boolean constructAuroraFilingWrapper = SAVE_AURORA;
		if (constructAuroraFilingWrapper)
			super.constructBaseappFilingWrapper();
		_domainModel.getAppCurator().setActivityManager(new DomainModel.ScheduleResultsActivityManager());

        new AuroraResetWrapper(MessagingFacade.coreDispatcher());

        if (_restoreSchedState) {
            //restore the schedule state when resuming the session
            new RestoreScheduleStateSubscriber(_domainModel, MessagingFacade.coreDispatcher());
        }
    }
	
	@Override
	public EngineInterface initBaseAppInterface(ConfigObject config) throws EngineException {
		EngineInterface baseApp = super.initBaseAppInterface(config);

		Dispatcher dispatcher = MessagingFacade.coreDispatcher();

		//critical chain analysis
        CriticalChainAnalysisManager analysisManager = createCriticalChainAnalysisManager(config, dispatcher);
        createCriticalChainExtras(analysisManager, dispatcher);

		//for traversing non-execution disconnects
		new AncestorAnalyzer<>(new ConcreteAnalysisDataModel(_domainModel, dispatcher), dispatcher);
		new ScheduleReLeveler(_domainModel, dispatcher);
		new JobsBehindAnalyzer(_domainModel, dispatcher);
		new CompressedScheduleAnalyzer(_domainModel, dispatcher);
		new ExecutionSimulator(_domainModel, dispatcher);

		new BPMessageManager(dispatcher, _domainModel);
		new BaselineManager(dispatcher, _domainModel);
		new StableScheduleManager(dispatcher, _domainModel);
		new ModelSnapshotCreationManager(_domainModel, dispatcher);
		new DetailedModelComparisonManager(_domainModel, dispatcher);
		new TemplateImportManager(_domainModel, dispatcher);

		//for comparing baselines between files
		new KeyStatisticsComparisonManager(_domainModel, dispatcher);
		new CmpImportManager(_domainModel, dispatcher);

		createCompositeModelBuilder(dispatcher);

		new GraphReducer(_domainModel, dispatcher);

        // Written with its full package name because the simple name `JobsBehindAnalyzer` is
        // already imported from the ccpm package and created a few lines above.
        new com.drarator.boeing.analysis.results.jobsbehind.JobsBehindAnalyzer(dispatcher, _domainModel);

		new PrefConstraintAnalyzer(config, _domainModel, dispatcher);

		new MonteCarloMultirun(_domainModel, dispatcher);
		new SensitivityAnalysisMultirun(_domainModel, dispatcher);
		new FlowAnalysisMultiLineMultirun(_domainModel, dispatcher);
		new RateReadinessMultiLineMultirun(_domainModel, dispatcher);
		new TranslateModel(_domainModel, dispatcher);
		
		return baseApp;
	}

	/**
	 * Overridable hook. `initBaseAppInterface` ignores the returned builder, so only the
	 * constructor's side effects matter there.
	 */
	protected CompositeModelBuilder createCompositeModelBuilder(Dispatcher dispatcher) {
		return new BoeingCompositeModelBuilder(_domainModel, dispatcher);
	}

	/**
	 * Overridable hook. Its result is handed to `createCriticalChainExtras` so both share one
	 * critical chain utility.
	 */
	protected CriticalChainAnalysisManager createCriticalChainAnalysisManager(ConfigObject config, Dispatcher dispatcher) {
		return new BoeingCriticalChainAnalysisManager(_domainModel, dispatcher, config);
	}

	/**
	 * The causal chain analyzer gets its own `CriticalChainDataModel` but reuses the manager's
	 * critical chain utility.
	 */
	protected void createCriticalChainExtras(CriticalChainAnalysisManager analysisManager, Dispatcher dispatcher) {
        new CausalChainAnalyzer(new CriticalChainDataModel(_domainModel, dispatcher),
                dispatcher, analysisManager.getCriticalChainUtil(), true);
	}

	@Override
	public DomainModel initDomainModel(ConfigObject config) throws DomainException {
		DomainModel domainModel = super.initDomainModel(config);

		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		try {
			URL url = BoeingLoaderCore.class.getResource("messages.txt");
			dispatcher.loadMessageTypes(url);
		} catch (IOException e1) {
			LOGGER.error("FATAL: Could not find messages.txt file."); 
			System.exit(1);
		}

		//track insertion of buffers
		new FeedbackTracker(dispatcher,"InsertBuffers","DoneInsertingBuffers","Inserting Buffers");
		new FeedbackTracker(dispatcher,"AnalyzeBufferIncursions","DoneAnalyzingBufferIncursions","Determining Task Priorities");
        new FeedbackTracker(dispatcher,"DetermineFeederChains","DoneFindingFeederChains","Finding Feeders");
        new FeedbackTracker(dispatcher,"DetermineCriticalChain","DoneFindingCriticalChain","Finding Critical Chain");
		new FeedbackTracker(dispatcher,"UpdateLineNumber","UpdateLineNumberComplete","Updating Line Number");
		new FeedbackTracker(dispatcher,"GuiExportFile","CompleteExportFile","Exporting");
		new FeedbackTracker(dispatcher,"GuiImportFile","CompleteImportFile","Importing");
		new FeedbackTracker(dispatcher,"ImportResources","CompleteImportFile","Importing Resources");
        new FeedbackTracker(dispatcher,"CreateModelBasedSnapshot","CompleteComparisonLoad","Loading File to Compare");
        new FeedbackTracker(dispatcher,DetailedModelComparisonManager.RUN_DETAILED_COMPARISON_MSG,
                "CompleteComparisonLoad","Loading File to Compare");
		new FeedbackTracker(dispatcher,"StartComparisonProcessing","CompleteComparisonProcessing","Comparing Files");
		new FeedbackTracker(dispatcher,"MergeFilesMessage","CompleteComparisonProcessing","Loading Template Source");
		new FeedbackTracker(dispatcher,"StartMergeProcessing","DomainReplyMergeFromDB","Merging Files");
		new FeedbackTracker(dispatcher,"RequestJssFilenameCheckMsg","JssFilenameCheckResultsMsg","Checking JSS Filename");
		new FeedbackTracker(dispatcher,"RequestJssExportMsg","JssSaveCompleteMsg","Saving to JSS");
		new FeedbackTracker(dispatcher,"InitWipExportMsg","WipCheckCompleteMsg","Checking for WIP Warnings");
		new FeedbackTracker(dispatcher,"DoWipExportMsg","WipExportCompleteMsg","Performing WIP Export");
		new FeedbackTracker(dispatcher,"DoCmesExportMsg","CmesExportCompleteMsg","Performing CMES Export");
		new FeedbackTracker(dispatcher,"RemoveJssModelMsg","JssModelRemoveCompleteMsg","Removing Temporary JSS Model");
		new FeedbackTracker(dispatcher,"GuiReplyMovedElements","MoveElementsComplete","Moving Jobs");
		new FeedbackTracker(dispatcher,"GuiReplyUnmatchedElements","DomainReplyMergeFromDB","Creating Unmatched Jobs");
        new FeedbackTracker(dispatcher,"StartMergePropertyTransfer","CompleteMergePropertyTransfer","Transferring Properties");
		new FeedbackTracker(dispatcher,"MergeTransferMsg","CompleteMergePropertyTransfer","Transferring Properties");
		new FeedbackTracker(dispatcher,"LoadDbChangeLog","doneLoadingChangeLog","Loading Change Log");
		new FeedbackTracker(dispatcher,"RunGraphReduction","GraphReductionComplete","Finding Redundant Constraints");
		//the steps for saving the changelog are different depending on whether there's a meta server
		boolean usingMetaServer = config.getBooleanParam("usingMetaServer");
		new FeedbackTracker(dispatcher,"SaveDbChangeLog",
					usingMetaServer ? "doneSendingChangeLog" : "doneSavingChangeLog",
					"Saving Change Log");
		//steps to create all required job and resource elements when materializing
		//a comparison
		Integer[] modules = {0};
		Integer[] portions = {100};
		new FeedbackTracker(dispatcher,"CmpImport_FromGui_CreateSelectedElements","CmpImport_CreationComplete",
			"Creating Elements", FeedbackTracker.generateUpdateConfiguration(modules, portions));
		//steps to update and clear multi-ship resources
		new FeedbackTracker(dispatcher,"StartMultishipMultiplication","CompleteMultishipMultiplication",
			"Updating Resources for Multi-Ship");
		new FeedbackTracker(dispatcher,"StartMultishipClearMsg","CompleteMultishipClearMsg",
			"Removing Resources from Multi-Ship");
		//steps to remove jobs
		new FeedbackTracker(dispatcher,"StartMassJobRemoval","CompleteMassJobRemoval",
			"Removing Jobs");
		//steps to run the various monte carlo-like features
		new FeedbackTracker(dispatcher,"MonteCarloMultirunStartingMsg","MonteCarloMultirunEndMsg",
			"Running Simulation", FeedbackTracker.generateUpdateConfiguration(modules, portions));
		new FeedbackTracker(dispatcher,"SensitivityAnalysisMultirunStartingMsg","SensitivityAnalysisMultirunEndMsg",
			"Running Sensitivity Analysis", FeedbackTracker.generateUpdateConfiguration(modules, portions));
        new FeedbackTracker(dispatcher,"RunFlowAnalysisMultilineMultirunMsg","RunFlowAnalysisMultilineMultirunEndMsg",
            "Running Multi-Line Analysis", FeedbackTracker.generateUpdateConfiguration(modules, portions));
		return domainModel;
	}

	@Override
	public DatabaseInterface initDatabaseInterface(ConfigObject config, CommunicationLink metaServerLink, CommunicationLink vaaLink, CommunicationLink clientsLink, boolean usingMetaServer) {
		DatabaseInterface dbInterface = super.initDatabaseInterface(config, metaServerLink, vaaLink, clientsLink, usingMetaServer);
		new CmadConfigurationDBInterface(dbInterface);
		new MessageToOperationInfoConverter(MessagingFacade.coreDispatcher(), "GuiMergeFromDB", "DomainReplyMergeFromDB", "merging from the database", null);
        if (vaaLink != null)
			new DatabaseMergeHandler(dbInterface, vaaLink);
		else
			new EchoMergeHandler();
		return dbInterface;
	}

    @Override
    protected HibernateConfigFactory createHibernateConfigFactory() {
        return new BoeingHibernateConfigFactory();
    }

	@Override
	public void networkedVersionPrep(Dispatcher serverDispatcher) {
		new FileReceiver(serverDispatcher, new LoadFileMessageManipulator(false, false));
		new CompleteLoadConverter(serverDispatcher);
		new FileTransmitter(serverDispatcher, new SaveFileMessageManipulator(true, true));
		new FileReceiver(serverDispatcher, new ImportFileMessageManipulator(false, false));
		new FileReceiver(serverDispatcher, new TextFileMessageManipulator("RemoveRsrcImportFile", "ImportResources", false, false));
		new FileReceiver(serverDispatcher, new FileMessageManipulator("RemoveImportFromMSPXML", "ImportFromMSProjectFile", "xml", false, false));
		new FileTransmitter(serverDispatcher, new ExportFileMessageManipulator(true, true));
		new FileTransmitter(serverDispatcher, new FileMessageManipulator("RemoveExportToMSProject", "CompleteExportToMSProject", "xml", true, true));
		new FileReceiver(serverDispatcher, new UseFileMessageManipulator("RemoveDeltaCapacityPlanImportFile", "GuiImportDeltaCapacityPlan", false, false));
		new FileTransmitter(serverDispatcher, new UseFileMessageManipulator("RemoveDeltaCapacityPlanExportFile", "CompleteExportDeltaCapacityPlan", true, true));
        new FileReceiver(serverDispatcher, new FileMessageManipulator("RemoveSendFileComparisonMessage", "SendFileComparisonMessage", false, false));
        new FileReceiver(serverDispatcher, new FileMessageManipulator("RemoveModelPreSendMsg", "ModelPreSendMsg", false, false));
        new FileReceiver(serverDispatcher, new FileMessageManipulator("RemoveQueueFileComparisonSourceMsg", "QueueFileComparisonSourceMsg", false, false));
        new FileTransmitter(serverDispatcher, new TextFileMessageManipulator("RemoveRespondChangeLog", "RespondChangeLog", true, true)).includeForwardedMsg();
		new FileReceiver(serverDispatcher, new FileMessageManipulator("RemovePerformStructuredFileBackup", "PerformStructuredFileBackup", false, false));
		new FileUpdateChecker(serverDispatcher);
		new FileTransmitter(serverDispatcher, new FileMessageManipulator("RemoveSendFileUpdate", "SendFileUpdate", "chm", true, true)).includeForwardedMsg();
	}

	/**
	 * An inner, non-static class so that it can be created from
	 * `createServerToClientInfoSupplier`. It adds the distribution configuration to the data a
	 * newly connected client receives.
	 */
	protected class BoeingServerToClientInfoSupplier extends ServerSessionManager.ServerToClientInfoSupplier {

		@Override
		public void sendDataToNewClient(CommunicationLink clientLink, ConfigObject config, AuroraMessage clientStartMsg) {
			super.sendDataToNewClient(clientLink, config, clientStartMsg);

			//a new client has connected, so send it the distribution configuration
			String targetClient = (String)clientStartMsg.getField("target");
			sendDurationDistributionInfo(clientLink, targetClient);
		}

        /**
         * The configured distribution map is always sent to the client under "configured
         * distributions", even when it is null. When the map is non-null, each entry whose
         * `getWarningInfo(false)` returns non-null adds one "name: warning" line. For example, a
         * distribution "A" with warning "bad range" gives "A: bad range". If any lines were
         * collected, a new thread waits 5000 ms and then sends a "DisplayWarning" message with the
         * lines joined by newlines. An interrupted sleep is swallowed, so the warning is then sent
         * without the full delay. The anonymous thread captures `messenger` and `warnings`, which
         * is why they are final.
         */
        protected void sendDurationDistributionInfo(CommunicationLink clientLink, final String targetClient) {
			final ConfigImportMessagingHelper messenger = createConfigImportMessagingHelper(clientLink, targetClient);
			Map<String,Object> params = new HashMap<String,Object>();
            //always send the configured distributions to a connecting client
			final Map<String,ProbabilityDistributionDefinition> definitions = DistributionFactory.getInstance().getConfiguredDistributions();
			params.put("configured distributions", definitions);
			AuroraMessage msg = new AuroraMessage("ForwardDurationDistFromServerMsg", params);
			messenger.sendMessageToFrontEnd(msg);
			//also see if there are any warnings to send
			if (definitions != null) {
				final List<String> warnings = new ArrayList<String>();
				for (String dist: definitions.keySet()) {
					ProbabilityDistributionDefinition distDef = definitions.get(dist);
					String distWarning = distDef.getWarningInfo(false);
					if (distWarning != null) {
						warnings.add(dist + ": " + distWarning);
					}
				}
				if (warnings.size() > 0) {
                    //send the warnings from a separate thread after a delay, so they arrive
                    //after the other GUI init messages
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            }
                            catch(InterruptedException e){}
                            AuroraMessage warningMsg = new AuroraMessage("DisplayWarning");
                            String warning = "Encountered issues with configured probability distributions:\n" +
                                    Joiner.on("\n").join(warnings);
                            warningMsg.setField("directions",warning);
                            warningMsg.setField("windowTitle","Probability Configuration Issue");
                            messenger.sendMessageToFrontEnd(warningMsg);
                        }
                    }.start();
				}
			}
        }

	}
}
