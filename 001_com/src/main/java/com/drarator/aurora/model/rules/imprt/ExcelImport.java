/*
 * Abstract rule that imports a spreadsheet into the scheduling model by sending rule and edit
 * messages through the SchedulingRuleActionHandler. fire runs the sequence: it announces the
 * start, creates a round-the-clock project calendar and a weekday display calendar, reads the file
 * name from the message, and passes the subclass-built ExcelWrapper to createResources and then
 * createTasks, emitting progress at 0, 50, 99 and 100 before announcing completion. Subclasses do
 * the reading and mapping and call the protected helpers to create resources, resource sets,
 * flows, activities, requirements and constraints. The helpers share state set earlier: srah and
 * the calendar ids come from fire, and the flow dates come from createFlow, so createFlow must run
 * before createTask for tasks to fall back to the flow's early start.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.excel.ExcelResource;
import com.drarator.aurora.filing.excel.ExcelTask;
import com.drarator.aurora.filing.excel.ExcelWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressSender;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ExcelImport extends SchedulingMessageRule {

	public static final String IMPORT_FROM_EXCEL = "ImportFromExcel";
	public static final String FILE_NAME_PARAM = "filename";
	public static final String START_IMPORT_FROM_EXCEL = "StartImportFromExcel";
	public static final String IMPORT_FROM_EXCEL_COMPLETE = "ImportFromExcelComplete";
	public static final String PROGRESS_MSG = "Importing...";

	protected ProgressSender progressSender = new ProgressSender();

	protected Dispatcher dispatcher;
	protected SchedulingRuleActionHandler srah;
	protected String filename;

	/**
	 * Set by fire and attached by createFlow to each flow it creates; if calendar creation throws,
	 * the exception is only reported and a field not yet assigned keeps its earlier value, null on
	 * a first run.
	 */
	protected Identifier _calId;
	protected Identifier _displayCalId;
	/**
	 * Hold the dates from the most recent createFlow call that supplied them; a later call with a
	 * null date leaves the earlier value in place.
	 */
	protected ShaiCalendar _flowEarlyStart;
	protected ShaiCalendar _flowLateEnd;

	protected static final String LOAD_FILE = "Loading file";
	protected static final String CREATE_RES = "Creating resources";
	protected static final String CREATE_ACT = "Creating activities";


	public ExcelImport() {
		this(IMPORT_FROM_EXCEL);
	}
	
	public ExcelImport(String msg) {
		super(msg);
	}

	@Override
	public void initialize(SchedulingRuleActionHandler actionHandler, ConfigObject co)
	throws DomainException
	{
		super.initialize(actionHandler, co);
		dispatcher = MessagingFacade.coreDispatcher();
	}
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {

		// Kept in a field because the helpers that subclasses call from createResources and
		// createTasks use this handler rather than taking it as a parameter; it is not set by
		// initialize.
		this.srah = srah;
		srah.sendAuroraMessage(new AuroraMessage(START_IMPORT_FROM_EXCEL));
		
		// Calendars are created before any flow, so createFlow can attach them. A
		// CalendarException is reported and the import goes on, while a DomainException from
		// createCalendar propagates out of fire.
		try {
			_calId = createCalendar("Project", getProjectWorkdays());
			_displayCalId = createCalendar("Display", getDefaultWorkdays());
		} catch (CalendarException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
		}

		progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 0);

		// The cast fails with ClassCastException if the filename field holds anything other than a
		// String.
		filename = (String)msg.getField(FILE_NAME_PARAM);
		ExcelWrapper importer = createImporter(filename);
		createResources(importer);

		progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 50);

		createTasks(importer);
		progressSender.sendProgressMessage(dispatcher, PROGRESS_MSG, 99);
		// Unlike the earlier steps, the final 100 is queued rather than sent.
		progressSender.queueProgressMessage(dispatcher, PROGRESS_MSG, 100);

		srah.sendAuroraMessage(new AuroraMessage(IMPORT_FROM_EXCEL_COMPLETE));
	}

	/**
	 * Starts from an empty slot list, so only description and quantity, when set, are sent at
	 * creation.
	 */
	public Identifier createResource(ExcelResource resource) {
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		return createResource(resource, slotsChanged);
	}

	/**
	 * Adds description and quantity to the caller's list, so that list is changed, then creates
	 * the resource under the root resource and, on success, sets efficiency and calls the subclass
	 * hook. Returns null when creation yields no id or a DomainException is caught and reported.
	 */
	public Identifier createResource(ExcelResource resource
			, List<AttributeValue> slotsChanged) {
		try {
			Identifier rootResourceID = (Identifier) srah
				.getGlobal("rootResourceId");
			if (resource.description != null)
				slotsChanged.add(new AttributeValue("description", resource.description));
			if (resource.quantity != null)
				slotsChanged.add(new AttributeValue("quantity", resource.quantity));

			Identifier resId = CreationUtilities.createResource(srah, rootResourceID
					, resource.name, slotsChanged, true);
			if (resId != null) {
				setProperty(resId, "efficiency", resource.effeciency);
				setResourceProperties(resId, resource);
			}
			else
				System.out.println("Failed to create an Aurora resource for " +
						resource.toString());
			return resId;
		} catch (DomainException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
			return null;
		}
	}

	/**
	 * Creates the set under the root resource set; returns null after reporting a DomainException.
	 */
	public Identifier createResourceSet(String name) {
		try {
			Identifier rootResSetID = (Identifier) srah.getGlobal("rootResourceSetId");
			return CreationUtilities.createResourceSet(srah, rootResSetID, name, null);
		} catch (DomainException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
			return null;
		}
	}

	/**
	 * Edits the set's resources slot to the given ids; a DomainException is only printed, so the
	 * caller is not told about the failure.
	 */
	public void setResourceSetMembers(Identifier resSetId, List<Identifier> ids) {
		try {
			EditUtilities.editResourceSet(srah, resSetId, "resources", ids);
		} catch (DomainException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a single slot edit as a GuiEditResourceSet message; createResource uses it for a
	 * resource's efficiency.
	 */
	protected void setProperty(Identifier id, String property, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditRule.ID_PROP, id);
		List<AttributeValue> slotsChanged = 
			new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue(property,value));
		params.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
		srah.sendAuroraMessage("GuiEditResourceSet", params);
	}

	/**
	 * Wraps one name/value pair in a one-element list under the user attributes slot;
	 * setUserAttributes sends a caller-built list the same way.
	 */
	protected void setUserAttribute(Identifier id, String attributeName, String value)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditRule.ID_PROP, id);
		List<Pair<?,?>> userAttributes = new ArrayList<Pair<?,?>>();
		userAttributes.add(new Pair<String, String>(attributeName, value));
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("user attributes", userAttributes));
		params.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
		srah.sendAuroraMessage("GuiEditResourceSet", params);
	}
	
	protected void setUserAttributes(Identifier id, List<Pair<?, ?>> userAttributes)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put(EditRule.ID_PROP,id);
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("user attributes",userAttributes));
		params.put(EditRule.SLOTS_CHANGED_PROP,slotsChanged);
		srah.sendAuroraMessage("GuiEditResourceSet",params);
	}

	/**
	 * Creates an instance flow under the root flow with its name, optional dates and, once _calId
	 * is set, both calendars. Returns the first result id, or null when there is no result or a
	 * DomainException is caught.
	 */
	public Identifier createFlow(String name, Date earlyStart
			, Date lateEnd) {
		try {
			// get root flow ID
			Identifier parent = (Identifier) srah.getGlobal("rootFlowId");

			Map<String, Object> params = new HashMap<String, Object>();
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			slotsChanged.add(new AttributeValue("name", name));
			
			if (earlyStart != null) {
				// Saved so that createTask can give tasks without their own start this flow's
				// early start.
				_flowEarlyStart = new ShaiCalendar(earlyStart);
				slotsChanged.add(new AttributeValue("early start date"
						, _flowEarlyStart));
			}
			if (lateEnd != null) {
				_flowLateEnd = new ShaiCalendar(lateEnd);
				slotsChanged.add(new AttributeValue("late end date"
						, _flowLateEnd));
			}
			// Both calendars are attached together, gated only on the project calendar id.
			if (_calId != null) {
				slotsChanged.add(new AttributeValue("calendar", _calId));
				slotsChanged.add(new AttributeValue("display calendar", _displayCalId));
			}
			params.put("parent", parent);
			params.put("isInstance", true);
			params.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);

			List<?> results = srah.sendRuleMessage(
					"CreateFlow",  params);
			if (results != null && !results.isEmpty()) {
				Identifier id = (Identifier) results.get(0);
				return id;
			} else {
				System.out.println("Failed to create an Aurora flow for " +
						name);
				return null;
			}
		} catch (DomainException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
			return null;
		}
	}

	/**
	 * Builds the activity's slots from the ExcelTask and creates it in flowId under the root
	 * activity; on success the subclass hook adds further properties. Returns null when no id
	 * comes back or a DomainException is caught.
	 */
	protected Identifier createTask(ExcelTask task, Identifier flowId) {
		try {
			// get root activity ID
			Identifier rootActId = (Identifier) srah.getGlobal("rootActivityId");

			Map<String, Object> params = new HashMap<String, Object>();
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			// Line breaks are stripped from the name and the id; the IP Number slot is sent even
			// when the id is null.
			if (task._name != null)
				slotsChanged.add(new AttributeValue("name", task._name.replaceAll("[\\n\\r]", "")));
			String id = task._id;
			if (id != null)
				id = id.replaceAll("[\\n\\r]", "");
			slotsChanged.add(new AttributeValue("IP Number", id));
			
			// A null or zero duration with both dates is derived from the task's calendar, or the
			// display calendar if the task has none: 5 workdays at 8 hours a day gives 2400
			// minutes, written back into the task, and 40/24, about 1.67 days. A zero duration
			// with a missing date falls to the next branch and sends 0 days.
			if ((task._durationMinutes == null || task._durationMinutes == 0D)
					&& task._startDate != null && task._endDate != null) {
				SchedulingCalendar cal = (SchedulingCalendar) srah.getElement(task._calendar);
				if (cal == null)
					cal = srah.getDisplayCalendar();
				double hoursPerDay = cal.getStandardDailyRoutine(null).getTotalHours();
				Double workdays = (double)cal.getNumWorkdays(new ShaiCalendar(task._startDate)
						, new ShaiCalendar(task._endDate));
				task._durationMinutes = workdays*hoursPerDay*60;
				slotsChanged.add(new AttributeValue("days duration", workdays*hoursPerDay/24));
			}
			else if (task._durationMinutes != null) {
				// Duration in minutes converted to 24-hour days: 2880 minutes gives 2.0. A null
				// duration with a missing date sends no duration.
				slotsChanged.add(new AttributeValue("days duration"
						, (task._durationMinutes/(60 * 24))));
			}

			// A task without its own start takes the last flow early start; a task without an end
			// gets no late end, since there is no flow fallback for it.
			if (task._startDate != null)
				slotsChanged.add(new AttributeValue("early start date"
						, new ShaiCalendar(task._startDate)));
			else if (_flowEarlyStart != null)
				slotsChanged.add(new AttributeValue("early start date"
						, _flowEarlyStart));
			if (task._endDate != null)
				slotsChanged.add(new AttributeValue("late end date"
						, new ShaiCalendar(task._endDate)));
			if (task._risk != null)
				slotsChanged.add(new AttributeValue("risk", task._risk));

			params.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
			params.put("activity", rootActId);
			params.put("flow", flowId);

			List<?> results = srah.sendRuleMessage(
					"CreateActivityInFlow",  params);
			if (results != null && !results.isEmpty()){
				Identifier actId = (Identifier) results.get(0);
				setTaskProperties(actId, task);
				return actId;
			} else {
				System.out.println("Failed to create an Aurora activity for " +
						task._id);
				return null;
			}

		} catch (DomainException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
			return null;
		}
	}


	/**
	 * Uses a quantity of 1.
	 */
	protected Identifier createResourceRequirement(Identifier actId
			, Identifier resId) {
		return createResourceRequirement(actId, resId, 1D);
	}

	/**
	 * Adds the resource to the activity as option 0 with the given quantity; returns the new
	 * element's id, or null when there is no result or a DomainException is caught and reported.
	 */
	protected Identifier createResourceRequirement(Identifier actId
			, Identifier resId, double quantity) {
		try{
			AttributeValue[] params = {new AttributeValue(CreateResourceOptionElement.ID_PROP
					, actId)
					, new AttributeValue("resource", resId)
					,new AttributeValue("whichOption", 0)
					,new AttributeValue("quantity", quantity)};
			List<?> results = srah.sendRuleMessage(
					"CreateResourceOptionElement",  params);
			if (results != null && !results.isEmpty()) {
				Identifier conId = (Identifier) results.get(0);
				return conId;
			} else {
				System.out.println("Failed to create FS Constraint");
				return null;
			}
		} catch (DomainException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER)
				.handleException(e);
			return null;
		}
	}

	/**
	 * Sends a temporal constraint from pred to succ with relation FS, qualifier EQ, offset 0 and
	 * importance 1; createFleSConstraint differs only in using LEQ. A DomainException here is
	 * printed rather than passed to the central handler, and null is returned.
	 */
	protected Identifier createFEqualSConstraint(Identifier pred, Identifier succ) {
		AttributeValue[] updateMsgProps = {new AttributeValue("type","temporalConstraintType"),
		new AttributeValue("first",pred),
		new AttributeValue("second", succ),
		new AttributeValue("relation", "FS"),
		new AttributeValue("qualifier", "EQ"),
		new AttributeValue("offset", 0d),
		new AttributeValue("importance", 1d)
		};
		try {
			List<?> results = srah.sendRuleMessage("CreateConstraint"
					,updateMsgProps);
			if (results != null && !results.isEmpty()) {
				Identifier conId = (Identifier) results.get(0);
				return conId;
			} else {
				System.out.println("Failed to create FS Constraint");
				return null;
			}
		} catch (DomainException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected Identifier createFleSConstraint(Identifier pred, Identifier succ) {
		AttributeValue[] updateMsgProps = {new AttributeValue("type","temporalConstraintType"),
		new AttributeValue("first",pred),
		new AttributeValue("second", succ),
		new AttributeValue("relation", "FS"),
		new AttributeValue("qualifier", "LEQ"),
		new AttributeValue("offset", 0d),
		new AttributeValue("importance", 1d)
		};
		try {
			List<?> results = srah.sendRuleMessage("CreateConstraint"
					,updateMsgProps);
			if (results != null && !results.isEmpty()) {
				Identifier conId = (Identifier) results.get(0);
				return conId;
			} else {
				System.out.println("Failed to create FS Constraint");
				return null;
			}
		} catch (DomainException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The guards throw IllegalArgumentException before any message is sent; because they trigger
	 * only on null, the roe messages show null as the id. A DomainException from sending
	 * propagates, and the send's result is discarded.
	 */
	public void createSameResourceConstraint(Identifier first, Identifier second,
			Identifier roe1, Identifier roe2, double importance) throws DomainException {
		if (first.equals(second))
			throw new IllegalArgumentException("Cannot constrain a task with itself: " +
					first);
		if (roe1 == null)
			throw new IllegalArgumentException("Attempting to constrain " + first + 
					" by an unrelated Resource or ResourceSet with ID: " + roe1);
		if (roe2 == null)
			throw new IllegalArgumentException("Attempting to constrain " + second + 
					" by an unrelated Resource or ResourceSet with ID: " + roe2);

		srah.sendRuleMessage("CreateConstraint",
				new AttributeValue("type","sameResourceConstraintType"),
				new AttributeValue("first",first),
				new AttributeValue("second",second),
				new AttributeValue("roe1",roe1),
				new AttributeValue("roe2",roe2),
				new AttributeValue("importance",importance));
	}



	/**
	 * Subclass hooks: fire calls createImporter, createResources and createTasks in that order,
	 * and setTaskProperties and setResourceProperties run after each successful createTask or
	 * createResource.
	 */
	protected abstract ExcelWrapper createImporter(String fileName);
	protected abstract void createResources(ExcelWrapper importer);
	protected abstract void createTasks(ExcelWrapper importer) throws DomainException;
	protected abstract void setTaskProperties(Identifier actId, ExcelTask task);
	protected abstract void setResourceProperties(Identifier resId, ExcelResource resource);

	/**
	 * Creates a calendar by name, then sends an EditCalendar edit of its routines property with a
	 * routine built from workdayShifts. Returns null when CreateCalendar yields no results; a null
	 * first result is returned as is, without the edit.
	 */
	protected Identifier createCalendar(String calName
			, Map<Integer, List<Pair<Double, Double>>> workdayShifts) 
	throws DomainException, CalendarException {

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("name",calName);
		Identifier calId = null;

		List<?> results = null;
		results = srah.sendRuleMessage("CreateCalendar", params);

		if (results != null && !results.isEmpty()){
			calId = ((Identifier)results.get(0));
			if (calId != null) {
				Routine routine = buildRoutine(srah, calId, workdayShifts);
				AttributeValue[] params2 = {new AttributeValue(EditCalendar.ID_PROP,calId),
						new AttributeValue("property","routines"),
						new AttributeValue("action", "edit"),
						new AttributeValue("value", routine)};
				srah.sendRuleMessage("EditCalendar", params2);
			}
			return calId;
		} else {
			System.out.println("Failed to create an Aurora calendar for " +
					calName);
			return null;
		}
	}

	/**
	 * Maps weekdays 1 to 7 to one 0 to 24 shift, so every day is fully working; all seven days
	 * share the same list instance.
	 */
	protected Map<Integer, List<Pair<Double, Double>>> getProjectWorkdays() {
		Map<Integer, List<Pair<Double, Double>>> workdays = 
			new HashMap<Integer, List<Pair<Double, Double>>>();

		List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();
		shifts.add(new Pair<Double, Double>(0D, 24D));

		for (int i = 1; i <= 7; i++)
			workdays.put(i, shifts);
		return workdays;
	}

	/**
	 * Only days 2 to 6 get a shift, from 7 to 8; days 1 and 7 are absent from the map, so
	 * buildRoutine gives them an empty DailyRoutine.
	 */
	protected Map<Integer, List<Pair<Double, Double>>> getDefaultWorkdays() {
		Map<Integer, List<Pair<Double, Double>>> workdays = 
			new HashMap<Integer, List<Pair<Double, Double>>>();

		List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();
		shifts.add(new Pair<Double, Double>(7D, 8D));

		for (int i = 2; i <= 6; i++)
			workdays.put(i, shifts);
		return workdays;
	}


	/**
	 * Copies the calendar's first existing routine, or builds a new one from the global
	 * start_of_time to end_of_time, then replaces the DailyRoutine of each weekday 1 to 7. A day
	 * missing from the map or with an empty list gets an empty DailyRoutine; shifts are named
	 * Shift 1, Shift 2 and so on in list order.
	 */
	protected static Routine buildRoutine(RuleActionHandler srah, 
			Identifier calendarId, Map<Integer, List<Pair<Double, Double>>> workdayShifts) 
	throws DomainException, CalendarException {
		List<Routine> routines =
			(List<Routine>) srah.<Routine>getPropertyValueMultiple(calendarId, "routines", false);
		Routine routine;
		if (routines != null && !routines.isEmpty())
			routine = new Routine(routines.get(0));
		else {
			ShaiCalendar startOfTime = (ShaiCalendar) srah.getGlobal("start_of_time");
			ShaiCalendar endOfTime = (ShaiCalendar) srah.getGlobal("end_of_time");
			routine = new Routine(startOfTime, endOfTime);
		}

		for (int i = 1; i <= 7; i++) {
			List<Pair<Double, Double>> shifts = workdayShifts.get(i);

			DailyRoutine daily = new DailyRoutine();
			if (shifts != null && shifts.size() > 0) {
				int shiftCounter = 1;
				for (Pair<Double, Double> pair : shifts) {
					daily.addShift(pair.getFirst(), pair.getSecond(), 
							String.format("Shift %d", shiftCounter++));
				}
			}
			routine.setDailyRoutineForWeekday(i, daily);
		}

		return routine;
	}

}
