/*
 * Specializes the generic model reconstitution helper for a load: it fixes the element creation
 * order, resets shared registries, and then, through overridden hooks the superclass calls while
 * rebuilding elements, migrates and cleans each element. Resources, resource sets, activities,
 * flows and constraints get missing properties added, dangling identifier references dropped and
 * older stored formats converted. Two text reports, one for inconsistent capacity plans and one
 * for duplicate IP numbers, exist only while reconstituteModel runs. Hooks append to them, and
 * non-empty reports are dispatched as warnings afterwards. Several stored globals are copied into
 * static fields of other classes, so a load changes process-wide state.
 */
package com.drarator.boeing.model;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModelReconstitutionHelper;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.model.elements.properties.VersionInfo;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConfiguredProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.analysis.montecarlo.distributions.GaussianDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistributionDefinition;
import com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.BufferIncursionInfo;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;
import com.drarator.boeing.model.rules.BoeingUniqueIdManager;
import com.drarator.boeing.model.rules.EditActivity;
import com.drarator.boeing.model.rules.SetGlobalValue;
import com.drarator.boeing.model.rules.SwitchToMultishipMode;
import com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingDomainModelReconstitutionHelper extends DomainModelReconstitutionHelper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingDomainModelReconstitutionHelper.class);

	/**
	 * Hands the model and configuration to the superclass; the _domainModel and _config fields
	 * used throughout this class are inherited from it.
	 */
	public BoeingDomainModelReconstitutionHelper(SchedulingDomainModel domainModel, ConfigObject config) {
		super(domainModel, config);
	}
	
	/**
	 * Public mutable static flag, so setting it affects every instance in the process; it starts
	 * false, which means settings are not scrubbed unless some caller turns it on.
	 */
	public static boolean SCRUB_SCHEDULE_SETTINGS = false;
	@Override
	protected boolean shouldScrubScheduleSettings() { return SCRUB_SCHEDULE_SETTINGS; }

	@Override
	protected void initCreationOrder() {
		// Replaces the inherited CREATION_ORDER with these type names. Capacity routines come
		// before resources: checkCapacityPlans looks routines up in the model while a resource is
		// sanitized and silently skips any it cannot find.
		String[] order = new String[] {"holiday_set", "calendar", "flow", 
				"activity", "buffer", "capacity_routine", "resource", "resource_set", "resource_requirement", "constraint"};
		CREATION_ORDER = order;
	}
	
	/**
	 * Holds one line per resource whose capacity plan is inconsistent; it is non-null only inside
	 * reconstituteModel, and sanitizeRsrc runs the capacity check only while it is non-null.
	 */
	StringBuilder _capPlanIssueReport;
	private static final boolean CHECK_OVERLAPPING_IPS = true;
	/**
	 * Holds one "IP (line)" entry per duplicate IP number found by sanitizeActivity, with the same
	 * null-outside-a-load lifetime as the capacity report.
	 */
	StringBuilder _overlappingIpReport;
	private static final boolean MANUALLY_SET_PROJ_BUFFER_SIZING = false;

	/**
	 * Synchronized because both report fields are per-instance state that the hooks write into
	 * during the superclass load. Order matters: reports are created, the IP registry is reset,
	 * the superclass rebuilds the model (calling the hooks), and only then are the filled reports
	 * read and dispatched.
	 */
	@Override
	protected synchronized void reconstituteModel(boolean isDatabaseLoad, boolean pureGui, Object supplementalDumpInfo) {
		_capPlanIssueReport = new StringBuilder();
		_overlappingIpReport = new StringBuilder();
		// Clears the shared IP registry so the uniqueness check in sanitizeActivity starts empty
		// for this load and compares only IPs of this model.
		BoeingUniqueIdManager.getIpNumberManager().reset();
		super.reconstituteModel(isDatabaseLoad, pureGui, supplementalDumpInfo);
		String reportText = _capPlanIssueReport.toString();
		// The warning is raised only when at least one resource was appended; an empty builder
		// means every checked plan was consistent.
		if (reportText.length() > 0) {
			String warningText = "Some of your capacity plans were inconsistent " 
					+ "(they either had overlaps, gaps, or were inside-out). " 
					+ "Until this is fixed, some scheduling and display behavior may be unpredictable.\n"
					+ "If this is an old model, this issue was caused by gaps in the capacity plan maintenance logic " 
					+ "that allowed capacity plans to become inconsistent through a series of edits.\n"
					+ "If this is a new model (created or updated more recently than mid-August 2016), please report the issue, along with any available information about recent capacity plan updates.\n"
					+ "The inconsistent resources are:\n" + reportText;
			// Each warning is both dispatched as a "DisplayWarning" message, with the text in
			// "directions" and a window title, and echoed to standard output.
			AuroraMessage warningMessage = new AuroraMessage("DisplayWarning");
			warningMessage.setField("directions", warningText);
			warningMessage.setField("windowTitle", "Capacity Plans Inconsistent");
			MessagingFacade.coreDispatcher().acceptMsg(warningMessage);
			System.out.println(warningText);
		}

		reportText = _overlappingIpReport.toString();
		if (reportText.length() > 0) {
			String warningText = "You have duplicate IPs. IP uniqueness is assumed for several important functions, including import from CMAD and reference copy/paste.\n"
					+ "Please eliminate the redundancies as soon as possible.\n"
					+ "Note that this is supposed to be prevented.\n"
					+ "If this is a relatively new model (created/updated within the last month), please send the model with redundancies to Aurora support, along with any information about how the model was constructed.\n\n"
					+ "Redundancies (line number in parentheses):\n"
							+ reportText;
			AuroraMessage warningMessage = new AuroraMessage("DisplayWarning");
			warningMessage.setField("directions", warningText);
			warningMessage.setField("windowTitle", "Redundant IP Numbers");
			MessagingFacade.coreDispatcher().acceptMsg(warningMessage);
			System.out.println(warningText);
		}

		// The unchecked cast relies on "cluster layers" holding a list of LayerDefinition, which
		// is what initLayerStatus stores; a null or empty list sends nothing.
		List<IntermediateActivityLayerManager.LayerDefinition> layers = (List<IntermediateActivityLayerManager.LayerDefinition>) _domainModel.getGlobal("cluster layers");
		if (layers != null && layers.size() > 0) {
			// send this to ensure the services are configured
			AuroraMessage setGlobalMsg = new AuroraMessage("SetGlobalValue");
			// The same list object already held in the model globals is re-sent as the value.
			setGlobalMsg.setField("prop", "cluster layers");
			setGlobalMsg.setField("value", layers);
			MessagingFacade.coreDispatcher().acceptMsg(setGlobalMsg);
		}
		// Nulling the reports after dispatch makes the hooks skip report building when they run
		// outside a load, since each checks for null first.
		_capPlanIssueReport = null;
		_overlappingIpReport = null;
	}
	
    /**
     * When no stored layer list exists, derives one from the activities: each distinct non-null
     * "intermediate layer property" value becomes one LayerDefinition. For example, activities
     * with values "zone", "zone" and unset give a single "zone" layer. The new list is stored on
     * the global element, put in the globals map and passed to super; if no activity has a value,
     * super receives null.
     */
    @Override
	protected void initLayerStatus(ModelElement globalElement, Map<String, Object> globals, List<IntermediateActivityLayerManager.LayerDefinition> layers) {
		// add layers info if not present
		if (layers == null) {
			Set<String> layerProps = new HashSet<String>();
				for (ModelElement act : _domainModel.getElementsOfType("activity")) {
					if (act.hasProperty("intermediate layer property")) {
				layerProps.add((String)act.getPropertyValue("intermediate layer property"));
					}
				}
			// A HashSet holds at most one null, so one remove covers every activity whose property
			// exists but is unset.
			layerProps.remove(null); // remove null if present
			if (layerProps.size() > 0) {
				layers = new ArrayList<IntermediateActivityLayerManager.LayerDefinition>();
				for (String prop : layerProps) {
					layers.add(new IntermediateActivityLayerManager.LayerDefinition(prop));
				}
				// The property must be added before it can be set; the same list then goes into
				// the globals map, so both share one object.
				globalElement.addProperty("cluster layers", "", false);
				globalElement.setProperty("cluster layers", layers);
				globals.put("cluster layers", layers);
			}
		}
		super.initLayerStatus(globalElement, globals, layers);
	}

	/**
	 * Adds any of four properties an older resource lacks, so every resource has them before the
	 * superclass builds it.
	 */
	@Override
	protected void createRsrcInGui(ModelElement el) {
		// if necessary, add the 'position specific' property
		if (!el.hasProperty("position specific")) {
			el.addProperty("position specific", "Boolean", false, 10);
		}
		if (!el.hasProperty("repeatable assignments")) {
			el.addProperty("repeatable assignments", "Boolean", false, 10);
		}
		if (!el.hasProperty("can skip low availability shifts")) {
			el.addProperty("can skip low availability shifts", "Boolean", false, 10);
		}
		if (!el.hasProperty("subordinate resource")) {
			el.addProperty("subordinate resource", "Resource", false, 10);
		}
		
		// A non-empty assignment list is replaced by a new empty list rather than cleared in
		// place; null or already empty lists are left as they are.
		List<ResourceAssignment> assignments = (List) el.getPropertyValue("resource assignments");
		if (assignments != null && !assignments.isEmpty()) {
			el.setProperty("resource assignments", new ArrayList<ResourceAssignment>());
		}

		// call this after clearing out the assignments
		super.createRsrcInGui(el);
	}
	
	/**
	 * Ensures the day-variable options property exists, installs a fixed option cycle for one
	 * resource set, and strips unusable preferred-resource entries before the superclass builds
	 * the set.
	 */
	@Override
	protected void createRsrcSetInGui(ModelElement el) {
		if (!el.hasProperty("day variable resource options")) {
			el.addProperty("day variable resource options", "RsrcOptionsByDay", true, 10);
		}
		
		// configure a fixed weekly cycle of resource options for one specific resource set
		long elId = el.getId().getLongValue();
		// Only the resource set with exactly this id gets the cycle; every other set keeps
		// whatever options it already had.
		if (elId == 6203993L) {
			List<Integer> threeDayOpts = new ArrayList<Integer>();
			threeDayOpts.add(6202592);
			threeDayOpts.add(6202593);
			List<Integer> fiveDayOpts = new ArrayList<Integer>();
			fiveDayOpts.add(6202594);
			fiveDayOpts.add(6202595);
			fiveDayOpts.add(6202591);
			// Each option is a seven-entry list with one entry per day, each entry a list of
			// option ids: option1 uses the three-id list for five days and the two-id list for
			// two, option2 uses them for four and three days.
			List<List<Integer>> option1 = new ArrayList<>();
			option1.add(MasterCloner.clone(fiveDayOpts));
			option1.add(MasterCloner.clone(fiveDayOpts)); 
			option1.add(MasterCloner.clone(fiveDayOpts));
			option1.add(MasterCloner.clone(fiveDayOpts));
			option1.add(MasterCloner.clone(fiveDayOpts));
			option1.add(MasterCloner.clone(threeDayOpts));
			option1.add(MasterCloner.clone(threeDayOpts));
			List<List<Integer>> option2 = new ArrayList<>();
			option2.add(MasterCloner.clone(fiveDayOpts));
			option2.add(MasterCloner.clone(fiveDayOpts)); 
			option2.add(MasterCloner.clone(fiveDayOpts));
			option2.add(MasterCloner.clone(fiveDayOpts));
			option2.add(MasterCloner.clone(threeDayOpts));
			option2.add(MasterCloner.clone(threeDayOpts));
			option2.add(MasterCloner.clone(threeDayOpts));
			List<List<List<Integer>>> options = new ArrayList<>();
			options.add(option1);
			options.add(option2);
			// The whole nested list replaces any value already stored on the element.
			el.setProperty("day variable resource options", options);
		}
		
		// sanitize preferred resources
		List<Pair<Integer, Identifier>> preferredResources = (List<Pair<Integer, Identifier>>) el.getPropertyValue("preferred resource order");
		if (preferredResources != null) {
			// remove empties
			List<Pair<Integer, Identifier>> toRemove = new ArrayList<Pair<Integer, Identifier>>();
			for (Pair<Integer, Identifier> pref : preferredResources) {
				if (pref == null) {
					toRemove.add(pref);
				}
				else if (! getDomainModel().hasModelElement(pref.getSecond())) {
					toRemove.add(pref);
				}
			}
			preferredResources.removeAll(toRemove);
		}
		super.createRsrcSetInGui(el);
	}
	
	/**
	 * Fills defaults for three string globals that older models lack, copies the pin policy,
	 * duration staleness and schedule staleness into static state on EditActivity and
	 * SetGlobalValue, then lets the superclass build the globals map. For example, a model without
	 * "in work pin policy" gets "allow in-work jobs to float", so pinInWorkAtStart ends up false.
	 */
	@Override
	protected Map<String, Object> transferGlobalProperties(ModelElement globalElement) {
		// transfer stored globals to model as appropriate
		Identifier rootId = (Identifier) globalElement.getPropertyValue("rootActivityId");
		_domainModel.getElement(rootId);
		
		if (! globalElement.hasProperty("active view")) {
			globalElement.addProperty("active view", "String", false);
			globalElement.setProperty("active view", "Regular");
		}
		
		if (! globalElement.hasProperty("in work pin policy")) {
			globalElement.addProperty("in work pin policy", "String", false);
			globalElement.setProperty("in work pin policy", "allow in-work jobs to float");
		}
		
		if (! globalElement.hasProperty("priority for complete")) {
			globalElement.addProperty("priority for complete", "String", false);
			globalElement.setProperty("priority for complete", "null/empty");
		}
		
		// Only this exact string enables pinning; the default and any other value disable it.
		boolean pinInWorkAtStart = "pin in-work jobs to actual start".equals(globalElement.getPropertyValue("in work pin policy"));
		EditActivity.setPinInWorkAtStart(pinInWorkAtStart);
		
		// The value is null when the property is absent, and it is passed on as is.
		Boolean isDurOutOfDate = (Boolean)globalElement.getPropertyValue("learned durations out of date", null);
		// A DomainException here is printed and the load carries on without the duration flag
		// being set.
		try {
			EditActivity.setDurationsOutOfDate((SchedulingRuleActionHandler)_domainModel.getCurator().getRuleActionHandler(), isDurOutOfDate);
		} catch (DomainException e) {
			e.printStackTrace();
		}
		// A missing property counts as not stale.
		SetGlobalValue.IS_SCHEDULE_STALE = globalElement.getPropertyValue("is_schedule_stale", Boolean.FALSE).booleanValue();
		
		Map<String, Object> globals = super.transferGlobalProperties(globalElement);
		return globals;
	}

	/**
	 * Reads the same pin policy string that transferGlobalProperties reads, but from the model
	 * globals, and configures fixed-order methods on a fresh settings object built from the
	 * config.
	 */
	@Override
	protected ScheduleSettings createScheduleSettings() {
		String pinSetting = (String)_domainModel.getGlobal("in work pin policy");
		boolean pinInWorkAtStart = "pin in-work jobs to actual start".equals(pinSetting);
		BoeingScheduleSettings schedSettings = new BoeingScheduleSettings();
		schedSettings.init(_config);
		schedSettings.updateFixedOrderMethods(pinInWorkAtStart);  // configure schedule settings
		return schedSettings;
	}

	/**
	 * Tests whether an element type in a CMAD file = Activity or Buffer
	 */
	@Override
	protected boolean isActivity(String type) {
		// Both "activity" and "buffer" count as activities and any other type name returns false;
		// a null type throws NullPointerException because equals is called on it.
		if (!type.equals("activity") && !type.equals("buffer")) {
			return false;
		}
		else {
			return true;
		}
	}

    /**
     * The static multiship mappings are cleared before any element is created, so
     * cacheMultiShipAssociations rebuilds them from this load alone.
     */
    @Override
	protected void createElementsInGUI(boolean isDatabaseLoad, boolean pureGui) {
    	SwitchToMultishipMode._multishipMappings.reset();
		super.createElementsInGUI(isDatabaseLoad, pureGui);
	}

	/**
	 * The superclass actions run first; resource sets then get their children lists rebuilt from
	 * parent links, and both resource sets and resources have their line-specific mappings cached.
	 */
	@Override
    protected void performPreSendActions(List<ModelElement> els, String type) {
    	super.performPreSendActions(els, type);
    	if ("resource_set".equals(type)) {
    		resolveParentChildRelations(els);
    	}
    	if ("resource_set".equals(type) || "resource".equals(type)) {
    		cacheMultiShipAssociations(els);
    	}
    }

	/**
	 * TODO move to more appropriate class
	 */
    protected void resolveParentChildRelations(List<ModelElement> els) {
		// Two passes are needed: the first maps every id in the batch, so a child that comes
		// before its parent in the list still finds it in the second pass. Only parents in the
		// same batch are found; any other parent is ignored.
		Map<Identifier, ModelElement> rsrcSetMap = new HashMap<Identifier, ModelElement>(els.size());
		for (ModelElement el : els) {
			rsrcSetMap.put(el.getId(), el);
		}
		for (ModelElement el : els) {
			resolveParentChildRelations(el, rsrcSetMap);
		}
	}
	
    /**
     * called for both resource_set and resource-format elements; cache-build the line-specific resource associations
     */
	protected void cacheMultiShipAssociations(List<ModelElement> els) {
		for (ModelElement el : els) {
			String lineNumber = (String) el.getPropertyValue("line number");
			// Elements whose line number is null or not an integer string are skipped, as are
			// those without a parent. For example, line "3" with parent P records element id under
			// (P, 3).
			if (lineNumber == null || ! AuroraUtil.isInteger(lineNumber)) {
				continue;
			}
			Identifier parent = (Identifier) el.getPropertyValue("parent");
			if (parent == null) {
				continue;
			}
			SwitchToMultishipMode._multishipMappings.mapLineSpecificResource(parent, Integer.parseInt(lineNumber), el.getId());
		}
	}

	/**
	 * TODO move to more appropriate class
	 */
	protected void resolveParentChildRelations(ModelElement el, Map<Identifier, ModelElement> rsrcSetMap) {
		// Appends the element id to its parent's children list, creating the list when absent and
		// skipping ids already present, so repeated calls add nothing; existing entries are never
		// removed here.
		Identifier parent = (Identifier) el.getPropertyValue("parent");
		if (parent != null) {
			ModelElement parentEl = rsrcSetMap.get(parent);
			if (parentEl != null) {
				List<Identifier> children = (List<Identifier>) parentEl.getPropertyValue("children");
				if (children == null) {
					children = new ArrayList<Identifier>();
					parentEl.setProperty("children", children);
				}
				if (! children.contains(el.getId())) {
					children.add(el.getId());
				}
			}
		}
	}

	private static final boolean CHECK_ROOT_ACT = false;
	private ModelElement _rootAct;
	
	/**
	 * For instance activities, each IP number is registered with the shared manager; a false
	 * return from assignIp means another element already holds it, so it is logged and, during a
	 * load, added to the duplicate report with the line number the manager records.
	 */
	@Override
    protected void sanitizeActivity(ModelElement el) {
    	if (el instanceof BoeingActivity) {
    		BoeingActivity ba = (BoeingActivity) el;
    		if (ba.getIsInstance()) {
    			String ipNumber = ba.getIpNumber();
    			boolean unique = BoeingUniqueIdManager.getIpNumberManager().assignIp(el.getId(), ipNumber);
    			if (! unique) {
    				LOGGER.warn("Redundant IP " + ipNumber + " found in model; uniqueness guarantee only works going forward with unique models");
    				String line = BoeingUniqueIdManager.getIpNumberManager().getLineNumber(el.getId());
    				if (_overlappingIpReport != null) {
    					_overlappingIpReport.append(ipNumber + " (" + line + ")\n");
    				}
    			}
    		}

    		if (el.hasProperty("user attributes")) {
    			List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) el.getPropertyValue("user attributes");
    			if (userAttributes != null) {
    				// remove(null) drops one null per call and returns true while it removed
    				// something, so the loop strips every null entry.
    				while(userAttributes.remove(null)) {
    					System.out.println("Removed");
    				}
    			}
    		}
    	}
    	// The superclass sanitization runs for every element, including those that are not
    	// BoeingActivity.
    	super.sanitizeActivity(el);
	}
	
	private static final boolean CLEAR_CMAD_IDS = false;
	/**
	 * Adds the flow-based capacity plan property pair when it is missing and, only during a load,
	 * checks the resource's capacity plan; any exception from the check is printed so one resource
	 * cannot stop the load.
	 */
	@Override
    protected void sanitizeRsrc(ModelElement el) {
    	if (el.getId().getValue() == 66) {
    		System.out.println("?");
    	}
    	// Both properties are added only when the first is missing, so a resource that has the
    	// first but lacks the second is not changed here.
    	if (! el.hasProperty("capacity plan is flow-based")) {
    		el.addProperty("capacity plan is flow-based", "Boolean", false, 10);
    		el.addProperty("capacity plan flow-based start override date", "SHAICalendar", false, 10);
    	}
		if (_capPlanIssueReport != null) {
			try {
				checkCapacityPlans(el);
			}
			catch(Exception e) {
				e.printStackTrace(); // needs to not blow up processing, since this is cleanup
			}
		}

    	super.sanitizeRsrc(el);
    }
    
    
	private static final boolean CHECK_CAPACITY_PLANS = true;
    /**
     * Walks the routine ids in list order and flags the plan when a routine ends before it starts
     * or when its start differs from the previous routine's end. For example, a routine ending
     * where the next starts passes, while a gap or an overlap between them fails the equals check.
     * Missing routines are skipped without updating prevRoutineEnd, so the next one found is
     * compared with the last one found.
     */
    protected void checkCapacityPlans(ModelElement rsrc) {
    	List<Identifier> capRoutines = (List<Identifier>) rsrc.getPropertyValue("capacity plan");
    	if (capRoutines == null) {
    		return;
    	}
    	// verify consecutive and contiguous
    	ShaiCalendar prevRoutineEnd = null;
    	boolean hasProblem = false;
    	for (Identifier capRoutineId : capRoutines) {
    		ModelElement capRoutine = _domainModel.getElement(capRoutineId); 
    		if (capRoutine == null) {
    			continue; // possible in old files
    		}

			// single use: set client if not set
			Identifier capRoutineClient = (Identifier)capRoutine.getPropertyValue("client");
			// Only an unset client is filled, so a routine that already names another resource
			// keeps it.
			if (capRoutineClient == null) {
				capRoutine.setProperty("client", rsrc.getId());
			}
			
			// check continuity
			ShaiCalendar routineStart = (ShaiCalendar) capRoutine.getPropertyValue("start date");
			ShaiCalendar routineEnd = (ShaiCalendar) capRoutine.getPropertyValue("end date");
			if (routineStart != null && routineEnd != null && routineEnd.before(routineStart)) {
				hasProblem = true;
			}
			if (prevRoutineEnd != null && !prevRoutineEnd.equals(routineStart)) {
				hasProblem = true;
			}
			prevRoutineEnd = routineEnd;
			
			// A routine with no start date but a flow start marks the whole resource flow-based;
			// the flag is only ever set to true here, never back to false.
			if (routineStart == null && capRoutine.getPropertyValue("flow start") != null) {
				rsrc.setProperty("capacity plan is flow-based", Boolean.TRUE);
			}
    	}

    	if (hasProblem) {
    		addCapacityPlanToErrorReport(rsrc, capRoutines);
    	}
	}

	/**
	 * Appends one line per resource: its name, a tab, then each capacity routine as "start-end:
	 * shift counts", separated by "; ". Ids that are missing or not CapacityRoutine are skipped.
	 */
	@SuppressWarnings("deprecation")
	protected void addCapacityPlanToErrorReport(ModelElement rsrc, List<Identifier> capRoutines) {
		StringBuilder rsrcInfo = new StringBuilder();
		rsrcInfo.append(rsrc.getName() + ":\t");
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		boolean isFirst = true;
		for (Identifier capRoutineId : capRoutines) {
			ModelElement capRoutine = _domainModel.getElement(capRoutineId); 
			if (capRoutine == null) {
				continue;
			}
			if (! (capRoutine instanceof CapacityRoutine)) {
				continue;
			}
			CapacityRoutine cap = (CapacityRoutine) capRoutine;
			if (isFirst) {
				isFirst = false;
			}
			else {
				rsrcInfo.append("; ");
			}
			String format = "%s-%s: %s"; // start - end: shift counts
			// A routine whose start or end date is null makes getTime throw; sanitizeRsrc catches
			// that, so no line is written for that resource.
			String startDateStr = dateFormat.format(cap.getStartDate().getTime());
			Date endDate = cap.getEndDate().getTime();
			// Consecutive routines share a boundary (an end equals the next start), so the shown
			// end is moved back one day to give the last day the routine covers.
			endDate = adjustEndDateForFormatting(endDate);
			String endDateStr = dateFormat.format(endDate);
			String shiftQuantitiesStr = Joiner.on(", ").join(cap.getShiftQuantities());
			rsrcInfo.append(String.format(format, startDateStr, endDateStr, shiftQuantitiesStr));			
		}
		rsrcInfo.append("\n");
		_capPlanIssueReport.append(rsrcInfo.toString());
	}

	/**
	 * Subtracts one calendar day using a Calendar in the default time zone and returns a new Date;
	 * the argument is not modified.
	 */
	private Date adjustEndDateForFormatting(Date endDate) {
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);
		end.add(Calendar.DATE, -1);
		endDate = end.getTime();
		return endDate;
	}

	/**
	 * Snaps a capacity-plan date to the closest of its rounded day and the days before and after,
	 * comparing getDayDifference results. Ties with the rounded day keep the rounded day. For
	 * example, differences of 0.6, 0.4 and 0.6 for current, previous and next choose the previous
	 * day. If no branch wins, the original date is written back unchanged.
	 */
	@SuppressWarnings("unused")
	protected void roundDate(ModelElement capRoutine, String property) {
		ShaiCalendar date = (ShaiCalendar) capRoutine.getPropertyValue(property);
		if (date == null) {
			return;
		}
		ShaiCalendar roundedDate = ShaiCalendar.getRoundedCalendar(date);
		if (roundedDate.equals(date)) {
			return; // nothing to do
		}
		// tenacious checking - this is a cap plan so hours should be meaningless, so if no rounding rule otherwise works, this should still do the trick
		ShaiCalendar prevRounded = roundedDate.getRelativeDay(-1.0, true);
		ShaiCalendar nextRounded = roundedDate.getRelativeDay(1.0, true);
		double diffWithCurr = date.getDayDifference(roundedDate);
		double diffWithPrev = date.getDayDifference(prevRounded);
		double diffWithNext = date.getDayDifference(nextRounded);
		ShaiCalendar newVal = date; 
		if (diffWithCurr <= diffWithPrev && diffWithCurr <= diffWithNext) {
			newVal = roundedDate;
		}
		else if (diffWithPrev < diffWithCurr && diffWithPrev < diffWithNext) {
			newVal = prevRounded;
		}
		else if (diffWithNext < diffWithCurr && diffWithNext < diffWithPrev) {
			newVal = nextRounded;
		}
		capRoutine.setProperty(property, newVal);
	}

	/**
	 * The superclass checks the regular assignments first; the list overload then applies the same
	 * check to the locked assignments.
	 */
	@Override
	protected void checkAndFixRsrcAssign(Activity act) {
		super.checkAndFixRsrcAssign(act);
		// check locked resource assignments
		List<ResourceAssignment> lockedAssns = (List<ResourceAssignment>)act.getPropertyValue("locked resource assignments");
		checkAndFixRsrcAssign(lockedAssns);
	}

	/**
	 * Every constraint that has a children list gets it replaced by a new empty list. A missing
	 * history is created, and only then is a non-empty note moved into "justification" and the
	 * note cleared, recording the explanatory load note.
	 */
	@Override
	protected boolean checkAndFixConstraintProps(ModelElement el) {
		
		// clear children field
		List<Identifier> childConstraints = (List<Identifier>) el.getPropertyValue("children");
		if (childConstraints != null) {
			el.setProperty("children", new ArrayList<>(0));
		}

		//update empty history fields 
		ConstraintHistory history = (ConstraintHistory) el.getPropertyValue("history");
		if (history == null) {
			history = new BoeingConstraintHistory();
			el.setProperty("history", history);
			
			//move notes to justification 
			String notes = (String)el.getPropertyValue("note");
			// An empty-string note is left in place and nothing is moved.
			if (notes != null && !"".equals(notes)) {
				el.setProperty("justification", notes);
				el.setProperty("note", null);
				_loadNotes.add("Constraint notes have been moved to the new constraint justification property.\n"
						+ "The 'justification' property is now intended to hold the "
						+ "basic explanation about why a constraint is the way it is.\n"
						+ "This sort of information was previously stored in 'notes', "
						+ "and has been automatically transferred.\nThe 'notes' field is now intended for "
						+ "supplemental information, and can be used as such going forward.");
			}
		}
		
		return super.checkAndFixConstraintProps(el);
	}
	
	/**
	 * DURATION_DISTRIBUTION_IMPLEMENTATION is the version-status key; IMPLVAL marks distributions
	 * already in the current form, and IMPLVAL_2023 marks models in which only uniform
	 * distributions still need converting.
	 */
	public static final String DURATION_DISTRIBUTION_IMPLEMENTATION = "duration distribution impl";
	public static final String DURATION_DISTRIBUTION_IMPLVAL = "new 2024";
	public static final String DURATION_DISTRIBUTION_IMPLVAL_2023 = "new 2023";
	/**
	 * The superclass result is computed first and returned unchanged; the rest adds two missing
	 * properties, retypes control station and migrates part ID.
	 */
	@Override
	protected boolean checkAndFixFlowProps(ModelElement el) {
		boolean create = super.checkAndFixFlowProps(el);
		el.getProperty("line number");
		if (! el.hasProperty("steady state ship set")) {
			el.addProperty("steady state ship set", "Integer", false, 10);
		}
		if (! el.hasProperty("schedule order")) {
			el.addProperty("schedule order", "Double", false, 10);
		}
		
		ElementProperty controlStationProp = el.getProperty("control station");
		// An Integer control station becomes its String form with the type switched to match, so
		// 12 becomes "12" and null stays null.
		if ("Integer".equals(controlStationProp.getType())) {
			Integer csInt = (Integer)controlStationProp.getValue();
			String csStr = csInt == null ? null : csInt.toString();
			controlStationProp.setValue(csStr);
			controlStationProp.setType("String");
		}
		
		// A non-null part ID is moved to "coordinated jig" and cleared; an absent part ID property
		// is added, while one present with a null value is left alone.
		if (el.hasProperty("part ID")) {
			Object partId = el.getPropertyValue("part ID");
			if (partId != null) {
				el.setProperty("coordinated jig", partId);
				el.setProperty("part ID", null);
			}
		}
		else {
			el.addProperty("part ID", "SpiritPart", false, 10);
		}
		
		return create;
	}
	private static final boolean CLEAR_CONSTRAINT_CHILD_PROPS = true;
	private static final boolean CHECK_PARENT_CHILD_PROPS = true;
	private static final boolean CHECK_USER_ATTRIBUTES = true;
	private static final boolean STRIP_BUFFER_INFO = false; // strip buffer properties? check/fix for stale data
	
	protected static final boolean REMOVE_IP_WHITESPACE = true;
    /**
     * Trims surrounding whitespace from the "IP Number" property.
     */
    protected void cleanIdOfWhitespace(ModelElement el) {
    	cleanIdOfWhitespace(el, "IP Number");
    }
	    
	/**
	 * A null value is left untouched; otherwise the trimmed string replaces it, so " 12A " becomes
	 * "12A".
	 */
	protected void cleanIdOfWhitespace(ModelElement el, String property) {
		String ipNumber = (String) el.getPropertyValue(property);
		if (ipNumber != null) {
			String trimmedIp = ipNumber.trim();
			el.setProperty(property, trimmedIp);
		}
	}
	    
	/**
	 * For BoeingActivity elements, trims the IP, migrates duration distributions and flow bounds
	 * by version status, filters driver lists, adds layer properties, and for jobs removes
	 * dangling references. send is never changed before the check below, so the superclass check
	 * always runs.
	 */
	@Override
	protected boolean checkAndFixActivityProps(ModelElement el) {
		boolean send = true;
    	if (el instanceof BoeingActivity) {

    		if (REMOVE_IP_WHITESPACE) {
    			cleanIdOfWhitespace(el);
    		}

    		// migrate duration distributions to the current implementation
    		if (_versionInfo == null) {
    			_versionInfo = new VersionInfo();
    		}
    		String durDistPolicy = (String)_versionInfo.getVersionStatus(DURATION_DISTRIBUTION_IMPLEMENTATION);
    		// Migration table: a status equal to IMPLVAL changes nothing; IMPLVAL_2023 converts
    		// uniform distributions to the configured uniform; any other status, including null,
    		// replaces uniform with ConstantDistribution and leaves triangular and gaussian as
    		// they are.
    		if (! DURATION_DISTRIBUTION_IMPLVAL.equals(durDistPolicy)) {
        		ProbabilityDistribution distribution = (ProbabilityDistribution) el.getPropertyValue("duration distribution");
        		if (DURATION_DISTRIBUTION_IMPLVAL_2023.equals(durDistPolicy)) {
        			if (distribution instanceof UniformDistribution) {
            			setDistributionToConfiguredUniform(el);
            		}
        		}
        		else if (distribution instanceof UniformDistribution) {
            		distribution = new ConstantDistribution();
            		el.setProperty("duration distribution", distribution);
            	}
            	else if (distribution instanceof TriangularDistribution) {
            		TriangularDistribution distribution1 = (TriangularDistribution) distribution;
            	}
            	else if (distribution instanceof GaussianDistribution) {
            		GaussianDistribution distribution1 = (GaussianDistribution) distribution;
            	}
    		}

    		// shift flow-based bounds from 0-indexed to 1-indexed
    		String flowTimeBasis = (String)_versionInfo.getVersionStatus("activity flow date basis");
    		// if not already set to 1-indexed, update
    		boolean updateFlowTimeProps = ! "index from 1".equals(flowTimeBasis);
    		// Unless the status is "index from 1", each non-null bound gets 86400 added, so a
    		// stored start of 0 becomes 86400; the load note is added only when at least one bound
    		// changed.
    		if (updateFlowTimeProps) {
        		boolean madeEdit = false;
    			Integer flowStart = (Integer) el.getPropertyValue("flow based early start date");
    			if (flowStart != null) {
    				flowStart += 86400;
    				el.setProperty("flow based early start date", flowStart);
    				madeEdit = true;
    			}
    			Integer flowEnd = (Integer) el.getPropertyValue("flow based late end date");
    			if (flowEnd != null) {
    				flowEnd += 86400;
    				el.setProperty("flow based late end date", flowEnd);
    				madeEdit = true;
    			}
    			if (madeEdit) {
    				_loadNotes.add("Activities that use flow-based bounds (flow based early start date/flow based late end date)\n" + 
    						"have changed from being indexed from 0 to being indexed from 1.\n" + 
    						"This changes their values to be consistent with other uses of flow time (where a flow day of 1 means the first day).\n" + 
    						"A flow-based value of 0 no longer makes sense.\n" + 
    						"All of the flow-based properties in this model have updated automatically. The resulting schedule should match your previous schedule,\n" + 
    						"because this update includes a corresponding change in interpretation logic.\n");
    			}
    		}
    		
    		List<Identifier> startDrivers = (List<Identifier>) el.getPropertyValue("start time drivers");
    		List<Identifier> endDrivers = (List<Identifier>) el.getPropertyValue("end time drivers");
    		// Both driver lists are replaced by the result of the inherited checkIdList.
    		el.setProperty("start time drivers", checkIdList(startDrivers));
    		el.setProperty("end time drivers", checkIdList(endDrivers));
    		
    		// add missing properties to intermediate layer representatives
    		Boolean isIntermediate = (Boolean) el.getPropertyValue("is intermediate layer representative");
    		// Only activities flagged true get the extra properties. The five layer properties are
    		// keyed on "flow time", so if it already exists none of the five are added.
    		if (isIntermediate == null || ! isIntermediate) {
    			;// nothing to do
    		}
    		else {
    			if (! el.hasProperty("flow time")) {
	    			el.addProperty("flow time", "FlowTime", false, 8);
	    			el.addProperty("summed scheduled durations", "HourDuration", false, 8);
	    			el.addProperty("summed labor hours", "HourDuration", false, 8);
	    			el.addProperty("max labor utilization", "Pair[String, String]", true, 8);
	    			el.addProperty("max tool utilization", "Pair[String, String]", true, 8);
    			}
    			if (! el.hasProperty("always schedule resource requirements")){
    				el.addProperty("always schedule resource requirements", "Boolean", false, 10);
    			}
    		}
    		
    		if (el instanceof BoeingJob) {
    			List<Pair<Identifier, Boolean>> compatibles = (List<Pair<Identifier, Boolean>>)  el.getPropertyValue("compatible activities");
    			// Keeps only the compatible-activity pairs whose identifier resolves in the model.
    			el.setProperty("compatible activities", checkIdBlList(compatibles));
		
    			if (CHECK_USER_ATTRIBUTES) {
    				List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) el.getPropertyValue("user attributes");
    				if (userAttributes != null) {
    					// Nulls are removed one at a time until none remain; null halves of
    					// remaining pairs then become "", so every attribute holds two non-null
    					// strings.
    					while (userAttributes.contains(null)) {
    						userAttributes.remove(null);
    					}
    					for (Pair<String, String> attribute : userAttributes) {
    						if (attribute.getFirst()==null) {
    							attribute.setFirst("");
    						}
    						if (attribute.getSecond()==null) {
    							attribute.setSecond("");
    						}
    					}
    				}
    			}
    			// Parent, primary job, job segment and child job references that no longer resolve
    			// are dropped: single references are set to null and lists are edited in place.
    			if (CHECK_PARENT_CHILD_PROPS) {
					Identifier parentVal = ((BoeingJob)el).getParentJob();
					if (parentVal != null && ! _domainModel.hasModelElement(parentVal)) {
						((BoeingJob)el).setParentJob(null);
					}
					List<Identifier> secondaryVal = (List<Identifier>)el.getPropertyValue("job segments");
					if (secondaryVal != null) {
						List<Identifier> toRemove = new ArrayList<Identifier>(); 
						for (Identifier secondary : secondaryVal) {
							if (! _domainModel.hasModelElement(secondary)) {
								toRemove.add(secondary);
							}
						}
						secondaryVal.removeAll(toRemove);
					}
					Identifier primaryVal = (Identifier)el.getPropertyValue("primary job");
					if (primaryVal != null && ! _domainModel.hasModelElement(primaryVal)) {
						el.getProperty("primary job").setValue(null);
					}
					List<Identifier> childVal = ((BoeingJob)el).getChildJob();
					if (childVal != null) {
						List<Identifier> toRemove = new ArrayList<Identifier>(); 
						for (Identifier child : childVal) {
							if (! _domainModel.hasModelElement(child)) {
								toRemove.add(child);
							}
						}
						childVal.removeAll(toRemove);
					}
    			}

    			if (STRIP_BUFFER_INFO) {
					this.stripBufferInfo((BoeingJob)el);
    			}
    		}
    	}
		if (send) {
			send = super.checkAndFixActivityProps(el);
		}
		return send;
	}
	
	/**
	 * Looks up the configured "Uniform" definition once and caches it in _uniformDist; if none is
	 * configured the element is left unchanged. Parameter 2 is twice the duration in minutes: a
	 * 0.5-day duration gives 720 minutes and 1440, and a missing duration defaults to 1/24 day,
	 * giving 60 and 120.
	 */
	protected void setDistributionToConfiguredUniform(ModelElement el) {
		if (_uniformDist == null) {
			Map<String, ProbabilityDistributionDefinition> definitions = DistributionFactory.getInstance().getConfiguredDistributions();
			_uniformDist = definitions.get("Uniform");
		}
		if (_uniformDist == null) {
			return; // SHOULDN'T HAPPEN
		}
		ConfiguredProbabilityDistribution configuredDist = new ConfiguredProbabilityDistribution(_uniformDist);
		Double activeDurationDays = (Double)el.getPropertyValue("days duration");
		if (activeDurationDays == null) {
			activeDurationDays = 1/24.0; // default to a one-hour duration, in days
		}
		double activeDurationMinutes = activeDurationDays * 24 * 60;
		configuredDist.setParameter1(0.0);
		configuredDist.setParameter2(activeDurationMinutes * 2);
		el.setProperty("duration distribution", configuredDist);
	}
	/**
	 * Per-instance cache filled on the first call to setDistributionToConfiguredUniform.
	 */
	ProbabilityDistributionDefinition _uniformDist = null;
	
	/**
	 * Null passes through; otherwise divides by 60, so 90 minutes gives 1.5 hours.
	 */
	protected Double convertMinutesToHours(Double minutes) {
		if (minutes == null) {
			return null;
		}
		return minutes / 60;
	}

	/**
	 * Returns a new list in the original order without null pairs, pairs with a null identifier,
	 * or identifiers that do not resolve to a model element; a null input returns null.
	 */
	protected List<Pair<Identifier, Boolean>> checkIdBlList(List<Pair<Identifier, Boolean>> ids) {
		if (ids == null) {
			return null;
		}
		List<Pair<Identifier, Boolean>> outList = new ArrayList<Pair<Identifier, Boolean>>(ids.size());
		for (Pair<Identifier, Boolean> id : ids) {
			if (id == null || id.getFirst() == null) {
				continue;
			}
			if (getDomainModel().getModelElement(id.getFirst()) != null) {
				outList.add(id);
			}
		}
		return outList;
	}
	
	/**
	 * Clears the buffer contribution and incursion lists in place and sets the four buffer impact
	 * and incursion properties to null.
	 */
	protected void stripBufferInfo(BoeingJob job) {
		List<Identifier> contributionInfo = job.getBufferContributions();
		if (contributionInfo != null) {
			contributionInfo.clear();
		}
		List<BufferIncursionInfo> incursions = job.getBufferIncursionInfo();
		if (incursions != null) {
			incursions.clear();
		}
		
		job.setProperty("feeder buffer impact", null);
		job.setProperty("project buffer impact", null);
		job.setProperty("predicted project incursion", null);
		job.setProperty("predicted feeder incursion", null);
	}

}
