/*
 * Converts scheduled flows from the domain model into MPXJ ProjectFile objects and writes them to
 * one file through an MPXJ writer chosen by FileType. A request message handled by fire supplies
 * the file name, type and flow ids; export merges the flows into one unless the type is
 * PRIMAVERA_PM, has makeProjects build one ProjectFile per remaining flow, writes them, and fire
 * then sends a completion message. makeProjects fills the files in a fixed order of calendars,
 * resources, tasks, constraints and then assignments, because each later stage looks up by unique
 * ID the objects that earlier stages created. An IdDispenser field, live only during export,
 * supplies IDs for objects that have no model ID, and protected hooks let subclasses add task,
 * resource and alias data.
 */
package com.drarator.aurora.model.rules.export;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.HolidaySet;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport.FileType;
import com.drarator.aurora.util.Calendars;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressSender;
import com.drarator.boeing.filing.fileexport.ConstraintHelper;
import com.drarator.boeing.filing.fileexport.filter.ExportFilter;
import com.drarator.boeing.filing.fileexport.filter.ResourceFilter;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.mpxj.DateRange;
import net.sf.mpxj.Day;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.ProjectCalendarHours;
import net.sf.mpxj.ProjectConfig;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectProperties;
import net.sf.mpxj.Rate;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.ResourceType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpx.MPXWriter;
import net.sf.mpxj.mspdi.MSPDIWriter;
import net.sf.mpxj.primavera.PrimaveraPMFileWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A SchedulingMessageRule bound to EXPORT_TO_MS_PROJECT_MSG; the idDispenser field is set and
 * cleared by each export, so overlapping exports on one instance would share it.
 */
public class ProjectExport extends SchedulingMessageRule {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectExport.class);

	/**
	 * Names of the incoming request message and of the completion message that fire sends after
	 * export returns.
	 */
	public static final String EXPORT_TO_MS_PROJECT_MSG = "ExportToMSProject";
	public static final String EXPORT_TO_MS_PROJECT_COMPLETE_MSG = "CompleteExportToMSProject";
	/**
	 * Keys read from the request in fire; the casts there require FILE_TYPE_PARAM to hold a
	 * FileType, FLOWS_PARAM a List of flow Identifiers and USE_SCHEDULED_RESOURCES_PARAM a
	 * Boolean.
	 */
	public static final String FILENAME_PARAM = "filename";
	public static final String FILE_TYPE_PARAM = "fileType";
	public static final String FLOWS_PARAM = "flows";
	public static final String PROJECT_NAME_PARAM = "projectName";
	public static final String USE_SCHEDULED_RESOURCES_PARAM = "schedule resources bool";
	public static final String IGNORE_RESOURCE_CALENDAR = "ignoreResourceCalendar";
	
	/**
	 * Property keys looked up on each model Resource in createResource; the two format keys hold
	 * Integer codes passed to TimeUnit.getInstance, the two rate keys hold Double values.
	 */
	public static final String INITIALS = "initials";
	public static final String GROUP = "group";
	public static final String STD_RATE = "stdRate";
	public static final String STD_RATE_FORMAT = "stdRateFormat";
	public static final String OVERTIME_RATE = "overtimeRate";
	public static final String OVERTIME_RATE_FORMAT = "overtimeRateFormat";
	
	
	/**
	 * Text sent with every progress message; the lower-case strings label MarkTracker timing
	 * sections opened in makeProjects and closed there or in export.
	 */
	protected static final String PROGRESS_MSG = "Exporting...";
	protected static final String SAVING_FILE = "saving file";
	
	protected static final String CREATING_CALENDARS = "creating calendars";
	protected static final String CREATING_RESOURCES = "creating resources";
	protected static final String CREATING_TASKS = "creating tasks";
	protected static final String CREATING_CONSTRAINTS = "creating constraints";
	protected static final String CREATING_RESOURCE_ASSIGNMENTS = "creating resource assignments";
	protected static final String EXPORTING_FILE = "exporting the file";
	
	/**
	 * Calendar creation reports progress on a 0 to CALENDAR_PROGRESS scale; export sends 100 once
	 * the file is written.
	 */
	protected static final int CALENDAR_PROGRESS = 80;
	
	/**
	 * Milliseconds per hour, used to turn fractional shift hours into offsets: 7.5 hours times
	 * 3.6e6 gives 27,000,000 ms.
	 */
	protected static final double HOURS_TO_MILLIS = 3.6e6;
	protected static final long ONE_MIN_IN_MILLIS = 60 * 1000;
	
	/**
	 * Local midnight on the first day of the Date constructor's year 70 (counted from 1900); shift
	 * bounds are built as this instant plus an offset, so each shift is a time of day on one fixed
	 * base day.
	 */
	protected static final long HOURS_ONLY_DATE = new Date(70,0,1, 0, 0, 0).getTime();
	
	/**
	 * Progress goes out through dispatcher, which initialize fills from MessagingFacade.
	 */
	protected ProgressSender progressSender = new ProgressSender();
	private Dispatcher dispatcher;
	/**
	 * Used by setPredecessors to list the constraint elements of an activity; createPredecessor
	 * reads the same "first" property from each of them.
	 */
	protected ConstraintHelper predecessorHelper = new ConstraintHelper("constraints", "first");
	
	/**
	 * Maps the two-letter relation codes stored on constraint elements to MPXJ RelationType
	 * values; the first letter is the predecessor's end and the second the successor's end.
	 */
	protected static final Map<String,RelationType> RELATION_MAP = new HashMap<String,RelationType>();
	static {
		RELATION_MAP.put("FF", RelationType.FINISH_FINISH);
		RELATION_MAP.put("FS", RelationType.FINISH_START);
		RELATION_MAP.put("SF", RelationType.START_FINISH);
		RELATION_MAP.put("SS", RelationType.START_START);
	}
	
	/**
	 * Live only while export runs: created there as a block drawn from the model's dispenser and
	 * set back to null at the end, so mergeFlows, createResource and createResourceAssignment must
	 * be reached through export.
	 */
	private IdDispenser idDispenser;
	
	// Domain-specific export behaviour
	protected boolean BOEING_HACK = false;
	
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor. Configures this rule to listen to "ExportToMSProject" messages.
	 */
	public ProjectExport() {
		super(EXPORT_TO_MS_PROJECT_MSG);
	}

	
	/////////////////////////////////////////////////////////////////////////
	
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException
	{
		super.initialize(srah, config);
		dispatcher = MessagingFacade.coreDispatcher();
		// Domain flag read by export, createTask, createResourceAssignment and
		// addResourceAssignments; it is fixed here from ConfigObject.DOMAIN, so later changes to
		// that value do not reach this rule.
		BOEING_HACK = "Boeing".equals(ConfigObject.DOMAIN);
	}
		
		
	/**
	 * Casts the request fields, runs export synchronously, and only after it returns sends the
	 * completion message with the same file name and the request's FileManager.REFERENCE_NAME
	 * value.
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		String jobFile = (String)msg.getField(FILENAME_PARAM);
		FileType fileType = (FileType) msg.getField(FILE_TYPE_PARAM);
		String projectName = (String) msg.getField(PROJECT_NAME_PARAM);
		
		// Which flows are we exporting
		List<Identifier> flowIds = (List<Identifier>) msg.getField(FLOWS_PARAM);
		// Unboxed directly, so the request has to carry this Boolean.
		boolean useScheduledResources = (Boolean) msg.getField(USE_SCHEDULED_RESOURCES_PARAM);
		
		// export reports IOException itself, so the completion message is still sent when writing
		// fails; a DomainException propagates and skips it.
		export(srah, jobFile, fileType, projectName, flowIds, useScheduledResources);		
		
		// Pass filename and reference name on to the complete message.
		Map<String, Object> params = new HashMap<String, Object>(); 
		params.put(FILENAME_PARAM, jobFile);
		params.put(FileManager.REFERENCE_NAME, msg.getField(FileManager.REFERENCE_NAME));
		srah.sendAuroraMessage(EXPORT_TO_MS_PROJECT_COMPLETE_MSG, params);
	}
	
	
	/////////////////////////////////////////////////////////////////////////
		
	public void export(SchedulingRuleActionHandler srah,
			String outputFile,
			FileType fileType,
			String projectName,
			List<Identifier> flowIds,
			boolean useScheduledResources)
			throws DomainException
	{
		// Create a block of fresh ID's so we don't conflict with anything
		idDispenser = new IdDispenser(DomainModel.idDispenser());

		// get the flows
		List<Flow> flows = new ArrayList<Flow>();
		// Each id is cast to Flow; this order sets the order of project files and, for
		// PRIMAVERA_PM, of projects in the written file.
		for (Identifier flowId : flowIds) {
			flows.add((Flow)srah.getElement(flowId));
		}
		
		// Merge the flows if not Primavera
		if (fileType != FileType.PRIMAVERA_PM) {
			// For every type except PRIMAVERA_PM the list becomes a single merged flow, so
			// makeProjects builds one ProjectFile and writeProjects writes only index 0.
			flows = Arrays.asList(mergeFlows(flows, projectName));
		}
		
		List<ProjectFile> projectFiles = makeProjects(srah, flows, fileType, useScheduledResources);
		
		try {
			File file = new File(outputFile);
			writeProjects(projectFiles, fileType, file); 
			// The rewrite reads back the file just written, so it runs only after writeProjects
			// returns and only for MSPDI output in the domain mode.
			if (BOEING_HACK && FileType.MS_PROJECT_MSPDI.equals(fileType)) {
				hackXml(outputFile);
			}
		} catch (IOException e) {
			// A write failure goes to the central handler and export carries on to clear the
			// dispenser and send 100 percent progress.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(e);
		}
		
		// Null this out so we don't accidentally use the FRE instance of this setting
		// to make ID's.
		idDispenser = null;
		
		// Closes sections opened in makeProjects; SAVING_FILE starts just before makeProjects
		// returns.
		MarkTracker.markEnd(SAVING_FILE);
		progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 100);
		MarkTracker.markEnd(EXPORTING_FILE);
	}
	
	/**
	 * Rewrites the written MSPDI file so that every task is marked manual, with
	 * manual start, finish and duration copied from the scheduled values.
	 */
	private void hackXml(String xmlFile)
	{
		// An identity Transformer copies the file into an empty DOM Document; the same transformer
		// later serialises the edited document back over the same path, after the whole input has
		// been read.
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();

			Source inSource = new StreamSource(new FileInputStream(xmlFile)); 
			Result inResult = new DOMResult(doc); 

			transformer.transform(inSource, inResult); 

			XMLUtils helper = XMLUtils.getInstance();
			// The document's first child is taken as the project root, and every Task element
			// beneath it is edited.
			Element project = (Element)doc.getFirstChild();
			List<Element> tasks = helper.getElementsByTagName(project, "Task");

			for (Element task : tasks) {
				String start = helper.getChildTagValue(task, "Start");
				String finish = helper.getChildTagValue(task, "Finish");
				String duration = helper.getChildTagValue(task, "Duration");

				// The three new elements are appended after the task's existing children and copy
				// the text of Start, Finish and Duration; Manual's text node is then replaced with
				// "1".
				Element manStart = doc.createElement("ManualStart");
				manStart.appendChild(doc.createTextNode(start));
				task.appendChild(manStart);
				Element manEnd = doc.createElement("ManualFinish");
				manEnd.appendChild(doc.createTextNode(finish));
				task.appendChild(manEnd);
				Element manDur = doc.createElement("ManualDuration");
				manDur.appendChild(doc.createTextNode(duration));
				task.appendChild(manDur);

				Element manual = helper.getChildTag(task, "Manual");
				manual.replaceChild(doc.createTextNode("1"), manual.getFirstChild());
			}

			Source outSource = new DOMSource(doc);
			File out = new File(xmlFile);
			StreamResult outResult = new StreamResult(out);
			transformer.transform(outSource, outResult);

		} catch (Exception e) {
			// Any failure is only printed; export proceeds as if the rewrite had succeeded,
			// leaving whatever is on disk.
			e.printStackTrace();
		}
	}
		
	/**
	 * Builds one flow holding every activity of the given flows in flow order, without removing
	 * duplicates. Its early start, the start of the current month, becomes the anchor of the
	 * holiday window in makeProjects, and its id comes from idDispenser, so this must run after
	 * export creates the dispenser.
	 */
	private Flow mergeFlows(List<Flow> flows, String flowName)
	{
		Flow allFlows = new Flow(true);
		allFlows.setEarlyStartDate(ShaiCalendar.getStartOfCurrentMonth());

		// This is just a fake flow to hold the activities until we can get it into the
		// file.
		allFlows.setId(idDispenser.getNewId());
		allFlows.setName(flowName);
		for (Flow f : flows)
		{
			for (Identifier a : f.getActivities())
			{
				allFlows.addActivity(a);
			}
		}
		
		return allFlows;
	}
	

	/**
	 * Builds one ProjectFile per flow, index i matching flows index i. Calendars come first since
	 * resources and tasks take theirs from calMap; resources and tasks precede assignments, which
	 * look both up by unique ID; every project's tasks exist before any constraints are added,
	 * because a predecessor may sit in another project file.
	 */
	private List<ProjectFile> makeProjects(SchedulingRuleActionHandler srah, List<Flow> flows, FileType fileType, boolean useScheduledResources)
	throws DomainException
	{
		// This message hits 0
		Map<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>(1);
		progressBarConfig.put(0, 100);
		// Resets the bar to 0 before calendar creation raises it toward CALENDAR_PROGRESS.
		progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 0);
		System.out.println(PROGRESS_MSG);
		MarkTracker.markStart(EXPORTING_FILE);
		
		ArrayList<ProjectFile> projectFiles = new ArrayList<ProjectFile>(flows.size());

		// Create the project files
		MarkTracker.markStart(CREATING_CALENDARS);
		Map<Identifier, ProjectCalendar> calMap = new HashMap<Identifier, ProjectCalendar>();
		Date earliestStart = null;
		for (Flow flow : flows)
		{
			ProjectFile individualProject = new ProjectFile();
			
			// Overrides the default config.
			ProjectConfig individualConfig = individualProject.getProjectConfig();
			individualConfig.setAutoOutlineLevel(true);
			individualConfig.setAutoOutlineNumber(true);
			individualConfig.setAutoWBS(true);

			// Use Aurora IDs instead of automatically generated unique IDs.
			individualConfig.setAutoTaskUniqueID(false);
			// With automatic IDs off, every object gets its unique ID here in code: tasks take
			// activity ids, resources resource ids and calendars calendar ids, while resource
			// sub-calendars and assignments draw fresh ids from idDispenser.
			individualConfig.setAutoResourceUniqueID(false);
			individualConfig.setAutoAssignmentUniqueID(false);
			individualConfig.setAutoCalendarUniqueID(false);
			
			projectFiles.add(individualProject);
			
			// The earliest early start over all flows anchors the holiday window below.
			Date flowStart = flow.getEarlyStartDate().getTime();
			if (earliestStart == null || flowStart.before(earliestStart)) {
				earliestStart = flowStart;
			}
			setFieldAliases(individualProject);
		}
		
		// Holidays are expanded from five years before to twenty years after that start, at the
		// same day and time of year; a start in year Y gives a window from Y-5 to Y+20.
		Calendar holidaysStart = Calendars.calendar(earliestStart);
		holidaysStart.set(Calendar.YEAR, holidaysStart.get(Calendar.YEAR) - 5);
		Calendar holidaysEnd = Calendars.calendar(earliestStart);
		holidaysEnd.set(Calendar.YEAR, holidaysEnd.get(Calendar.YEAR) + 20);

		// Every project file gets its own copy of all calendars, and calMap is refilled on each
		// call.
		for (ProjectFile pf : projectFiles)
		{
			addCalendars(srah, pf, fileType, calMap, holidaysStart.getTime(), holidaysEnd.getTime());
		}
		MarkTracker.markEnd(CREATING_CALENDARS);
		
		MarkTracker.markStart(CREATING_RESOURCES);
		// Each project file receives the full filtered resource list, so shared resources appear
		// in every file.
		for (ProjectFile pf : projectFiles)
		{
			addResources(srah, pf, fileType, calMap, holidaysStart.getTime(), holidaysEnd.getTime());
		}
		MarkTracker.markEnd(CREATING_RESOURCES);

		MarkTracker.markStart(CREATING_TASKS);
		for (int i = 0; i < flows.size(); i++)
		{
			addTasks(srah, projectFiles.get(i), flows.get(i), calMap);
		}
		MarkTracker.markEnd(CREATING_TASKS);
		
		MarkTracker.markStart(CREATING_CONSTRAINTS);
		for (int i = 0; i < flows.size(); i++)
		{
			// The whole list of project files is passed so a predecessor task can be found in any
			// of them.
			addConstraints(srah, projectFiles.get(i), flows.get(i), projectFiles);
		}
		MarkTracker.markEnd(CREATING_CONSTRAINTS);
		
		MarkTracker.markStart(CREATING_RESOURCE_ASSIGNMENTS);
		for (int i = 0; i < flows.size(); i++)
		{
			addResourceAssignments(srah, projectFiles.get(i), flows.get(i), useScheduledResources);
		}
		MarkTracker.markEnd(CREATING_RESOURCE_ASSIGNMENTS);
		
		// Set up the header fields.
		for (int i = 0; i < flows.size(); i++)
		{
			ProjectProperties header = projectFiles.get(i).getProjectProperties();
			// For merged output this name is the projectName given to export, since mergeFlows
			// names the merged flow with it.
			header.setName(flows.get(i).getName());
			header.setProjectExternallyEdited(true);
			header.setNewTasksEffortDriven(false);
		}
		
		
		// And we're done.
		MarkTracker.markStart(SAVING_FILE);
		
		// Only PRIMAVERA_PM output has null durations and work filled with zero; both branches
		// return the same list.
		if (fileType == FileType.PRIMAVERA_PM) {
			for (ProjectFile pf : projectFiles)
			{
				zeroOutNullDurations(pf);
			}
			return projectFiles;
		}
		else {
			return projectFiles;
		}
	}
	
	
	/**
	 * Hook for subclasses to set up field aliases on a new project.
	 */
	protected void setFieldAliases(ProjectFile project) {
	}
	
	
	/**
	 * Fills nulls with zeros: a missing task duration becomes 0 hours, and a missing remaining
	 * duration copies the duration, so a task lacking both ends with both at 0 hours; assignment
	 * actual and remaining work default to 0 hours.
	 */
	private void zeroOutNullDurations(ProjectFile project)
	{
		for (Task t : project.getTasks())
		{
			if (t.getDuration() == null)
			{
				t.setDuration(Duration.getInstance(0, TimeUnit.HOURS));
			}
			if (t.getRemainingDuration() == null)
			{
				t.setRemainingDuration(t.getDuration());
			}
		}

		for (ResourceAssignment a : project.getResourceAssignments())
		{
			if (a.getActualWork() == null)
			{
				a.setActualWork(Duration.getInstance(0, TimeUnit.HOURS));
			}
			if (a.getRemainingWork() == null)
			{
				a.setRemainingWork(Duration.getInstance(0, TimeUnit.HOURS));
			}
		}
	}
	
	
	/**
	 * MSPDI and MPX output write only the first project file, relying on export having merged all
	 * flows into it. For PRIMAVERA_PM each project is written to memory and parsed, and the
	 * Project elements of the second and later documents are grafted under the first document's
	 * root. Parser and transformer errors are rethrown wrapped in IOException.
	 */
	protected void writeProjects(List<ProjectFile> projectFiles, FileType fileType, File outputFile) throws IOException
	{
		switch (fileType)
		{
			case MS_PROJECT_MSPDI:
				new MSPDIWriter().write(projectFiles.get(0), outputFile);
				break;
			case MS_PROJECT_MPX:
				new MPXWriter().write(projectFiles.get(0), outputFile);
				break;
			case PRIMAVERA_PM:
				// One file with the project of each flow; each project holds the same calendars and
				// resources, so those of the first are kept.
				try {
					Document merged = null;
					for (ProjectFile project : projectFiles) {
						// a P6 project names its activities' default calendar, which the import reads; the
						// first calendar exported is taken
						if (project.getDefaultCalendar() == null && !project.getCalendars().isEmpty()) {
							project.setDefaultCalendar(project.getCalendars().get(0));
						}
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						new PrimaveraPMFileWriter().write(project, out);
						// The serialised bytes are parsed back into a DOM so their elements can be
						// moved between documents with importNode.
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
						if (merged == null) {
							merged = doc;
						} else {
							for (Element element : XMLUtils.getInstance().getElementsByTagName(doc.getDocumentElement(), "Project")) {
								merged.getDocumentElement().appendChild(merged.importNode(element, true));
							}
						}
					}
					// The merged DOM is serialised once, with an identity transform, to the output
					// file.
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(merged), new StreamResult(outputFile));
				} catch (ParserConfigurationException | SAXException | TransformerException e) {
					throw new IOException(e);
				}
				break;
			default:
				// Any other FileType is rejected with a runtime exception, which is not converted
				// to IOException.
				throw new UnsupportedOperationException("No writer for file type " + fileType);
		}
	}

	
	/**
	 * Create all the resource assignments for this project.
	 */
	protected void addResourceAssignments(SchedulingRuleActionHandler srah, ProjectFile project, Flow flow, boolean useScheduledResources)
	throws DomainException
	{
		// Sums work hours per task unique ID over all of that task's assignments, then writes each
		// total as the task's work unless the domain flag is set.
		Map<Integer, Double> tasksWork = new HashMap<Integer, Double>();
		List<Identifier> activities = flow.getActivities();

		// If we want to use the actual assignments produced by FRE, or if we want to just say
		// one resource assignment per normal requirement.
		if (useScheduledResources)
		{
			// Scheduled mode: one assignment per resource the scheduler assigned, with its
			// scheduled quantity.
			for (Identifier actId : activities)
			{
				Activity act = (Activity)srah.getElement(actId);
				// Creates a resource assignment for each scheduled resource
				
				for (com.drarator.aurora.model.elements.ResourceAssignment assign : act.getResourceAssignments())
				{
					createResourceAssignment(project, act, assign.getResourceId().getValue(), assign.getQuantity(), tasksWork);
				}
			}
		}
		else
		{
			// Requirement mode: one assignment per requirement in the activity's first resource
			// combination, using the first resource of the required set; a requirement whose set
			// is empty gets none.
			for (Identifier actId : activities)
			{
				Activity act = (Activity)srah.getElement(actId);
				
				List<Identifier> firstReqs = getFirstRequirements(act);
				for (Identifier reqId : firstReqs)
				{
					ResourceRequirement rr = (ResourceRequirement)srah.getElement(reqId);
					Resource required = getFirstResource(srah, rr);
					if (required != null)
					{
						createResourceAssignment(project, act, required.getId().getValue(), rr.getQuantity(), tasksWork);
					}
				}
			}
		}

		// Forcibly set up the work
		for (Map.Entry<Integer, Double> entry : tasksWork.entrySet()) {
			Task projTask = project.getTaskByUniqueID(entry.getKey());
			assert projTask != null;

			// In the domain mode createResourceAssignment records no work, so tasksWork is empty
			// and this loop sets nothing.
			if (!BOEING_HACK) {
				projTask.setWork(Duration.getInstance(entry.getValue().doubleValue(), TimeUnit.HOURS));
			}
		}
	}

	/**
	 * Resolves the requirement's resource set element: a ResourceSet yields its first member, or
	 * null when it has none, and any other element is cast to Resource as it stands; a set listing
	 * R7 then R3 gives R7.
	 */
	protected Resource getFirstResource(SchedulingRuleActionHandler srah, ResourceRequirement req) throws DomainException
	{
		ModelElement required = srah.getElement(req.getResourceSet());
		if (required instanceof ResourceSet)
		{
			ResourceSet set = (ResourceSet)required;
			List<Identifier> setMembers = set.getResources();
			if ((setMembers == null) || setMembers.isEmpty())
			{
				return null;
			}
			required = srah.getElement(setMembers.get(0));
		}
		return (Resource)required;
	}
	
	/**
	 * Only the first ResourceCombination is used; a null or empty list, or a first combination
	 * without requirements, gives a new empty list rather than null.
	 */
	protected List<Identifier> getFirstRequirements(Activity act)
	{
		List<ResourceCombination> requirements = act.getResourceRequirements();
		if ((requirements != null) && (!requirements.isEmpty()) && requirements.get(0).hasRequirements())
		{
			return requirements.get(0).getRequirements();
		}
		else
		{
			return new ArrayList<Identifier>();
		}
	}
	
	/**
	 * Links the task whose unique ID is the activity id to the resource with unique ID resId, both
	 * already in this project, and takes a fresh assignment ID from idDispenser. Units are
	 * percent, so quantity 1.5 gives 150. Work is calendar hours over the activity's day duration:
	 * 2 days at quantity 1.5 gives 2 * 1.5 * 24 = 72 hours, which is also added to tasksWork under
	 * the task id.
	 */
	protected void createResourceAssignment(ProjectFile project, Activity act, int resId, Double quantity, Map<Integer, Double> tasksWork)
	{
		int taskId = act.getId().getValue();
		Task projTask = project.getTaskByUniqueID(taskId);
		net.sf.mpxj.Resource projRsrc = project.getResourceByUniqueID(resId);
		assert projTask != null;
		assert projRsrc != null;
		
		ResourceAssignment assignment = projTask.addResourceAssignment(projRsrc);

		// Allocate an ID. We have to do it ourselves here since we are running with
		// the library setting for auto-assigment turned off.
		assignment.setUniqueID(idDispenser.getNewId().getValue());
		
		assignment.setResourceUniqueID(resId);
		assignment.setUnits(quantity * 100);
		
		// Store the activity's start and finish on the assignment.
		assignment.setStart(act.getStartDate().getTime());
		assignment.setFinish(act.getEndDate().getTime());
		
		// remove any implicit actual and remaining cost.
		assignment.setActualCost(0);
		assignment.setActualOvertimeWork(Duration.getInstance(0, TimeUnit.MINUTES));
		assignment.setBaselineCost(0);
		assignment.setRemainingCost(0);

		if (BOEING_HACK) {
			// In the domain mode work is cleared and nothing is added to tasksWork, so task work
			// is left as the task had it.
			assignment.setWork(null);
		}
		else {
			double work = act.getDaysDuration() * quantity * 24;
			assignment.setWork(Duration.getInstance(work, TimeUnit.HOURS));
			assignment.setRemainingWork(Duration.getInstance(work, TimeUnit.HOURS));

			/* now collect work on task */
			Double taskWork = tasksWork.get(taskId);
			if (taskWork == null) {
				taskWork = Double.valueOf(0.0);
			}
			taskWork += work;
			tasksWork.put(taskId, taskWork);
		}
	}

	
	/**
	 * Write the resources to the project file.
	 */
	protected void addResources(SchedulingRuleActionHandler srah, ProjectFile project, FileType fileType, Map<Identifier, ProjectCalendar> calMap, Date holidaysStart, Date holidaysEnd)
	throws DomainException
	{
		// Only resources that pass the export filter are written.
		List<Identifier> resources = srah.getResourceInstances();
		ExportFilter filter = new ResourceFilter();
		
		for (Identifier resourceId : resources)
		{
			ModelElement me = srah.getElement(resourceId);
			if (filter.passesExportFilter(me)) {
				Resource rsrc = (Resource)me;
				createResource(srah, project, fileType, rsrc, calMap, idDispenser, holidaysStart, holidaysEnd);
			}
		}
	}

	/**
	 * Creates the MPXJ resource with the model id as unique ID and max units in percent, so
	 * quantity 3 gives 300. Each resource gets its own calendar named after it, whose parent is
	 * the base calendar found in calMap; addCalendars therefore has to run first, and a calendar
	 * mapped to null gives a null parent.
	 */
	protected void createResource(SchedulingRuleActionHandler srah, ProjectFile project, FileType fileType, Resource rsrc, Map<Identifier, ProjectCalendar> calMap, IdDispenser idDispenser, Date holidaysStart, Date holidaysEnd)
	throws DomainException
	{
		net.sf.mpxj.Resource         projRsrc;
		projRsrc = project.addResource();
		projRsrc.setCanLevel(true);
		projRsrc.setUniqueID(rsrc.getId().getValue());
		String name = rsrc.getName();
		projRsrc.setName(name);
		projRsrc.setType(ResourceType.WORK);
		projRsrc.setMaxUnits(rsrc.getQuantity() * 100.0);
		
		// Set up the resource calendar.  Each resource gets a new "sub" calendar
		// derived from its base calendar.
		Identifier calId = rsrc.getCalendar();
		ProjectCalendar baseCal = calMap.get(calId);
		ProjectCalendar cal = project.addCalendar();
		cal.setName(name);
		cal.setUniqueID(idDispenser.getNewId().getValue());
		cal.setParent(baseCal);
		projRsrc.setResourceCalendar(cal);
		
		// Initials fall back to the full name when the property is absent.
		String initials = (String) rsrc.getPropertyValue(INITIALS);
		if (initials == null) {
			initials = name;
		}
		projRsrc.setInitials(initials);
		
		String group = (String) rsrc.getPropertyValue(GROUP);
		if (group != null) {
			projRsrc.setGroup(group);
		}
		
		// Rates are written only when a format code is present; that one TimeUnit serves as both
		// the rate units and the Rate's unit, and a format without a rate sets only the units.
		Integer stdRateFormatVal = (Integer) rsrc.getPropertyValue(STD_RATE_FORMAT); 
		if (stdRateFormatVal != null) {
			TimeUnit stdRateFormat = TimeUnit.getInstance(stdRateFormatVal);
			projRsrc.setStandardRateUnits(stdRateFormat);

			Double stdRate = (Double) rsrc.getPropertyValue(STD_RATE);
			if (stdRate != null) {
				projRsrc.setStandardRate(new Rate(stdRate, stdRateFormat));
			}
		}
		
		Integer overtimeRateFormatVal = (Integer) rsrc.getPropertyValue(OVERTIME_RATE_FORMAT);
		if (overtimeRateFormatVal != null) {
			TimeUnit overtimeRateFormat = TimeUnit.getInstance(overtimeRateFormatVal);
			projRsrc.setOvertimeRateUnits(overtimeRateFormat);
			
			Double overtimeRate = (Double) rsrc.getPropertyValue(OVERTIME_RATE);
			if (overtimeRate != null) {
				projRsrc.setOvertimeRate(new Rate(overtimeRate, overtimeRateFormat));
			}
		}
		
		// Subclass hook
		populateAdditionalResourceProperties(srah, rsrc, projRsrc);
	}
	
	// Override point for additional resource properties.
	protected void populateAdditionalResourceProperties(SchedulingRuleActionHandler srah, Resource rsrc, net.sf.mpxj.Resource projRsrc) {
	}

	
	/**
	 * 1. Creates the calendars.
	 * 2. Creates the default work week.
	 * 3. Creates exceptions for each holiday.
	 * 4. Gives the day of week shifts to the work week.
	 */
	protected void addCalendars(SchedulingRuleActionHandler srah, ProjectFile project, FileType fileType,
								Map<Identifier, ProjectCalendar> calMap, Date holidaysStart, Date holidaysEnd) throws DomainException
	{
		// Every element of type "calendar" is converted for this project and stored in calMap
		// under its model id, even when createCalendar returns null for it.
		List<SchedulingCalendar> allCals = srah.getElementsOfType("calendar");
		
		/* this is for progress among all the calendars */
		int numCals = allCals.size();
		// Progress goes out on every fivePercent-th calendar: with 45 calendars fivePercent is 2,
		// and calendar 44 reports (44 / 45) * 80 = 78; with fewer than 40 calendars it is 1, so
		// each calendar reports.
		int fivePercent = Math.max(1, numCals / 20);
		
		
		/* create each calendar */
		for (int i = 0; i < numCals; i++)
		{
			SchedulingCalendar cal = allCals.get(i);
			ProjectCalendar projCal = createCalendar(srah, project, fileType, cal, holidaysStart, holidaysEnd);
			calMap.put(cal.getId(), projCal);
			
			if (i % fivePercent == 0) {
				int percentDone = (int) (((double)i / numCals) * CALENDAR_PROGRESS);
				percentDone = Math.min(99, percentDone);
				progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, percentDone);
			}
		}
	}
	
	
	/**
	 * A calendar with no schedulables is not added and yields null; otherwise the project calendar
	 * takes the model calendar's id as unique ID and its name before days and exceptions are set.
	 */
	protected ProjectCalendar createCalendar(SchedulingRuleActionHandler srah, ProjectFile project, FileType fileType,
											 SchedulingCalendar cal, Date holidaysStart, Date holidaysEnd) throws DomainException
	{
		if (cal.getSchedulables().isEmpty())	{
			return null;
		}
	
		ProjectCalendar projCal = project.addCalendar();
		projCal.setUniqueID(cal.getId().getValue());
		projCal.setName(cal.getName());
		
		setWorkDaysAndExceptions(srah, projCal, fileType, cal, holidaysStart, holidaysEnd);
		
		return projCal;
	}
	
	/**
	 * Only the calendar's first routine is read. The loop passes the same number 1 to 7 to MPXJ
	 * Day.getInstance and to getDailyRoutineForWeekday, so both must number weekdays alike. A day
	 * without shift ranges is marked nonworking but still gets an empty hours entry. Holidays are
	 * then expanded day by day over the window from makeProjects.
	 */
	protected void setWorkDaysAndExceptions(SchedulingRuleActionHandler srah, ProjectCalendar projCal, FileType fileType, SchedulingCalendar cal, Date holidaysStart, Date holidaysEnd) throws DomainException
	{
		Routine routine = cal.getRoutines().get(0);
		
		for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {
			Day day = Day.getInstance(dayOfWeek);
			DailyRoutine dailyRoutine = routine.getDailyRoutineForWeekday(dayOfWeek);
			
			List<DateRange> dateRanges = new ArrayList<DateRange>();
			
			// MSPDI output goes through setShiftsProject, which merges touching shifts and splits
			// ranges that cross midnight; other types keep each shift as given.
			if (FileType.MS_PROJECT_MSPDI.equals(fileType)) {
				setShiftsProject(dailyRoutine, dateRanges);
			}
			else {
				setShifts(dailyRoutine, dateRanges);
			}
			
			if (!dateRanges.isEmpty()) {
				// Working day with shifts
				projCal.setWorkingDay(day, true);
				ProjectCalendarHours hours = projCal.addCalendarHours(day);
				for (DateRange shift : dateRanges) {
					hours.addRange(shift);
				}
			}
			else {
				// Nonworking day
				projCal.setWorkingDay(day, false);
				projCal.addCalendarHours(day);
			}
		}

		Identifier hsId = cal.getHolidaySet();
		if (hsId == null) {
			return;
		}
		
		HolidaySet holidays = (HolidaySet)srah.getElement(hsId);
		List<RoutineException> exceptions = holidays.getHolidays();
		if ((exceptions == null) || (exceptions.isEmpty())) {
			return;
		}
		
		// Attempt to add exceptions for all holidays in this calendar to the calendar.
		ShaiCalendar date = new ShaiCalendar(holidaysStart);
		ShaiCalendar end = new ShaiCalendar(holidaysEnd);
		// The cursor starts at hour zero so each exception begins at midnight; a 25-year window
		// means roughly 9,100 days, each checked against every holiday.
		date.setHours(0.0);
		
		while (date.before(end)) {
			for (RoutineException exception : exceptions) {
				if (exception.isObservedOn(date)) {
					Calendar holStart = date.clone();
					Calendar holEnd = date.clone();
					
					// Each observed day becomes an exception from 00:00 to 23:59; a WorkException
					// adds its shifts as working ranges, and any other exception leaves the day's
					// exception without ranges.
					holEnd.set(Calendar.HOUR_OF_DAY, 23);
					holEnd.set(Calendar.MINUTE, 59);
					
					ProjectCalendarException projEx = projCal.addCalendarException(holStart.getTime(), holEnd.getTime());
					if (exception instanceof WorkException) {
						WorkException workEx = (WorkException) exception;
						for (int i = 0; i < workEx.getNumberShifts(); i++) {
							Pair<Date,Date> shift = getShift(workEx, i);
							projEx.addRange(new DateRange(shift.getFirst(), shift.getSecond()));
						}
					}
				}
			}
			date.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Turns each shift into one range on the base day: a shift starting at 22.0 hours that lasts 4
	 * hours runs from 22:00 to 02:00 of the next day, with no merging or splitting.
	 */
	private void setShifts(DailyRoutine dailyRoutine, List<DateRange> dateRanges)
	{
		int numShifts = dailyRoutine.getNumberShifts();
		for (int i = 0; i < numShifts; i++) {
			long shiftStart = Math.round(dailyRoutine.getShiftStart(i) * HOURS_TO_MILLIS);
			long shiftEnd = shiftStart + Math.round(dailyRoutine.getShiftHours(i) * HOURS_TO_MILLIS);

			Date start = new Date(HOURS_ONLY_DATE + shiftStart);
			Date end = new Date(HOURS_ONLY_DATE + shiftEnd);
			dateRanges.add(new DateRange(start, end));
		}
	}	

	/**
	 * Walks shifts in stored order, extending the current range while the next shift starts
	 * exactly where it ends: 8.0 for 4 hours then 12.0 for 5 hours gives one range from 08:00 to
	 * 17:00, while a second shift at 13.0 gives two ranges. Shifts that overlap or touch only out
	 * of order stay separate, and each closed range goes through addShift.
	 */
	private void setShiftsProject(DailyRoutine dailyRoutine, List<DateRange> dateRanges)
	{
		int numShifts = dailyRoutine.getNumberShifts();
		if (numShifts <= 0) {
			return;
		}
		long currStart = Math.round(dailyRoutine.getShiftStart(0) * HOURS_TO_MILLIS);
		long currEnd = currStart + Math.round(dailyRoutine.getShiftHours(0) * HOURS_TO_MILLIS);
		
		for (int i = 1; i < numShifts; i++) {
			// if this shift starts where the current one ends, extend it;
			// otherwise close the current shift and start this one
			long shiftStart = Math.round(dailyRoutine.getShiftStart(i) * HOURS_TO_MILLIS);
			long duration = Math.round(dailyRoutine.getShiftHours(i) * HOURS_TO_MILLIS);
			if (shiftStart == currEnd) { 
				currEnd += duration; 
			}
			else {
				addShift(dateRanges, currStart, currEnd);
				currStart = shiftStart;
				currEnd = shiftStart + duration;
			}
		}
		
		addShift(dateRanges, currStart, currEnd);

	}

	/**
	 * A range ending on another day is split at that day's midnight unless both ends are midnight:
	 * 22:00 for 4 hours adds 00:00 to 02:00 of the next day first, then 22:00 to midnight. A range
	 * of exactly 24 hours becomes the whole base day, so 06:00 for 24 hours yields midnight to
	 * midnight, and 00:00 to the next 00:00 stays whole.
	 */
	private void addShift(List<DateRange> dateRanges, long shiftStart, long shiftEnd)
	{
		Date start = new Date(HOURS_ONLY_DATE + shiftStart);
		Date end = new Date(HOURS_ONLY_DATE + shiftEnd);
		
		if (start.getDay() != end.getDay() && !(isMidnight(start) && isMidnight(end))) {
			// break up the shift along midnight
			Date endMidnight = new Date(end.getYear(), end.getMonth(), end.getDate());
			if (shiftEnd - shiftStart == (1000 * 60 * 60 * 24)) {
				Date startMidnight = new Date(start.getYear(), start.getMonth(), start.getDate());
				dateRanges.add(new DateRange(startMidnight, endMidnight));
			}
			else {
				dateRanges.add(new DateRange(endMidnight, end));
				dateRanges.add(new DateRange(start, endMidnight));
			}
		}
		else {
			dateRanges.add(new DateRange(start, end));
		}
		
		
	}

	/**
	 * Uses local-time hours, minutes and seconds; milliseconds are not checked.
	 */
	private boolean isMidnight(Date date) {
		if (date.getHours() == 0 && date.getMinutes() == 0 && date.getSeconds() == 0) {
           return true;			
		}
        return false;
	}
	
	/**
	 * Converts shift i of a work exception to base-day dates as setShifts does, without merging or
	 * splitting; start 20.5 with 6 hours ends at 02:30 of the next day.
	 */
	private Pair<Date,Date> getShift(WorkException workEx, int i)
	{
		double start = workEx.getShiftStart(i);
		double end = start + workEx.getShiftHours(i);
		
		Date startDate = new Date(HOURS_ONLY_DATE + Math.round(start * HOURS_TO_MILLIS));
		Date endDate = new Date(HOURS_ONLY_DATE + Math.round(end * HOURS_TO_MILLIS));
		
		return new Pair<Date,Date>(startDate, endDate);
	}
	
	/**
	 * Write the tasks to the current project file.
	 */
	protected void addTasks(SchedulingRuleActionHandler srah, ProjectFile project, Flow flow, Map<Identifier, ProjectCalendar> calMap)
	throws DomainException
	{
		// Each task is created in this flow's project, where addConstraints later finds it by the
		// same activity id.
		for (Identifier actId : flow.getActivities())
		{
			createTask(srah, project, actId, calMap);
		}
	}

	/** 
	 * Add task constraints to all the tasks in the given project.
	 */
	protected void addConstraints(SchedulingRuleActionHandler srah, ProjectFile project, Flow flow, List<ProjectFile> projectFiles)
	throws DomainException
	{
		// Runs only after every project's tasks exist; each activity's task is looked up in this
		// project by the activity id.
		for (Identifier actId : flow.getActivities())
		{
			Activity act = (Activity)srah.getElement(actId);
			Task task = project.getTaskByUniqueID(actId.getValue());
			assert task != null;
			setPredecessors(srah, project, task, act, projectFiles);
		}
	}

	/**
	 * Adds a predecessor link to the task for each constraint the helper returns for the activity.
	 * For buffer activities, each chain predecessor becomes a finish-to-start, zero-lag
	 * predecessor of this task, and this task becomes the same kind of predecessor of each chain
	 * successor, whose task must be in this project.
	 */
	protected void setPredecessors(SchedulingRuleActionHandler srah, ProjectFile project, Task task, Activity act, List<ProjectFile> projectFiles) throws DomainException
	{
		List<CoreElement> constraints = predecessorHelper.getDirectedConstraints(act, srah.getObjectModel());
		for (CoreElement constraint : constraints)
		{
			createPredecessor(srah, project, task, (ModelElement)constraint, projectFiles);
		}
		
		// Add the chaining predecessors for buffer activities
		if (act instanceof BoeingBuffer) {
			BoeingBuffer buff = (BoeingBuffer)act;
			
			List<Identifier> chainPreds = buff.getChainPredecessor();
			if (chainPreds != null) {
				for (Identifier pred : chainPreds) {
					createPredecessor(srah, project, task, pred, projectFiles);
				}
			}
			
			List<Identifier> chainSuccs = buff.getChainSuccessor();
			if (chainSuccs != null) {
				for (Identifier succ : chainSuccs) {
					Task succTask = project.getTaskByUniqueID(succ.getValue());
					assert succTask != null;
					createPredecessor(srah, project, succTask, act.getId(), projectFiles);
				}
			}
		}
	}

	
	/**
	 * The task's unique ID is the activity id, which createResourceAssignment and addConstraints
	 * rely on. Start also sets resume and end also sets early finish, each skipped when null.
	 * Duration is calendar hours: 1.25 days gives 30 hours, and -0.5 days gives 0. The calendar is
	 * the activity's, or in the domain mode that of the first resource of the first requirement
	 * when one is found.
	 */
	protected void createTask(SchedulingRuleActionHandler srah, ProjectFile project, Identifier actId, Map<Identifier, ProjectCalendar> calMap)
	throws DomainException
	{
		Activity act = (Activity)srah.getElement(actId);
		Task task = project.addTask();
		task.setUniqueID(actId.getValue());

		// In this domain the task name holds the activity's IP number.
		if (BOEING_HACK) {
			// The activity is cast to the domain subclass, so in this mode every exported activity
			// must be of that type.
			task.setName(((BoeingActivity)act).getIpNumber());
		}
		else {
			task.setName(act.getName());
		}

		ShaiCalendar start = act.getStartDate();
		if (start != null)
		{
			task.setStart(start.getTime());
			task.setResume(start.getTime());
		}
		ShaiCalendar end = act.getEndDate();
		if (end != null)
		{
			task.setFinish(end.getTime());
			task.setEarlyFinish(end.getTime());
		}
		
		// Negative durations are clamped to zero.
		double duration = Math.max(0, act.getDaysDuration()) * 24;
		task.setDuration(Duration.getInstance(duration, TimeUnit.HOURS));
		task.setIgnoreResourceCalendar(true);

		task.setEffortDriven(false);
		
		task.setType(TaskType.FIXED_DURATION);
		
		Identifier calId = act.getCalendar();

		if (BOEING_HACK) {
			List<Identifier> reqs = getFirstRequirements(act);
			if ((reqs != null) && (!reqs.isEmpty())) {
				ResourceRequirement rr = (ResourceRequirement)srah.getElement(reqs.get(0));
				Resource required = getFirstResource(srah, rr);
				if (required != null) {
					calId = required.getCalendar();
				}
			}
		}
		
		task.setCalendar(calMap.get(calId));
		
		// Subclass hook
		populateAdditionalTaskProperties(srah, act, task);
	}
	
	// Override point for subclasses.
	protected void populateAdditionalTaskProperties(SchedulingRuleActionHandler srah, Activity auroraActivity, Task projectTask) throws DomainException {
		
	}
	
	
	/**
	 * Reads the predecessor id, relation code and day offset from the constraint's properties; an
	 * offset of 1.5 days becomes 36 hours, and the code is mapped through RELATION_MAP.
	 */
	protected void createPredecessor(SchedulingRuleActionHandler srah, ProjectFile project, Task task, ModelElement constraint, List<ProjectFile> projectFiles) throws DomainException
	{
		Identifier other = (Identifier)constraint.getProperty("first").getValue();
		String relation = (String)constraint.getProperty("relation").getValue();
		double offset = (Double)constraint.getProperty("offset").getValue();
		offset = offset * 24; // Convert days to hours
	
		createPredecessor(srah, project, task, other, RELATION_MAP.get(relation), offset, projectFiles);
	}
	
	/**
	 * Chain links use a finish-to-start relation with no lag.
	 */
	protected void createPredecessor(SchedulingRuleActionHandler srah, ProjectFile project, Task task, Identifier pred, List<ProjectFile> projectFiles) throws DomainException
	{
		createPredecessor(srah, project, task, pred, RelationType.FINISH_START, 0, projectFiles);
	}
	
	
	/**
	 * Searches every project file for the predecessor's task, so links between flows survive when
	 * each flow is its own project; the first match is used. When no file holds it, the
	 * predecessor activity is fetched only for its name, a note goes to standard output and the
	 * link is dropped. Lag is converted into the successor project's default duration units.
	 */
	protected void createPredecessor(SchedulingRuleActionHandler srah, ProjectFile project, Task task, Identifier pred, RelationType type, double offset, List<ProjectFile> projectFiles) throws DomainException
	{
		Task predTask = null;
		for (ProjectFile eachProject : projectFiles) {
			predTask = eachProject.getTaskByUniqueID(pred.getValue());
			if (predTask != null) {
				break;
			}
		}
		
		if (predTask == null)
		{
			Activity predAct = (Activity)srah.getElement(pred);
			// If your predecessor is gone, you probably can't do anything about it..
			System.out.println(String.format("Ignoring constraint between %s and %s. Most likely this is " +
					"because we are exporting a single flow and they are in different flows.",
					task.getName(), predAct.getName()));
		} 
		else 
		{
			task.addPredecessor(predTask, type, getDurationForHours(offset, project));
		}
	}
	
	
	/**
	 * If the project properties give 8 hours per day and days are the default unit, 36 hours
	 * become 4.5 days.
	 */
	protected Duration getDurationForHours(double hours, ProjectFile project)
	{
		return getDurationForHours(hours, project.getProjectProperties().getDefaultDurationUnits(), project);
	}

	
	protected Duration getDurationForHours(double hours, TimeUnit toUnit, ProjectFile project) {
		// Converts a number of hours into a duration in the given unit.
		return Duration.convertUnits(hours, TimeUnit.HOURS, toUnit, project.getProjectProperties());
	}
}
