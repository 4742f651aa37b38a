package com.drarator.aurora.model;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.model.elements.SchedulingGlobalInfoElement;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.elements.properties.UserAttributeReporitoryEntry_DB;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.model.elements.properties.VersionInfo;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.model.propmg.flagset.TerminologyMappingInitializer;
import com.drarator.aurora.model.rules.CreateCalendar;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.UniqueIdManager;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.tests.ObjectProfilerAccessor;
import com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.terminology.ConfigurationPair;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * A helper object for reconstituting a domain model; i.e. taking a fully
 * defined object model and turning it into a {@link SchedulingDomainModel}.
 * 
 */
public class DomainModelReconstitutionHelper {
	/**
	 * These constants switch the individual load checks on and off.
	 */
	protected static final boolean VERIFY_CONSTRAINTS = true;
	protected static final boolean VERIFY_FLOW_ACT_REL = true;
	protected static final boolean FIX_FLOW_ACT_REL = true;
	protected static final boolean RADICALLY_FIX_FLOW_ACT_REL = false;
	protected static final boolean CHECK_SELF_REF_CONSTRAINTS = false;
	protected static final boolean CHECK_RSRC_REQS = true;
	protected static final boolean CHECK_RSRC_ASSIGN = true;
	protected static final boolean CHECK_RSRCS = true;
	protected static final boolean CHECK_REQUIRED_BY = true;
	protected static final boolean CHECK_FOR_ORPHANED_CAP_ROUTINES = false;
	protected static final boolean REPAIR_ROOTS = true;
	protected static final boolean CHECK_RSRC_MEMBERSHIP = true;
	protected static final boolean CHECK_RSRC_STRUCTURE = true;
	protected static final boolean CHECK_RESOURCE_CONSTRAINTS = false;
	protected static final boolean CHECK_CAL_USERS = true;
	protected static final boolean CHECK_MANUAL_EDITS = true;
	protected static final boolean CHECK_CONSTRAINT_RELATION = true;

	protected static ShaiCalendar INFINITY = null;

	/** creation order: any element on this list is dependent on things on list positions 0-(i-1) */
	public String[] CREATION_ORDER;

	protected final SchedulingDomainModel _domainModel;
	protected ModelElement[] _orderedEls;
	protected final ConfigObject _config;
	protected boolean _nullRoeIsValid = false;
	protected VersionInfo _versionInfo;
	protected Set<String> _loadNotes = new HashSet<String>();

	protected DispatchHelper _dispatchHelper;

	/** id of the root activity, taken from the globals */
	protected Identifier _rootAct;

	/**
	 * Constructor
	 * 
	 * @param domainModel
	 *            {@link #_domainModel}
	 * @param config
	 *            {@link #_config}
	 */
	public DomainModelReconstitutionHelper(SchedulingDomainModel domainModel, ConfigObject config) {
		_domainModel = domainModel;
		_dispatchHelper = new DispatchHelper();
		_config = config;
		initCreationOrder();
	}

	/**
	 * @return domainModel
	 */
	protected final SchedulingDomainModel getDomainModel() {
		return (_domainModel);
	}

	protected void initCreationOrder() {
		// Each type may depend only on types earlier in this list. Sanitizing and sending both
		// follow this order.
		CREATION_ORDER = new String[] { "holiday_set", "calendar", "flow", "activity", "capacity_routine", "resource",
				"resource_set", "resource_requirement", "constraint" };
	}

	/**
	 * Reconstitute the model; note that this will only take the existing model
	 * elements and add gui counterparts for them.
	 * 
	 */
	protected synchronized void reconstituteModel(boolean isDatabaseLoad, boolean pureGui) {
		// Unique ids are reset before a full reconstitution. A GUI-only dump enters through the
		// other overload and leaves them untouched.
		UniqueIdManager.getUniqueIdManager().reset();
		reconstituteModel(isDatabaseLoad, pureGui, null);
	}

	/**
	 * Alter version info.
	 */
	protected void doVersionInfoUpdate() {
		// Update version info
		VersionInfo versionInfo = (VersionInfo) _domainModel.getGlobal("version info");
		// The version info is cloned, so the comparison below uses a snapshot taken before the
		// global element changes.
		_versionInfo = versionInfo.clone();
		ModelElement globalElement = getEl(_orderedEls, ObjectModel.GLOBALS); 
		VersionInfo newVersion = ((SchedulingGlobalInfoElement)globalElement).createVersionInfo();
		doVersionInfoUpdate(globalElement, _versionInfo, newVersion);
	}
	
	protected void doVersionInfoUpdate(ModelElement globalElement, VersionInfo oldVersionInfo, VersionInfo newVersionInfo) {
		// The version info is written back only when it differs from the previous value.
		if(!Objects.equal(oldVersionInfo,newVersionInfo)) {
			globalElement.setProperty("version info", newVersionInfo);
		}
	}

	/**
	 * Init the domain model itself and create the UI.
	 * 
	 * @param isDatabaseLoad
	 *            {@link AbstractDao#isDatabaseLoad()}; used for status bar
	 *            calculation
	 * @param pureGui
	 *            whether only the gui counterparts are sent, without
	 *            sanitizing or blocking
	 */
	protected synchronized void reconstituteModel(boolean isDatabaseLoad, boolean pureGui, Object supplementalDumpInfo) {
		// The skip set is replaced only on a full load. A GUI-only dump reuses the existing set,
		// so elements rejected earlier stay hidden.
		if (!pureGui)
			_skipSet = new HashSet<ModelElement>();
		_loadNotes.clear();
		_orderedEls = _domainModel._objectModel.getOrderedElements();

		// First add the global info 
		if (!updateGlobalInfo())
		{
			_domainModel.reportCorruptFile("load");
			return;
		}
		
		doVersionInfoUpdate();
		// The required_by lists are rebuilt before any resource is sent, so resources go out with
		// current back references.
		updateCrossReferences();

		if (!pureGui)
			_dispatchHelper.acceptMsg("StartBlockingAurora");

		Map<String, Object> params2 = new HashMap<String, Object>();
		params2.put("bool mgr", BooleanPropertyManager.getInstance());
		_dispatchHelper.sendMessage("SetBooleanManager", params2);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("config", _domainModel._config);

		_dispatchHelper.sendMessage("DomainInitialize", params);
		final boolean showProfile = false; // debug flag
		final boolean showAllProfiles = false; // debug flag

		if (showProfile) {
			System.out.println(" --------------- Object Model --------------- ");
			System.out.println(" \t\t\t----- Squished Object Model --------------- ");
			ObjectProfilerAccessor.runSquishedProfile(_domainModel._objectModel);
			if (showAllProfiles) {
				System.out.println(" --------------- Dispatcher --------------- ");
				ObjectProfilerAccessor.runSquishedProfile(MessagingFacade.coreDispatcher());
			}
		}
		createElementsInGUI(isDatabaseLoad, pureGui);
		// Load notes are held in a set, so duplicate notes appear only once in the dialog.
		if (!_loadNotes.isEmpty()) {
			AuroraMessage notesMsg = new AuroraMessage("ShowMessage");
			String allNotes = Joiner.on("\n").join(_loadNotes);
			notesMsg.setField("message", allNotes);
			notesMsg.setField("title", "Load Comments");
			MessagingFacade.coreDispatcher().acceptMsg(notesMsg);
		}
		if (showProfile) {
			System.out.println(" --------------- Dispatcher (Added Messages) --------------- ");
			if (showAllProfiles)
				ObjectProfilerAccessor.runSquishedProfile(MessagingFacade.coreDispatcher());
		}
		if (!pureGui)
			_dispatchHelper.acceptMsg("StopBlockingAurora");
		// Cached conflicts are sent after blocking has stopped and every element has been created.
		sendSavedConflicts();
	}

	/**
	 * Send the conflicts cached in the globals, if there are any.
	 */
	protected void sendSavedConflicts() {
		List<Conflict> conflicts = (List<Conflict>) getDomainModel().getGlobal("cached conflicts");
		if (conflicts != null) {
			MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("SetConflictsMsg").setFields("totalConflicts", conflicts));
		}
	}

	/**
	 * Update the global info for the domain model from the global element of
	 * the ordered elements.
	 * 
	 * @return whether the globals were updated
	 */
	protected final boolean updateGlobalInfo() {
		ModelElement globalElement = getEl(_orderedEls, ObjectModel.GLOBALS);
		Map<String, Object> globals = transferGlobalProperties(globalElement);

		return (updateGlobalInfo(globalElement, globals, _domainModel._config));
	}

	/**
	 * Update various types of cross-object references. Currently, this
	 * maintains <code>requiredBy</code> fields on resources.
	 */
	protected void updateCrossReferences() {
		if (CHECK_REQUIRED_BY) {
			updateRequiredBy();
		}
	}

	/**
	 * Update required by fields for all resources on reconstitution.
	 */
	public Map<Identifier, List<Identifier>> updateRequiredBy() {
		// The map is keyed by resource id, and each list holds the ids of the requirements that
		// name that resource. Requirements without a resource are skipped. Resources that cannot
		// be found are ignored, but their lists are still returned.
		Map<Identifier, List<Identifier>> requiredByMap = new HashMap<Identifier, List<Identifier>>(500);
		List<ModelElement> roes = _domainModel.getElementsOfType("resource_requirement");
		for (ModelElement roe : roes) {
			Identifier rsrcId = (Identifier) roe.getPropertyValue("resource");
			if (rsrcId == null) {
				continue;
			}
			List<Identifier> requiredBy = requiredByMap.get(rsrcId);
			if (requiredBy == null) {
				requiredBy = new ArrayList<Identifier>(50);
				requiredByMap.put(rsrcId, requiredBy);
			}
			requiredBy.add(roe.getId());
		}
		for (Map.Entry<Identifier, List<Identifier>> rsrcEntry : requiredByMap.entrySet()) {
			Identifier rsrcId = rsrcEntry.getKey();
			ModelElement rsrc = _domainModel.getCoreElement(rsrcId);
			if (rsrc != null) {
				rsrc.setProperty("required_by", rsrcEntry.getValue());
			}
		}
		return requiredByMap;
	}

	/**
	 * Update the root objects in the global information; a missing root
	 * calendar is recreated.
	 * 
	 * @param globalElement
	 *            the global element
	 * @param globals
	 *            the global properties
	 * @param config
	 *            value from the config file
	 * @return whether the globals were updated
	 */

	protected boolean updateGlobalInfo(ModelElement globalElement, Map<String, Object> globals, ConfigObject config) {
		// update contents of global element
			Identifier rootCalendarId = (Identifier) globals.get("rootCalendarId");
			// A missing root calendar is rebuilt. The new calendar is removed and re-inserted
			// under the saved root id so that existing references to that id resolve again. The
			// ordered elements are reread because the set of elements has changed.
			if(_domainModel.getModelElement(rootCalendarId)==null) {
				System.out.println("WARNING: root calendar missing; creating a new one");
				try {
					Identifier newRoot = CreateCalendar.createRootCalendar((SchedulingRuleActionHandler) _domainModel.getAppCurator().getActionHandler());
					ModelElement el = _domainModel.getModelElement(newRoot);
					_domainModel.removeElement(newRoot);
					el.setId(rootCalendarId);
					_domainModel.insertElement(el);
					_orderedEls = _domainModel._objectModel.getOrderedElements();
				} catch (DomainException e) {
					e.printStackTrace();
				}
			}
			Identifier rootActivityId = (Identifier) globals.get("rootActivityId");
			this._rootAct = rootActivityId;
			Identifier rootFlowId = (Identifier) globals.get("rootFlowId");
			Identifier rootResourceId = (Identifier) globals.get("rootResourceId");
			Identifier rootResourceSetId = (Identifier) globals.get("rootResourceSetId");
			// INFINITY is static, so every helper instance shares the end-of-time value from the
			// most recently loaded globals. Activity sanitizing reads it, so the globals must be
			// processed first.
			INFINITY = (ShaiCalendar) globals.get("end_of_time");
	
			// auto fix terminology mapping if missing
			@SuppressWarnings("unchecked")
			List<ConfigurationPair> configurableMappings = (List<ConfigurationPair>) globals.get("configurable terminology mappings");
			if ((configurableMappings == null) || (configurableMappings.size() == 0)) {
				if (globalElement.hasProperty("configurable terminology mappings") == false) {
					globalElement.addProperty("configurable terminology mappings", "Pair[String,String]", true);
				}
				configurableMappings = new ArrayList<ConfigurationPair>();
				TerminologyMappingInitializer.initDefaultTerminologyMapping(configurableMappings);
				globals.put("configurable terminology mappings", configurableMappings);
				globalElement.setProperty("configurable terminology mappings", configurableMappings);
			}
	
			// A null root calendar id fails the load only after the terminology mappings have been
			// repaired. In that case the caller reports a corrupt file and stops.
			if (rootCalendarId == null) {
				return (false);
			}

		initLayerStatus(globalElement, globals, (List<IntermediateActivityLayerManager.LayerDefinition>) globals.get("cluster layers"));

		for (String prop : globals.keySet()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("prop", prop);
			params.put("value", globals.get(prop));
			_dispatchHelper.sendMessage("GlobalValueChanged", params);
		}

		config.setParam("globals", globals);

		config.setParam("rootCalendar", getEl(_orderedEls, rootCalendarId));
		config.setParam("rootFlow", getEl(_orderedEls, rootFlowId));
		config.setParam("rootActivity", getEl(_orderedEls, rootActivityId));
		config.setParam("rootResource", getEl(_orderedEls, rootResourceId));
		config.setParam("rootResourceSet", getEl(_orderedEls, rootResourceSetId));

		return (true);

	}

	/**
	 * Initialize the cluster layer data. 
	 * 
	 * @param globalElement
	 *            the global element
	 * @param globals
	 *            the global properties
	 * @param layers
	 *            saved layer definitions; may be null
	 */
	protected void initLayerStatus(ModelElement globalElement, Map<String, Object> globals, List<IntermediateActivityLayerManager.LayerDefinition> layers) {
			
		IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
		layerMgr.reset();
			
		if(layers!=null) {
			layerMgr.restoreState(layers, (SchedulingRuleActionHandler) _domainModel.getCurator().getActionHandler());
		}
	}

	
	/**
	 * Return the list of root element ids, taken from the globals of the
	 * domain model.
	 * 
	 * @return root calendar, activity, flow, resource and resource set ids
	 */
	@SuppressWarnings("unchecked")
	public List<Identifier> getRootElementIds() {
		// The list is always in this order: calendar, activity, flow, resource, resource set.
		// Entries may be null when a global is missing.
		List<Identifier> rootList = new ArrayList<Identifier>();
		rootList.add((Identifier) (_domainModel.getGlobal("rootCalendarId")));
		_rootAct = (Identifier) (_domainModel.getGlobal("rootActivityId"));
		rootList.add(_rootAct);
		rootList.add((Identifier) (_domainModel.getGlobal("rootFlowId")));
		rootList.add((Identifier) (_domainModel.getGlobal("rootResourceId")));
		rootList.add((Identifier) (_domainModel.getGlobal("rootResourceSetId")));
		return (rootList);
	}

	protected void initGlobals(UserAttributesByType userAttributes) {
		for (String type : CREATION_ORDER) {
			UserAttributesByType.UserAttributeDirectory userAttributesForType = null;
			List<ModelElement> elements = _domainModel.getElementsOfType(type);
			String property = getUserAttributeProperty(type);
			if (property == null) {
				continue;
			}
			for (ModelElement element : elements) {
				if (!(element.hasProperty(property))) { // nothing defined
					continue;
				}
				@SuppressWarnings("unchecked")
				List<Pair<String, String>> attributes = ((List<Pair<String, String>>) element.getPropertyValue(property));
				if ((attributes == null) || (attributes.isEmpty())) {
					continue;
				}
				// A directory is registered for a type only once that type has at least one
				// non-empty attribute list.
				if (userAttributesForType == null) {
					userAttributesForType = new UserAttributesByType.UserAttributeDirectory();
					userAttributes.setUserAttributeForType(type, userAttributesForType);
				}
				for (Pair<String, String> attribute : attributes) {
					String attributeName = attribute.getFirst();
					if ((attributeName == null) || ("".equals(attributeName.trim()))) {
						continue;
					}
					attributeName = attributeName.trim();
					// Attribute names are trimmed, and blank ones are skipped. Each name is added
					// only once per type.
					if (userAttributesForType.getDetailsForAttribute(attributeName) == null) {
						userAttributesForType.addAttribute(attributeName);
					}
				}
			}
		}
	}

	protected String getUserAttributeProperty(String type) {
		return ("user attributes");
		// TODO: return based on type
		// may make sense to have user attributes just be a shared property
	}

	/**
	 * Check for any missing global values that should always be set.
	 * 
	 * @param globalElement
	 *            the global element to check
	 */
	protected void checkMissingGlobals(ModelElement globalElement) {
		if (globalElement.hasProperty("version info") == false) {
			globalElement.addProperty("version info", "VersionInfo", false);
			VersionInfo versionInfo = new VersionInfo();
			globalElement.setProperty("version info", versionInfo);
		}
		if (globalElement.hasProperty("user attributes by type") == false) {
			globalElement.addProperty("user attributes by type", "UserAttributesByType", false);
		}
		Object userAttributeRegistry = globalElement.getPropertyValue("user attributes by type");
		if (userAttributeRegistry == null) {
			UserAttributesByType userAttributes = new UserAttributesByType();
			initGlobals(userAttributes);
			globalElement.setProperty("user attributes by type", userAttributes);
		}
	}

	/**
	 * Verify that the correct user attribute registry type is defined, and
	 * possibly switch if not
	 * 
	 * @param globalElement
	 */
	protected void verifyUserAttributeRegistryType(ModelElement globalElement) {
		Object userAttributeRegistry = globalElement.getPropertyValue("user attributes by type");
		// Three stored forms are handled. A null value or a UserAttributesByType is kept as it is.
		// A non-empty list of database entries is regrouped by element type. Anything else,
		// including an empty list, is replaced with an empty registry.
		if ((userAttributeRegistry == null) || (userAttributeRegistry instanceof UserAttributesByType)) {
			return;
		}
		else if ((userAttributeRegistry instanceof List<?>) && (((List<?>)userAttributeRegistry).size() > 0) 
				&& (((List<?>)userAttributeRegistry).get(0) instanceof UserAttributeReporitoryEntry_DB)) {
			@SuppressWarnings("unchecked")
			List<UserAttributeReporitoryEntry_DB> dbAttributes = (List<UserAttributeReporitoryEntry_DB>)userAttributeRegistry;
			UserAttributesByType directoryByType = new UserAttributesByType();
			
			for(UserAttributeReporitoryEntry_DB dbAttribute: dbAttributes) {
				String type = dbAttribute.getElementType();
				UserAttributesByType.UserAttributeDirectory directoryForType = directoryByType.getUserAttributesForType(type);
				if (directoryForType == null) {
					directoryForType = new UserAttributesByType.UserAttributeDirectory();
					directoryByType.setUserAttributeForType(type, directoryForType);
				}
				directoryForType.addAttribute(dbAttribute.getAttributeInfo());
			}
			
			globalElement.setProperty("user attributes by type", directoryByType);
		} else {
			// Scrap
			globalElement.setProperty("user attributes by type", new UserAttributesByType());
		}
	}

	/**
	 * Get a map of the global properties. This may be overridden by subclasses
	 * of this class that incorporate a richer form of global data than the DAO
	 * classes can handle normally.
	 * 
	 * @param globalElement
	 *            the global element to use in reconstitution
	 */
	protected Map<String, Object> transferGlobalProperties(ModelElement globalElement) {
		Map<String, Object> globals = new HashMap<String, Object>();
		PropertyMap pm = globalElement.getProperties();
		// The registry type is fixed before the check for missing globals. A value that was
		// scrapped or migrated then counts as present and is not rebuilt from the elements.
		verifyUserAttributeRegistryType(globalElement);

		checkMissingGlobals(globalElement);

		for (String propertyName : pm.getPropertySet()) {
			globals.put(propertyName, pm.get(propertyName).getValue());
		}

		// Saved schedule settings are kept and merged with freshly created defaults. Settings that
		// are missing, null, of the wrong type, or set to be scrubbed are replaced with new
		// settings initialized from the config.
		if (globals.containsKey("scheduleSettings") && (globals.get("scheduleSettings") != null)
				&& (globals.get("scheduleSettings") instanceof ScheduleSettings) && (shouldScrubScheduleSettings() == false)) {
			ScheduleSettings newSettings = createScheduleSettings();
			ScheduleSettings scheduleSettings = (ScheduleSettings)globals.get("scheduleSettings");
			if (newSettings.isInitialized() == false) {
				newSettings.init(null);
			}
			scheduleSettings.updateScheduleSettingsFrom(newSettings);
		}
		else {
		ScheduleSettings settings = createScheduleSettings();
		settings.init(_config);
			globals.put("scheduleSettings", settings);
		}
		return globals;
	}

	/**
	 * Create the processor for schedule settings.
	 * 
	 * @return prioritizer control settings
	 */
	protected ScheduleSettings createScheduleSettings() {
		return (new PrioritizerControlScheduleSettings());
	}

	/**
	 * Determine whether the reconstruction routines should scrub the previously
	 * existing settings. This method may be overridden by subclasses to enable
	 * scrubbing.
	 */
	protected boolean shouldScrubScheduleSettings() {
		return false;
	}

	protected void startActivityBatching() {
		_dispatchHelper.sendMessage("StartBatchActivityCreate");
	}

	protected void finishActivityBatching() {
		_dispatchHelper.sendMessage("CompleteBatchActivityCreate");
	}

	/**
	 * Create the elements in the GUI in sorted order.
	 * 
	 * @param isDatabaseLoad
	 */
	protected void createElementsInGUI(boolean isDatabaseLoad, boolean pureGui) {
		Map<String, List<ModelElement>> elements = compileElements();
		runPreCreateChecks(elements);
		// The total includes every ordered element, and it is read before the ordered elements are
		// cleared at the end.
		int size = _orderedEls.length;
		createElementsInGuiByType(elements, isDatabaseLoad, size, pureGui);
		_orderedEls = null;
	}

	/**
	 * Run potentially needed checks before creating elements.
	 * 
	 * @param elements
	 *            the pre-sorted element map
	 */
	protected void runPreCreateChecks(Map<String, List<ModelElement>> elements) {
		checkInheritance(elements.get("resource"));
		checkInheritance(elements.get("resource_set"));
	}

	/**
	 * Check/correct inheritance and issues with bad parents.
	 * 
	 * @param elements
	 *            elements to check
	 */
	protected void checkInheritance(List<ModelElement> elements) {
		Map<Identifier, List<Identifier>> correctedChildren = new HashMap<Identifier, List<Identifier>>();

		// Correct parent references
		for (ModelElement element : elements) {
			if (element.hasProperty("parent") == false) {
				continue;
			}
			Identifier parent = (Identifier) element.getPropertyValue("parent");
			if (parent == null) {
				continue;
			}
			List<Identifier> children = correctedChildren.get(parent);
			if (children == null) {
				children = new ArrayList<Identifier>();
				correctedChildren.put(parent, children);
			}

			children.add(element.getId());
			// Every element that has a parent also gets an entry, even if it has no children
			// itself. This way its stale children list is overwritten with an empty one rather
			// than left in place.
			if (correctedChildren.containsKey(element.getId()) == false) {
				correctedChildren.put(element.getId(), new ArrayList<Identifier>(0));
			}
		}

		// Correct children references
		for (ModelElement element : elements) {
			if (element.hasProperty("children") == false) {
				continue;
			}
			// The children lists are rebuilt only from the parent links, so parent wins whenever
			// the two disagree. Elements that nobody names as parent end up with an empty list.
			List<Identifier> children = correctedChildren.get(element.getId());
			if (children == null) {
				children = new ArrayList<Identifier>(0);
			}
			element.setProperty("children", children);
		}
	}

	/**
	 * Create elements in the GUI by type.
	 * 
	 * @param elements
	 * @param isDatabaseLoad
	 * @param size
	 */
	public void createElementsInGuiByType(Map<String, List<ModelElement>> elements, boolean isDatabaseLoad, int size, boolean pureGui) {
		if (pureGui == false) {
			sanitizeElements(elements);
		}
		
		int counter = 0;
		startActivityBatching();
		// The progress bar is updated about every five percent of the elements. For example, 1000
		// elements give a step of 50. The minimum of 1 keeps the modulo below from dividing by
		// zero when there are fewer than 20 elements.
		int fivePercent = Math.max(1, size / 20);
		boolean sentDoneBatching = false; // don't repeat when recreating instances
		for (int i = 0; i < CREATION_ORDER.length; i++) {
			String currType = CREATION_ORDER[i];
			List<ModelElement> elList = elements.get(currType);
			if (elList == null)
				continue;

			// last minute sort and other pre-processing
			// hard-coded enough to not try and generalize
			// this (at the moment) :(
			performPreSendActions(elList, currType);

			// insert everything that's not an instance, then anything without
			// an instance flag, then the instances
			boolean anyAreNull = false;
			// Each type is sent in three passes: elements flagged as not instances first, then
			// elements with no flag, then instances. For example, flows [A:false, B:none, C:true]
			// are sent in the order A, B, C whatever their list order, so instances are created
			// after the elements they are derived from.
			for (Boolean instanceTarget : new Boolean[] { Boolean.FALSE, null, Boolean.TRUE }) {
				// the pass for unflagged elements only runs if one was seen
				if (instanceTarget == null && !anyAreNull)
					continue;
				for (ModelElement el : elList) {
					Boolean isInstance = (Boolean) (el.hasProperty("isInstance") ? el.getPropertyValue("isInstance") : null);
					if (isInstance == null)
						anyAreNull = true;

					if (Objects.equal(isInstance, instanceTarget) == false)
						continue;
					sendCreateMsg(el);
					counter++;
					// The percentage is computed from all ordered elements, including skipped and
					// untyped ones, so it may not reach 100. It is capped at 99 so the bar does
					// not show completion before deactivate is called.
					if (counter % fivePercent == 0)
						ProgressBarKeeper.barKeeper().updateProgressBar(0,
								Math.min(99, computeTotalPercentDone((int) (((double) counter / (double) size) * 100d), isDatabaseLoad)), false);
				}
				// Batched activity creation is closed once the resource requirement type is
				// reached, because everything sent after it no longer needs batching. The flag
				// stops the call after the loop from closing the batch again. When no resource
				// requirements exist, the call after the loop closes the batch instead.
				if ("resource_requirement".equals(CREATION_ORDER[i])) {
					finishActivityBatching();
					sentDoneBatching = true;
				}
			}
		}
		if (!sentDoneBatching)
			finishActivityBatching();
		ProgressBarKeeper.barKeeper().deactivate();

		if (pureGui == false) {
			completeReconstitution();
		}

	}

	Map<Identifier, Set<Identifier>> _flowActs;

	/**
	 * Check and repair all elements, type by type in creation order.
	 * 
	 * @param elementsByType
	 */
	public void sanitizeElements(Map<String, List<ModelElement>> elementsByType) {
		_flowActs = new HashMap<Identifier, Set<Identifier>>();

		for (int i = 0; i < CREATION_ORDER.length; i++) {
			String currType = CREATION_ORDER[i];
			List<ModelElement> elList = elementsByType.get(currType);
			if (elList == null)
				continue;
			for (ModelElement el : elList) {
				sanitizeElement(el);
			}
		}
		_flowActs = null;
	}

	protected void sanitizeElement(ModelElement el) {
		String type = el.getElementType();
		if (isActivity(type)) {
			sanitizeActivity(el);
		} else if (type.equals("flow")) {
			sanitizeFlow(el);
		} else if (type.equals("resource")) {
			sanitizeRsrc(el);
		} else if (type.equals("resource_set")) {
			sanitizeRsrcSet(el);
		} else if (type.equals("resource_requirement")) {
			sanitizeRsrcOptionEl(el);
		} else if (type.equals("constraint")) {
			sanitizeConstraint(el);
		} else if (type.equals("calendar")) {
			sanitizeCalendar(el);
		} else if (type.equals("holiday_set")) {
			sanitizeHolidaySet(el);
		} else if (type.equals("capacity_routine")) {
			sanitizeCapacityRoutine(el);
		} else {
			System.out.println("WARNING: unrecognized type " + type + " for id " + el.getId());
		}
	}

	/**
	 * Perform per-element actions that need to be done after elements are
	 * repaired and/or checked, but before gui objects are created. This method
	 * is designed to be overridden by subclasses for whatever purposes they
	 * need to perform.
	 * 
	 * @param els
	 */
	protected void performPreSendActions(List<ModelElement> els, String type) {
		if ("flow".equals(type)) {
			verifyHierarchyIntegrity(els);
		}
	}

	/**
	 * Verify that flows are in valid hierarchy order.
	 * @param els
	 */
	protected void verifyHierarchyIntegrity(List<ModelElement> els) {
		// Verify that flows are in valid hierarchy order
		Set<Identifier> validParents = new HashSet<Identifier>(els.size());
		Set<ModelElement> addOrder = new LinkedHashSet<ModelElement>(els.size());
		boolean addedEl = true;
		// This repeats until a fixed point is reached. Each round adds any flow whose parent is
		// null or already placed, so parents always come before their children. For example,
		// [C(parent B), B(parent A), A] becomes A, B, C after three rounds.
		while(addedEl) {
			addedEl = false;
			for(ModelElement el: els) {
				Identifier parentId = (Identifier) el.getPropertyValue("parent");
				if(parentId==null || validParents.contains(parentId)) {
					if(addOrder.add(el)) {
						addedEl = true;
						validParents.add(el.getId());
					}
				}		
			}
		}
		// Flows whose parent is never placed, such as those with a missing parent or in a cycle,
		// are appended after the valid ones in their original order. No flow is dropped.
		if(addOrder.size() < els.size()) {
			addOrder.addAll(els);
		} // else we're good 
		// The caller's list is reordered in place. The creation loop relies on this order, because
		// it iterates over the same list object.
		els.clear();
		els.addAll(addOrder);
	}

	/**
	 * Compute the total percentage done by the reader. This request may be
	 * overridden by subclasses if needed.
	 * 
	 * @param percentSendingDone
	 *            percent done with sending
	 */
	protected int computeTotalPercentDone(int percentSendingDone, boolean isDatabaseLoad) {
		if (isDatabaseLoad) {
			// A database load reports sending progress on top of a 75 percent base. For example,
			// 20 percent sent gives 75 + 15 = 90. Values above 99 are cut off by the caller.
			return ((int) (75d + (percentSendingDone * 0.75)));
		} else {
			return (percentSendingDone);
		}
	}

	/**
	 * Complete attempt to reconstitute; this should be overridden by concrete
	 * classes as necessary to perform final tasks, such as computation of all
	 * activity instance flags.
	 */
	protected void completeReconstitution() {
		List<Activity> activities = _domainModel.getActivities();
		for (Activity activity : activities) {
			boolean isInstance = activity.getIsInstance();
			if (isInstance == true) {
				Map<String, Object> params = new HashMap<String, Object>(2);
				params.put("uniqueName", activity.getId());
				List<AttributeValue> reqAtt = new ArrayList<AttributeValue>();
				ElementProperty reqProp = activity.getProperty("resource requirement");
				if (reqProp == null)
					continue;
				reqAtt.add(new AttributeValue("resource requirement", reqProp.getValue()));
				params.put("changedAttributes", reqAtt);
				_dispatchHelper.sendMessage("DomainSetValue", params);
			}
		}
	}

	public Map<String, List<ModelElement>> orderAndCompileElements() {
		_orderedEls = _domainModel._objectModel.getOrderedElements();
		Map<String, List<ModelElement>> sortedEls = compileElements();
		return (sortedEls);
	}

	protected Map<String, List<ModelElement>> compileElements() {
		Map<String, List<ModelElement>> elements = new HashMap<String, List<ModelElement>>();

		// shuffle all the DAO objects into a hashmap, so we can deal with
		// dependencies
		for (int i = 0; i < _orderedEls.length; i++) {
			// Elements without an elem_type are left out of the map, so they are never sanitized
			// or sent.
			if (_orderedEls[i].getProperty("elem_type") == null)
				continue;
			String type = (String) (_orderedEls[i].getProperty("elem_type")).getValue();
			List<ModelElement> elList = elements.get(type);
			if (elList == null) {
				elList = new ArrayList<ModelElement>();
				elements.put(type, elList);
			}

			elList.add(_orderedEls[i]);
		}
		return (elements);
	}

	/**
	 * Get an element from an ordered list.
	 * 
	 * @param orderedEls
	 * @param id
	 * @return the element, or null if it is not on the list
	 */
	protected ModelElement getEl(ModelElement[] orderedEls, Identifier id) {
		for (ModelElement curr : orderedEls) {
			if (curr.getId().equals(id))
				return (curr);
			// The early return assumes the ordered elements are sorted by ascending identifier
			// value. Once an element with a larger value is reached, the id cannot appear later.
			// If the array were unsorted, this method would return null for elements that are
			// present.
			if (id != null && curr.getId().getValue() > id.getValue()) { // early short-cut
				return (null);
			}
		}
		return (null);
	}

	protected boolean isActivity(String type) {
		return (type.equals("activity"));
	}

	/**
	 * Send a create message. This method is isolated to allow overriding by
	 * subclasses if necessary.
	 * 
	 * @param el
	 */
	protected void sendCreateMsg(ModelElement el) {
		if (_skipSet.contains(el))
			return;
		String type = el.getElementType();
		if (isActivity(type)) {
			createActivityInGui(el);
		} else if (type.equals("flow")) {
			createFlowInGui(el);
		} else if (type.equals("resource")) {
			createRsrcInGui(el);
		} else if (type.equals("resource_set")) {
			createRsrcSetInGui(el);
		} else if (type.equals("resource_requirement")) {
			createRsrcOptionElInGui(el);
		} else if (type.equals("constraint")) {
			createConstraintInGui(el);
		} else if (type.equals("calendar")) {
			createCalendarInGui(el);
		} else if (type.equals("holiday_set")) {
			createHolidaySetInGui(el);
		} else if (type.equals("capacity_routine")) {
			createCapacityRoutineInGui(el);
		} else {
			System.out.println("WARNING: unrecognized type " + type + " for id " + el.getId());
		}
	}

	protected void sanitizeRsrc(ModelElement el) {
		checkCapacityRoutines(el);
		List<Identifier> memberOf = (List<Identifier>) el.getPropertyValue("member_of");
		if (memberOf != null) {
			List<Identifier> toRemove = new ArrayList<Identifier>();
			for (Identifier set : memberOf) {
				if (_domainModel.hasModelElement(set))
					;
				else {
					toRemove.add(set);
				}
			}
			memberOf.removeAll(toRemove);
		}
		checkConstraints((Schedulable) el);
	}

	protected void createRsrcInGui(ModelElement el) {
		Map<String, Object> prop = makeStandardCreateMap(el, "attributes");
		prop.put("parentUniqueName", el.getProperty("parent").getValue());
		_dispatchHelper.sendMessage("DomainInsertResource", prop);
	}

	/**
	 * Scrub out bogus capacity routine references
	 * 
	 * @param rsrc
	 *            the element to check/fix
	 */
	protected void checkCapacityRoutines(ModelElement rsrc) {
		List<Identifier> capacityPlan = (List<Identifier>) rsrc.getPropertyValue("capacity plan");
		List<Identifier> toRemove = new ArrayList<Identifier>();
		// This assumes every resource has a capacity plan list. Ids that no longer resolve are
		// removed in place.
		for (Identifier routine : capacityPlan) {
			if (_domainModel.hasModelElement(routine) == false) {
				toRemove.add(routine);
			}
		}
		capacityPlan.removeAll(toRemove);
	}

	protected void sanitizeRsrcSet(ModelElement el) {
		List<Identifier> resources = (List<Identifier>) el.getPropertyValue("resources");
		if (resources != null) {
			List<Identifier> toRemove = new ArrayList<Identifier>();
			for (Identifier id : resources)
				if (_domainModel.hasModelElement(id) == false) {
					toRemove.add(id);
				}
			resources.removeAll(toRemove);
		}

		Identifier parent = (Identifier) el.getPropertyValue("parent");
		if (parent != null && _domainModel.hasModelElement(parent) == false) {
			el.setProperty("parent", null);
		}
	}

	protected void createRsrcSetInGui(ModelElement el) {
		Map<String, Object> prop = makeStandardCreateMap(el, "properties");
		_dispatchHelper.sendMessage("DomainInsertResourceSet", prop);
	}

	protected void sanitizeRsrcOptionEl(ModelElement el) {
	}

	protected void createRsrcOptionElInGui(ModelElement el) {
		Identifier elem = (Identifier) el.getProperty("element").getValue();
		Map<String, Object> prop = new HashMap<String, Object>(4);
		prop.put("element", elem); // parent activityId; required
		prop.put("whichOption", el.getProperty("whichOption").getValue()); // redundant
																			// option
																			// number;
																			// required
																			// for
																			// sanity
		prop.put("roe", el.getId()); // just for tracking purposes
		prop.put("properties", el.getProperties());
		prop.put("resourceOptionElement", el.getId()); // optional

		// A requirement is inserted only when both its resource and its owning element exist.
		// Otherwise the GUI is told to destroy it instead.
		if (_domainModel.getModelElement((Identifier) el.getPropertyValue("resource")) != null
				&& _domainModel.getModelElement((Identifier) el.getPropertyValue("element")) != null) {
			_dispatchHelper.sendMessage("DomainInsertResourceOptionElement", prop);
		} else {
			_dispatchHelper.sendMessage("GuiDestroyResourceOptionElement", prop);
		}
	}

	protected void sanitizeCalendar(ModelElement el) {
	}

	protected void createCalendarInGui(ModelElement el) {
		if (el.hasProperty("work exceptions") == false) {
			el.addProperty("work exceptions", "List[WorkException]", true, 10);
		}

		// drop references to clients that are no longer in the model
		List<Identifier> clients = (List<Identifier>) el.getPropertyValue("activities");
		if (clients != null) {
			List<Identifier> toRemove = new ArrayList<Identifier>();
			for (Identifier clientId : clients) {
				if (_domainModel.hasModelElement(clientId))
				{
					continue;
				}
				toRemove.add(clientId);
			}
			clients.removeAll(toRemove);
		}

		Map<String, Object> prop = makeStandardCreateMap(el, "properties");
		_dispatchHelper.sendMessage("DomainInsertCalendar", prop);
	}

	protected void sanitizeHolidaySet(ModelElement el) {
	}

	protected void createHolidaySetInGui(ModelElement el) {
		Map<String, Object> prop = makeStandardCreateMap(el, "properties");
		_dispatchHelper.sendMessage("DomainInsertHolidaySet", prop);
	}

	protected void sanitizeCapacityRoutine(ModelElement el) {
	}

	protected void createCapacityRoutineInGui(ModelElement el) {
		Map<String, Object> prop = makeStandardCreateMap(el, "attributes");
		_dispatchHelper.sendMessage("DomainInsertCapacityRoutine", prop);
	}

	protected void sanitizeActivity(ModelElement el) {
		boolean send = checkAndFixActivityProps(el);
		// An activity rejected by the checks is destroyed in the GUI and added to the skip set.
		// This means the creation loop never sends it.
		if (send == false) {
			Map<String, Object> prop = new HashMap<String, Object>(4);
			prop.put("name", el.getId());
			// The parent id is sent so the GUI can remove the activity from the right tree.
			prop.put("rootParent", el.getProperty("parent").getValue());
			_dispatchHelper.sendMessage("GuiDestroyActivity", prop);
			_skipSet.add(el);
		}
	}

	protected void createActivityInGui(ModelElement el) {
		ElementProperty flowProp = el.getProperty("flow");

		PropertyMap map = getShallowMapCopy(el.getProperties());
		// send the activity with an empty constraint list
		ElementProperty cProp = map.get("constraints").clone();
		cProp.setValue(new ArrayList<Identifier>());
		map.put(cProp);
		// An activity without a flow is placed in the tree under its parent. Otherwise it is added
		// to its flow without updating the flow.
		if (flowProp == null || (flowProp).getValue() == null) {
			Map<String, Object> prop = new HashMap<String, Object>(3);
			prop.put("uniqueName", el.getId());
			prop.put("parentUniqueName", el.getProperty("parent").getValue());
			prop.put("attributes", map);
			_dispatchHelper.sendMessage("DomainInsertActivityInTree", prop);
		} else {
			Map<String, Object> prop = new HashMap<String, Object>(4);
			prop.put("uniqueName", el.getId());
			prop.put("flowName", flowProp.getValue());
			prop.put("attributes", map);
			prop.put("update flow", Boolean.FALSE);
			_dispatchHelper.sendMessage("DomainInsertActivityInFlow", prop);
		}
	}

	/**
	 * Repair/adjust/investigate more thoroughly the state of data associated
	 * with an activity or an activity instance.
	 * 
	 * @param el
	 *            the element to update; only activities are checked
	 * @return true if the activity is capable of being instantiated
	 */
	protected boolean checkAndFixActivityProps(ModelElement el) {
		boolean send = true;
		if (el instanceof Activity) {
			ShaiCalendar led = (ShaiCalendar) el.getPropertyValue("late end date");
			// A late end date less than one day after SchedulingMessageRule.SECRET_DATE is
			// replaced with the end-of-time global. led is reread so that the checks below use the
			// replaced value.
			if (led != null && led.getDayDifference(SchedulingMessageRule.SECRET_DATE) < 1) {
				el.setProperty("late end date", INFINITY);
				led = (ShaiCalendar) el.getPropertyValue("late end date");
			}
			if (CHECK_MANUAL_EDITS) {
				checkManualEdits((Activity) el);
			}
			checkConstraints((Activity) el);
			if (VERIFY_FLOW_ACT_REL) {
				send = checkActivityFlow((Activity) el);
			}
			if (CHECK_RSRC_REQS) {
				checkAndFixRsrcReqs((Activity) el);
			}
			if (CHECK_RSRC_ASSIGN) {
				checkAndFixRsrcAssign((Activity) el);
			}

			if (ConfigObject.DOMAIN.equals("MGH")) {
				// if not set by the model reader yet, add the default type.
				if (el.hasProperty("clinic state") == false) {
					el.addProperty("clinic state", String.format("Enumeration[%s%s]", "dynamic:", "ClinicState"), false, 10);
				}
				// Flags if the activity is flipped to another week
				if (el.hasProperty("flipped to other week") == false) {
					el.addProperty("flipped to other week", "Boolean", false, 10);

					boolean isFlipped = false;
					ShaiCalendar startDate = (ShaiCalendar) el.getPropertyValue("start date");
					ShaiCalendar endDate = (ShaiCalendar) el.getPropertyValue("end date");
					ShaiCalendar esd = (ShaiCalendar) el.getPropertyValue("early start date");
					if (startDate != null && endDate != null) {
						// The activity counts as not flipped only when it starts before the late
						// end date and ends after the early start date. When the start or end date
						// is missing, the flag stays false.
						if (startDate.before(led) && endDate.after(esd)) {
							// not flipped
						}
						else {
							isFlipped = true;
						}
					}

					el.setProperty("flipped to other week", isFlipped);
				}
			}
		}
		return (send);
	}

	protected void checkManualEdits(Activity el) {
		// drop manual assignment edits whose resource requirement is gone
		ManualSchedEdits previousEdits = EditUtilities.getManualEdits(el);
		if(previousEdits==null) {
			return;
		}
		List<ResourceAssignmentEdit> assignmentEdits = previousEdits.getAssignmentEdits();
		if(assignmentEdits==null) {
			return;
		}
		List<ResourceAssignmentEdit> toRemove = new ArrayList<ResourceAssignmentEdit>();
		for(ResourceAssignmentEdit assignmentEdit: assignmentEdits) {
			// Manual assignment edits whose requirement element no longer exists are removed in
			// place.
			if(!_domainModel.hasModelElement(assignmentEdit.getRoeId())) {
				toRemove.add(assignmentEdit);
			}
		}
		assignmentEdits.removeAll(toRemove);
	}

	private void checkAndFixRsrcReqs(Activity el) {
		List<ResourceCombination> rsrcReqs = el.getResourceRequirements();
		if (rsrcReqs == null)
			return;
		for (int ii = 0; ii < rsrcReqs.size(); ii++) {
			ResourceCombination reqs = rsrcReqs.get(ii);
			if (reqs.hasRequirements() == false) {
				continue;
			}
			List<Identifier> toRemove = new ArrayList<Identifier>();
			for (Identifier req : reqs.getRequirements()) {
				// A requirement id is kept only if it resolves to a ResourceRequirement. Ids that
				// are missing or point to another type are removed after the scan, which avoids
				// modifying the list while iterating over it.
				if (_domainModel.hasModelElement(req) && _domainModel.getModelElement(req) != null
						&& (_domainModel.getModelElement(req) instanceof ResourceRequirement)) {
					ResourceRequirement requirement = (ResourceRequirement) _domainModel.getModelElement(req);
					if (!(requirement.getElement().equals(el.getId()))) {
						System.out.println("Seem to have a requirement mismatch on " + el.getPropertyValue("IP Number"));
						toRemove.add(req);
					}
					// The option number stored on a requirement is reset to its position in the
					// activity's list. For example, a requirement with option 2 found at index 0
					// becomes option 0.
					if (requirement.getWhichOption().intValue() != ii) {
						System.out.println("Discrepancy between internal option " + "and index; " + "resetting to correspond with " + "index");
						requirement.setWhichOption(ii);
					}
				} else {
					toRemove.add(req);
				}
			}
			reqs.getRequirements().removeAll(toRemove);
		}
	}

	protected void checkAndFixRsrcAssign(Activity el) {
		checkAndFixRsrcAssign(el.getResourceAssignments());
	}
	protected void checkAndFixRsrcAssign(List<ResourceAssignment> assignments) {
		if (assignments == null)
			return;
		List<ResourceAssignment> toRemove = new ArrayList<ResourceAssignment>();
		for (ResourceAssignment assignment : assignments) {
			if (assignmentIsValid(assignment) == false) {
				toRemove.add(assignment);
			} else { // check to make sure assignment uses a real resource
				// The element is known to exist here, because assignmentIsValid already rejected
				// missing resource ids. Its elem_type must still be "resource", or the assignment
				// is dropped.
				ModelElement rsrc = _domainModel.getModelElement(assignment.getResourceId());
				if (("resource".equals(rsrc.getPropertyValue("elem_type"))) == false) {
					toRemove.add(assignment);
				}
			}
		}
		assignments.removeAll(toRemove);
	}

	/**
	 * Whether a resource assignment is valid
	 * 
	 * @param assignment
	 *            the assignment to check
	 */
	protected boolean assignmentIsValid(ResourceAssignment assignment) {
		Identifier rsrcId = assignment.getResourceId();
		Identifier roeId = assignment.getResourceOptionElementId();
		// An assignment without a resource option element is rejected unless null ones are
		// allowed. The resource must always exist and be a Resource. When nulls are allowed, a
		// missing option element or one with id value -1 is accepted. Any other option element
		// must resolve to a ResourceRequirement.
		if ((roeId == null) && (_nullRoeIsValid == false)) {
			return false;
		}
		if (_domainModel.hasModelElement(rsrcId) == false) {
			return false;
		}
		if ((roeId != null) && (_domainModel.hasModelElement(roeId) == false)) {
			return false;
		}
		ModelElement rsrc = _domainModel.getModelElement(rsrcId);
		if (rsrc instanceof Resource == false) {
			return false;
		}
		// now that we know the resource ID is valid, a missing roe may be accepted
		if ((roeId == null) && (_nullRoeIsValid == true)) {
			return true;
		} else {
			if((roeId != null) && (roeId.getLongValue() == -1L) && (_nullRoeIsValid == true)) {
				return true;
			} else {
				ModelElement roe = _domainModel.getModelElement(roeId);
				if (roe instanceof ResourceRequirement == false) {
					return false;
				}
			}
		}
		// and if we get here, everything is okay!
		return true;
	}

	private void checkConstraints(Schedulable el) {
		if (!VERIFY_CONSTRAINTS) {
			return;
		}

		List<Identifier> constraints = el.getConstraints();
		List<Identifier> cToRemove = new ArrayList<Identifier>(3);
		for (Identifier constraint : constraints) {
			ModelElement newEl = _domainModel.getModelElement(constraint);
			if (newEl == null) {
				System.out.println("Removing reference to nonexistent constraint " + constraint);
				cToRemove.add(constraint);
			} else if ((newEl instanceof Constraint) == false) {
				System.out.println("Removing reference to constraint that is wrong " + "type " + constraint);
				cToRemove.add(constraint);
			} else {
				Constraint constraintEl = (Constraint) newEl;
				if (constraintEl.getFirstElement() == null) {
					System.out.println("Removing reference to constraint w/ " + "null el " + constraint);
					cToRemove.add(constraint);
				}
			}

		}
		constraints.removeAll(cToRemove);
	}

	private boolean checkActivityFlow(Activity el) {
		Identifier flowId = el.getFlow();
		if (flowId == null)
			return (true);

		// The activity set of each flow is cached for one sanitize pass. Each flow's activity list
		// is therefore copied only once, however many activities refer to that flow.
		if (_flowActs.containsKey(flowId)) {
			el.setProperty("isInstance", _domainModel.getModelElement(flowId).getPropertyValue("isInstance"));
			if (_flowActs.get(flowId).contains(el.getId())) {
				return (true);
			}
		} else {
			Flow flow = (Flow) _domainModel.getModelElement(flowId);
			if (flow == null || el == null) {
				System.out.println("missing flow; " + el.getId() + "\t" + flowId + "\t" + el.getName());
				return (true);
			}
			el.setProperty("isInstance", flow.getPropertyValue("isInstance"));
			if (flow != null) {
				List<Identifier> actIds = flow.getActivities();
				Set<Identifier> actSet = new HashSet<Identifier>(actIds);

				_flowActs.put(flowId, actSet);
				if (actSet.contains(el.getId())) {
					return (true);
				}
			}
		}
		System.out.println("WARNING: Could not find " + el + " in list of activities for flow " + flowId
				+ (!_domainModel.hasModelElement(flowId) ? "(flow is not in model)" : ""));
		if (el instanceof BoeingJob)
			System.out.println(el + " = " + ((BoeingJob) el).getIpNumber());
		// Repair is skipped when the flow itself is absent. Otherwise the activity is taken out of
		// every flow's list and added to the flow it names, so that it belongs to exactly one
		// flow.
		if (FIX_FLOW_ACT_REL) {
			if (!_domainModel.hasModelElement(flowId)) {
				return (true);
			}
			// take the activity out of every flow, then add it to its own
			List<Flow> flows = _domainModel.getFlows();
			for (Flow currFlow : flows) {
				List<Identifier> actIds = currFlow.getActivities();
				if (actIds.contains(el.getId())) {
					System.out.println("\tFound act in " + currFlow.getId());
					currFlow.getActivities().remove(el.getId());
				}
			}
			((Flow) _domainModel.getModelElement(flowId)).getActivities().add(el.getId());
		}
		return (true);

	}

	protected void sanitizeFlow(ModelElement el) {
		checkAndFixFlowProps(el);
	}

	/**
	 * Create a flow in the gui.
	 * 
	 * @param el
	 */
	protected void createFlowInGui(ModelElement el) {
		Map<String, Object> prop = new HashMap<String, Object>(4);
		PropertyMap map = el.getProperties().clone();
		// As with activities, the constraints and children are emptied in the copy sent to the
		// GUI. They are filled in later, when those elements are created.
		map.get("constraints").setValue(new ArrayList<Identifier>());
		if (map.get("children") != null)
			map.get("children").setValue(new ArrayList<Identifier>());
		List<Identifier> activities = (List<Identifier>) el.getPropertyValue("activities");
		if (activities != null) {
			// This removes the root activity id from the flow's own activity list, not from a
			// copy. The root activity id comes from the globals, so it must be set before flows
			// are sent.
			if (_rootAct != null && activities.remove(_rootAct))
				System.out.println("Removed root activity from " + el.getDescriptiveName() + " (" + el.getId() + ")" + " activity list");
		}
		prop.put("uniqueName", el.getId());
		prop.put("parentUniqueName", el.getProperty("parent").getValue());
		prop.put("attributes", map);
		prop.put("isInstance", el.getProperty("isInstance").getValue());
		_dispatchHelper.sendMessage("DomainInsertFlow", prop);
	}

	protected boolean checkAndFixFlowProps(ModelElement el) {
		verifyActivities((Flow) el);
		if (!el.hasProperty("user attributes")) {
			el.addProperty("user attributes", "Pair[String,String]", true, 10);
		}
		return (true);
	}

	/**
	 * Run a quick scan to see that the flows indeed match the activities
	 * 
	 * @param el
	 *            the flow element
	 */
	protected void verifyActivities(Flow el) {
		List<Identifier> activities = el.getActivities();
		List<Identifier> probActs = new ArrayList<Identifier>();
		if (activities == null)
			return;
		for (Identifier act : activities) {
			if (!(_domainModel._objectModel.getCoreElement(act) instanceof Activity)) {
				probActs.add(act);
			}
		}
		activities.removeAll(probActs);
	}

	// --------------------------------------------------------
	// elements that must not be created in the GUI
	private Set<ModelElement> _skipSet = new HashSet<ModelElement>();

	protected void sanitizeConstraint(ModelElement el) {
		boolean createInGui = checkAndFixConstraintProps(el);
		if ((createInGui == false)) {
			_skipSet.add(el);
		} // prevent creation of constraint in GUI
	}

	protected void createConstraintInGui(ModelElement el) {
		Map<String, Object> prop = makeStandardCreateMap(el, "properties");
		// Constraints are sent with their live property map, not a copy.
		_dispatchHelper.sendMessage("DomainInsertConstraint", prop);
	}

	/**
	 * Fix up the constraint
	 * 
	 * @param el
	 *            the constraint to update
	 * @return true if the constraint passes validation
	 */
	protected boolean checkAndFixConstraintProps(ModelElement el) {

		boolean createInGui = true;
		String type = (String) el.getPropertyValue("type");
		if (el instanceof Constraint) {
			// skip invalid constraints
			createInGui = checkConstraintValidity((Constraint) el);
		}
		
		if("temporalConstraintType".equals(type)) {
			String relation = (String) el.getPropertyValue("relation");
			// A temporal constraint with no relation defaults to "FS", and a note records that the
			// value was restored.
			if (relation == null) {
				el.setProperty("relation", "FS");
				el.setProperty("note", "auto-restored relation");
			}
		}

		if("capacityChangeConstraintType".equals(type)) {
			// Upgrade
			if( el.hasProperty("is delta") == false ) {
				el.addProperty("is delta", "Double", false, 10);
				el.setProperty("is delta", true);
			}
		}
		
		return createInGui;
	}

	/**
	 * Check whether a constraint is valid; invalid constraints are destroyed.
	 * 
	 * @param constraint
	 *            the constraint element
	 */
	protected boolean checkConstraintValidity(Constraint constraint) {
		Identifier first = constraint.getFirstElement();
		Identifier second = constraint.getSecondElement();
		boolean isValidConstraint = true;

		if (first != null && second != null) {
			Schedulable sched1 = (Schedulable) _domainModel.getModelElement(first);
			Schedulable sched2 = (Schedulable) _domainModel.getModelElement(second);
			if ((sched1 == null) || (sched2 == null)) {
				System.out.println("Invalid constraint will not be created: " + sched1 + " --> " + sched2);
				isValidConstraint = false;
			} else {
				// Both ends of a valid constraint must list it. A missing entry is added, and a
				// null constraint list is replaced with a new list first.
				checkConstraint(sched1, constraint);
				checkConstraint(sched2, constraint);
			}
		} else {
			System.out.println("Invalid constraint will not be created: " + first + " --> " + second);
			isValidConstraint = false;
		}

		// An invalid constraint is both destroyed in the object model and reported false, so the
		// caller also keeps it out of the GUI.
		if ((VERIFY_CONSTRAINTS) && (!isValidConstraint)) {
			try {
				_domainModel._objectModel.destroyElement(constraint.getId());
			} catch (DomainException e) {
				e.printStackTrace();
			}
		}
		return (isValidConstraint);
	}

	/**
	 * Make sure the constraint is on the constraint list of the schedulable.
	 * 
	 * @param sched
	 * @param constraint
	 */
	protected void checkConstraint(Schedulable sched, Constraint constraint) {
		if (!isOnConstraintList(sched.getConstraints(), constraint.getId())) {
			System.out.println("Constraint missing from " + sched.getName() + " id=" + sched.getId());
			System.out.println("\tShould be:");
			System.out.println("\t" + ((Schedulable) _domainModel.getModelElement(constraint.getFirstElement())).getName() + "-->"
					+ ((Schedulable) _domainModel.getModelElement(constraint.getSecondElement())).getName());
			List<Identifier> constraints = sched.getConstraints();
			if (constraints == null) {
				System.out.println("\tEven worse, the list is null!");
				constraints = new ArrayList<Identifier>();
				sched.setConstraints(constraints);
			}
			constraints.add(constraint.getId());
		}
	}

	/**
	 * Whether a constraint is on a list
	 * 
	 * @param constraints
	 *            list of constraints
	 * @param targetId
	 *            target id to check
	 * @return true if the constraint is on the list
	 */
	protected boolean isOnConstraintList(List<Identifier> constraints, Identifier targetId) {
		return (constraints != null && constraints.contains(targetId));
	}

	protected final Map<String, Object> makeStandardCreateMap(ModelElement el, String propField) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("uniqueName", el.getId());
		ret.put(propField, el.getProperties());
		return (ret);
	}

	protected PropertyMap getShallowMapCopy(PropertyMap inMap) {
		// Passing false to clone produces a shallow copy. The property objects are shared with the
		// source map, so they must be cloned before they are changed.
		PropertyMap newMap = inMap.clone(false);
		return (newMap);
	}

	/**
	 * Verify a list of ids; i.e. strip out any ids that do not match in-use
	 * ModelElements
	 * 
	 * @param ids
	 *            the list to verify
	 * @return the (possibly new) list
	 */
	protected List<Identifier> checkIdList(List<Identifier> ids) {
		if (ids == null) {
			return (null);
		}
		// A new list is returned and the input list is not changed. Callers must store the result
		// themselves.
		List<Identifier> outList = new ArrayList<Identifier>(ids.size());
		for (Identifier id : ids) {
			if (_domainModel.getModelElement(id) != null) {
				outList.add(id);
			}
		}
		return (outList);
	}

	/**
	 * Remove null entries from an ID list
	 * 
	 * @param ids
	 *            the ID list to check
	 * @return a list (possibly new) with no null entries
	 */
	protected List<Identifier> stripNullsFromList(List<Identifier> ids) {
		if (ids == null) {
			return (null);
		}
		// Like checkIdList, this returns a new list and leaves the input unchanged.
		List<Identifier> outList = new ArrayList<Identifier>(ids.size());
		for (Identifier id : ids) {
			if (id != null) {
				outList.add(id);
			}
		}
		return (outList);
	}

	/**
	 * Send the current model to the GUI of the given target, then restore the
	 * normal dispatch helper.
	 */
	protected synchronized void sendModelToGui(String target, Object supplementalDumpInfo) {
		DispatchHelper normalDispatchHelper = _dispatchHelper;
		// The dispatch helper is swapped so that every message of the dump is tagged with the
		// target. The normal helper is put back before the completion message is sent.
		_dispatchHelper = new TemporaryLinkDispatchHelper(target);
		reconstituteModel(false, true, supplementalDumpInfo);
		_dispatchHelper = normalDispatchHelper;
		_dispatchHelper.sendMessage("DataDumpCompleteMsg");
	}

	/**
	 * Default dispatch helper: this just passes on dispatch calls to the
	 * domain model.
	 */
	public class DispatchHelper {
		public void sendMessage(String message, Map<String, Object> props) {
			_domainModel.sendMessage(message, props);
		}

		public void sendMessage(String message) {
			_domainModel.sendMessage(message);
		}

		public void acceptMsg(String message) {
			sendMessage(message);
		}
	}

	/**
	 * Helper that links messages to a specific target
	 */
	public class TemporaryLinkDispatchHelper extends DispatchHelper {
		protected String _target;

		protected TemporaryLinkDispatchHelper(String target) {
			System.out.println("Sending data dump to " + target);
			_target = target;
		}

		@Override
		public void sendMessage(String message, Map<String, Object> props) {
			// The target is written into the caller's map, so any map passed in comes back
			// changed.
			props.put("target", _target);
			super.sendMessage(message, props);
		}

		@Override
		public void sendMessage(String message) {
			// A fresh map is created here because the overload above writes into it.
			sendMessage(message, new HashMap());
		}
	}
}
