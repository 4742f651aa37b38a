/*
 * Reads a project schedule file (MS Project XML or MPP, Primavera PM XML or XER) through the MPXJ
 * readers and rebuilds it in the scheduling model when an import message fires. fire runs fixed
 * stages in order: read and validate the projects, then calendars, resources, flows with
 * activities, and constraints. Each stage fills the shared holders calData, resData, flowData and
 * actData, which later stages and the post-import steps read. After that it publishes statistics
 * and reverse id maps as global values, runs the post-import steps and clears the holders. The
 * protected factory methods pick the makers, validators and post-import steps from the message
 * flags, and the finally block always sends the completion message and writes the summary log.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.Closer;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.model.rules.imprt.msproject.data.ResourceData;
import com.drarator.aurora.model.rules.imprt.msproject.makers.ConstraintMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.A_ActivityMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.CriticalChain;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.CustomFieldToUserAttributeConverter;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.DefaultActivityAttributes;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.DefaultActivityMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.HierarchyAttributes;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.SetAggressiveDuration;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.StartEnd;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.UniqueIdForIp;
import com.drarator.aurora.model.rules.imprt.msproject.makers.calendars.DefaultCalendarMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.calendars.I_CalendarMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.OneFlowPerProject;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.SummaryFlows;
import com.drarator.aurora.model.rules.imprt.msproject.makers.resources.DefaultResourceMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.resources.DistinctNameResources;
import com.drarator.aurora.model.rules.imprt.msproject.makers.resources.I_ResourceMaker;
import com.drarator.aurora.model.rules.imprt.msproject.post.ClearRoundTrip;
import com.drarator.aurora.model.rules.imprt.msproject.post.CommonStartEnd;
import com.drarator.aurora.model.rules.imprt.msproject.post.CreateDefaultViews;
import com.drarator.aurora.model.rules.imprt.msproject.post.I_PostImport;
import com.drarator.aurora.model.rules.imprt.msproject.post.StoreForRoundTrip;
import com.drarator.aurora.model.rules.imprt.msproject.post.ViewStructuredHierarchy;
import com.drarator.aurora.model.rules.imprt.msproject.validation.ExactlyOneEnd;
import com.drarator.aurora.model.rules.imprt.msproject.validation.I_ProjectValidator;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ImportLogger;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressSenderWithStages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.mpxj.Duration;
import net.sf.mpxj.MPXJException;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Rate;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.mspdi.MSPDIReader;
import net.sf.mpxj.primavera.PrimaveraPMFileReader;
import net.sf.mpxj.primavera.PrimaveraXERFileReader;

public class ProjectImport extends SchedulingMessageRule {
						
	/**
	 * Public, static and not final, so one setting is shared by every instance; while true,
	 * makeCalendars builds only calendars that getReferencedCalendarIds finds in use.
	 */
	public static boolean SKIP_UNREFERENCED_CALENDARS = true;
	
	/**
	 * Same text as the rule name passed to the superclass constructor.
	 */
	public static final String IMPORT_MSG = "ImportFromMSProjectFile";
	/**
	 * Sent from fire's finally block, so it goes out after a success, a failed validation or a
	 * caught exception alike.
	 */
	public static final String IMPORT_COMPLETE_MSG = "ImportFromMSProjectFileComplete";

	/**
	 * Keys of the import message fields; the flag keys below are read with getBooleanField by fire
	 * and the factory methods.
	 */
	public static final String FILE_NAME_PARAM = "filename";
	public static final String FILE_TYPE_PARAM = "fileType";
	public static final String ROUND_TRIP_PLANNED_PARAM = "roundtripPlanned";
	public static final String ADD_COMMON_START_END_PARAM = "addCommonStartEnd";
	public static final String SET_AGGRESSIVE_DURATIONS_PARAM
			= "setAggressiveDurations";
	public static final String AGGRESSIVE_DURATION_PERCENT_PARAM
			= "aggressiveDurationPercent";
	public static final String CREATE_FLOWS_FOR_SUMMARY_TASKS_PARAM
			= "summaryTasksAsFlows";
	public static final String IMPORT_CRITICAL_PATH = "importCriticalPath";
	public static final String IMPORT_EXISTING_SCHEDULE_DATES 
			= "importExistingSchedDates";
	public static final String CREATE_DEFAULT_VIEWS = "createDefaultViews";

	/**
	 * MPXJ converts using the project properties, so the hours per day come from the file; with an
	 * 8-hour day, a 2-day duration gives 16.0.
	 */
	public static double getHoursDuration(Duration durObj, ProjectFile project) {
		double durationInHours =
				Duration.convertUnits(
						durObj.getDuration(), 
						durObj.getUnits(),
						TimeUnit.HOURS,
						project.getProjectProperties()).getDuration();
		return durationInHours;
	}

	/**
	 * Null and 0 ids fail this check, and makeActivities and makeResources import only entries
	 * that pass it.
	 */
	public static boolean uniqueIdIsInteresting(Integer uid) {
		if (uid == null || uid == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true at the first assignment that names a resource; an empty list, or assignments
	 * that all lack a resource id, give false.
	 */
	public static boolean hasResourceRequirements(Task task) {
		for (ResourceAssignment ass : task.getResourceAssignments()) {
			if (ass.getResourceUniqueID() != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stage names; they must match the list given to ProgressSenderWithStages in the constructor,
	 * because stage messages are addressed by these names.
	 */
	protected static final String LOAD_FILE = "Loading file";
	protected static final String CREATE_CAL = "Creating calendars";
	protected static final String CREATE_RES = "Creating resources";
	protected static final String CREATE_ACT = "Creating activities";

	protected static final String PROGRESS_MSG = "Importing...";
	/**
	 * Overall progress points: 6 once the file is loaded, and activity building moves the bar from
	 * 20 toward 100.
	 */
	protected static final int LOAD_FILE_PROGRESS = 6;
	protected static final int ACT_MSG_PROGRESS = 12;
	protected static final int HANDLE_RSRC_PROGRESS = 20;
	protected static final int HANDLE_ACT_PROGRESS = 100;

	/**
	 * The 80-point span used by makeActivities: half of all tasks imported gives 20 + 0.5 * 80 =
	 * 60.
	 */
	protected static final int HANDLE_ACT_PROGRESS_FACTOR =
			HANDLE_ACT_PROGRESS - HANDLE_RSRC_PROGRESS;

	/**
	 * MarkTracker section names; fire opens and closes each one on the successful path.
	 */
	protected static final String LOADING_FILE = "loading file";
	protected static final String CREATING_CALENDARS = "creating calendars";
	protected static final String CREATING_RESOURCES = "creating resources";
	protected static final String CREATING_ACTIVITIES = "creating activities";
	protected static final String IMPORTING_FILE = "importing the file";

	public static final String CACHED_PROJECT_FILE = "cached project file";
	public static final String CACHED_ACTIVITY_MAP = "cached activity map";
	public static final String CACHED_RESOURCE_MAP = "cached resource map";
	public static final String CACHED_CALENDAR_MAP = "cached calendar map";
	

	/**
	 * Zeroed at the start of each fire and printed in the summary; numCalendarsImported also
	 * drives calendar progress.
	 */
	protected int numCalendarsImported;
	protected int numTasksImported;
	protected int numResourcesImported;

	/**
	 * Sums in hours, divided by 24 in the summary to report days; sumActiveDurations receives the
	 * same safe value as sumSafeDurations.
	 */
	protected double sumSafeDurations;
	protected double sumAggressiveDurations;
	protected double sumActiveDurations;

								
	public static final String EXTERNAL_ID = "external id";
	public static final String EXTERNAL_UNIQUE_ID = "ExternalUID";
	protected SchedulingRuleActionHandler srah;
	protected ProjectXmlLogger logger;
	protected ProgressSenderWithStages progressSender;
	protected Dispatcher dispatcher;
	protected String _fileName;
	protected String _projectName;
	protected ActivityData actData;
	protected CalendarData calData;
	protected FlowData flowData;
	protected ResourceData resData;
	protected P6ImportStats p6ImportStats;
	/**
	 * Flow instances whose early start fenceFlowStart has already handled; cleared at the start of
	 * each fire so each instance is handled at most once per import.
	 */
	private final Set<Identifier> fencedFlows = new HashSet<>();
	
	/**
	 * Maps a readable file type name to a pattern for the start of such a file; (?si) ignores case
	 * and lets the dot cross line breaks, so the tag may sit on any line of the header.
	 */
	protected Map<String, String> checkRegexs = new HashMap<>();

	/**
	 * Stage order in the list matches the order in which fire runs the stages.
	 */
	public ProjectImport() {
		super("ImportFromMSProjectFile");
		actData = new ActivityData();
		calData = new CalendarData();
		flowData = new FlowData();
		resData = new ResourceData();
		checkRegexs.put(
				FileType.MS_PROJECT_MSPDI.readableStr(),
				"(?si).*<\\s*project.*");
		checkRegexs.put(
				FileType.PRIMAVERA_PM.readableStr(),
				"(?si).*<\\s*apibusinessobjects.*");
		
		List<String> stages = Arrays.asList(
				LOAD_FILE, CREATE_CAL, CREATE_RES, CREATE_ACT);
		progressSender = new ProgressSenderWithStages("Import Stages", stages);
	}
	
	/**
	 * Set by createActivityAttributeGetters, read after the import to decide the in-work pin
	 * policy, then reset to null at the end of fire.
	 */
	protected transient DefaultActivityAttributes 
			_defaultActivityPropertyExtractor;

	public DefaultActivityAttributes getDefaultActivityPropertyExtractor() {
		return _defaultActivityPropertyExtractor;
	}

	/**
	 * Must run before fire, which uses the stored handler and dispatcher.
	 */
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
			throws DomainException {
		this.srah = srah;

		dispatcher = MessagingFacade.coreDispatcher();
	}

	@Override
	public void fire(SchedulingRuleActionHandler ignoreThisNonsense, AuroraMessage msg) throws DomainException {
		String filename = (String) msg.getField(FILE_NAME_PARAM);
		ProjectImport.FileType fileType 
				= (ProjectImport.FileType) msg.getField(FILE_TYPE_PARAM);
		
		_fileName = filename;
		// A new logger per import; the finally block closes it after the summary.
		logger = new ProjectXmlLogger(
				filename, ImportLogger.ConversionType.IMPORT);
		
		numCalendarsImported = 0;
		numTasksImported = 0;
		numResourcesImported = 0;
		fencedFlows.clear();
	
		sumSafeDurations = 0;
		sumAggressiveDurations = 0;
		sumActiveDurations = 0;
		try {
			progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 0);
			logger.message(PROGRESS_MSG);
			MarkTracker.markStart(IMPORTING_FILE);
			MarkTracker.markStart(LOADING_FILE);
			
			// Returns an empty list when the format check or the file type rejects the file; the
			// stages then run with nothing to build.
			List<ProjectFile> projects = readProjects(fileType, filename);
			
			
			progressSender.sendProgressMessage(
					dispatcher, PROGRESS_MSG, LOAD_FILE_PROGRESS);
			progressSender.sendStageProgressMessage(
					dispatcher, PROGRESS_MSG, 100, LOAD_FILE);
			MarkTracker.markEnd(LOADING_FILE);

			// Returning here still runs the finally block, but skips the in-work pin edit and the
			// snapshot message after it.
			if ( ! validateProjects(projects, msg)) {
				return;
			}
			
			// Totals over all projects, used as progress denominators so that percentages span the
			// whole import, not one project.
			int calCount = 0;
			int resCount = 0;
			int taskCount = 0;
			for (ProjectFile project : projects) {
				calCount += project.getCalendars().size();
				resCount += project.getResources().size();
				taskCount += project.getTasks().size();
			}
			
			MarkTracker.markStart(CREATING_CALENDARS);
			// Calendars come first because the resource maker and the default activity attributes
			// look ids up in calData.
			I_CalendarMaker calMaker = createCalendarMaker(msg);
			for (ProjectFile project : projects) {
				makeCalendars(calMaker, project, calCount);
			}
			progressSender.queueStageProgressMessage(
					dispatcher, PROGRESS_MSG, 100, CREATE_CAL);
			MarkTracker.markEnd(CREATING_CALENDARS);
			
			MarkTracker.markStart(CREATING_RESOURCES);
			I_ResourceMaker resMaker = createResourceMaker(msg);
			for (ProjectFile project : projects) {
				makeResources(resMaker, project, resCount);
			}
			progressSender.queueStageProgressMessage(
					dispatcher, PROGRESS_MSG, 100, CREATE_RES);
			MarkTracker.markEnd(CREATING_RESOURCES);
			
			MarkTracker.markStart(CREATING_ACTIVITIES);
			A_FlowsMaker flowsMaker = createFlowsMaker(msg);
			// Creating the activity maker also sets _defaultActivityPropertyExtractor as a side
			// effect.
			A_ActivityMaker actMaker = createActivitiesMaker(msg);			
			ConstraintMaker constraintMaker = createConstraintMaker(msg);

			
			// flowData keeps growing until reset, so fenceFlowStart skips the flow instances
			// already seen for earlier projects.
			for (ProjectFile project : projects) {
				// Flows are built before this project's activities, and fenceFlowStart must follow
				// createAllFlows so the new instances are already in flowData.
				Identifier defaultFlow = flowsMaker.createAllFlows(_projectName, project);
				flowData.setDefaultFlow(project, defaultFlow);

				fenceFlowStart(project);
				
				makeActivities(actMaker, project, taskCount);
			}
			
			
			// Runs only after every project's activities exist, so actData holds the ids of all
			// projects when constraints are made; for the viewer role, tasks that were not
			// imported are skipped.
			for (ProjectFile project : projects) {
				constraintMaker.prepare(project);
				for (Task task : project.getTasks()) {
					if (RoleManager.getInstance().isAuroraViewer()  &&
							! AuroraViewerLimiter.wasTaskImported(task)) {
						continue;
					}
					
					constraintMaker.makeConstraints(project, task);
				}
			}
		
			progressSender.queueStageProgressMessage(
					dispatcher, PROGRESS_MSG, 100, CREATE_ACT);

			MarkTracker.markEnd(CREATING_ACTIVITIES);

			// Counts are raw file totals, including calendars, tasks and resources that were
			// skipped.
			p6ImportStats = new P6ImportStats();
			p6ImportStats.setProjectCount(projects.size());
			p6ImportStats.setTaskCount(taskCount);
			p6ImportStats.setResourceCount(resCount);
			p6ImportStats.setCalendarCount(calCount);
			
			int resourceRequirementCount = 0;
			int multiResourceRequirementCount = 0;
			Date startDate = null;
			Date endDate = null;
			
			for (ProjectFile project : projects) {
				for (Task task : project.getTasks()) {
					if (RoleManager.getInstance().isAuroraViewer()  &&
							! AuroraViewerLimiter.wasTaskImported(task)) {
						continue;
					}
					
					// Yields the earliest non-null start among the counted tasks: a null current
					// value is always replaced, while a null task start never replaces a set one;
					// it stays null only when every start is null.
					if (startDate == null ||
							(task.getStart() != null && 
							task.getStart().before(startDate))) {
						startDate = task.getStart();
					}
					if (endDate == null ||
							(task.getFinish() != null && 
							task.getFinish().after(endDate))) {
						endDate = task.getFinish();
					}
					
					List<ResourceAssignment> assignments =
							task.getResourceAssignments();
					// Counts tasks with at least one assignment, even one without a resource,
					// unlike hasResourceRequirements.
					if ( ! assignments.isEmpty()) {
						resourceRequirementCount++;
						if (assignments.size() > 1) {
							multiResourceRequirementCount++;
						}
					}
				}
			}
			
			p6ImportStats.setStartDate(startDate);
			p6ImportStats.setEndDate(endDate);
			p6ImportStats.setTasksWithRequirementsCount(
					resourceRequirementCount);
			p6ImportStats.setMultiResourceRequirementCount(
					multiResourceRequirementCount);
			srah.sendSetGlobalValue("importStats", p6ImportStats);
			
			// Reverse maps from model identifier to external id text; null identifiers are
			// skipped, and flow types and instances share one map, so an identifier present in
			// both keeps the instance key.
			Map<Identifier, String> externalFlowIdMap =
					new HashMap<Identifier, String>();
			for (Map.Entry<Integer, Identifier> entry : flowData.types.getData().entrySet()) {
				if (entry.getValue() != null) {
					externalFlowIdMap.put(
							entry.getValue(), entry.getKey().toString());
				}
			}
			for (Map.Entry<Integer, Identifier> entry : flowData.instances.getData().entrySet()) {
				if (entry.getValue() != null) {
					externalFlowIdMap.put(
							entry.getValue(), entry.getKey().toString());
				}
			}
			srah.sendSetGlobalValue("externalFlowIdMap", externalFlowIdMap);
		
			Map<Identifier, String> externalActivityIdMap =
					new HashMap<Identifier, String>();
			for (Map.Entry<Integer, Identifier> entry : actData.getData().entrySet()) {
				if (entry.getValue() != null) {
					externalActivityIdMap.put(
							entry.getValue(), entry.getKey().toString());
				}
			}
			srah.sendSetGlobalValue(
					"externalActivityIdMap", externalActivityIdMap);
			
			Map<Identifier, String> externalResourceIdMap =
					new HashMap<Identifier, String>();
			for (Map.Entry<Integer, Identifier> entry : resData.getData().entrySet()) {
				if (entry.getValue() != null) {
					externalResourceIdMap.put(
							entry.getValue(), entry.getKey().toString());
				}
			}
			srah.sendSetGlobalValue(
					"externalResourceIdMap", externalResourceIdMap);
			
			Map<Identifier, String> externalCalendarIdMap =
					new HashMap<Identifier, String>();
			for (Map.Entry<Integer, Identifier> entry : calData.getData().entrySet()) {
				if (entry.getValue() != null) {
					externalCalendarIdMap.put(
							entry.getValue(), entry.getKey().toString());
				}
			}
			srah.sendSetGlobalValue(
					"externalCalendarIdMap", externalCalendarIdMap);

			progressSender.queueProgressMessage(dispatcher, PROGRESS_MSG, 100);
			MarkTracker.markEnd(IMPORTING_FILE);
			
			logger.message("Done sending messages for import.  Now the " +
					"GUI has to handle those messages.");
			
			// Post-import steps read the shared holders, so they must run before reset clears
			// them.
			for (I_PostImport post : createPostImports(msg)) {
				post.process(projects);
			}
			
			reset();
			
		} catch (Exception e) {
			logger.exception(e);
		} finally {
			AuroraMessage extra = new AuroraMessage(IMPORT_COMPLETE_MSG,
					ImmutableMap.<String, Object>of(
							FILE_NAME_PARAM, filename));
			srah.sendAuroraMessage(extra);

			DecimalFormat df = new DecimalFormat("#.#");			
			
			logger.summary("Number of tasks imported: " + numTasksImported);
			logger.summary("Number of resources imported: " + numResourcesImported);
			// Hours divided by 24 and formatted to one decimal: 36 hours prints as "1.5 days".
			logger.summary(String.format("Total Safe Duration time: %s days", df.format(sumSafeDurations/24)));
			logger.summary(String.format("Total Active Duration time: %s days", df.format(sumActiveDurations/24)));
			logger.summary(String.format("Total Agressive Duration time: %s days", df.format(sumAggressiveDurations/24)));
			
			logger.showErrorMessages();
			logger.showWarningMessages();
			logger.close();
			
		}
		
		// Applies the pin policy when the default activity attributes report in-work state.
		if (_defaultActivityPropertyExtractor != null 
				&&  _defaultActivityPropertyExtractor.isInWork()) {
			EditUtilities.editGlobal(
					srah, "in work pin policy", "pin in-work jobs to actual start");

		}
		
		// Asks the GUI to record a schedule snapshot named "MPP Baseline" dated now, whatever the
		// file type.
		AuroraMessage message = new AuroraMessage("GuiAddSchedSnapshot");
		message.setField("name", "MPP Baseline");
		message.setField("date", new ShaiCalendar());
		GuiFacade.getDispatcher().sendMessage(message);
		
		_defaultActivityPropertyExtractor = null;
	}
	
	/**
	 * Clears all four shared holders; flowData keeps growing across the projects of one import
	 * until this runs.
	 */
	protected void reset() {
		actData.reset();
		calData.reset();
		flowData.reset();
		resData.reset();
	}
	
	/**
	 * Sets _projectName to the bare file name; only an MPP file has a trailing ".mpp" removed,
	 * case-sensitively, so "plan.mpp" becomes "plan" and "plan.MPP" is kept.
	 */
	protected List<ProjectFile> readProjects(
			FileType fileType, String filename
			) throws MPXJException, IOException {
		File file = new File(filename);
		_projectName = file.getName();

		try {
			// A header that matches another type's pattern turns into a logged error and an empty
			// list instead of an exception.
			checkFormat(fileType.readableStr(), filename);
		} catch (AuroraException e) {
			logger.error(e.getMessage());
			return Collections.emptyList();
		}
			
		switch (fileType) {
		case MS_PROJECT_MSPDI: {
			ProjectFile project = new MSPDIReader().read(filename);
			return Collections.singletonList(project);
		}
		case MS_PROJECT_MPP: {
			ProjectFile project = new MPPReader().read(filename);
			if (_projectName.endsWith(".mpp")) {
				_projectName = _projectName.substring(0, _projectName.length() - 4);
			}
			return Collections.singletonList(project);
		}

		case PRIMAVERA_PM: {
			Closer closer = Closer.create();
			try {
				// Primavera readers may return several projects from one file; Closer closes the
				// stream even when reading throws.
				FileInputStream ins = closer.register(
						new FileInputStream(filename));
				
				return new PrimaveraPMFileReader().readAll(ins);
			} finally {
				closer.close();
			}
		}
		case PRIMAVERA_XER: {
			Closer closer = Closer.create();
			try {
				FileInputStream ins = closer.register(
						new FileInputStream(filename));
				
				return new PrimaveraXERFileReader().readAll(ins);
			} finally {
				closer.close();
			}
		}
			
		// Reached by MS_PROJECT_MPX, which no case handles, so such files import nothing.
		default:
			logger.error("Unknown file type " + fileType + " for file " + filename);
			return Collections.emptyList();

		}
	}
	
	/**
	 * Reads at most the first 200 characters and throws when they match the pattern of a type
	 * other than the requested one, e.g. a file requested as "ms project mspdi" whose header
	 * contains "<APIBusinessObjects" is rejected as "primavera pm". Only types that have a pattern
	 * in checkRegexs can be recognised.
	 */
	public void checkFormat(String filetype, String filename) 
			throws IOException, AuroraException {
		Closer closer = Closer.create();
		try {
			BufferedReader reader = closer.register(
					new BufferedReader(new FileReader(filename)));
			char[] buffer = new char[200];
			int count = reader.read(buffer);
			String top = String.valueOf(buffer, 0, count);
			
			// Reject the file if its header matches the pattern of another file type
			for (String type : checkRegexs.keySet()) {
				if ( ! filetype.equals(type) &&
						top.matches(checkRegexs.get(type))) {
					throw new AuroraException(
							filename + " is " + type + ", not "
									+ filetype + ".");
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is only logged here; the reader call in readProjects then meets the
			// same file.
			logger.error("File not found: " + filename);
		} finally {
			closer.close();
		}
	}
	
	/**
	 * MS_PROJECT_MSPDI and PRIMAVERA_PM share the "xml" extension, so only the header check in
	 * checkFormat tells them apart.
	 */
	public enum FileType {
		MS_PROJECT_MSPDI("xml"),
		MS_PROJECT_MPP("mpp"),
		MS_PROJECT_MPX("mpx"),
		PRIMAVERA_PM("xml"),
		PRIMAVERA_XER("xer");
		
		public final String extension;
		
		FileType(String ext) {
			this.extension = ext;
		}
		
		/**
		 * Lowercases the constant name and turns underscores into spaces, e.g. PRIMAVERA_XER gives
		 * "primavera xer"; these strings are the keys of checkRegexs.
		 */
		public String readableStr() {
			return toString().toLowerCase().replace('_', ' ');
		}
	}

	
	
	/**
	 * The default maker, which reads calendars from calData, is wrapped by DistinctNameResources.
	 */
	protected I_ResourceMaker createResourceMaker(AuroraMessage msg) {
		return new DistinctNameResources(
				srah, new DefaultResourceMaker(srah, calData, logger));
	}
	
	protected ConstraintMaker createConstraintMaker(AuroraMessage msg) {
		return new ConstraintMaker(srah, actData);		
	}
	
	protected I_CalendarMaker createCalendarMaker(AuroraMessage msg) {
		return new DefaultCalendarMaker(srah, logger);
	}
	
	protected A_ActivityMaker createActivitiesMaker(AuroraMessage msg) {
		return new DefaultActivityMaker(srah, logger, resData, flowData, createActivityAttributeGetters(msg));
	}
	
	/**
	 * Getters are added in a fixed order: default attributes first, then the optional aggressive
	 * duration, start/end and critical chain getters, then custom fields and hierarchy attributes.
	 */
	protected List<A_AttributeGetter<Task>> createActivityAttributeGetters(AuroraMessage msg) {
		List<A_AttributeGetter<Task>> ret = new ArrayList<A_AttributeGetter<Task>>();
		
		A_AttributeGetter<Task> defaultActivityExtractor
				= createDefaultActivityAttributes();
		// Only a DefaultActivityAttributes result is remembered; a subclass returning another
		// getter type leaves the field null.
		_defaultActivityPropertyExtractor =
				defaultActivityExtractor instanceof DefaultActivityAttributes
				? (DefaultActivityAttributes) defaultActivityExtractor
				: null;
		ret.add(_defaultActivityPropertyExtractor);
		
		if (msg.getBooleanField(SET_AGGRESSIVE_DURATIONS_PARAM)) {
			// 100.0 is passed as the fallback percent when the message has no value for it.
			ret.add(new SetAggressiveDuration(
					msg.getDoubleField(
							AGGRESSIVE_DURATION_PERCENT_PARAM, 100.0)));
		}
		
		if (msg.getBooleanField(IMPORT_EXISTING_SCHEDULE_DATES)) {
			ret.add(new StartEnd());
		}
		
		if (msg.getBooleanField(IMPORT_CRITICAL_PATH)) {
			ret.add(new CriticalChain());
		}
		
		ret.add(new CustomFieldToUserAttributeConverter());
		
		ret.add(new HierarchyAttributes(srah));
		
		return ret;
		
	}
	
	protected A_AttributeGetter<Task> createDefaultActivityAttributes() {
		return new DefaultActivityAttributes(
				calData, logger, getIpNumberSetter());
	}
	
	protected A_AttributeGetter<Task> getIpNumberSetter() {
		return new UniqueIdForIp();
	}
	
	/**
	 * The summary-tasks flag selects one flow per summary task; otherwise OneFlowPerProject is
	 * used.
	 */
	protected A_FlowsMaker createFlowsMaker(AuroraMessage msg) {
		if (msg.getBooleanField(CREATE_FLOWS_FOR_SUMMARY_TASKS_PARAM)) {
			return new SummaryFlows(msg, srah, flowData);
		} else {
			return new OneFlowPerProject(msg, srah, flowData);
		}
	}
	
	
	
	/**
	 * Exactly one of StoreForRoundTrip and ClearRoundTrip is always added; the other steps depend
	 * on their flags or, for the hierarchy view, on the file type being MPP.
	 */
	protected List<I_PostImport> createPostImports(AuroraMessage msg) {
		List<I_PostImport> ret = new ArrayList<>();
		
		if (msg.getBooleanField(ADD_COMMON_START_END_PARAM)) {
			ret.add(new CommonStartEnd(
					this, srah, flowData, actData,
					calData, logger));
		}
		
		if (msg.getBooleanField(ROUND_TRIP_PLANNED_PARAM)) {
			ret.add(new StoreForRoundTrip(srah, actData, resData, calData));
		} else {
			ret.add(new ClearRoundTrip(srah));
		}
		
		if (msg.getField(FILE_TYPE_PARAM).equals(FileType.MS_PROJECT_MPP)) {
			ret.add(new ViewStructuredHierarchy());
		}
		
		if (msg.getBooleanField(CREATE_DEFAULT_VIEWS)) {
			ret.add(new CreateDefaultViews());
		}
		
		return ret;
	}
	
	/**
	 * Stops at the first validator that reports an error, for any project, logs the errors and
	 * pushes progress to 100; warnings are logged and validation continues.
	 */
	private boolean validateProjects(List<ProjectFile> projects, AuroraMessage msg) {
		List<I_ProjectValidator> validators = createValidators(msg);
		
		if (validators.isEmpty()) {
			return true;
		}
		
		for (ProjectFile proj : projects) {
			// The lists are per project, so messages from one project do not leak into the next.
			List<String> warnings = new ArrayList<>();
			List<String> errors = new ArrayList<>();
			
			for (I_ProjectValidator validator : validators) {
				validator.validate(proj, errors, warnings);
			
				if (!errors.isEmpty()) {
					progressSender.queueProgressMessage(
							dispatcher, PROGRESS_MSG, 100);
					logger.error(errors);				
					return false;
				} else if (!warnings.isEmpty()) {
					logger.warning(warnings);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * With addCommonStartEnd set the list is empty, so validateProjects accepts every project.
	 */
	protected List<I_ProjectValidator> createValidators(AuroraMessage msg) {
		List<I_ProjectValidator> validators = new ArrayList<>();
		if ( ! msg.getBooleanField(ADD_COMMON_START_END_PARAM)) {
			validators.add(new ExactlyOneEnd());
		}
		return validators;
	}
	
	/**
	 * Collects the ids of the default calendar and of every calendar set on a task or resource;
	 * null calendars are skipped.
	 */
	protected Set<Integer> getReferencedCalendarIds(ProjectFile project) {
		Set<Integer> referencedCalendars = new HashSet<Integer>();

		ProjectCalendar defaultCal = project.getDefaultCalendar();
		if (defaultCal != null) {
			referencedCalendars.add(defaultCal.getUniqueID());
		}

		for (Task task : project.getTasks()) {
			ProjectCalendar taskCal = task.getCalendar();
			if (taskCal != null) {
				referencedCalendars.add(taskCal.getUniqueID());
			}
		}

		for (Resource res : project.getResources()) {
			ProjectCalendar resourceCal = res.getCalendar();
			if (resourceCal != null) {
				referencedCalendars.add(resourceCal.getUniqueID());
			}
		}

		return referencedCalendars;
	}

	/**
	 * fivePercent is total/20 with a floor of 1: 45 calendars give 2, so progress is queued on
	 * every second calendar built. The counter and total span all projects, so percentages
	 * describe the whole import.
	 */
	protected void makeCalendars(
			I_CalendarMaker calMaker, 
			ProjectFile project, int totalCalCount)
					throws DomainException {
		calMaker.prepare();
		Set<Integer> referencedCalendars = getReferencedCalendarIds(project);

		// Per project and passed to every makeCalendar call, so the maker can share base calendar
		// information across that project's calendars.
		Map<Integer, I_CalendarMaker.CalendarInfo> baseInfoMap =
				new HashMap<Integer, I_CalendarMaker.CalendarInfo>();
		ProjectCalendar defaultCal = project.getDefaultCalendar();
		Integer defaultCalUID = defaultCal != null ? defaultCal.getUniqueID() : null;

		if (!project.getCalendars().isEmpty()) {
			int fivePercent = Math.max(1, totalCalCount / 20);

			for (ProjectCalendar cal : project.getCalendars()) {
				int uid = cal.getUniqueID();
				String calName = cal.getName();

				if (SKIP_UNREFERENCED_CALENDARS &&
						!referencedCalendars.contains(uid)) {
					System.out.println("Skipping unreferenced calendar " +
							calName);
					// Skipped calendars are not counted, so the stage percentage may stay below
					// 100; fire closes the stage with an explicit 100.
					continue;
				}

				calData.put(uid, calMaker.makeCalendar(cal, baseInfoMap));
				numCalendarsImported++;

				if ((numCalendarsImported % fivePercent) == 0) {
					int percentDone = (int) ((numCalendarsImported / (double) totalCalCount) * 100);
					progressSender.queueStageProgressMessage(
							dispatcher, PROGRESS_MSG, percentDone, CREATE_CAL);
				}

			}
		} else if (defaultCal != null) {
			// A project with no calendar list still gets its default calendar built.
			calData.put(defaultCalUID, calMaker.makeCalendar(defaultCal, baseInfoMap));
		}

		// Recorded even when the default calendar was skipped or built earlier; calData keeps the
		// last project's value.
		if (defaultCalUID != null) {
			calData.setDefaultCalendar(defaultCalUID);
		}
	}
	
	/**
	 * Tasks with null name, start and duration are skipped and reported in one warning, and tasks
	 * that ProjectImportUtil.isActivity rejects are only logged. With 200 tasks in total,
	 * fivePercent is 10, and after 100 imports the overall bar shows 20 + 0.5 * 80 = 60 while the
	 * stage shows 50.
	 */
	protected void makeActivities(
			A_ActivityMaker actMaker, ProjectFile project, int totalTaskCount)
					throws DomainException {
		actMaker.prepare(project);

		int fivePercent = Math.max(1, totalTaskCount / 20);
		int numNullTasks = 0;
		for (Task task : project.getTasks()) {
			Integer uid = task.getUniqueID();

			if (uniqueIdIsInteresting(uid)) {
				if (task.getName() == null &&
						task.getStart() == null &&
						task.getDuration() == null) {
					numNullTasks++;
					continue;
				}

				if (ProjectImportUtil.isActivity(task)) {
					if (!RoleManager.getInstance().isAuroraViewer() ||
							AuroraViewerLimiter.shouldImportActivity(task)) {
						makeActivity(actMaker, project, task);
						numTasksImported++;
					}
				} else {
					logger.message("Excluding (likely) WBS task " +
							task.getName());
				}
			}
			// The check runs for every task, skipped ones included, so the same percentage can be
			// queued more than once, including 0 before any import.
			if ((numTasksImported % fivePercent) == 0) {
				double currPercent = numTasksImported / (double) totalTaskCount;
				int percentDone = HANDLE_RSRC_PROGRESS +
						(int) (currPercent *
						HANDLE_ACT_PROGRESS_FACTOR);
				// Capped at 99 so that only fire's final message reports 100.
				percentDone = Math.min(99, percentDone);
				progressSender.queueProgressMessage(
						dispatcher, PROGRESS_MSG, percentDone);

				int currProgress = (int) (currPercent * 100);
				progressSender.queueStageProgressMessage(
						dispatcher,PROGRESS_MSG, currProgress, CREATE_ACT);

			}
		}

		if (numNullTasks > 0) {
			logger.warning("Number of null tasks ignored: " + numNullTasks);
		}

		// Runs after every task of the project has been offered to the maker.
		actMaker.cleanup(project);
	}
	
	/**
	 * Stores the new id under the task's unique id for constraints and the reverse maps. Missing
	 * aggressive or safe durations fall back to days duration in hours: 2.5 days gives 60.0.
	 */
	protected void makeActivity(A_ActivityMaker actMaker, ProjectFile project, Task task) throws DomainException {
		Identifier quid = actMaker.makeActivity(project, task);
		actData.put(task.getUniqueID(), quid);
				
		Double daysDuration = (Double) srah.getPropertyValueSingle(quid, "days duration");
		Double aggressive;
		if (srah.hasProperty(quid, "aggressive duration")) {
			aggressive = (Double) srah.getPropertyValueSingle(quid, "aggressive duration");
		} else {
			aggressive = 24 * daysDuration;
		}
		
		Double safe;
		if (srah.hasProperty(quid, "safe duration")) {
			safe = (Double) srah.getPropertyValueSingle(quid, "safe duration");
		} else {
			safe = 24 * daysDuration;
		}
		
		sumAggressiveDurations += aggressive;
		sumSafeDurations += safe;
		sumActiveDurations += safe;
	}
	
	/**
	 * When the project has no start date, its flow instances are only marked as seen. Otherwise it
	 * sets the early start of every flow instance not seen for an earlier project to the project start.
	 */
	protected void fenceFlowStart(ProjectFile project) throws DomainException {
		Date projectStart = project.getStartDate();
		if (projectStart == null) {
			for (Identifier flowId : flowData.instances.values()) {
				fencedFlows.add(flowId);
			}
			return;
		}
		
		for (Identifier flowId : flowData.instances.values()) {
			// Set.add returns false for an instance already fenced, so each instance gets at most
			// one EditFlow per import.
			if ( ! fencedFlows.add(flowId)) {
				continue;
			}
			srah.sendRuleMessage(
					"EditFlow",
					new AttributeValue(EditRule.ID_PROP, flowId),
					new AttributeValue(
							EditRule.SLOTS_CHANGED_PROP,
							Arrays.asList(new AttributeValue(
									"early start date",
									new ShaiCalendar(projectStart)))));
		}
	}

	/**
	 * Same progress scheme as makeActivities, but the count covers all projects and is capped at
	 * 99.
	 */
	protected void makeResources(
			I_ResourceMaker resMaker, 
			ProjectFile project, int totalResCount)
			throws DomainException {
		resMaker.prepare();

		int fivePercent = Math.max(1, totalResCount / 20);
		for (Resource res : project.getResources()) {
			Integer uid = res.getUniqueID();

			if (uniqueIdIsInteresting(uid)) {
				// A null id from the maker is still put into resData; the reverse-map loops in
				// fire skip null values.
				Identifier resId = makeResource(resMaker, project, res);
				resData.put(uid, resId);
				numResourcesImported++;
			}

			if ((numResourcesImported % fivePercent) == 0) {
				int percentDone = (int) ((numResourcesImported /
						(double) totalResCount) * 100);
				percentDone = Math.min(99, percentDone);
				progressSender.queueStageProgressMessage(
						dispatcher, PROGRESS_MSG, percentDone, CREATE_RES);
			}
		}
	}

	/**
	 * Each optional attribute becomes a single-valued property only when the file has it; rates
	 * store only their amount and rate units the MPXJ TimeUnit integer value. Nothing is created
	 * when the maker returns null.
	 */
	protected Identifier makeResource(
			I_ResourceMaker resMaker, 
			ProjectFile project, Resource res)
			throws DomainException {
		Identifier resId = resMaker.makeResource(
				project, res);

		if (resId != null) {
			String initials = res.getInitials();
			if (initials != null) {
				srah.createProperty(resId, "initials", "String",
						false, 1, initials);
			}

			String group = res.getGroup();
			if (group != null) {
				srah.createProperty(resId, "group", "String",
						false, 1, group);
			}

			Rate stdRate = res.getStandardRate();
			if (stdRate != null) {
				srah.createProperty(resId, "stdRate", "Double",
						false, 1, stdRate.getAmount());
			}

			TimeUnit stdRateFormat = res.getStandardRateUnits();
			if (stdRateFormat != null) {
				srah.createProperty(resId, "stdRateFormat", "Integer",
						false, 1, stdRateFormat.getValue());
			}

			Rate overtimeRate = res.getOvertimeRate();
			if (overtimeRate != null) {
				srah.createProperty(resId, "overtimeRate", "Double",
						false, 1, overtimeRate.getAmount());
			}

			TimeUnit overtimeRateFormat = res.getOvertimeRateUnits();
			if (overtimeRateFormat != null) {
				srah.createProperty(resId, "overtimeRateFormat", "Integer",
						false, 1, overtimeRateFormat.getValue());
			}
		}

		return resId;
	}
}
