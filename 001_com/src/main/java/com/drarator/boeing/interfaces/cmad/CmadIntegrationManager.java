/*
 * Connects the scheduling application to a remote planning database and answers messaging requests
 * for its data: calendars, resource types and capacity plans, resource sets, model and area
 * options, job attributes, fence dates, baseline schedule segments and jobs. The inner
 * MessagingHelper subscribes to request names on the subscribe dispatcher and routes each one to a
 * query method on the outer manager. That method calls the matching accessor, or builds sample
 * data when FAKE_CMAD_FOR_DEBUGGING is set, and replies through the helper. Job import runs as two
 * messaged stages that share the _jobs list: QueryCmad_JobData fills it and posts ProcessJobData,
 * whose handler remaps stations and lines and hands the jobs to the extraction coordinator before
 * clearing the list. The constructor creates every accessor in initCmadConnection before it
 * touches _jobAccessor or subscribes the helper. _connectionSuccessful, set there, then gates
 * every request except DomainInitialize and GlobalValueChanged.
 */
package com.drarator.boeing.interfaces.cmad;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.objextraction.CapacityPlanExtractionCoordinator;
import com.drarator.boeing.filing.fileimport.objextraction.JobDataManager;
import com.drarator.boeing.filing.fileimport.objextraction.JobExtractionCoordinator;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.interfaces.cmad.areas.AreaAccessor;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.attributes.CmadAttributeAccessor;
import com.drarator.boeing.interfaces.cmad.calendars.CalendarDefinition;
import com.drarator.boeing.interfaces.cmad.calendars.CmadIntegrationCalendarHelper;
import com.drarator.boeing.interfaces.cmad.calendars.DetailedCalendarDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.CmadResourceCapPlansAccessor;
import com.drarator.boeing.interfaces.cmad.capplans.CmadResourceTypeCapPlanAccessor;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityPlanDetailAccessor;
import com.drarator.boeing.interfaces.cmad.dateimport.BaselineSettingHelper;
import com.drarator.boeing.interfaces.cmad.dateimport.CmadSchedDataAccessor;
import com.drarator.boeing.interfaces.cmad.dateimport.CmadSchedSegment;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlanAccessor;
import com.drarator.boeing.interfaces.cmad.fencedates.FenceDateAccessor;
import com.drarator.boeing.interfaces.cmad.fencedates.FenceDates;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.interfaces.cmad.model.ModelInfo;
import com.drarator.boeing.interfaces.cmad.model.ModelInfoAccessor;
import com.drarator.boeing.interfaces.cmad.resources.tree.CmadRsrcTreeAccessor;
import com.drarator.boeing.interfaces.cmad.rsrcsets.CmadRsrcSet;
import com.drarator.boeing.interfaces.cmad.rsrcsets.CmadRsrcSetAccessor;
import com.drarator.boeing.interfaces.cmad.rsrcsets.CmadRsrcSetCreationHelper;
import com.drarator.boeing.interfaces.cmad.rsrcsets.CmadRsrcSetProcessor;
import com.drarator.boeing.interfaces.cmad.rsrcsets.ResourceSetCreationCoordinator;
import com.drarator.boeing.interfaces.cmad.status.CmadStatusOptionAccessor;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmadIntegrationManager implements JobDataManager {

	public static final boolean DEBUG_CMAD_INTEGRATION = false;
	/**
	 * True whenever the loader is not in release mode. When set, several query methods build fixed
	 * sample data instead of calling their accessors, and receiveMsg handles requests even without
	 * a database connection.
	 */
	public static final boolean FAKE_CMAD_FOR_DEBUGGING = !AuroraLoaderCore
			.isReleaseMode();
	public static final boolean TREAT_787_AS_LEGACY = true;
	public static final boolean RUN_IN_PARALLEL = true;

	/**
	 * Posted on the core dispatcher, and only after the connection factory reports a successful
	 * initialization.
	 */
	public static final String CMAD_CONNECTION_INITIALIZED_MSG = "CmadConnectionInitializedMsg";
	private static final boolean SUPPORT_SINGLE_IP_IMPORT = false;
	public static final boolean RSRC_SET_HIGH_VERBOSITY = false;
	public static final boolean SET_LINE_NUMBER_BY_DUR_LINE = false;
	/**
	 * Config key whose string value, when present, is given to the job accessor as its position
	 * query policy.
	 */
	public static final String POSITION_QUERY_POLICY_PARAM = "CmadPositionPolicy";
	/**
	 * Posted on the helper's dispatcher when a request arrives while there is no connection and
	 * fake data is off.
	 */
	public static final String CMAD_CONN_FAILURE_MSG = "CmadConnFailure";

	// Whether control stations are expected as strings rather than integers
	public static boolean _ccIsString = true;

	/**
	 * Starts the second job-import stage. receiveMsg routes it to extractJobs, and both
	 * runJobImport and setSingleIpControlStation post it once _jobs is filled.
	 */
	public static final String PROCESS_JOB_DATA_MESSAGE = "ProcessJobData";
	/**
	 * Resolves to Complete_ProcessJobData, the same literal that extractJobs posts when it begins.
	 */
	public static final String COMPLETE_PROC_JOB_DATA_MESSAGE = "Complete_"
			+ PROCESS_JOB_DATA_MESSAGE;
	/**
	 * Request that fetches a program's resource tree; the reply goes out as
	 * ReportMissingResources.
	 */
	public static final String IMPORT_CMAD_RSRCS = "ImportCmadResourcesMsg";
	/**
	 * Key for the program name in incoming and outgoing message fields, and in the globals map
	 * read at domain initialization.
	 */
	public static final String PROGRAM_NAME_PARAM = "program";

	/**
	 * Accessors for each kind of remote data. All are created in initCmadConnection; the calendar
	 * helper is created first, outside the try block.
	 */
	CmadIntegrationCalendarHelper _calendarHelper;
	CmadResourceTypeCapPlanAccessor _rsrcTypeAccessor;
	CmadResourceCapPlansAccessor _capPlansBasicAccessor;
	CmadRsrcSetAccessor _rsrcSetAccessor;
	CmadCapacityPlanDetailAccessor _capPlanDetailAccessor;
	CmadJobAccessor _jobAccessor;
	DurationCalculatorPlanAccessor _durationCalculatorAccessor;
	ModelInfoAccessor _modelInfoAccess;
	AreaAccessor _areaAccessor;
	CmadSchedDataAccessor _schedDataAccessor;

	/**
	 * Receive finished job lists and capacity-plan requests for the import pipeline. Both are
	 * built in the constructor from the dispatchers and the domain model.
	 */
	JobExtractionCoordinator _extractionCoordinator;
	CapacityPlanExtractionCoordinator _capPlanExtractionCoordinator;

	CmadAttributeAccessor _attributeAccessor;
	FenceDateAccessor _fenceDateAccessor;
	CmadStatusOptionAccessor _statusOptionAccessor;
	CmadRsrcTreeAccessor _rsrcTreeAccessor;

	HashMap<Integer, List<CmadJobAttribute>> _otherCSAttributes;

	/**
	 * Jobs pulled by the first import stage and read by extractJobs, setCsLnToTargets and
	 * setSingleIpControlStation. It is reset at the start of each runJobImport and set to null
	 * once extraction has been handed off.
	 */
	protected List<CmadJob> _jobs;
	/**
	 * False until the connection factory reports success. While it is false and fake data is off,
	 * receiveMsg answers requests with failure and completion messages instead of running queries.
	 */
	protected boolean _connectionSuccessful;
	protected MessagingHelper _messenger;
	protected DomainModel _domainModel;

	/**
	 * Reads the control-station format first because _ccIsString is static and shared by every
	 * instance. It then builds the coordinators and connects, and only afterwards creates the
	 * helper that subscribes to requests, so the accessors exist before any request is routed.
	 */
	public CmadIntegrationManager(Dispatcher subscribeDispatcher,
			Dispatcher sendDispatcher, DomainModel facade, ConfigObject config) {
		// Assume that by default, we'll get integers
		String ccFormat = config.getStringParam("cmad.cs_type");
		// A missing cs_type means integers. Only a value equal to String, ignoring case, switches
		// to strings: "string" gives true, while "Integer" or "int" gives false.
		if (ccFormat == null)
			ccFormat = "Integer";
		_ccIsString = ccFormat.equalsIgnoreCase("String");
		System.out
				.println("CMAD: will expect control stations in format "
						+ (_ccIsString ? "String" : "Integer"));

		_extractionCoordinator = new JobExtractionCoordinator(
				subscribeDispatcher, sendDispatcher, facade, config);
		// The domain model must be a SchedulingDomainModel, or this cast throws
		// ClassCastException.
		_capPlanExtractionCoordinator = new CapacityPlanExtractionCoordinator(
				subscribeDispatcher, (SchedulingDomainModel) facade);
		// Must be set before initCmadConnection, which passes _domainModel to the calendar helper.
		_domainModel = facade;
		initCmadConnection(config);

		// The policy is applied only when the key is present; otherwise the accessor keeps its own
		// default.
		if (config.hasParam(POSITION_QUERY_POLICY_PARAM))
			_jobAccessor.setPositionQueryPolicy(config
					.getStringParam(POSITION_QUERY_POLICY_PARAM));

		_messenger = new MessagingHelper(subscribeDispatcher);
		new CmadRsrcSetCreationHelper(sendDispatcher);

		// The feedback trackers go on the core dispatcher, not on either dispatcher passed to the
		// constructor.
		initFeedback();
	}

	public MessagingHelper getMessenger() {
		return _messenger;
	}

	/**
	 * Runs on DomainInitialize. It reads the program name from the config's globals map and loads
	 * the attribute enumerations for it. The config must contain a globals map.
	 */
	protected void completeInitialization(ConfigObject config) {
		Map<String, Object> globals = (Map<String, Object>) config
				.getParam("globals");
		String program = (String) globals.get(PROGRAM_NAME_PARAM);
		// Falls back to a fixed default program when globals has no program entry.
		if (program == null)
			program = "787C"; // Default
		initAttributeValues(program);
	}

	/**
	 * Groups program-wide attribute settings by category and posts AugmentEnumerationInformation,
	 * so each category becomes an enumeration supplement. It returns without doing anything when
	 * there is no connection and fake data is off.
	 */
	protected void initAttributeValues(String program) {
		if (!CmadDatabaseConnectionFactory.isCmadConnectionInitialized()
				&& !(FAKE_CMAD_FOR_DEBUGGING))
			return;
		// A null control station asks for program-wide attributes. runAttributeQuery also
		// publishes this raw list as CmadResultsReceived_Attributes, with an empty control
		// station.
		List<CmadJobAttribute> attributes = runAttributeQuery(null, program);
		if (attributes != null) {
			System.out.println("Received attributes " + attributes);
			Map<String, List<String>> attributeMappings = new HashMap<String, List<String>>();
			// Example: (A,x), (A,y), (B,z) becomes A->[x,y] and B->[z]. Order within a category
			// follows the query results, and duplicate settings are kept.
			for (CmadJobAttribute attribute : attributes) {
				List<String> attVals = attributeMappings.get(attribute
						.getAttributeCategory());
				if (attVals == null) {
					attVals = new ArrayList<String>();
					attributeMappings.put(attribute.getAttributeCategory(),
							attVals);
				}
				attVals.add(attribute.getAttributeSetting());
			}
			EnumerationConfigurations attributeConfig = new EnumerationConfigurations();
			// Each category's list becomes one enumeration string from EnumerationConfigurations,
			// stored under the category name.
			for (String attCat : attributeMappings.keySet()) {
				String vals = EnumerationConfigurations
						.getEnumerationStringForList(attributeMappings
								.get(attCat));
				attributeConfig.setParam(attCat, vals);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("enumerations", attributeConfig);
			params.put("supplement", "CMAD Attributes");
			_messenger.sendMessage("AugmentEnumerationInformation", params);
		}
	}

	/**
	 * Creates every accessor, then asks the connection factory to initialize from the config. Only
	 * on success does it set _connectionSuccessful and announce the connection. Exceptions are
	 * caught here, so the constructor continues either way.
	 */
	protected void initCmadConnection(ConfigObject config) {
		_connectionSuccessful = false;

		// Built before the try block, so the calendar helper exists even if an accessor
		// constructor throws.
		_calendarHelper = new CmadIntegrationCalendarHelper(this, _domainModel);

		try {
			_rsrcTypeAccessor = new CmadResourceTypeCapPlanAccessor();
			_capPlansBasicAccessor = new CmadResourceCapPlansAccessor();
			_rsrcSetAccessor = new CmadRsrcSetAccessor();
			_capPlanDetailAccessor = new CmadCapacityPlanDetailAccessor();
			_jobAccessor = new CmadJobAccessor();
			_durationCalculatorAccessor = new DurationCalculatorPlanAccessor();
			_modelInfoAccess = new ModelInfoAccessor();
			_areaAccessor = new AreaAccessor(config);
			_schedDataAccessor = new CmadSchedDataAccessor();
			_attributeAccessor = new CmadAttributeAccessor();
			_fenceDateAccessor = new FenceDateAccessor();
			_statusOptionAccessor = new CmadStatusOptionAccessor();
			_rsrcTreeAccessor = new CmadRsrcTreeAccessor();

			// A false result leaves _connectionSuccessful false and posts nothing, although the
			// accessors have already been created.
			if (!CmadDatabaseConnectionFactory.initialize(config))
				return;

			_connectionSuccessful = true;
			MessagingFacade
					.coreDispatcher()
					.acceptMsg(
							new AuroraMessage(CMAD_CONNECTION_INITIALIZED_MSG));

		} catch (Exception e) {
			// Two exact SQLException texts for network failures get a short console hint. Any
			// other exception, including other wording of the same failure, prints its full stack
			// trace, because the whole toString text is compared.
			if (e.toString()
					.equals(
							"java.sql.SQLException: Io exception: The Network Adapter could not establish the connection")
					|| e.toString()
							.equals(
									"java.sql.SQLException: Io exception: Socket is not connected")) { // network failures
				System.out
						.println("Could not connect to CMAD - please check network settings");
				System.out.println(e.getMessage());
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each FeedbackTracker gets a start message name, an end message name and a label for one step
	 * of an import. Some names serve as the end of one step and the start of the next.
	 */
	protected void initFeedback() {
		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		new FeedbackTracker(dispatcher,
				"QueryCmad_CalendarNames",
				"CmadResultsReceived_CalendarNames",
				"Retrieving Calendar Options From CMAD");
		new FeedbackTracker(dispatcher,
				"QueryCmad_DetailedCalendars",
				"CmadResultsReceived_DetailedCalendars",
				"Retrieving Calendar Details From CMAD");
		new FeedbackTracker(dispatcher, "CreateImportedCalendars",
				"CompleteCreateImportedCalendars", "Creating Calendars");

		new FeedbackTracker(dispatcher,
				"QueryCmad_JobData",
				"CmadResultsReceived_JobData",
				"Retrieving Jobs From CMAD");
		// The job-processing step ends on CloseCreationProgBar, not on the Complete_ message that
		// extractJobs posts.
		new FeedbackTracker(dispatcher, PROCESS_JOB_DATA_MESSAGE,
				"CloseCreationProgBar",
				"Processing Job Data");
		new FeedbackTracker(dispatcher, "CreateJobs",
				"DoneProcessingJobs", "Creating Jobs");
		// CreateMissingResources ends this capacity-plan step and also starts the
		// resource-creation step below, which chains the two.
		new FeedbackTracker(dispatcher,
				"ProcessCapacityPlans",
				"CreateMissingResources",
				"Creating Capacity Plans");
		new FeedbackTracker(dispatcher,
				"QueryCmad_ResourceSets",
				"ReportRsrcSetsMsg",
				"Importing Resource Sets");
		new FeedbackTracker(dispatcher,
				"CreateMissingResources",
				"DoneResourceCheck", "Creating Resources");
		new FeedbackTracker(dispatcher, "CreateConstraints", 
				"DoneCreateConstraints", "Creating Constraints");
		// DoneCreateConstraints likewise ends the constraint step and starts the resource-set
		// step.
		new FeedbackTracker(dispatcher,
				"DoneCreateConstraints",
				"DoneSetCreation", "Creating Resource Sets");
		new FeedbackTracker(dispatcher, "CreateRsrcRequirements",
				"CompleteCmadInfoExtraction",
				"Completing CMAD Import");
		new FeedbackTracker(dispatcher,
						"CmadStartInitializing",
						"CmadPropertiesInitializedPong", 
						"Initiating Program Information");
		new FeedbackTracker(dispatcher, "PerformSchedDataImportMsg",
				"CompleteSchedDataImportMsg", 
				"Importing Baseline Data from CMAD");
	}

	/**
	 * Gets the resource types for the program, with the root calendar as default, then runs one
	 * capacity-plan query per type. Both results go back together in a single
	 * CmadResultsReceived_ResourceTypes message.
	 */
	protected void runResourceTypeQuery(String programName) {
		if (FAKE_CMAD_FOR_DEBUGGING) {
			constructAndSendFakeResourceTypeOptions(programName);
			return;
		}

		// Null when the domain has no rootCalendarId global; it is passed on unchanged.
		SchedulingCalendar defaultCalendar = getDefaultCalendar((SchedulingDomainModel) _domainModel);
		List<ResourceTypeDefinition> results = _rsrcTypeAccessor
				.requestResourceTypes(programName, defaultCalendar);
		// A null result becomes an empty list, so the reply still carries a list and an empty plan
		// map.
		if (results == null)
			results = new ArrayList<ResourceTypeDefinition>(0);

		HashMap<String, List<ResourceCapPlanCore>> capacityOptionMap = new HashMap<String, List<ResourceCapPlanCore>>();
		// One capacity-plan query per type. If two types share a name, the later one replaces the
		// earlier entry in the map.
		for (ResourceTypeDefinition def : results) {
			List<ResourceCapPlanCore> capOptions = _capPlansBasicAccessor
					.requestCapacityPlansForType(programName, def.getType(),
							null);
			capacityOptionMap.put(def.getType(), capOptions);
		}
		_messenger.sendResourceTypeOptions(results, capacityOptionMap);
	}

	/**
	 * Runs the detail request on the plan, with fake details when debugging, then sends the same
	 * plan object back in CmadResultsReceived_CapPlanDetails. The accessor's return value is not
	 * used.
	 */
	protected void runCapPlanQuery(ResourceCapPlanCore plan) {
		if (FAKE_CMAD_FOR_DEBUGGING) {
			_capPlanDetailAccessor.fakeCapacityPlanDetailsForTesting(plan);
		} else
			_capPlanDetailAccessor.requestCapacityPlanDetails(plan);

		_messenger.sendCapacityPlanDetails(plan);
	}

	/**
	 * Gets all resource sets for the program and, when a filter is given, keeps only sets whose
	 * name is in it. The result goes to sendResourceSetDetails. A null checkExisting counts as
	 * false. There is no fake-data path here.
	 */
	protected void runResourceSetQuery(String programName,
			Set<String> setsOfInterest, Boolean checkExisting,
			boolean silentMode) {
		System.out.println("Running resource set query for " + programName);
		List<CmadRsrcSet> sets = _rsrcSetAccessor
				.requestResourceSets(programName);
		System.out.println("Done running query. Received "
				+ (sets == null ? 0 : sets.size()) + " sets");
		// A null filter keeps every set; an empty filter keeps none.
		if (setsOfInterest != null) {
			List<CmadRsrcSet> passSets = new ArrayList<CmadRsrcSet>(sets.size());
			for (CmadRsrcSet set : sets) {
				if (setsOfInterest.contains(set.getSetName())) {
					passSets.add(set);
				}
			}
			sets = passSets;
		}
		_messenger.sendResourceSetDetails(sets, checkExisting == null ? false
				: checkExisting, silentMode);
	}

	/**
	 * Creates the sets in the scheduling model on the calling thread, then posts
	 * RsrcSetCreationComplete with an empty parameter map.
	 */
	protected void createResourceSets(List<CmadRsrcSet> sets) {
		ResourceSetCreationCoordinator _rsrcSetCreationCoordinator = new ResourceSetCreationCoordinator();
		_rsrcSetCreationCoordinator.createResourceSets(sets,
				(SchedulingDomainModel) _domainModel);
		_messenger.sendMessage("RsrcSetCreationComplete",
				new HashMap<String, Object>());
	}

	/**
	 * Looks up the rootCalendarId global and returns that model element, or null when the global
	 * is unset. The element must be a SchedulingCalendar for the cast to succeed.
	 */
	public SchedulingCalendar getDefaultCalendar(
			SchedulingDomainModel domainModel) {
		Identifier rootCalendarId = (Identifier) domainModel
				.getGlobal("rootCalendarId");
		if (rootCalendarId == null)
			return null;
		return (SchedulingCalendar) domainModel
				.getModelElement(rootCalendarId);
	}

	/**
	 * Builds two sample resource types that use the root calendar, and seven sample capacity
	 * options: two for labor and five for zones. They are sent exactly as runResourceTypeQuery
	 * would send them, and the last two zone options carry a null and an empty description.
	 */
	protected void constructAndSendFakeResourceTypeOptions(String programName) {
		String laborType = "Labor Resources " + programName;
		String zoneType = "Zone Resources " + programName;
		List<ResourceTypeDefinition> testData = new ArrayList<ResourceTypeDefinition>();
		SchedulingCalendar defaultCalendar = getDefaultCalendar((SchedulingDomainModel) _domainModel);
		testData.add(new ResourceTypeDefinition(laborType,
				"This is a labor resource for use in debugging",
				defaultCalendar));
		testData.add(new ResourceTypeDefinition(zoneType,
				"This is a space zone resource for use in debugging",
				defaultCalendar));

		HashMap<String, List<ResourceCapPlanCore>> capacityOptionMap = new HashMap<String, List<ResourceCapPlanCore>>();
		List<ResourceCapPlanCore> options = new ArrayList<ResourceCapPlanCore>(
				2);
		ResourceCapPlanCore capOption = new ResourceCapPlanCore(1,
				"Labor Option 1", laborType,
				"One capacity plan option for labor resources");
		options.add(capOption);
		capOption = new ResourceCapPlanCore(2, "Labor Option 2", laborType,
				"Another capacity plan option for labor resources");
		options.add(capOption);
		capacityOptionMap.put(laborType, options);

		// The capacity of three is only an initial size; five options are added.
		options = new ArrayList<ResourceCapPlanCore>(3);
		capOption = new ResourceCapPlanCore(3, "Zone Option 1", zoneType,
				"One capacity plan option for zone resources");
		options.add(capOption);
		capOption = new ResourceCapPlanCore(4, "Zone Option 2", zoneType,
				"Another capacity plan option for zone resources");
		options.add(capOption);
		capOption = new ResourceCapPlanCore(5, "Zone Option 3", zoneType,
				"A third capacity plan option for zone resources");
		options.add(capOption);
		capOption = new ResourceCapPlanCore(6, "Zone Option 4", zoneType, null);
		options.add(capOption);
		capOption = new ResourceCapPlanCore(7, "Zone Option 5", zoneType,
				"");
		options.add(capOption);
		capacityOptionMap.put(zoneType, options);

		_messenger.sendResourceTypeOptions(testData, capacityOptionMap);
	}

	/**
	 * Delegates to the program overload and needs a non-null request.
	 */
	public static boolean isStandardImport(CmadTaskImportRequest importDef) {
		return isStandardImport(importDef.getProgram());
	}

	/**
	 * Returns true for every program, so each caller takes its standard-import branch.
	 */
	public static boolean isStandardImport(String program) {
		return true;
	}

	/**
	 * First import stage. It resolves the target line and splits the selected attributes into
	 * parallel lists. It then fills _jobs from a position import and/or a specific-job import and
	 * creates any calendars the accessor reports as required. Finally it posts
	 * CmadResultsReceived_JobData and ProcessJobData, carrying the request and a results object
	 * with the total count.
	 */
	protected void runJobImport(CmadTaskImportRequest importDef,
			Integer targetLine) {
		// Figuring out the line number to work with
		if (TREAT_787_AS_LEGACY && isStandardImport(importDef)) {
			// First choice: If durcalc is specified.
			targetLine = importDef.getDurationCalcLineNumber();
			if (targetLine == null) {
				// Otherwise fall back to the line number, or 0 if neither is
				// set.
				if (importDef.getLineNumber() != null) {
					targetLine = importDef.getLineNumber();
				} else {
					targetLine = 0;
				}
			}
		}
		List<CmadJobAttribute> additionalAttributes = importDef
				.getSelectedAttributes();
		// Parallel lists: index i in categories and in settings comes from the same attribute, and
		// importJobSet's summary reads them by that shared index.
		List<String> categories = new ArrayList<String>();
		List<String> settings = new ArrayList<String>();
		if (additionalAttributes != null) {
			for (CmadJobAttribute attribute : additionalAttributes) {
				categories.add(attribute.getAttributeCategory());
				settings.add(attribute.getAttributeSetting());
			}
		}

		List<String> controlCodes = null;
		List<String> durCalcIds = null;
		List<String> positions = new ArrayList<String>(0);
		// The request's gap bridge mode is passed through as the relationship derivation level.
		Integer derivedRelLevel = importDef.getGapBridgeMode();
		ShaiCalendar closedSince = null;
		// Completed jobs are included only when the request asks for them. Without a date, a fixed
		// early calendar value is used as the lower bound.
		if (importDef.includeCompletedSince()) {
			closedSince = importDef.getCompletedSince();
			if (closedSince == null)
				closedSince = new ShaiCalendar(2000, 0, 1);
		}

		Integer lineNumber = importDef.getLineNumber();
		Integer halo = importDef.getHalo();
		CmadJobImportResults results = new CmadJobImportResults(importDef);
		// Replaced for each import, so jobs from an earlier request are not carried into this one.
		_jobs = new ArrayList<CmadJob>();

		List<String> controlStations = importDef.getControlStations();
		// Position import: control stations come straight from the request, and each one gets an
		// encoded duration-calc entry.
		if (importDef.isPosImport()) {
			controlCodes = controlStations;
			durCalcIds = encodeDurationCalcPlans(importDef);
			positions = importDef.getSelectedPositions();

			_jobs = importJobSet(importDef, results, targetLine, controlCodes,
					positions, importDef.getJobCategory(), lineNumber,
					durCalcIds, categories, settings, null,
					importDef.getJobStatusFilter(), halo, closedSince,
					derivedRelLevel);
		}

		List<String> rawSpecificJobs = importDef.getSpecificJobToImport();
		// Specific-job import: each requested job number is imported under the single control code
		// "0", with the request's one duration-calc plan. The results are appended, so one request
		// can combine both modes. The request must then supply a non-null job list.
		if (importDef.isSingleIpImport()) {
			List<String> specificJobs = new ArrayList<String>(
					rawSpecificJobs.size());
			for (String raw : rawSpecificJobs) {
				// Example: " ab12 " is logged as trimmed and becomes AB12. Null entries stay null,
				// and duplicates are kept here and dropped later in importJobSet.
				String trimmed = raw == null ? null : raw.trim();
				if (!Objects.equal(raw, trimmed)) {
					System.out.println("Trimmed " + raw);
				}
				trimmed = trimmed == null ? null : trimmed.toUpperCase();
				specificJobs.add(trimmed);
			}
			System.out.println("Performing specific job import for: "
					+ specificJobs);
			controlCodes = new ArrayList<String>(1);
			controlCodes.add("0");
			durCalcIds = new ArrayList<String>(1);
			Integer durCalcPlan = importDef.getSpecificDurCalcPlan();
			// A null plan stays null; otherwise the integer becomes its decimal string, so plan 42
			// becomes "42".
			durCalcIds.add(durCalcPlan == null ? null : durCalcPlan + "");
			
			// importJobSet returns null when the fetch fails, so _jobs may need rebuilding before
			// the append.
			if (_jobs == null)
				_jobs = new ArrayList<CmadJob>();
			_jobs.addAll(importJobSet(importDef, results, targetLine,
					controlCodes, positions, importDef.getJobCategory(),
					lineNumber, durCalcIds, categories, settings,
					specificJobs, importDef.getJobStatusFilter(), halo,
					closedSince, derivedRelLevel));
		}

		// Writes the resolved line into both line fields, so extractJobs and setCsLnToTargets see
		// it. On the comparison paths of initJobImport the caller restores the line number
		// afterwards, so only the duration-calc line keeps this value.
		if (TREAT_787_AS_LEGACY && targetLine != null) {
			importDef.setDurationCalcLineNumber(targetLine);
			importDef.setLineNumber(targetLine);
		}

		if (_jobs == null) {
			_jobs = new ArrayList<CmadJob>(0);
		}

		// An empty result warns the user, but the stage still goes on to post its completion and
		// processing messages.
		if (_jobs
				.size() == 0) {

			warnUserOfIneffectualImport();
		}

		// Calendars the accessor collected are created before ProcessJobData is sent.
		List<DetailedCalendarDefinition> calendars = _jobAccessor
				.getRequiredCalendars();
		if (calendars.size() > 0) {
			System.out.println("Creating/updating " + calendars.size()
					+ " calendars");
			_calendarHelper.createCalendars(calendars);
		}
		_messenger.sendMessage(
				"CmadResultsReceived_JobData",
				new HashMap<String, Object>());

		// The total counts jobs from both import modes together.
		HashMap<String, Object> params = initDefParams(importDef);
		results.setTotalImported(_jobs.size());
		params.put("result", results);

		_messenger.sendMessage(PROCESS_JOB_DATA_MESSAGE, params);
	}

	/**
	 * Adapts a request into the long-form import. It takes the program, model, duration line and
	 * import policy from the request, puts a null entry at the front of the status filter, and
	 * maps an empty inclusion type to null. Example: a filter [A] becomes [null, A], and a null
	 * filter becomes [null].
	 */
	protected List<CmadJob> importJobSet(CmadTaskImportRequest importDef,
			CmadJobImportResults results, Integer targetLine,
			List<String> controlCodes, List<String> positions,
			String jobInclusionType, Integer lineNumber,
			List<String> durCalcIds, List<String> attributeCategories,
			List<String> attributeSettings, List<String> specificJobs,
			List<String> statusCodeFilter, Integer halo,
			ShaiCalendar closedSince, Integer derivedRelationshipLevel) {
		String program = importDef.getProgram();
		String model = importDef.getModel();
		Integer durationBasisLineNumber = importDef.getDurationCalcLineNumber();
		if (statusCodeFilter == null)
			statusCodeFilter = new ArrayList<String>(0);
		List<String> replacement = new ArrayList<String>(
				statusCodeFilter.size() + 1);
		// The filter passed on therefore always has at least one element, with null first.
		replacement.add(null);
		replacement.addAll(statusCodeFilter);
		statusCodeFilter = replacement;

		if ("".equals(jobInclusionType))
			jobInclusionType = null;

		// Here the check flag only produces a log line; it is also passed to the extraction
		// coordinator in extractJobs.
		if (importDef.isPerformJobsCheck()) {
			System.out.println("Will perform jobs check");
		}
		List<CmadJob> jobs = importJobSet(importDef.getImportPolicy(), results,
				targetLine, program, model, controlCodes, positions,
				jobInclusionType, lineNumber, durationBasisLineNumber,
				durCalcIds, attributeCategories, attributeSettings,
				specificJobs, statusCodeFilter, halo, closedSince,
				derivedRelationshipLevel);
		return jobs;
	}

	/**
	 * Produces the duration-calc entries for a position import, padded through
	 * encodeListOfIntegers to one entry per control station.
	 */
	protected List<String> encodeDurationCalcPlans(
			CmadTaskImportRequest importDef) {
		List<String> controlCodes = importDef.getControlStations();
		List<Integer> durCalcIds = new ArrayList<Integer>();
		Integer durCalcPlan = importDef.getSpecificDurCalcPlan();
		if (durCalcPlan != null && durCalcIds == null) {
			durCalcIds = new ArrayList<Integer>();
			for (int ii = 0; ii < controlCodes.size(); ii++) {
				durCalcIds.add(durCalcPlan);
			}
		}
		return encodeListOfIntegers(durCalcIds, controlCodes == null ? 0
				: controlCodes.size());
	}

	/**
	 * Converts integers to strings, keeps nulls as null, and pads with nulls up to autoEncodeSize.
	 * Example: [3, null] with size 4 gives ["3", null, null, null]; [1, 2, 3] with size 2 keeps
	 * all three; a null list with size 2 gives [null, null].
	 */
	protected List<String> encodeListOfIntegers(List<Integer> intList,
			int autoEncodeSize) {
		int stdSize = intList == null ? 0 : intList.size();
		int encodeSize = Math.max(stdSize, autoEncodeSize);

		List<String> encoded = new ArrayList<String>(encodeSize);
		for (int ii = 0; ii < encodeSize; ii++) {
			if (intList != null && ii < intList.size()) {
				Integer val = intList.get(ii);
				encoded.add(val == null ? null : val.toString());
			} else
				encoded.add(null);
		}

		return encoded;
	}

	/**
	 * Starts a parameter map holding the request under "import definitions", the key receiveMsg
	 * reads back for the job-data messages.
	 */
	protected HashMap<String, Object> initDefParams(
			CmadTaskImportRequest importDef) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("import definitions", importDef);
		return params;
	}

	/**
	 * Normalizes the line numbers and the model, records a summary in the results object, then
	 * fetches jobs. A list of specific jobs means one accessor call per distinct job number,
	 * merged by job number; otherwise there is a single call. Fetched jobs are marked as not new;
	 * a null fetch warns the user and returns null.
	 */
	protected List<CmadJob> importJobSet(
			CmadJobAccessor.PositionPolicy positionPolicyOverride,
			CmadJobImportResults resultInfo, Integer targetLine,
			String programName, String model, List<String> controlCodes,
			List<String> positions, String jobInclusionType,
			Integer modelBasisLineNumber, Integer durationBasisLineNumber,
			List<String> durCalcPlans, List<String> attributeCategories,
			List<String> attributeSettings, List<String> specificJobs,
			List<String> statusCodeFilter, Integer halo,
			ShaiCalendar closedSince, Integer derivedRelationshipLevel) {
		// Handle the difference between no provided line
		// number -- which is taken to mean an "old" flow with no line
		// information -- vs. the use of a flow with a line number zero.
		if (TREAT_787_AS_LEGACY && modelBasisLineNumber == null
				&& isStandardImport(programName)) {
			System.out.println("Defaulting legacy line number to 0");
			modelBasisLineNumber = 0;
		}

		// cleanup in case model is blank
		if (model != null && "".equals(model.trim()))
			model = null;

		// Both the duration line and the target line fall back to the model line. Example: on a
		// standard import a null model line becomes 0, so with nothing else set all three are 0.
		if (durationBasisLineNumber == null)
			durationBasisLineNumber = modelBasisLineNumber;
		if (targetLine == null)
			targetLine = modelBasisLineNumber;

		StringBuilder summary = new StringBuilder();
		summary.append("Importing "
				+ programName
				+ (model != null ? ", model=" + model : "")
				+ ", ln="
				+ modelBasisLineNumber
				+ ", durLn="
				+ durationBasisLineNumber
				+ ", inclusion="
				+ jobInclusionType
				+ ", jobNumber="
				+ specificJobs
				+ ", with relationship derivation mode="
				+ derivedRelationshipLevel
				+ ", halo mode="
				+ halo
				+ ", completed since="
				+ closedSince
				+ "\n");
		// Without positions, each control station is listed with the duration-calc plan at the
		// same index, when one exists. With positions, both lists are printed in full.
		if (positions == null || positions.size() == 0) {
			summary.append("\tControl Stations: \n");
			for (int ii = 0; ii < controlCodes.size(); ii++) {
				summary.append("\t" + controlCodes.get(ii));
				if (durCalcPlans.size() > ii) {
					summary.append(", calcPlan="
							+ durCalcPlans.get(ii));
				}
				summary.append("\n");
			}
		} else {
			printTabbedList(summary, "\tControl Stations", controlCodes);
			printTabbedList(summary, "\tPositions", positions);
		}

		// Coming from the request overload, the filter's leading null entry is printed as well.
		if (statusCodeFilter != null && statusCodeFilter.size() > 0) {
			printTabbedList(summary, "Statuses", statusCodeFilter);
		}
		// Categories and settings must both be non-null and equally long, because each setting is
		// read at its category's index.
		if (attributeCategories
				.size() > 0) {
			summary.append("\tAttributes: \n");
			for (int ii = 0; ii < attributeCategories.size(); ii++) {
				summary.append("\t" + attributeCategories.get(ii) + "="
						+ attributeSettings.get(ii) + "\n");
			}
		}
		summary.append("Will map resulting jobs to line number " + targetLine
				+ "\n");
		// The summary is stored before any fetch, so it is kept even when the fetch returns
		// nothing.
		resultInfo.initSystemResult(summary.toString());
		System.out.print(summary.toString());

		List<CmadJob> jobs = null;
		String resultsAddendum = null;
		// Null, empty and repeated job numbers are skipped. Every other number gets its own full
		// query with the same filters.
		if (specificJobs != null) {
			Map<String, CmadJob> jobMap = new HashMap<String, CmadJob>();
			Set<String> alreadyImported = new HashSet<String>();
			for (String specificJob : specificJobs) {
				if (specificJob != null && !"".equals(specificJob)
						&& !alreadyImported.contains(specificJob)) {
					alreadyImported.add(specificJob);
					List<CmadJob> results = _jobAccessor.requestFullJobData(
							positionPolicyOverride, resultInfo, targetLine,
							programName, model, controlCodes, positions,
							jobInclusionType, modelBasisLineNumber,
							durationBasisLineNumber, durCalcPlans,
							attributeCategories, attributeSettings,
							specificJob, statusCodeFilter, halo, closedSince,
							derivedRelationshipLevel);
					if (results != null) {
						mapJobsByIp(results, jobMap);
					}
				}
			}
			// The job list comes from the merged map's values, so its order follows the hash map
			// rather than the requested order.
			jobs = extractUniqueJobs(jobMap);
			// Example: requesting A, A and B reports 2 unique jobs.
			resultsAddendum = " (" + alreadyImported.size() + " unique job"
					+ (alreadyImported.size() == 1 ? "" : "s")
					+ " were specified)";
		} else {
			jobs = _jobAccessor.requestFullJobData(positionPolicyOverride,
					resultInfo, targetLine, programName, model, controlCodes,
					positions, jobInclusionType, modelBasisLineNumber,
					durationBasisLineNumber, durCalcPlans, attributeCategories,
					attributeSettings, null, statusCodeFilter, halo,
					closedSince, derivedRelationshipLevel);
		}

		if (jobs != null) {
			System.out.println("successfully pulled in " + jobs.size()
					+ " jobs" + "; " + resultsAddendum);
			// Every returned job is marked not new, and markAllAsOld is then called on the
			// accessor before returning.
			for (CmadJob job : jobs)
				job.setIsNew(false);
			_jobAccessor.markAllAsOld();
			return jobs;
		} else {
			System.out.println("attempt to pull in jobs failed");
			warnUserOfIneffectualImport();
		}
		return jobs;
	}

	// If an IP is associated with multiple jobs, use the non-halo version.
	private void mapJobsByIp(List<CmadJob> jobs, Map<String, CmadJob> jobMap) {
		for (CmadJob job : jobs) {
			// A halo job never replaces an entry already present for its number, while a non-halo
			// job always does. Example: halo then non-halo keeps the non-halo; non-halo then halo
			// keeps the non-halo; two halo jobs keep the first.
			if (jobMap.containsKey(job.getJobNumber()) && job.isHalo())
				continue;
			jobMap.put(job.getJobNumber(), job);
		}
	}

	private List<CmadJob> extractUniqueJobs(Map<String, CmadJob> jobMap) {
		// Copies the values into a new LinkedList, so later changes to the map do not alter the
		// returned list.
		List<CmadJob> jobs = new LinkedList<CmadJob>();
		jobs.addAll(jobMap.values());
		return jobs;
	}

	/**
	 * Appends a tagged header and then one tabbed line per element; the list must not be null.
	 */
	protected void printTabbedList(StringBuilder summary, String tag,
			List<String> list) {
		summary.append("\t" + tag + ": \n");
		for (String el : list) {
			summary.append("\t" + el + "\n");
		}
	}

	/**
	 * Sent whenever an import returns no jobs or the fetch fails; the import itself carries on.
	 */
	protected void warnUserOfIneffectualImport() {
		_messenger
				.sendWarningMessage(
						"CMAD Import Failure",
						"CMAD did not return any jobs for the designated import parameters.\nPlease try again, double-checking the parameters.",
						"No Jobs Returned");
	}

	/**
	 * Second import stage. It posts Complete_ProcessJobData, remaps stations and lines on _jobs,
	 * fetches the program's resource tree and hands everything to the extraction coordinator. It
	 * then clears _jobs and asks the job accessor to clean up. It expects _jobs to have been
	 * filled by an earlier import.
	 */
	protected void extractJobs(CmadTaskImportRequest importDef,
			CmadJobImportResults importResult) {
		// ProcessJobData from setSingleIpControlStation carries no result, so a new results object
		// is built for it here.
		if (importResult == null) {
			System.out.println("No preliminary results; generating");
			importResult = new CmadJobImportResults(importDef);
		}

		_messenger.sendMessage("Complete_ProcessJobData",
				new HashMap<String, Object>());

		setCsLnToTargets(importDef);
		ResourceDefinitionModel rsrcModel = _rsrcTreeAccessor
				.requestResourceTree(importDef.getProgram());
		String jobCategory = importDef.getJobCategory();
		if (jobCategory == null)
			jobCategory = "";
		// The coordinator gets the duration-calc line when it is set, else the line number.
		Integer lineNumber = importDef.getDurationCalcLineNumber();
		if (lineNumber == null)
			lineNumber = importDef.getLineNumber();

		String program = importDef.getProgram();
		boolean autoCreate = importDef.getAutoCreateJobs();
		// Because isStandardImport accepts every program, auto-create is forced on for any
		// non-null program. Only a null program keeps a false flag from the request.
		if (!autoCreate && program != null && isStandardImport(program)) {
			autoCreate = true;
			System.out
					.println("WARNING: auto create was on for non-787; how did this happen?");
		}
		_extractionCoordinator.initJobInfoExtraction(importDef, importResult,
				_jobs, lineNumber, rsrcModel, this, autoCreate,
				importDef.isSkillCodeImport(), importDef.isPerformJobsCheck(),
				program, jobCategory.startsWith("Execution"),
				importDef.isSilentMode());
		// Dropped after the hand-off, so a later ProcessJobData without a new import cannot reuse
		// these jobs.
		_jobs = null;
		_jobAccessor.performCleanup();
	}

	/**
	 * Fetches the resource tree for a program and posts its resources as ReportMissingResources.
	 */
	protected void importResourceTree(String program) {
		ResourceDefinitionModel rsrcModel = _rsrcTreeAccessor
				.requestResourceTree(program);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resource definitions", rsrcModel.getResources());
		_messenger.sendMessage("ReportMissingResources", params);
	}

	/**
	 * Applies only to position imports. It maps each job's control station to a target station by
	 * index and sets the same line number on every job. Example: stations [A, B] with targets [X]
	 * map A->X and B->B, because a missing target maps a station to itself.
	 */
	protected void setCsLnToTargets(CmadTaskImportRequest importDef) {
		if (!importDef.isPosImport())
			return;
		List<String> controlStation = importDef.getControlStations();
		List<String> targetControlStation = importDef
				.getTargetControlStations();
		Map<String, String> targetHash = new HashMap<String, String>(
				controlStation.size());
		for (int stn = 0; stn < controlStation.size(); stn++) {
			if (targetControlStation != null
					&& targetControlStation.size() > stn) {
				targetHash.put(controlStation.get(stn),
						targetControlStation.get(stn));
			} else {
				targetHash.put(controlStation.get(stn),
						controlStation.get(stn));
			}
		}
		Integer lineNumber = getPreferredFlowLineNumber(importDef);
		boolean resetDurCalcLine = false;
		if (lineNumber == null) {
			lineNumber = getSecondaryFlowLineNumber(importDef);
			resetDurCalcLine = true;
		}
		if (lineNumber == null)
			lineNumber = 0;
		if (resetDurCalcLine)
			importDef.setDurationCalcLineNumber(lineNumber);

		// A job whose station has no mapping keeps its station, but every job still gets the line
		// number.
		for (CmadJob job : _jobs) {
			String currCs = job.getControlStation();
			if (currCs == null)
				System.out.println("WARNING: " + job.getJobNumber()
						+ " has null cs");
			String targetCs = targetHash.get(currCs);
			if (targetCs == null)
				System.out
						.println("WARNING: no mapping for control station "
								+ currCs);
			else
				job.setControlStation(targetCs);
			job.setLineNumber(lineNumber);
		}
	}

	/**
	 * Returns the attributes for a control station, where null means program-wide, and publishes
	 * them as CmadResultsReceived_Attributes. An unset or empty program returns an empty list and
	 * publishes nothing.
	 */
	protected List<CmadJobAttribute> runAttributeQuery(String controlStation,
			String programName) {
		if (programName == null || "".equals(programName)) {
			System.out.println("Skipping attribute query for un-set program");
			return new ArrayList<CmadJobAttribute>(0);
		}

		List<CmadJobAttribute> results = null;
		if (FAKE_CMAD_FOR_DEBUGGING) {
			// The fake path waits two seconds before building sample data. It mixes the station
			// name into some categories and settings, so replies differ from station to station.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			results = new ArrayList<CmadJobAttribute>();
			results = new ArrayList<CmadJobAttribute>();
			results.add(new CmadJobAttribute("cat1", "c1_v1"));
			results.add(new CmadJobAttribute("cat1", "c1_v2" + controlStation));
			results.add(new CmadJobAttribute(controlStation + "cat1", "c1_v3"));

			results.add(new CmadJobAttribute("cat2", "c2_v1" + controlStation));
			results.add(new CmadJobAttribute("cat2", "c2_v2"));

			results.add(new CmadJobAttribute("IE WORK TYPE", programName
					+ " work type 1"));
			results.add(new CmadJobAttribute("IE WORK TYPE", programName
					+ " work type 2"));
			results.add(new CmadJobAttribute("IE WORK TYPE", programName
					+ " work type 3"));
			results.add(new CmadJobAttribute("IE WORK TYPE", programName
					+ " work type 4"));
			results.add(new CmadJobAttribute("ERM WORK TYPE", programName
					+ " ERM work type 1"));
			results.add(new CmadJobAttribute("ERM WORK TYPE", programName
					+ " ERM work type 2"));
			results.add(new CmadJobAttribute("CRITICAL MILESTONE", programName
					+ " milestone 1"));
			results.add(new CmadJobAttribute("CRITICAL MILESTONE", programName
					+ " milestone 2"));
			results.add(new CmadJobAttribute("MFG WORK ZONE", programName
					+ " manu work zone 1"));
			results.add(new CmadJobAttribute("MFG WORK ZONE", programName
					+ " manu work zone 2"));
			results.add(new CmadJobAttribute("MFG WORK ZONE", programName
					+ " manu work zone 3"));
			results.add(new CmadJobAttribute("MFG WORK ZONE", programName
					+ " manu work zone 4"));
		} else
			results = getAttributes(controlStation, programName);

		// controlStation may be null when querying program-wide attributes.
		System.out.println("successfully pulled in results for "
				+ controlStation + ":"
				+ (results == null ? "null" : results.size()));

		// Null results are still published, and a null station is sent as an empty string.
		_messenger.sendAttributeOptions(results,
				controlStation == null ? "" : controlStation.toString());
		return results;
	}

	/**
	 * Queries with no position filter.
	 */
	protected List<CmadJobAttribute> getAttributes(String controlStation,
			String programName) {
		String position = null;
		List<CmadJobAttribute> results = _attributeAccessor.requestAttributes(
				programName, controlStation, position);
		return results;
	}

	/**
	 * Returns the plans without sending any message; runAreaOptionsQuery bundles them into its own
	 * reply.
	 */
	protected List<DurationCalculatorPlan> runDurationCalculatorQuery(
			String programName) {
		System.out
				.println("Querying CMAD for duration calculator plans");
		List<DurationCalculatorPlan> results = null;
		if (FAKE_CMAD_FOR_DEBUGGING) {
			results = createFakeDurationCalculators(programName);
		} else {
			results = _durationCalculatorAccessor
					.requestCalculatorPlans(programName);
			System.out.println("successfully pulled in " + results);
		}
		return results;
	}

	/**
	 * Replies with CmadResultsReceived_ModelOptions. The fake path waits two seconds and returns
	 * two sample models named after the program.
	 */
	public void runModelOptionsQuery(String programName) {
		System.out
				.println("Querying CMAD for model options for " + programName);
		List<ModelInfo> results = null;
		if (FAKE_CMAD_FOR_DEBUGGING) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			results = createFakeModelInfo(programName);
		} else {
			results = _modelInfoAccess.requestModelInfo(programName);
			System.out.println("successfully pulled in " + results);
		}
		_messenger.sendModelOptions(results);
	}

	/**
	 * Runs three queries in sequence on the calling thread: control codes, duration-calc plans and
	 * status options. All three go out together in one CmadResultsReceived_AreaOptions message.
	 * Only the duration-calc plans have a fake path; control codes and status options always use
	 * their accessors.
	 */
	public void runAreaOptionsQuery(String programName) {
		System.out.println("Querying CMAD for area options for " + programName);
		List<ControlCode> results = _areaAccessor
				.requestControlCodes(programName);
		System.out.println("successfully pulled in "
				+ (results == null ? "null" : results.size()));

		// Duration calc plans are pulled for the entire program at once.
		List<DurationCalculatorPlan> durCalcPlans = runDurationCalculatorQuery(programName);
		List<String> statusOptions = runStatusOptionsQuery(programName);
		_messenger.sendAreaOptions(results, durCalcPlans, statusOptions,
				programName);
	}

	/**
	 * Returns the status options without sending a message of its own.
	 */
	public List<String> runStatusOptionsQuery(String programName) {
		System.out.println("Querying CMAD for status options for "
				+ programName);
		List<String> results = _statusOptionAccessor
				.requestStatusOptions(programName);
		System.out.println("successfully pulled in " + results);
		return results;
	}

	/**
	 * Runs one attribute query per area on the calling thread, and each query publishes its own
	 * reply.
	 */
	protected void runUserAttributeQuery(List<ControlCode> areas,
			String programName) {
		for (ControlCode area : areas) {
			runAttributeQuery(area.getControlCodeName(), programName);
		}
	}

	/**
	 * Runs the query on a new thread for each call, and that thread sends the reply through the
	 * dispatcher. A null control code starts nothing.
	 */
	protected void runUserAttributeQueryInSepThread(String controlCode,
			String programName) {
		if (controlCode == null)
			return;
		Thread queryThread = new AttributeQueryThread(controlCode, programName);
		queryThread.start();
	}

	/**
	 * Synchronous form used by receiveMsg. A null station is ignored, so program-wide queries come
	 * only from initAttributeValues.
	 */
	protected void runUserAttributeQuery(String controlCodeStr,
			String programName) {
		if (controlCodeStr == null)
			return;
		runAttributeQuery(controlCodeStr, programName);
	}

	/**
	 * Thread that runs the outer manager's runAttributeQuery with the station and program it was
	 * given.
	 */
	protected class AttributeQueryThread extends Thread {
		String _controlCode;
		String _program;

		public AttributeQueryThread(String controlCode, String program) {
			_controlCode = controlCode;
			_program = program;
		}

		@Override
		public void run() {
			runAttributeQuery(_controlCode, _program);
		}
	}

	/**
	 * JobDataManager entry point for fence dates; it delegates to runFenceDateQuery.
	 */
	@Override
	public FenceDates getFenceDates(String controlStation, Integer lineNumber,
			String programName) {
		return runFenceDateQuery(controlStation, lineNumber, programName);
	}

	/**
	 * Returns the fence window for a station and line from the accessor. Fake mode returns
	 * createFakeFenceDates without querying or logging.
	 */
	protected FenceDates runFenceDateQuery(String controlStation,
			Integer lineNumber, String programName) {
		if (FAKE_CMAD_FOR_DEBUGGING)
			return createFakeFenceDates(controlStation, lineNumber);

		String position = null;
		System.out.println("Retrieving fence dates for " + controlStation + ","
				+ lineNumber);
		FenceDates results = _fenceDateAccessor.requestFenceDates(programName,
				controlStation, lineNumber, position);
		System.out.println("retrieved fence for " + controlStation + ","
				+ lineNumber + ":" + results);
		return results;
	}

	// Imports scheduled segments for each control station / line number pair
	// and uses them to set baseline dates
	protected void runBaselineImport(String program,
			List<String> controlStations, List<Integer> lineNumbers) {
		// Stations and line numbers are paired by index. A length mismatch stops before any
		// import, and no CompleteSchedDataImportMsg is sent.
		if (controlStations.size() != lineNumbers.size()) {
			System.out
					.println("ERROR: need to have the same number of control stations and line numbers");
			return;
		}
		System.out.println("Running baseline import for program " + program);
		// One helper is shared by all pairs, and segments are applied pair by pair in list order.
		BaselineSettingHelper settingHelper = new BaselineSettingHelper(
				(SchedulingDomainModel) _domainModel);
		for (int ii = 0; ii < controlStations.size(); ii++) {
			String controlStation = controlStations.get(ii);
			Integer lineNumber = lineNumbers.get(ii);

			System.out.print("\tImporting " + controlStation + ", "
					+ lineNumber + "...");
			List<CmadSchedSegment> baselineInfo = null;
			if (FAKE_CMAD_FOR_DEBUGGING)
				baselineInfo = createFakeBaselineData(controlStation,
						lineNumber);
			else
				baselineInfo = _schedDataAccessor.requestSchedData(program,
						controlStation, lineNumber);
			// A null fetch counts as zero segments, so setBaselineDates still runs for that pair.
			if (baselineInfo == null)
				baselineInfo = new ArrayList<CmadSchedSegment>(0);
			System.out.println("Retrieved " + baselineInfo.size() + " segments");

			settingHelper.setBaselineDates(baselineInfo);
		}
		// Posted once after all pairs; it is also the end message of the baseline-import feedback
		// tracker.
		_messenger.sendMessage(
				"CompleteSchedDataImportMsg",
				new HashMap<String, Object>());
	}

	/**
	 * Two sample plans with ids 3 and 4, named after the program.
	 */
	protected List<DurationCalculatorPlan> createFakeDurationCalculators(
			String programName) {
		List<DurationCalculatorPlan> plans = new ArrayList<DurationCalculatorPlan>(
				2);
		DurationCalculatorPlan plan1 = new DurationCalculatorPlan();
		plan1.setPlanId(3);
		plan1.setPlanName(programName + " plan 3");
		plans.add(plan1);

		plan1 = new DurationCalculatorPlan();
		plan1.setPlanName(programName + " plan 4");
		plan1.setPlanId(4);
		plans.add(plan1);
		return plans;
	}

	protected List<ModelInfo> createFakeModelInfo(String programName) {
		List<ModelInfo> modelInfo = new ArrayList<ModelInfo>(2);
		modelInfo
				.add(new ModelInfo(programName, programName + " model 1",
						"the first model"));
		modelInfo
				.add(new ModelInfo(programName, programName + " model 2",
						"the second model"));
		return modelInfo;
	}

	/**
	 * The fake window starts at the current month's start and ends at getRelativeDay(30.0, true)
	 * from that same start.
	 */
	protected FenceDates createFakeFenceDates(String controlStation,
			Integer lineNumber) {
		FenceDates fence = new FenceDates();
		fence.setControlCode(controlStation);
		fence.setLineNumber(lineNumber);
		fence.setFenceStart(ShaiCalendar.getStartOfCurrentMonth());
		fence.setFenceEnd(ShaiCalendar.getStartOfCurrentMonth()
				.getRelativeDay(30.0, true));
		return fence;
	}

	/**
	 * Builds fake segments from the model itself. It finds the instance flow for the station and
	 * line, and turns each activity that has an IP Number and at least one date into a segment.
	 * Returns an empty list when no flow matches.
	 */
	protected List<CmadSchedSegment> createFakeBaselineData(
			String controlStation, Integer lineNumber) {
		List<CmadSchedSegment> fakeSegmentInfo = new LinkedList<CmadSchedSegment>();
		Flow flowToBaseline = getFlowForFakeBaselineData(controlStation,
				lineNumber);
		if (flowToBaseline == null)
			return fakeSegmentInfo;

		List<Identifier> actIds = flowToBaseline.getActivities();
		for (Identifier actId : actIds) {

			ModelElement actEl = _domainModel.getModelElement(actId);
			// Ids that do not resolve to an Activity are logged and skipped.
			if (!(actEl instanceof Activity)) {
				System.out
						.println("WARNING: was expecting activity; found "
								+ actEl);
				continue;
			}
			Activity act = (Activity) actEl;
			String ipNumber = (String) act.getPropertyValue("IP Number");
			if (ipNumber == null)
				continue;
			ShaiCalendar startDate = act.getStartDate();
			ShaiCalendar endDate = act.getEndDate();
			// An activity with only one date still produces a segment, with the other date left
			// null.
			if (startDate == null && endDate == null)
				continue;
			CmadSchedSegment fakeSegment = new CmadSchedSegment();
			fakeSegment.setIpNumber(ipNumber);
			fakeSegment.setStartDate(startDate);
			fakeSegment.setEndDate(endDate);

			fakeSegmentInfo.add(fakeSegment);
		}

		return fakeSegmentInfo;
	}

	/**
	 * Returns the first instance flow whose control station and line number properties equal the
	 * arguments. Template flows and flows missing either property are skipped, and a null argument
	 * never matches.
	 */
	protected Flow getFlowForFakeBaselineData(String controlStation,
			Integer lineNumber) {
		List<ModelElement> allFlows = ((SchedulingDomainModel) _domainModel)
				.getElementsOfType("flow");
		for (ModelElement flowEl : allFlows) {
			Flow flow = (Flow) flowEl;
			if (!flow.getIsInstance())
				continue;
			String flowCs = (String) flow.getPropertyValue("control station");
			Integer flowLn = (Integer) flow.getPropertyValue("line number");
			if (flowCs != null && flowLn != null && flowCs.equals(controlStation)
					&& flowLn.equals(lineNumber)) {
				return flow;
			}
		}

		return null;
	}

	/**
	 * Handles ReplyIpControlStation. It sets the first job's station and line, then reposts
	 * ProcessJobData with only the request, so extractJobs builds a new results object. _jobs must
	 * hold at least one job. Unlike setCsLnToTargets there is no fallback to 0, so the line can
	 * remain null.
	 */
	protected void setSingleIpControlStation(CmadTaskImportRequest importDef,
			String target) {
		_jobs.get(0).setControlStation(target);
		Integer lineNumber = getPreferredFlowLineNumber(importDef);
		if (lineNumber == null)
			lineNumber = getSecondaryFlowLineNumber(importDef);
		_jobs.get(0).setLineNumber(lineNumber);
		HashMap<String, Object> params = initDefParams(importDef);
		_messenger.sendMessage(PROCESS_JOB_DATA_MESSAGE, params);
	}

	// Line number preferred for the target flow.
	protected Integer getPreferredFlowLineNumber(
			CmadTaskImportRequest importDef) {
		return importDef.getLineNumber();
	}

	// Line number to use if not more preferred line number.
	protected Integer getSecondaryFlowLineNumber(
			CmadTaskImportRequest importDef) {
		return importDef.getDurationCalcLineNumber();
	}

	/**
	 * Posts DisplayWarning on the core dispatcher, with message type 2 and an Error tab. When
	 * action is null only the error text is shown. Example: action "loading jobs" and text T give
	 * "Error encountered loading jobs:", a blank line, then T.
	 */
	public static void reportCmadError(String action, String errorText) {
		StringBuilder message = new StringBuilder();
		if (action != null)
			message.append("Error encountered " + action + ":\n\n");
		message.append(errorText);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("windowTitle", "CMAD Query Error");
		params.put("directions", message.toString());
		params.put("message type", 2);
		params.put("tab name", "Error");
		MessagingFacade.coreDispatcher().acceptMsg(
				new AuroraMessage("DisplayWarning", params));
	}

	/**
	 * Inner class, so its handlers can call the outer manager's query methods and read
	 * _connectionSuccessful, _jobs and _domainModel. Every reply goes through the same dispatcher
	 * it subscribed to.
	 */
	public class MessagingHelper implements Subscriber {

		Dispatcher _dispatcher;

		public MessagingHelper(Dispatcher dispatcher) {
			_dispatcher = dispatcher;
			subscribe(dispatcher);
		}

		/**
		 * Subscribes to each of the 18 message names that receiveMsg branches on.
		 */
		protected void subscribe(Dispatcher dispatcher) {
			dispatcher
					.subscribe(
							this,
							"QueryCmad_ResourceTypes");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_CapPlanDetails");
			dispatcher.subscribe(this,
					"ProcessCapacityPlans");
			dispatcher.subscribe(this, IMPORT_CMAD_RSRCS);
			dispatcher
					.subscribe(
							this,
							"QueryCmad_CalendarNames");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_DetailedCalendars");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_ModelOptions");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_AreaOptions");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_JobData");
			dispatcher.subscribe(this,
					"QueryCmad_Attributes");
			dispatcher.subscribe(this, PROCESS_JOB_DATA_MESSAGE);
			dispatcher.subscribe(this, "ReplyIpControlStation");
			dispatcher.subscribe(this,
					"PerformSchedDataImportMsg");
			dispatcher
					.subscribe(
							this,
							"QueryCmad_ResourceSets");
			dispatcher.subscribe(this,
					"CreateRsrcSets");
			dispatcher.subscribe(this, "DomainInitialize");
			dispatcher.subscribe(this, "GlobalValueChanged");
			dispatcher.subscribe(this, 
					"CmadPropertiesInitializedPing");
		}

		/**
		 * DomainInitialize and GlobalValueChanged are always handled, and every other message only
		 * when connected or faking data. Otherwise it posts the connection-failure message and,
		 * for known request names, the matching result message. Examples are
		 * CmadResultsReceived_JobData for QueryCmad_JobData, which also ends that request's
		 * feedback tracker. Always returns true.
		 */
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			if ("DomainInitialize".equals(msgName)) {
				ConfigObject config = (ConfigObject) msg.getField("config");
				completeInitialization(config);
			} else if ("GlobalValueChanged".equals(msgName)) {
				String propChanged = (String) msg.getField("prop");
				// Only a change to the program global reloads the attribute enumerations, using
				// the new value.
				if (propChanged != null && PROGRAM_NAME_PARAM.equals(propChanged)) {
					initAttributeValues((String) msg.getField("value"));
				}
			} else if (FAKE_CMAD_FOR_DEBUGGING || _connectionSuccessful) {
				if ("QueryCmad_CalendarNames"
						.equals(msgName)) {
					_calendarHelper
							.runCalendarNameQuery((String) msg
									.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("QueryCmad_DetailedCalendars"
						.equals(msgName)) {
					_calendarHelper
							.runCalendarDetailQuery((String) msg
									.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM),
									(List<CalendarDefinition>) msg.getField("calendar names"),
									(ShaiCalendar) msg
											.getField("holiday range start"),
									(ShaiCalendar) msg
											.getField("holiday range end"));
				} else if ("QueryCmad_ResourceTypes"
						.equals(msgName)) {
					runResourceTypeQuery((String) msg
							.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("QueryCmad_CapPlanDetails"
						.equals(msgName)) {
					runCapPlanQuery((ResourceCapPlanCore) msg
							.getField("cap plan"));
				} else if ("QueryCmad_ResourceSets"
						.equals(msgName)) {
					runResourceSetQuery((String) msg
							.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM),
							(Set<String>) msg
									.getField("filter set"),
									(Boolean) msg.getField("check existing"),
									msg.getBooleanField("silent mode", false));
				} else if ("CreateRsrcSets"
						.equals(msgName)) {
					createResourceSets((List<CmadRsrcSet>) msg
							.getField("resource sets"));
				} else if ("ProcessCapacityPlans"
						.equals(msgName)) {
					// Capacity-plan processing goes straight to the coordinator, with no reply
					// sent from here.
					_capPlanExtractionCoordinator
							.initCapacityPlanExtraction((List<ResourceTypeDefinition>) msg
									.getField("resource types"));
				} else if (IMPORT_CMAD_RSRCS.equals(msgName)) {
					importResourceTree((String) msg
							.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("QueryCmad_ModelOptions"
						.equals(msgName)) {
					runModelOptionsQuery((String) msg
							.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("QueryCmad_AreaOptions"
						.equals(msgName)) {
					runAreaOptionsQuery((String) msg
							.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("QueryCmad_Attributes"
						.equals(msgName)) {
					CmadIntegrationManager.this
							.runUserAttributeQuery(
									(String) msg
											.getField("control station"),
									(String) msg
											.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM));
				} else if ("PerformSchedDataImportMsg"
						.equals(msgName)) {
					runBaselineImport((String) msg.getField(CmadIntegrationManager.PROGRAM_NAME_PARAM),
							(List<String>) msg
									.getField("control stations"),
							(List<Integer>) msg
									.getField("line numbers"));
				} else if ("CmadPropertiesInitializedPing".equals(msgName)) {
					// The pong also ends the program-information feedback tracker.
					sendMessage("CmadPropertiesInitializedPong", 
							new HashMap<String, Object>());
				} else {
					// The request is read once for the three job-data branches; a name that
					// matches none of them does nothing.
					CmadTaskImportRequest def = (CmadTaskImportRequest) msg
							.getField("import definitions");
					if ("QueryCmad_JobData"
							.equals(msgName)) {
						initJobImport(msg);
					} else if ("ReplyIpControlStation"
							.equals(msgName)) {
						setSingleIpControlStation(def,
								(String) msg.getField("control station"));
					} else if (PROCESS_JOB_DATA_MESSAGE.equals(msgName)) {
						extractJobs(def,
								(CmadJobImportResults) msg.getField("result"));
					}
				}

			} else {
				// Send message to dispatcher
				sendWarningMessage();
				sendCompleteMessage(msgName);
			}

			return true;
		}

		/**
		 * Chooses between a plain import, a single comparison import and a chain of imports. The
		 * target line comes from the message, else from the request's line number. Comparison
		 * lines are dropped for standard imports, and since isStandardImport always returns true,
		 * every request currently takes the plain runJobImport path.
		 */
		protected void initJobImport(AuroraMessage msg) {
			CmadTaskImportRequest def = (CmadTaskImportRequest) msg
					.getField("import definitions");
			Integer targetLine = (Integer) msg.getField("target line number");
			if (targetLine == null && def != null)
				targetLine = def.getLineNumber();
			List<Integer> comparisonLineNumbers = (List<Integer>) msg
					.getField("comparison line numbers");
			if (comparisonLineNumbers != null && isStandardImport(def)) {
				System.out
						.println("WARNING: line number comparison not currently supported for non-787; resetting line numbers (were set to "
								+ comparisonLineNumbers + ")");
				comparisonLineNumbers = null;
			}
			System.out.println("Initializing import of "
					+ def.getLineNumber() + " ("
					+ comparisonLineNumbers + ") --> "
					+ targetLine);
			if (comparisonLineNumbers != null
					&& comparisonLineNumbers.size() > 0) {
				Integer baseLineNumber = def.getLineNumber();
				boolean runPreliminaryImport = baseLineNumber != null
						&& !baseLineNumber.equals(comparisonLineNumbers.get(0));
				if (!runPreliminaryImport
						&& comparisonLineNumbers.size() == 1) {
					// we don't need to chain to run iteratively
					// but we should take into account whether the times are
					// different after all
					def.setAutoCreateJobs(false);

					// runPreliminaryImport is false in this branch, so the query uses the first
					// comparison line, and the request's own line is restored afterwards.
					Integer cachedLineNumber = def.getLineNumber();
					Integer queryLineNumber = runPreliminaryImport ? cachedLineNumber
							: comparisonLineNumbers.get(0);
					def.setLineNumber(queryLineNumber);
					runJobImport(def, targetLine);
					def.setLineNumber(cachedLineNumber);

				} else {
					initJobImportChain(def, comparisonLineNumbers,
							targetLine, runPreliminaryImport);
				}
			} else
				runJobImport(def, targetLine);
		}

		/**
		 * Runs one import now and queues the rest. A clone of the request, with the remaining
		 * comparison lines, is wrapped in a DelayForMsgCondMessage keyed on
		 * CompleteCmadInfoExtraction and resent as QueryCmad_JobData. A preliminary import
		 * auto-creates jobs and keeps every comparison line for later. Otherwise the first
		 * comparison line is used now, with auto-create off.
		 */
		protected void initJobImportChain(CmadTaskImportRequest def,
				List<Integer> comparisonLineNumbers, Integer targetLine,
				boolean runPreliminaryImport) {
			def.setAutoCreateJobs(runPreliminaryImport);

			// Construct the chain of imports based off the request definition
			CmadTaskImportRequest nextRequest = def.clone();
			nextRequest.setLineNumber(null);
			List<Integer> nextComparisonLineNumbers = new ArrayList<Integer>(
					comparisonLineNumbers);
			if (!runPreliminaryImport) {
				nextComparisonLineNumbers.remove(0);
				if (nextComparisonLineNumbers.size() == 0)
					System.out
							.println("WARNING: Somewhere our logic went wrong; this should have followed the simple import path");
			}

			// When nothing remains, nothing is queued and only the current import runs.
			if (nextComparisonLineNumbers.size() > 0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("import definitions", nextRequest);
				params.put("target line number", targetLine);
				params.put("comparison line numbers",
						nextComparisonLineNumbers);
				AuroraMessage nextImportMessage = new AuroraMessage(
						"QueryCmad_JobData", params);
				DelayForMsgCondMessage messageForwarder = new DelayForMsgCondMessage(
						_dispatcher, nextImportMessage,
						"CompleteCmadInfoExtraction");
				_dispatcher.acceptDelayedMsg(messageForwarder);
			}
			// The line number is swapped only around runJobImport and then restored; the clone was
			// taken before the swap, so it keeps the request's values from that point.
			Integer cachedLineNumber = def.getLineNumber();
			Integer queryLineNumber = runPreliminaryImport ? cachedLineNumber
					: comparisonLineNumbers.get(0);
			def.setLineNumber(queryLineNumber);
			runJobImport(def, targetLine);
			def.setLineNumber(cachedLineNumber);
		}

		protected void sendWarningMessage() {
			_dispatcher.acceptMsg(new AuroraMessage(CMAD_CONN_FAILURE_MSG));
		}

		/**
		 * Maps a request name to the reply that success would have sent. Names without an entry,
		 * such as QueryCmad_Attributes, get no reply.
		 */
		protected void sendCompleteMessage(String inMessage) {
			String outMessage = null;
			if ("QueryCmad_JobData"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_JobData";
			else if ("QueryCmad_ModelOptions"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_ModelOptions";
			else if ("QueryCmad_AreaOptions"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_AreaOptions";
			else if ("QueryCmad_CalendarNames"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_CalendarNames";
			else if ("QueryCmad_DetailedCalendars"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_DetailedCalendars";
			else if ("QueryCmad_ResourceTypes"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_ResourceTypes";
			else if ("QueryCmad_ResourceSets"
					.equals(inMessage))
				outMessage = "CmadResultsReceived_ResourceSets";
			else if ("PerformSchedDataImportMsg".equals(inMessage))
				outMessage = "CompleteSchedDataImportMsg";
			
			if (outMessage != null)
				_dispatcher.acceptMsg(new AuroraMessage(outMessage));
		}

		protected void sendResourceTypeOptions(
				List<ResourceTypeDefinition> resourceTypes,
				HashMap<String, List<ResourceCapPlanCore>> capacityOptionMap) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("resource types", resourceTypes);
			params.put("capacity plans", capacityOptionMap);
			_dispatcher
					.acceptMsg(new AuroraMessage(
							"CmadResultsReceived_ResourceTypes",
							params));
		}

		protected void sendCapacityPlanDetails(ResourceCapPlanCore capPlan) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cap plan", capPlan);
			_dispatcher.acceptMsg(new AuroraMessage(
					"CmadResultsReceived_CapPlanDetails",
					params));
		}

		/**
		 * Processes the raw sets against the model, then sends one of three replies.
		 * RsrcSetCreationComplete goes out when nothing is left to create. In silent mode it is
		 * CreateRsrcSetsMsg with a wrapping ResourceDefinitionModel; otherwise it is
		 * ReportRsrcSetsMsg.
		 */
		protected void sendResourceSetDetails(List<CmadRsrcSet> sets,
				boolean checkExistingSets, boolean silentMode) {
			CmadRsrcSetProcessor rsrcSetProcessor = new CmadRsrcSetProcessor(
					_domainModel);
			Map<String, ResourceDefinitionPacket> processedSets = rsrcSetProcessor
					.processRsrcSets(sets, checkExistingSets);
			Map<String, Object> params = new HashMap<String, Object>();
			if (processedSets.size() == 0) {
				// No new resource sets.
				_dispatcher.acceptMsg(new AuroraMessage(
						"RsrcSetCreationComplete", params));
			} else {
				if (silentMode) {
					ResourceDefinitionModel model = new ResourceDefinitionModel();
					model.setBaseResourceDefinitions(processedSets);
					params.put("resource definitions", model);
					_dispatcher.acceptMsg(new AuroraMessage(
							"CreateRsrcSetsMsg", params));
				} else {
					// The non-silent reply carries the map itself, not a ResourceDefinitionModel,
					// under the same key.
					params.put("resource definitions", processedSets);
					_dispatcher.acceptMsg(new AuroraMessage("ReportRsrcSetsMsg",
							params));
				}
			}
			boolean SKIP_SEND_COMPLETE_RSRC_SET_IMPORT = true;
		}

		protected void sendModelOptions(List<ModelInfo> options) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("model options", options);
			_dispatcher.acceptMsg(new AuroraMessage(
					"CmadResultsReceived_ModelOptions",
					params));
		}

		/**
		 * Bundles the control codes, program, duration-calc plans and status options into one
		 * CmadResultsReceived_AreaOptions message.
		 */
		protected void sendAreaOptions(List<ControlCode> options,
				List<DurationCalculatorPlan> durCalcOptions,
				List<String> statusOptions, String program) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("area options", options);
			params.put(CmadIntegrationManager.PROGRAM_NAME_PARAM, program);
			params.put("duration calculation options", durCalcOptions);
			params.put("status options", statusOptions);
			_dispatcher.acceptMsg(new AuroraMessage(
					"CmadResultsReceived_AreaOptions",
					params));
		}

		protected void sendStatusOptions(List<String> options, String program) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(CmadIntegrationManager.PROGRAM_NAME_PARAM, program);
			params.put("status options", options);
			_dispatcher.acceptMsg(new AuroraMessage(
					"CmadResultsReceived_StatusOptions",
					params));
		}

		public void sendCalendarNames(String program,
				List<CalendarDefinition> calendarNames) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(CmadIntegrationManager.PROGRAM_NAME_PARAM, program);
			params.put("calendar names", calendarNames);
			_dispatcher.acceptMsg(new AuroraMessage(
					"CmadResultsReceived_CalendarNames",
					params));
		}

		protected void sendAttributeOptions(List<CmadJobAttribute> attributes,
				String controlStation) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("attribute options", attributes);
			params.put("control station", controlStation);
			_dispatcher
					.acceptMsg(new AuroraMessage(
							"CmadResultsReceived_Attributes",
							params));
		}

		/**
		 * General sender the outer manager uses for progress and completion messages; the params
		 * map is passed as given.
		 */
		public void sendMessage(String messageName, Map<String, Object> params) {
			_dispatcher.acceptMsg(new AuroraMessage(messageName, params));
		}

		/**
		 * Unlike reportCmadError, it sets no message type and uses this helper's dispatcher rather
		 * than the core one.
		 */
		protected void sendWarningMessage(String title, String message,
				String tabName) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("windowTitle", title);
			params.put("directions", message);
			params.put("tab name", tabName);
			_dispatcher.acceptMsg(new AuroraMessage(
					"DisplayWarning", params));
		}
	}
}
