package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ImportLogger;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CreationUtilities {

	/**
	 * Process-wide static flags read by every creation method, so setting one affects all later
	 * calls from any caller.
	 */
	public static boolean IS_MASSIVE_MODEL = false;

	/**
	 * Sent as "suppress UI send" by most creation messages here. Holiday sets, resource
	 * requirements and generic elements do not send it.
	 */
	public static boolean SUPPRESS_UI_SEND = false; 

	/**
	 * Starts from the existing resource sets. A mapped name that is already present is created
	 * anew and its entry is overwritten with the new id.
	 */
	public static Map<String,Identifier> createResourceSets(SchedulingRuleActionHandler srah, Map<String,List<String>> rsrcSetMapping,
			Map<String,Identifier> rsrcHash) throws DomainException {
		Map<String,Identifier> rsrcSetHash = LookupUtilities.compileRsrcSetHash(srah);
		Identifier rootRsrcSet = (Identifier) srah.getGlobal("rootResourceSetId");
		for (String setName : rsrcSetMapping.keySet()) {
			// rootRsrcSet may be null here, in which case createResourceSet reads the global
			// again.
			Identifier newSet = createResourceSet(srah, rootRsrcSet, setName, rsrcSetMapping.get(setName), rsrcHash);
			rsrcSetHash.put(setName,newSet);
		}
		return rsrcSetHash;
	}
	
	public static Identifier createResourceSet(SchedulingRuleActionHandler srah, Identifier rootRsrcSet, String setName,
			List<String> rsrcs, Map<String, Identifier> rsrcHash) throws DomainException {
		return createResourceSet(srah, rootRsrcSet, setName, convertResourceList(rsrcs,rsrcHash));
	}
	
	/**
	 * Create a CapacityRoutine under resource rsrcId for the given period, shift durations and quantities
	 * @param srah
	 * @param rsrcId
	 * @param start
	 * @param end
	 * @param shiftDurations
	 * @param quantities
	 * @return the id of the new routine, or null if none was returned
	 * @throws DomainException 
	 */
	public static Identifier createCapacityRoutine(SchedulingRuleActionHandler srah, Identifier rsrcId, ShaiCalendar start,
			ShaiCalendar end, List<Long> shiftDurations, List<Double> quantities) throws DomainException {
		return createCapacityRoutine(srah, rsrcId, null, start, end, shiftDurations, quantities);
	}
	
	public static Identifier createCapacityRoutine(SchedulingRuleActionHandler srah, Identifier rsrcId, String altProp, ShaiCalendar start,
			ShaiCalendar end, List<Long> shiftDurations, List<Double> quantities) throws DomainException {		
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("start date",start));
		slotsChanged.add(new AttributeValue("end date",end));
		slotsChanged.add(new AttributeValue("shift durations",shiftDurations));
		slotsChanged.add(new AttributeValue("shift quantities",quantities));
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("client", rsrcId),
													new AttributeValue("slotsChangedArray", slotsChanged)};
		// The alternate resource property is sent only when given, so the two-list overload omits
		// it entirely.
		if (altProp != null) {
			params = AuroraUtil.extendArray(params, 
					new AttributeValue[]{new AttributeValue("alternate resource property", altProp)});
		}
		return create(srah, "CreateCapacityRoutine", params);
	}
	
	public static Identifier copyFlow(SchedulingRuleActionHandler srah, Identifier sourceFlow) throws DomainException {
		AttributeValue[] params = {new AttributeValue("orig",sourceFlow)};
		return create(srah,"CopyFlow",params);
	}
	
	/**
	 * Names missing from rsrcHash are skipped with a warning, so the result can be shorter than
	 * the input and keeps the input order. A null name list throws.
	 */
	protected static List<Identifier> convertResourceList(List<String> rsrcNames, Map<String, Identifier> rsrcHash) {
		List<Identifier> rsrcs = new ArrayList<Identifier>(rsrcNames.size());
		for (String rsrcName : rsrcNames) {
			Identifier rsrc = rsrcHash.get(rsrcName);
			if (rsrc == null) {
				System.out.println("WARNING: Could not find resource "+rsrcName);
				continue;
			}
			rsrcs.add(rsrc);
		}
		return rsrcs;
	}

	public static Identifier createResourceSet(SchedulingRuleActionHandler srah,
			Identifier rootRsrcSet, String name, List<Identifier> rsrcs) throws DomainException {
		if (rootRsrcSet == null) {
			rootRsrcSet = (Identifier) srah.getGlobal("rootResourceSetId");
		}
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name",name));
		// With a null list no resources slot is sent, leaving the new set without resources.
		if (rsrcs != null) {
			slotsChanged.add(new AttributeValue("resources",rsrcs));
		}
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("root",rootRsrcSet),
													   new AttributeValue("slotsChangedArray",slotsChanged),
													   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah, "CreateResourceSet", params);
	}
	
	public static Identifier copyResource(SchedulingRuleActionHandler srah, Identifier origin, boolean isInstance) throws DomainException {
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("orig",origin),
													   new AttributeValue("isInstance",isInstance)};
		return create(srah, "CopyResource", params);
	}
	
	/**
	 * Create a resource under parentRsrc, or under the root resource if parentRsrc is null
	 * @param srah
	 * @param parentRsrc
	 * @param name
	 * @param slotsChanged
	 * @param isInstance
	 * @return the id of the new resource, or null if none was returned
	 * @throws DomainException
	 */
	public static Identifier createResource(SchedulingRuleActionHandler srah, Identifier parentRsrc, String name, 
			List<AttributeValue> slotsChanged, Boolean isInstance) throws DomainException {
		// A null parent means the root resource, read from the rule handler's globals on each
		// call.
		if (parentRsrc == null) {
			Identifier rootRsrc = (Identifier) srah.getGlobal("rootResourceId");
			parentRsrc = rootRsrc;
		}
		if (slotsChanged == null) {
			slotsChanged = new ArrayList<AttributeValue>();
		}
		else {
			// The list is copied so that adding the name does not change the caller's list. The
			// same applies to the other copies made before adding slots.
			slotsChanged = new ArrayList<AttributeValue>(slotsChanged);
		}
		// With a null name no name slot is sent.
		if (name != null) {
			slotsChanged.add(new AttributeValue("name",name));
		}
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("parent",parentRsrc),
													   new AttributeValue("isInstance",isInstance),
													   new AttributeValue("slotsChangedArray",slotsChanged),
				   									   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah, "CreateResource", params);
	}
	
	/**
	 * Create all necessary parent resources up the entire parent chain, existing resources are reused. New resources are created as templates
	 * @return the id of the immediate parent, or null if the path is empty
	 */
	public static Identifier createParentSeriesAsNecessary(SchedulingRuleActionHandler srah, LinkedList<String> parentNamesRootLast, Map<String,Identifier> rsrcHash) throws DomainException {
		if (parentNamesRootLast.isEmpty()) {
			return null;
		}
		// Recursion stops at the first name already in rsrcHash; names above it are left in the
		// list and not looked at.
		String currRsrc = parentNamesRootLast.removeFirst();
		Identifier id = rsrcHash.get(currRsrc);
		if (id == null) {
			// The parent is resolved before the child is created. When the topmost name is reached
			// and the list is empty, this yields null and createResource falls back to the root
			// resource.
			Identifier parentId = createParentSeriesAsNecessary(srah, parentNamesRootLast, rsrcHash);
			// Passing false for isInstance makes every new parent a template.
			id = createResource(srah, parentId, currRsrc, new ArrayList<AttributeValue>(), false);
			rsrcHash.put(currRsrc, id);
		}
		return id;
	}
	
	public static Identifier createFlow(SchedulingRuleActionHandler srah, Identifier rootFlow, String flowName, 
			List<AttributeValue> slotsChanged, boolean instance) throws DomainException {
		return createFlow(srah,"CreateFlow",rootFlow,flowName,slotsChanged,instance);
	}

	/**
	 * Create a new flow element
	 * @param srah
	 * @param creationMsg
	 * @param rootFlow if supplied, the parent of this new flow (otherwise goes to the top level)
	 * @param flowName the name of this flow
	 * @param slotsChanged slot changes to be performed on the object as part of its creation, may be null
	 * @param instance is this an instance or a template?
	 * @return the id of the new flow, or null if none was returned
	 * @throws DomainException 
	 */
	public static Identifier createFlow(SchedulingRuleActionHandler srah, String creationMsg, Identifier rootFlow, String flowName,
			List<AttributeValue> slotsChanged, boolean instance) throws DomainException {
		if (slotsChanged == null) {
			slotsChanged = new ArrayList<AttributeValue>();
		}
		else {
			slotsChanged = new ArrayList<AttributeValue>(slotsChanged);
		}
		
		if (rootFlow == null) {
			rootFlow = (Identifier) srah.getGlobal("rootFlowId");
		}
		
		slotsChanged.add(new AttributeValue("name",flowName));
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("parent",rootFlow),
				   									   new AttributeValue("isInstance",instance),
				   									   new AttributeValue("slotsChangedArray",slotsChanged),
				   									   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah,creationMsg,params);
	}

	public static Identifier createActivityInFlow(String name, SchedulingRuleActionHandler srah,
			Identifier flowId, Identifier parentId, List<AttributeValue> setSlots) throws DomainException {
		return createActivityInFlow(name, srah, flowId, parentId, setSlots, false);
	}
	
	public static Identifier createActivityInFlow(String name, SchedulingRuleActionHandler srah,
			Identifier flowId, Identifier parentId, List<AttributeValue> setSlots, boolean preprocessEdits) throws DomainException {
		return createActivityInFlow(name, srah, flowId, parentId, setSlots, preprocessEdits, SUPPRESS_UI_SEND);
	}
	
	/**
	 * 
	 * @param name desired name of the new activity, may be null
	 * @param srah
	 * @param flowId
	 * @param parentId Null is acceptable in which case the root activity will be used
	 * @param setSlots Additional edits to be performed as part of the function
	 * @param preprocessEdits
	 * @param suppressUiSend forced to true for massive models
	 * @return the id of the new activity, or null if none was returned
	 * @throws DomainException
	 */
	public static Identifier createActivityInFlow(String name, SchedulingRuleActionHandler srah,
			Identifier flowId, Identifier parentId, List<AttributeValue> setSlots, boolean preprocessEdits, boolean suppressUiSend) throws DomainException {
		if (parentId == null) {
			Identifier rootAct = (Identifier) srah.getGlobal("rootActivityId");
			parentId = rootAct;
		}
		if (setSlots == null) {
			setSlots = new ArrayList<AttributeValue>();
		}
		else {
			setSlots = new ArrayList<AttributeValue>(setSlots);
		}
		// For a massive model, suppressUiSend is forced to true whatever the caller passed.
		if (IS_MASSIVE_MODEL) {
			suppressUiSend = true;
		}
		setSlots.addAll(setSlots);
		setSlots.add(new AttributeValue("name",name));
		AttributeValue[] updateMsgProps = new AttributeValue[]{new AttributeValue("activity",parentId),
				   							   				   new AttributeValue("flow",flowId),
				   							   				   new AttributeValue("slotsChangedArray",setSlots),
				   							   				   new AttributeValue("pre-process edits",preprocessEdits),
				   							   				   new AttributeValue("suppress UI send",suppressUiSend)};
	List<?> retVal = srah.sendRuleMessage("CreateActivityInFlow", updateMsgProps);
	// An empty or multi-element result only logs a warning. With more than one element the first
	// is still returned.
	if (retVal == null || retVal.size() != 1) {
		System.out.println("WARNING: received unexpected return when creating activity");
	}
	// Null only when nothing came back; otherwise the first element must be an Identifier or a
	// ClassCastException follows.
	return retVal == null || retVal.isEmpty() ? null : (Identifier) retVal.get(0);
	}

	public static Identifier createActivityInTree(SchedulingRuleActionHandler srah, Identifier rootActivity, String name) throws DomainException {
		if (rootActivity == null) {
			rootActivity = (Identifier) srah.getGlobal("rootActivityId");
		}
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name",name));
		// set this activity to a one-hour duration
		slotsChanged.add(new AttributeValue("days duration",Double.valueOf(1.0/24)));
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("activityParent",rootActivity),
				   new AttributeValue("slotsChangedArray",slotsChanged),
				   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah, "CreateActivityInTree", params);
	}
	
	/**
	 * Create a constraint between the two given activities requiring them to be separated by at least separation calendar hours
	 * @param srah
	 * @param first
	 * @param second
	 * @param separation
	 * @param note
	 * @throws DomainException 
	 */
	public static void createConstraint(SchedulingRuleActionHandler srah,
			Identifier first, Identifier second, double separation, String note) throws DomainException {
		createConstraint(srah, first, second, separation, note, "LEQ");
	}

	/**
	 * Create a finish-to-start constraint between the two given activities with the given qualifier and separation in hours
	 * @param srah
	 * @param first
	 * @param second
	 * @param separation
	 * @param note
	 * @param qualifier
	 * @throws DomainException 
	 */
	public static void createConstraint(SchedulingRuleActionHandler srah,
			Identifier first, Identifier second, double separation, String note, String qualifier) throws DomainException {
		createConstraint(srah, first, second, separation, note, qualifier, "FS");
	}
	/**
	 * Other overloads default the qualifier to LEQ and the relation to FS. Importance is always 1.
	 */
	public static Identifier createConstraint(SchedulingRuleActionHandler srah,
			Identifier first, Identifier second, double separation, String note, String qualifier, String relation) throws DomainException {
		AttributeValue[] updateMsgProps = new AttributeValue[]{new AttributeValue("type","temporalConstraintType"),
				   							   				   new AttributeValue("first",first),
				   							   				   new AttributeValue("second",second),
				   							   				   new AttributeValue("note",note),
				   							   				   new AttributeValue("importance",new Double(1)),
				   							   				   new AttributeValue("relation",relation),
				   							   				   new AttributeValue("qualifier",qualifier),
				   							   				   new AttributeValue("offset",new Double(separation/24)),
				   							   				   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah, "CreateConstraint", updateMsgProps);
	}

	public static Identifier createCalendar(SchedulingRuleActionHandler srah, String calName, String calDesc,
			List<Integer> workDays, List<AttributeValue> editList) throws DomainException {
		// No shifts list is passed here, so the "shifts" parameter is sent as null.
		return createCalendar(srah, calName, calDesc, workDays, null, editList);
	}

	public static Identifier createCalendar(SchedulingRuleActionHandler srah, String calName, String calDesc,
			List<Integer> workDays, List<Pair<Double, Double>> shifts, List<AttributeValue> editList) throws DomainException {
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("name",calName),
													   new AttributeValue("description",calDesc),
													   new AttributeValue("workdays", workDays),
													   new AttributeValue("shifts", shifts),
													   new AttributeValue("editList",editList),
													   new AttributeValue("suppress UI send",SUPPRESS_UI_SEND)};
		return create(srah, "CreateCalendar", params);
	}

	/**
	 * Returns the calendar id even when setting its routines fails. A CalendarException is logged
	 * and not rethrown. A null id means creation failed and no routine edit is sent.
	 */
	public static Identifier createCalendar(RuleActionHandler srah, ImportLogger logger, String calName, Map<Integer, List<Pair<Double,Double>>> workdayShifts, Identifier holidaySetId) throws DomainException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("name",calName);
		if (holidaySetId != null) {
			List<AttributeValue> editList = new ArrayList<AttributeValue>();
			editList.add(new AttributeValue("holidays",holidaySetId));
			params.put("editList",editList);
		}
		Identifier calId = null;
		List<?> results = srah.sendRuleMessage("CreateCalendar",params);
		if (results == null || results.isEmpty()) {
			logger.warning("Failed to create an Aurora calendar for "+calName);
		}
		else {
			calId = (Identifier) results.get(0);
		}
		
		// The weekday shifts are applied in a second message because the calendar must exist
		// before buildRoutine can read its routines.
		if (calId != null) {
			try {
				Routine routine = buildRoutine(srah, calId, workdayShifts);
				AttributeValue[] editParams = new AttributeValue[]{new AttributeValue(EditCalendar.ID_PROP,calId),
						new AttributeValue("property","routines"),
						new AttributeValue("action","edit"),
						new AttributeValue("value",routine)};
				srah.sendRuleMessage("EditCalendar",editParams);
			} catch (CalendarException e) {
				logger.exception(e);
			}
		}
		return calId;
	}
	
	/**
	 * Build a routine from the calendar's first routine (or a new one) with the given shifts for each weekday
	 * @param srah
	 * @param calendarId
	 * @param workdayShifts
	 * @throws DomainException 
	 * @throws CalendarException 
	 */
	public static Routine buildRoutine(RuleActionHandler srah, Identifier calendarId, Map<Integer,List<Pair<Double,Double>>> workdayShifts) throws DomainException, CalendarException {
		// Weekdays are numbered 1 to 7 as the keys of workdayShifts. Every weekday is replaced. A
		// day with no entry gets an empty DailyRoutine, so it has no working time.
		List<Routine> routines = srah.<Routine>getPropertyValueMultiple(calendarId, "routines", false);
		Routine routine;
		if (routines == null || routines.isEmpty()) {
			ShaiCalendar startOfTime = (ShaiCalendar) srah.getGlobal("start_of_time");
			ShaiCalendar endOfTime = (ShaiCalendar) srah.getGlobal("end_of_time");
			routine = new Routine(startOfTime,endOfTime);
		}
		else {
			// Only the first existing routine is used as the base; any others on the calendar are
			// not read here.
			routine = new Routine(routines.get(0));
		}

		for (int i=1; i <= 7; i++) {
			List<Pair<Double,Double>> shifts = workdayShifts.get(i);
			DailyRoutine daily = new DailyRoutine();
			if (shifts != null) {
				// Shift names restart at "Shift 1" for each weekday, in list order.
				int shiftCounter = 1;
				for (Pair<Double,Double> pair : shifts) {
					daily.addShift(pair.getFirst(), pair.getSecond(), String.format("Shift %d",shiftCounter++));
				}
			}
			routine.setDailyRoutineForWeekday(i, daily);
		}
		
		return routine;
	}

	public static Identifier createHolidaySet(SchedulingRuleActionHandler srah, String holidaySetName, String holidaySetDesc, 
			List<AttributeValue> editList) throws DomainException {
		AttributeValue[] params = new AttributeValue[]{new AttributeValue("name",holidaySetName),
													   new AttributeValue("description",holidaySetDesc),
													   new AttributeValue("editList",editList)};
		return create(srah, "CreateHolidaySet", params);
	}
	
	public static Identifier createResourceRequirement(SchedulingRuleActionHandler srah, Identifier resId, Identifier actId, double quantity, List<AttributeValue> setSlots) throws DomainException {
		return createResourceRequirement(srah, resId, actId, quantity, 0, setSlots);
	}

	/**
	 * which_option selects the option of the activity that receives this requirement. The short
	 * overload uses option 0.
	 */
	public static Identifier createResourceRequirement(SchedulingRuleActionHandler srah, Identifier resId,
			Identifier actId, double quantity, int which_option, List<AttributeValue> setSlots) throws DomainException {
		if (setSlots == null) {
			setSlots = new ArrayList<AttributeValue>();
		}
		else {
			setSlots = new ArrayList<AttributeValue>(setSlots);
		}
		setSlots.addAll(setSlots);
		AttributeValue[] params = new AttributeValue[]{new AttributeValue(CreateResourceOptionElement.ID_PROP,actId),
													   new AttributeValue("resource",resId),
													   new AttributeValue("slotsChangedArray",setSlots),
													   new AttributeValue("whichOption",which_option),
													   new AttributeValue("quantity",quantity)};
		return create(srah, "CreateResourceOptionElement", params);
	}

	public static Identifier createElement(SchedulingRuleActionHandler srah, String name, String createRule,
			List<AttributeValue> slotsChanged) throws DomainException {
		if (slotsChanged == null) {
			slotsChanged = new ArrayList<AttributeValue>();
		}
		else {
			slotsChanged = new ArrayList<AttributeValue>(slotsChanged);
		}
		if (name != null) {
			slotsChanged.add(new AttributeValue("name",name));
		}
		// Only the slot changes are sent. Any parent or placement is left to the named creation
		// rule.
		AttributeValue[] params = new AttributeValue[]{new AttributeValue(EditRule.SLOTS_CHANGED_PROP,slotsChanged)};
		return create(srah,createRule,params);
	}

	/**
	 * If there is a valid return value, returns ID of the newly created object or null if no such ID 
	 * @param srah
	 * @param ruleName
	 * @param params
	 * @return
	 * @throws DomainException if there is a domain exception thrown during the creation process
	 */
	public static Identifier create(SchedulingRuleActionHandler srah, String ruleName, AttributeValue[] params) throws DomainException {
		Identifier ret = null;
		List<?> results = srah.sendRuleMessage(ruleName,params);
		if (results != null && !results.isEmpty()) {
			ret =  (Identifier) results.get(0);
		}
		return ret;
	}

	/**
	 * Turns a start and end clock time into a pair of start hour and length in hours. An end at or
	 * before the start is taken as the next day: 22:00 to 06:00 gives -16, plus 24, so (22.0,
	 * 8.0). Equal times give a full 24-hour shift.
	 */
	public static Pair<Double, Double> getShift(Date startDate, Date endDate) {
		double start = getHoursDouble(startDate);
		double end = getHoursDouble(endDate);
		double diff = end-start;
		// Zero is included on purpose, so a shift whose start equals its end is treated as lasting
		// a whole day rather than nothing.
		if (diff <= 0.) {
			diff+=24;
		}
		return new Pair<Double,Double>(start,diff);
	}
	
	/**
	 * Hour of day as a fraction, read in the JVM's default time zone through the deprecated Date
	 * getters. 08:30 gives 8.5. Seconds are ignored.
	 */
	protected static Double getHoursDouble(java.util.Date date) {
		double ret =date.getHours();
		ret+=date.getMinutes()/60.;
		return ret;
	}
}
