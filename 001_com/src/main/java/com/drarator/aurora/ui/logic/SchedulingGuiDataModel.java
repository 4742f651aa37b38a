/*
 * Keeps the GUI-side copy of a scheduling model. Every element is held as a wrapper in an
 * identifier-keyed map, and six tree data objects (flows, resources, resource sets, activities,
 * calendars and holiday sets) feed the tree displays. initConfigInfo installs the global values
 * and builds the root node of each tree from a config object. After that, the insert and remove
 * methods keep the map and the matching tree in step and fire change notifications, mostly after
 * the map already holds or has dropped the id. Global values live in one map, and each change to
 * it is broadcast as a GlobalUpdatePacket through a notifier that listeners such as the calendar
 * maintainer subscribe to. Session state, user preferences and file summary data are read and
 * written through Java object streams.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CurrentOperationTracker;
import com.drarator.aurora.filing.filer.AuroraViewerFileInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintGroupOptionWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintGroupWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.logic.trees.ActivityTreeData;
import com.drarator.aurora.ui.logic.trees.CalendarTreeData;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.logic.trees.HolidaySetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceTreeData;
import com.drarator.aurora.ui.logic.trees.SchedTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.ui.view.dynamicslots.SchedulingButtonMgr;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.SynchronizedNotifier;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.UserPreferences;
import com.drarator.boeing.ui.view.displayscale.DisplayScale;
import com.drarator.boeing.ui.view.displayscale.DisplayScaleManager;

import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses change which wrappers and tree data are built by overriding the protected create
 * methods. The constructor, initConfigInfo and the insert methods call those methods instead of
 * calling constructors directly.
 */
public class SchedulingGuiDataModel extends OgmaGuiDataModel implements Externalizable
{
   /**
    * Global Runtime Identifier For Serializable
    */
   static final long serialVersionUID = -9076155564832284274L;

   private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingGuiDataModel.class);
   
   // type-based organization is disabled
   public static final boolean USE_TYPE_BASED_ORG_IF_POSSIBLE = false;
   /**
    * Both type-based organization switches are compile-time constants set to false; nothing else
    * in this class reads them.
    */
   public static final boolean TEST_TYPE_BASED_ORG = false;    // allow testing of both ways with the same job code

   // --------------------------------------------------------------
   // Version of the program file format; must be incremented whenever
   // the saved fields change.
   static final int PROGRAM_FILE_VERSION = 4; 
   // --------------------------------------------------------------
	
	// we're only going to have one button manager. No button is specific to a
	// particular element.
	protected DisplayedButtonManager _buttonMgr;

	// hold all of the gui data in tree form for display purposes, one entry per
	// type index below. if we add more types, we can change any methods using
	// the types below, and change NUM_TYPES.
	protected SchedTreeData _typedTreeData[] = new SchedTreeData[NUM_TYPES];
	/**
	 * These are the slot indexes into _typedTreeData. createTreeData switches on them, and each
	 * typed getter casts its slot to one tree class, so a slot must only ever hold the class its
	 * getter expects.
	 */
	protected final static int FLOW_DATA_INDEX = 0;
	protected final static int RSRC_DATA_INDEX = 1;
	protected final static int RSRC_SET_DATA_INDEX = 2;
	protected final static int ACT_DATA_INDEX = 3;
	protected final static int CAL_DATA_INDEX = 4;
	protected final static int HOLIDAY_DATA_INDEX = 5;
	
	/**
	 * Sizes the tree array in both the field initializer and init(). An index of 6 or more would
	 * make updateTypedTreeData throw ArrayIndexOutOfBoundsException unless this is raised too.
	 */
	protected final static int NUM_TYPES = 6;

	// current flows and activities, according to GUI.
	protected ImmutableList<FlowWrapper> _currentFlows = ImmutableList.of();
	/**
	 * Both lists are replaced as a whole by the setters with immutable copies, so a reader holding
	 * one keeps a stable snapshot while later calls install new lists.
	 */
	protected ImmutableList<ActivityWrapper> _currentActivities = ImmutableList.of();
	
	// access is guarded by synchronizing on the map itself.
	protected Map<Identifier, GuiModelElementWrapper> _identifierElementMap = new LinkedHashMap<Identifier, GuiModelElementWrapper>();
	
	/**
	 * Stays null until initializeGlobals runs. getGlobalValue, setGlobalValue and clear all
	 * dereference it, so initConfigInfo or initializeGlobals must come first.
	 */
	protected Map<String, Object> _globals = null;

	/**
	 * Filled from the "snapshotNames" global during initConfigInfo, or by direct calls to
	 * setSnapshotNames.
	 */
	protected List<SnapshotName> _snapshotNames;
	// Stores the cluster layer definitions rearranged in a way to improve the display for the users
	protected List<IntermediateActivityLayerManager.LayerDefinition> _uiHierarchy;
	
	/**
	 * Made in the constructor, before anything else, through the overridable createConflictManager
	 * hook.
	 */
	protected ConflictManager _conflictManager;

	/**
	 * When false, initConfigInfo skips the activity tree and the activity slot stays null, so the
	 * methods that read the activity tree need it to be true.
	 */
	protected boolean _showActivityTree = true;
	/**
	 * Built lazily by getFileInfo. It can also be replaced by setFileInfo or loadFileInfo.
	 */
	protected FileInfo _info;
	
	protected SchedulingMenuBar _menuBar;
	/**
	 * Receives the config object in initConfigInfo, but only if it was created by then (init()
	 * creates it during construction).
	 */
	protected GuiDomainSubscriber _domainSubscriber;
	
	/**
	 * Turns a constraint type string into the matching wrapper class for insertConstraint; it is
	 * created after init().
	 */
	protected ConstraintGenerator _constraintGenerator;
	
	/**
	 * Both paths are resolved from config keys at the end of initConfigInfo and stay null before
	 * that.
	 */
	protected String _runtimeDirPath;
	protected String _predefinedSettingsPath;
	
	/**
	 * Gets one packet per key each time initializeGlobals runs, and one packet per setGlobalValue
	 * call.
	 */
	protected SynchronizedNotifier<GlobalUpdatePacket> _globalChangeNotifier;

	/**
	 * Written out by writeExternal. readExternal replaces it only when the stream yields a usable
	 * state.
	 */
	private UISessionState _sessionState;

	/**
	 * Created once by initConfigInfo and subscribed to global changes. clear() unsubscribes it and
	 * sets it to null, so the next initConfigInfo creates and subscribes a fresh one.
	 */
	private CalendarDataMaintainer _calDataMaintainer;
	
	protected ConfigObject _configObject;
	
	protected GuiDataModelOrganizer _organizer;
	
	/**
	 * Only stored by setIsLoading and returned by getIsLoading here.
	 */
	protected boolean _loading = false;
	
	/**
	 * Construction order matters. The notifier must exist before any global is set, and init()
	 * creates the shared button manager that every initialize*Tree call passes to its root
	 * wrapper. The create hooks run inside this constructor, so a subclass override sees its own
	 * fields still at their default values.
	 */
	public SchedulingGuiDataModel(boolean subscribe)
	{
		super(subscribe);
		_conflictManager = createConflictManager();
		_globalChangeNotifier = new SynchronizedNotifier<GlobalUpdatePacket>();
		_sessionState = new UISessionState();
		init();
		_constraintGenerator = createConstraintGenerator();
		_organizer = createModelOrganizer();
	}
	
	/**
	 * In this class the hook returns the field it is about to be assigned to. The organizer
	 * therefore stays null unless a subclass overrides this method.
	 */
	protected GuiDataModelOrganizer createModelOrganizer()
	{
		return _organizer;
	}
	
	public GuiDataModelOrganizer getModelOrganizer()
	{
		return _organizer;
	}
	
	public void setIsLoading( boolean loading)
	{
		_loading = loading;
	}
	
	public boolean getIsLoading()
	{
		return _loading;
	}
	
	/**
	 * Creates the one shared button manager, replaces the tree array with a new set of empty slots
	 * and builds the domain subscriber. The trees themselves are filled later by initConfigInfo.
	 */
	protected void init()
	{
		LOGGER.info("Initializing SchedulingGuiDataModel");
		_buttonMgr = new SchedulingButtonMgr();

		_typedTreeData = new SchedTreeData[NUM_TYPES];
		
		LOGGER.info("Initializing Domain Subscriber");
        _domainSubscriber = createDomainSubscriber();
	}
	
	/**
	 * Both hooks wire their object to this model and to the dispatcher from GuiFacade.
	 */
	protected ConflictManager createConflictManager()
	{
		return new ConflictManager(this, GuiFacade.getDispatcher());
	}

	protected GuiDomainSubscriber createDomainSubscriber()
	{
		return new GuiDomainSubscriber(this, GuiFacade.getDispatcher());
	}
	
	protected ConstraintGenerator createConstraintGenerator()
	{
		return new ConstraintGenerator(this);
	}

	/**
	 * Implementation can be overridden in subclasses
	 */
	public AbstractEditorPanel.ContextGenerator getDefaultContextGenerator(){
		// Each call returns a new anonymous generator. Every context it makes wraps only the
		// element and the data model passed in.
		return new AbstractEditorPanel.ContextGenerator() {
			@Override
			public ElContext newContext(GuiModelElementWrapper el, SchedulingGuiDataModel dm) {
				return new ElContext(el,dm);
			}
		};
	}
	
	/**
	 * This method may be overridden in subclasses.
	 */
	public TreePanel.ViewModeHelper getViewModeHelper(TreePanel treePanel) {
		// Picks the view mode helper. The flow tree gets the "Structured Hierarchy" helper when
		// layer definitions exist. Any other tree gets a helper around its default type-instance
		// filter, or null if it has none.
		TreePanelData treeData = treePanel.getOgmaTreeData();
		TreePanelData.TypeInstanceFilter tiFilter = treeData.getDefaultTypeInstanceFilter();
		
		// In the flow tree, we may have cluster layers defined, which effectively render this
	    // the 'Structured Hierarchy' view mode 
	    if(treeData == getFlowTreeData()){
	    	// Get cluster layers from gui global
	    	List<IntermediateActivityLayerManager.LayerDefinition> layerDefs = GuiFacade.getGuiDataModel().getLayerDefinitions();
	    	// A null or empty list falls through to the default filter, the same as for a non-flow
	    	// tree.
	    	if(layerDefs != null && layerDefs.size()>0){
	    		return new TreePanel.ViewModeHelper(tiFilter, "Structured Hierarchy", false);
	    	}
	    }
	    
	    // A null filter yields a null helper, and callers must handle that.
	    if(tiFilter == null)
	    	return null;

    	return new TreePanel.ViewModeHelper(tiFilter);
	}

	/**
	 * Replaces the global map with a copy of the one given, so later setGlobalValue and clear
	 * calls never change the caller's map. It then announces every key of the new map. Keys that
	 * existed only in the old map get no packet. For example, going from old {a=1, b=2} to new
	 * {a=3} sends one packet, (a, 1, 3), and nothing for b.
	 */
	@SuppressWarnings("unchecked")
	public void initializeGlobals(Map<String, Object> globals)
	{
		// remember old state of globals so we can give old values to notifier
		Map<String, Object> oldGlobals = _globals;
		_globals = new HashMap<String, Object>(globals);
		
		// Set the globally available boolean property manager from model 
		if(globals.get("boolean info") != null){
			BooleanPropertyManager.setInstance((BooleanPropertyManager) globals.get("boolean info"));
			LOGGER.info("Set client-side boolean property manager");
		}
		
		// The mappings are applied only when a terminology manager exists; otherwise this key is
		// ignored.
		if(globals.get("configurable terminology mappings") != null && GuiFacade.getTerminologyManager() != null){
		  GuiFacade.getTerminologyManager().setConfigurableMappings((List) globals.get("configurable terminology mappings"));
		}

		// dataChange each global update so anyone who has registered interest in
		// particular global values will be notified
		for (String key : _globals.keySet())
		{
			Object newVal = _globals.get(key);
			// On the first call there is no old map, so every packet carries null as its old
			// value.
			Object oldVal = (oldGlobals == null) ? null : oldGlobals.get(key);

			_globalChangeNotifier.dataChanged(new GlobalUpdatePacket(key, oldVal, newVal));
		}
	}

	/**
	 * Order matters. The globals go in first because initResourceTypes and setSnapshotNames read
	 * them. The calendar tree is built first because it also sets up the holiday set tree. The
	 * resource tree must exist before initResourceTypes inserts into it. The maintainer is
	 * subscribed after the globals are announced, so on a first call it does not receive those
	 * packets.
	 */
	public void initConfigInfo(ConfigObject config)
	{
		_configObject = config;
		
		// The config must carry "globals" and one root element for each tree built below. A
		// missing root makes the matching initialize method fail when it reads the element's id.
		Map<String, Object> globals = (Map<String, Object>) config.getParam("globals");
		initializeGlobals(globals);

		// The maintainer is created only when none exists, that is, on the first call or after
		// clear().
		if (_calDataMaintainer == null)
		{
			_calDataMaintainer = new CalendarDataMaintainer();
			_globalChangeNotifier.addDataChangeListener(_calDataMaintainer);
		}
		initializeCalendarTree((ModelElement) config.getParam("rootCalendar"));
		initializeFlowTree((ModelElement) config.getParam("rootFlow"));
		// The activity tree is built only when _showActivityTree is set.
		if (_showActivityTree) initializeActivityTree((ModelElement) config.getParam("rootActivity"));
		initializeResourceTree((ModelElement) config.getParam("rootResource"));
		initializeResourceSetTree((ModelElement) config.getParam("rootResourceSet"));
		
		List<SnapshotName> snapshotNames = (List<SnapshotName>) getGlobalValue("snapshotNames");
		List<ModelElement> resourceTypes = (List<ModelElement>) getGlobalValue("Resource Types");
		setSnapshotNames(snapshotNames);
		// This runs after the resource tree is built, because each resource type is inserted into
		// it.
		initResourceTypes(resourceTypes);
		// Conflicts from any earlier load are dropped once the new trees and globals are in place.
		getConflictManager().clearConflicts();

		// If setMenuBar has not been called yet, the menu bar never receives this config from
		// here.
		if (_menuBar != null)
			_menuBar.setConfigInfo(config);
		else
			LOGGER.info("Could not set config on menu bar; menu bar did not exist yet");
		
		if (_domainSubscriber != null)
			_domainSubscriber.setConfigInfo(config);
		else
			System.out.println("Could not set config on domain subscriber; menu bar did not exist yet");

		// Both paths are resolved through the config and stay null until this point.
		_runtimeDirPath = config.getFullPath("RuntimeConfigDir");
		_predefinedSettingsPath = config.getFullPath("PredefinedSettingsDir");
	}

	public GuiDomainSubscriber getDomainSubscriber()
	{
		return _domainSubscriber;
	}
	
	public ConfigObject getConfigObject()
	{
		return _configObject;
	}
	
	/**
	 * Each resource type element becomes a ResourceWrapper inserted in the resource tree under the
	 * id held in its "parent" property, so the types form their own branch of that tree. A null
	 * list does nothing, but every type in a non-null list must carry a "parent" property.
	 */
	protected void initResourceTypes(List<ModelElement> types)
	{
		if (types == null) return;
		for (ModelElement rsrcType : types)
		{
			// type extension hierarchy is stored as attribute 'parent' on
			// resource elements of type resource type. we must convert it to
			// gui's preferred representation.
			Identifier id = rsrcType.getId();
			Identifier parentId = (Identifier) rsrcType.getProperty("parent").getValue();
			PropertyMap attributes = rsrcType.getProperties();
			insertResource(id, parentId, attributes);
		}
	}
	
   public UISessionState getSessionState()
   {
      return _sessionState;
   }
   
   public void setSessionState(UISessionState sessionState)
   {
      _sessionState = sessionState;
   }

	public void setMenuBar(SchedulingMenuBar menuBar)
	{
		_menuBar = menuBar;
	}

	@Override
	public Set<Identifier> getElementIds()
	{
		// Returns the map's live key set. The lock covers only this call, not later iteration by
		// the caller; getSafeElementIds instead returns a copy taken while the lock is held.
		synchronized (_identifierElementMap)
		{
			return _identifierElementMap.keySet();
		}
	}

	/**
	 * Copies the keys while holding the map lock, in insertion order, so later map changes do not
	 * affect the list.
	 */
	public List<Identifier> getSafeElementIds()
	{
		List<Identifier> elementIds = null;
		synchronized (_identifierElementMap)
		{
			elementIds = new ArrayList<Identifier>(_identifierElementMap.keySet());
		}
		return elementIds;
	}

	/**
	 * have the tree data for all currently loaded types.
	 */
	public SchedTreeData[] getTreeData()
	{
		// Returns the array itself, not a copy, so callers see null slots for trees not yet built.
		return _typedTreeData;
	}

	/**
	 * reloads the tree models of all currently loaded tree data. used after
	 * external means change the data.
	 */
	public void forceTreeRebuild()
	{
		// Reloads the model of every built tree so attached views redraw; empty slots are skipped.
		for (SchedTreeData tree : _typedTreeData)
		{
			if(tree != null)
				tree.getTreeModel().reload();
		}
	}

	/**
	 * set the tree data for one type index, 0 through NUM_TYPES - 1.
	 */
	public void setTreeData(int typeIndex, SchedTreeData treeData)
	{
		// The index must be 0 to NUM_TYPES - 1 and treeData must be non-null, because listeners
		// are attached to it right away.
		updateTypedTreeData(typeIndex, treeData);
	}

	public SchedTreeData getTreeData(int type)
	{
		// Returns null for a slot whose tree has not been built yet.
		if(_typedTreeData == null)
			return null;
		
		return _typedTreeData[type];
	}

	public FlowTreeData getFlowTreeData()
	{
		// Each typed getter casts its slot and returns null when the tree has not been built.
		return (FlowTreeData) getTreeData(FLOW_DATA_INDEX);
	}

	public ResourceTreeData getResourceTreeData()
	{
		return (ResourceTreeData) getTreeData(RSRC_DATA_INDEX);
	}
	
	public ResourceSetTreeData getResourceSetTreeData()
	{
		return (ResourceSetTreeData) getTreeData(RSRC_SET_DATA_INDEX);
	}

	public ActivityTreeData getActivityTreeData()
	{
		return (ActivityTreeData) getTreeData(ACT_DATA_INDEX);
	}

	public CalendarTreeData getCalendarTreeData()
	{
		return (CalendarTreeData) getTreeData(CAL_DATA_INDEX);
	}
	
	public HolidaySetTreeData getHolidaySetTreeData()
	{
		return (HolidaySetTreeData) getTreeData(HOLIDAY_DATA_INDEX);
	}
	
	public void setHolidaySetTreeData(HolidaySetTreeData holidayTreeData)
	{
		updateTypedTreeData(HOLIDAY_DATA_INDEX, holidayTreeData);
	}
	
	/**
	 * The old tree is cleaned up before it is replaced, so it stops reacting to changes. Then the
	 * new tree's listeners are attached.
	 */
	private void updateTypedTreeData(int typeIndex, SchedTreeData treeData)
	{
		if (_typedTreeData[typeIndex] != null)
		{
			_typedTreeData[typeIndex].cleanUp();
		}
		_typedTreeData[typeIndex] = treeData;
		_typedTreeData[typeIndex].attachListeners();
	}

	/**
	 * traverse the tree of flows and return the first flow that has been marked
	 * as an instance. null if there are none.
	 */
	public FlowWrapper getFirstFlowInstance()
	{
		// The search is breadth-first from the root, so the shallowest instance flow wins, and
		// ties at one depth go to the earlier child. The flow tree must already be built.
		DefaultMutableTreeNode root = getFlowTreeRoot();
		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// Every node's user object is cast to SchedulableWrapper, so the flow tree may hold
			// only schedulable wrappers.
			SchedulableWrapper elem = (SchedulableWrapper) node.getUserObject();
			if (elem instanceof FlowWrapper)
			{
				FlowWrapper flow = (FlowWrapper) elem;
				if (flow.isInstance())
				{
					return flow;
				}
			}
		}
		return null;
	}

	/**
	 * exposing a semi-private method to make traversals easier
	 */
	protected DefaultMutableTreeNode getFlowTreeRoot()
	{
		// The root is the node built around the root flow wrapper in initTreeByType.
		Object root = getFlowTreeData().getTreeModel().getRoot();
		return (DefaultMutableTreeNode) root;
	}

	/**
	 * traverse the tree of flows and return the ids of all instance flows. empty
	 * list if none.
	 */
	public List<Identifier> getFlowInstanceList()
	{
		// Collects the unique names of instance flows in breadth-first order. The root is included
		// if it is marked as an instance.
		List<Identifier> list = new ArrayList<Identifier>();
		DefaultMutableTreeNode root = getFlowTreeRoot();
		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			SchedulableWrapper elem = (SchedulableWrapper) node.getUserObject();
			if (elem instanceof FlowWrapper)
			{
				FlowWrapper flow = (FlowWrapper) elem;
				if (flow.isInstance())
				{
					list.add(flow.getUniqueName());
				}
			}
		}
		return list;
	}
	
	/**
	 * Lists every flow in the tree except dummy wrappers and the root, in breadth-first order.
	 */
	public List<Identifier> getFlowList()
	{
		List<Identifier> list = new ArrayList<Identifier>();
		DefaultMutableTreeNode root = getFlowTreeRoot();
		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			SchedulableWrapper elem = (SchedulableWrapper) node.getUserObject();
			// The root is visited first, so the later List.remove(Object) call, which drops only
			// the first equal entry, takes out exactly the root's name.
			if (elem instanceof FlowWrapper && !elem.isDummy())
			{
				list.add(elem.getUniqueName());
			}
		}
		
		// Remove the root node from the list of flows (it is not really a flow, e.g. can't be scheduled or deleted)
		list.remove(((SchedulableWrapper)root.getUserObject()).getUniqueName());

		return list;
	}

	
	/**
	 * Returns an empty list when the resource tree or its model is missing. Otherwise it lists
	 * every node breadth-first, including the root and the resource type nodes added by
	 * initResourceTypes.
	 */
	public List<Identifier> getResourceList()
	{
		List<Identifier> list = new ArrayList<Identifier>();
		if(getResourceTreeData() == null || getResourceTreeData().getTreeModel() == null)
			return list;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getResourceTreeData().getTreeModel().getRoot();

		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			GuiModelElementWrapper resource = (GuiModelElementWrapper) node.getUserObject();
			list.add(resource.getUniqueName());
		}
		
		return list;
	}
	
	/**
	 * Keeps only nodes whose element type is exactly "resource_set"; any node of another type is
	 * left out. A missing tree gives an empty list.
	 */
	public List<Identifier> getResourceSetList()
	{
		List<Identifier> list = new ArrayList<Identifier>();
		if(getResourceSetTreeData() == null || getResourceSetTreeData().getTreeModel() == null)
			return list;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getResourceSetTreeData().getTreeModel().getRoot();

		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			GuiModelElementWrapper resourceSet = (GuiModelElementWrapper) node.getUserObject();
			if ("resource_set".equals(resourceSet.getElementType()))
			{
				list.add(resourceSet.getUniqueName());
			}
		}
		
		return list;
	}

	/**
	 * Unlike the resource lists, this has no guard for a missing activity tree. It lists every
	 * node, the root included.
	 */
	public List<Identifier> getActivityList()
	{
		List<Identifier> list = new ArrayList<Identifier>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getActivityTreeData().getTreeModel().getRoot();

		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			GuiModelElementWrapper resource = (GuiModelElementWrapper) node.getUserObject();
			list.add(resource.getUniqueName());
		}
		
		return list;
	}
	
	public List<Identifier> getAllActivityIds()
	{
	   return getAllActivityIds(false);
	}
   
	/**
	 * Walks a snapshot of the ids and looks each one up afterwards. An id removed in between
	 * yields null, which fails the instanceof test and is skipped. The order follows insertion
	 * into the map.
	 */
	public List<Identifier> getAllActivityIds(boolean instancesOnly)
	{
		List<Identifier> list = new ArrayList<Identifier>();

		Identifier[] ids = getIdentifiers();
		for (int i = 0; i < ids.length; i++)
		{
			GuiModelElementWrapper elWrapper = getElement(ids[i]);
			
			if (elWrapper instanceof ActivityWrapper)
			{
            if (!instancesOnly || ((ActivityWrapper) elWrapper).isInstance())
            {
               list.add(ids[i]);
            }
			}
		}

		return list;
	}
	
	/**
	 * The scan and the copy both happen under the map lock, and the order follows insertion into
	 * the map.
	 */
	public List<ConstraintWrapper> getConstraintList()
	{
		List<ConstraintWrapper> constraints = new ArrayList<ConstraintWrapper>();
		synchronized (_identifierElementMap)
		{
			for (GuiModelElementWrapper elem : _identifierElementMap.values())
			{
				if (elem instanceof ConstraintWrapper)
				{
					constraints.add((ConstraintWrapper) elem);
				}
			}
			return constraints;
		}
	}
	
	/**
	 * The list is built while holding the map lock, in insertion order, and the caller gets its
	 * own copy.
	 */
	public List<ResourceOptionElementWrapper> getROEList()
	{
		synchronized (_identifierElementMap)
		{
			List<ResourceOptionElementWrapper> roes = new ArrayList<ResourceOptionElementWrapper>();
			for (GuiModelElementWrapper elem : _identifierElementMap.values())
			{
				if (elem instanceof ResourceOptionElementWrapper)
				{
					roes.add((ResourceOptionElementWrapper) elem);
				}
			}
			return roes;
		}
	}
	
	/**
	 * Nodes with a null user object are skipped. Every other node must hold a HolidaySetWrapper,
	 * or the cast fails. The holiday set tree must exist.
	 */
	public List<HolidaySetWrapper> getHolidaySetList()
	{
		List<HolidaySetWrapper> holidaySets = new ArrayList<HolidaySetWrapper>();
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getHolidaySetTreeData().getTreeModel().getRoot();
		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			GuiModelElementWrapper holidaySet = (GuiModelElementWrapper) node.getUserObject();
			if (holidaySet != null)
			{
				holidaySets.add((HolidaySetWrapper) holidaySet);
			}
		}
		return holidaySets;
	}
	
	@Override
	public Identifier[] getIdentifiers()
	{
		synchronized (_identifierElementMap)
		{
			// Returns an array snapshot of the ids in insertion order, taken under the map lock.
			return _identifierElementMap.keySet().toArray(new Identifier[_identifierElementMap.size()]);
		}
	}

	/**
	 * ImmutableList.copyOf takes a snapshot of the iterable and rejects null entries with a
	 * NullPointerException.
	 */
	public void setCurrentFlows(Iterable<FlowWrapper> flows) {
		_currentFlows = ImmutableList.copyOf(flows);
	}

	public void setCurrentActivities(Iterable<ActivityWrapper> acts) {
		_currentActivities = ImmutableList.copyOf(acts);
	}

	/**
	 * The type text is used only in the warning. A null id returns null without logging; an id
	 * that is not registered logs a warning and returns null.
	 */
	protected GuiModelElementWrapper getElement(Identifier id, String type)
	{
		if (id == null) return null;
		GuiModelElementWrapper elem;
		synchronized (_identifierElementMap)
		{
			elem = _identifierElementMap.get(id);
			if (elem == null)
				   LOGGER.warn("GuiDataModel does not have " + type + " " + id);
		}
		return elem;
	}
	
	/**
	 * returns an Collection which is a shallow copy of all the GuiModelElementWrappers in this
	 * GUI DataModel, to ensure thread safety
	 * 
	 * @return {@link Collection} of GuiModelElementWrappers in this DataModel
	 */
	public Collection<GuiModelElementWrapper> getAllElements()
	{
		// ensure thread-safe access to _identifierElementMap
		synchronized (_identifierElementMap)
		{
			// Shallow copy: the list is new, but the wrappers are the same objects the map holds.
			return new ArrayList<>(_identifierElementMap.values());
		}
	}

	/**
	 * All the typed getters follow this pattern. An unknown id returns null after the warning
	 * logged by getElement. An id registered as another class prints a warning and also returns
	 * null, so callers cannot tell the two cases apart by the result.
	 */
	public FlowWrapper getFlow(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "flow");

		if (!(elem instanceof FlowWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a flow; was actually a " + elem.getClass());
			return null;
		}

		return (FlowWrapper) elem;
	}

	public ActivityWrapper getActivity(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "activity");

		if (!(elem instanceof ActivityWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be an activity; was actually a " + elem.getClass());
			return null;
		}

		return (ActivityWrapper) elem;
	}
	
	public CapacityRoutineWrapper getCapacityRoutine(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "routine");

		if (!(elem instanceof CapacityRoutineWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a routine; was actually a " + elem.getClass());
			return null;
		}

		return (CapacityRoutineWrapper) elem;
	}

	public ResourceWrapper getResource(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "resource");

		if (!(elem instanceof ResourceWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a resource; was actually a " + elem.getClass());
			return null;
		}

		return (ResourceWrapper) elem;
	}
	
	public ResourceSetWrapper getResourceSet(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "resource set");
		
		if (!(elem instanceof ResourceSetWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a resource set; was actually a " + elem.getClass());
			return null;
		}
		
		return (ResourceSetWrapper) elem;
	}

	public DisplayedButtonManager getButtonManager()
	{
		return _buttonMgr;
	}

	public ConstraintWrapper getConstraint(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "constraint");

		if (!(elem instanceof ConstraintWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a constraint; was actually a " + elem.getClass());
			return null;
		}

		return (ConstraintWrapper) elem;
	}
	
	public ResourceOptionElementWrapper getResourceOptionElement(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "resource option element");

		if (!(elem instanceof ResourceOptionElementWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a resource option element; was actually a " + elem.getClass());
			return null;
		}

		return (ResourceOptionElementWrapper) elem;
	}

	public SchedulableWrapper getSchedulableElement(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "schedulable");

		if (!(elem instanceof SchedulableWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a schedulable; was actually a " + elem.getClass());
			return null;
		}

		return (SchedulableWrapper) elem;
	}

	public SchedulingCalendarWrapper getCalendarElement(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "calendar");

		if (!(elem instanceof SchedulingCalendarWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a calendar; was actually a " + elem.getClass());
			return null;
		}

		return (SchedulingCalendarWrapper) elem;
	}

	/**
	 * Matches on the element type string "calendar", not on the wrapper class.
	 */
	public List<Identifier> getAllCalendarIds()
	{
		return getIdsOfType("calendar");
	}
	
	/**
	 * simple utility to return the ids of all elements of the target type.
	 * 
	 * @param elementType
	 */
	public List<Identifier> getIdsOfType(String elementType)
	{
		Collection<GuiModelElementWrapper> elements = getElementsOfType(elementType);
		List<Identifier> list = new ArrayList<Identifier>();

		for (GuiModelElementWrapper element : elements)
		{
			list.add(element.getUniqueName());
		}

		return list;
	}
	
	/**
	 * simple utility to return all elements of the target type.
	 */
	@Override
	public <T extends GuiModelElementWrapper> List<T> getElementsOfType(String elementType)
	{
		// The matcher is built with no instance target, so instance status is ignored. The result
		// is a LinkedList cast to the caller's element type.
		return getMatchingElements(new TypeBasedElementMatcher(elementType));
	}
	
	/**
	 * simple utility to return all model elements of the target type.
	 */
	@Override
	public List<ModelElement> getModelElementsOfType(String type)
	{
		// The list is presized to the number of wrappers found, and each wrapper is swapped for
		// its underlying model element in the same order.
		List<GuiModelElementWrapper> guiEls = getElementsOfType(type);
		List<ModelElement> modelEls = new ArrayList<ModelElement>(guiEls.size());
		for (GuiModelElementWrapper el : guiEls)
		{
			modelEls.add(el.getModelElement());
		}
		return modelEls;
	}
	
	// of interest only while testing
	@SuppressWarnings("unused")
	protected boolean verifyMatch(List<GuiModelElementWrapper> oldResults, List<GuiModelElementWrapper> newResults)
	{
		if (oldResults.size() != newResults.size())
		{
			return false;
		}
		for (int ii = 0; ii < oldResults.size(); ii++)
		{
			GuiModelElementWrapper oldEl = oldResults.get(ii);
			GuiModelElementWrapper newEl = newResults.get(ii);
			if (!oldEl.getId().equals(newEl.getId()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * utility method that behaves like {@link #getElementsOfType(String)} but returns
	 * only elements where the isInstance property is true.
	 */
	public <T extends GuiModelElementWrapper> List<T> getInstanceElementsOfType(String elementType)
	{
		List<T> elements = getElementsOfType(elementType);
		// A missing "isInstance" property counts as false here. A TypeBasedElementMatcher with an
		// instance target instead excludes such elements whichever target it has.
		Predicate<? super T> isInstance = el -> el.getPropertyValue("isInstance", Boolean.FALSE);
		return elements.stream().filter(isInstance).collect(Collectors.toList());
	}

	/**
	 * like {@link #getElementsOfType(String)}, but return only ids.
	 */
	public List<Identifier> getIdentifiersOfType(String elementType)
	{
		// Same matching as getElementsOfType, but only the map keys are collected.
		return getMatchingIdentifiers(new TypeBasedElementMatcher(elementType));
	}

	/**
	 * The unchecked cast means the caller's T must fit every element of the matched type, or a
	 * ClassCastException is thrown later when an element is used.
	 */
	public <T extends GuiModelElementWrapper> List<T> getMatchingElements(ElementMatcher matcher){
		List<GuiModelElementWrapper> matchingEls = new LinkedList<GuiModelElementWrapper>();
		populateMatchingElements(matcher, new HashSet<Identifier>(1), null, matchingEls);
		
		return (List<T>) matchingEls;
	}
	
	public List<Identifier> getMatchingIdentifiers(ElementMatcher matcher){
		List<Identifier> matchingEls = new LinkedList<Identifier>();
		populateMatchingElements(matcher, new HashSet<Identifier>(1), matchingEls, null);
		
		return matchingEls;
	}

	/**
	 * Appends to whichever output lists are non-null and never clears them. The matcher runs while
	 * the map lock is held; getElement takes the same lock again, which Java monitors allow. A
	 * match whose id is in skipIds is left out of both lists.
	 */
	public void populateMatchingElements(ElementMatcher matcher, Set<Identifier> skipIds, 
				List<Identifier> matchingIds, List<GuiModelElementWrapper> matchingEls)
	{
		// should be fast but safe.
		synchronized (_identifierElementMap)
		{
			for (Identifier elementId : _identifierElementMap.keySet())
			{
				GuiModelElementWrapper el = getElement(elementId);

				if (matcher.includeElement(el))
				{
					if(!skipIds.contains(elementId)){
						if(matchingIds != null){
							matchingIds.add(elementId);
						}
						if(matchingEls != null){
							(matchingEls).add(el);
						}
					}
				}
			}
		}
	}
	
	public HolidaySetWrapper getHolidaySetElement(Identifier id)
	{
		GuiModelElementWrapper elem = getElement(id, "holiday set");

		if (!(elem instanceof HolidaySetWrapper) && elem != null)
		{
			System.out.println("WARNING: expected " + id + " to be a holiday set; was actually a " + elem.getClass());
			return null;
		}

		return (HolidaySetWrapper) elem;
	}
	
	/**
	 * look up an element id in the elements currently loaded in the gui.
	 */
	@Override
	public GuiModelElementWrapper getElement(Identifier id)
	{
		return getElement(id, "element");
	}

	@Override
	public boolean hasElement(Identifier id)
	{
		boolean present;
		// should be fast but safe.
		synchronized (_identifierElementMap)
		{
			GuiModelElementWrapper elem = _identifierElementMap.get(id);
			present = elem != null;
		}
		return present;
	}

	/**
	 * look up a global value about a gui object (this can be anything). return
	 * the value, or null if it is not initialized.
	 */
	@Override
	public <T> T getGlobal(String propName)
	{
		// TODO: maintain a set of well-known global prop names so this method can
		// verify that the caller didn't get propName wrong
		return getGlobalValue(propName);
	}
	
	/**
	 * A hierarchy set through setUiHierarchy takes precedence over the "cluster layers" global.
	 * Passing null to that setter brings back the global.
	 */
	public List<IntermediateActivityLayerManager.LayerDefinition> getLayerDefinitions()
	{
		if(_uiHierarchy != null){
			return _uiHierarchy;
		}
		return getGlobal("cluster layers");
	}
	
	public void setUiHierarchy(List<IntermediateActivityLayerManager.LayerDefinition> uiHierarchy)
	{
		_uiHierarchy = uiHierarchy;
	}

	@SuppressWarnings("unchecked")
	public <T> T getGlobalValue(String index)
	{
		// The unchecked cast trusts the caller's T. A key that is not present returns null.
		return (T) _globals.get(index);
	}

	public Map<String, Object> getGlobals()
	{
		// Returns the live map, so changes made through it bypass the notifier.
		return _globals;
	}

	/**
	 * A packet is sent even when the value is unchanged, with null as the old value when the key
	 * was absent.
	 */
	public void setGlobalValue(String index, Object value)
	{
		// keep track of old value for notification purposes
		Object oldVal = _globals.get(index);
		_globals.put(index, value);

		_globalChangeNotifier.dataChanged(new GlobalUpdatePacket(index, oldVal, value));
	}
	
	/**
	 * Carries one global change: the key, the value before and the value after. Both value getters
	 * cast to whatever type the listener asks for.
	 */
	public static class GlobalUpdatePacket
	{
		protected String _updatedProp;
		protected Object _oldVal;
		protected Object _newVal;
		
		public GlobalUpdatePacket(String prop, Object old, Object newVal)
		{
			_updatedProp = prop;
			_oldVal = old;
			_newVal = newVal;
		}
		
		public String getPropName()
		{
			return _updatedProp;
		}
		
		@SuppressWarnings("unchecked")
		public <T> T getOldVal()
		{
			return (T) _oldVal;
		}

		@SuppressWarnings("unchecked")
		public <T> T getNewVal()
		{
			return (T) _newVal;
		}
	}
	
	public SynchronizedNotifier<GlobalUpdatePacket> getGlobalNotifier()
	{
		return _globalChangeNotifier;
	}

	public void addGlobalChangeListener(AbstractNotifierListener<GlobalUpdatePacket> listener)
	{
		getGlobalNotifier().addDataChangeListener(listener);
	}

	/**
	 * Fires "snapshotNames" on the model's change handler on every call, including calls with
	 * null.
	 */
	public void setSnapshotNames(List<SnapshotName> snapshotNames)
	{
		_snapshotNames = snapshotNames;
		getChangeHandler().dataChanged("snapshotNames", snapshotNames);
	}

	public List<SnapshotName> getSnapshotNames()
	{
		return _snapshotNames;
	}

	/**
	 * An unknown id is ignored. The wrapper's update runs while the map lock is held.
	 */
	public void setValue(Identifier uniqueName, List<AttributeValue> changedAttributes)
	{
		synchronized (_identifierElementMap)
		{
			GuiModelElementWrapper element = _identifierElementMap.get(uniqueName);
			if (element == null) return;
			element.setPropertyValues(changedAttributes);
		}
	}
	
	/**
	 * An unknown id is ignored. The notification goes to the element's own change handler, not the
	 * model's.
	 */
	public void addProperty(Identifier uniqueName, ElementProperty property)
	{
		GuiModelElementWrapper element = getElement(uniqueName);
		if (element == null) return;
		element.addProperty(property);
		element.getChangeHandler().dataChanged("add property", (Object) property);
	}

	/**
	 * Unlike addProperty, this expects the id to be registered, since it dereferences the lookup
	 * result directly.
	 */
	public void removeProperty(Identifier uniqueName, String property) {
		GuiModelElementWrapper element = getElement(uniqueName);
		element.removeProperty(property);
		element.getChangeHandler().dataChanged("remove property", (Object) property);
	}

	/**
	 * Copies the instance flow ids from getFlowInstanceList into an array, in the same
	 * breadth-first order.
	 */
	public Identifier[] getAvailableFlowIds()
	{
		List<Identifier> flows = getFlowInstanceList();
		Identifier[] result = new Identifier[flows.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = flows.get(i);
		}
		return result;
	}

	/**
	 * Offers every instance flow in a list selection window. It returns the first selected flow,
	 * or null when nothing was chosen.
	 */
	public FlowWrapper selectFlow(String caption)
	{
		Identifier[] availableFlowIds = getAvailableFlowIds();
		FlowWrapper[] availableFlows = idArrayToFlowArray(availableFlowIds);

		List<GuiModelElementWrapper> selectedFlows = null;
		selectedFlows = GuiUtil.createListSelectionWindow(caption, Arrays.asList(availableFlows), null);

		if (selectedFlows.isEmpty()) return null;
		else return (FlowWrapper) selectedFlows.get(0);
	}
	
	/**
	 * The root comes from the id stored in the globals. For "constraint" there is no stored root,
	 * so it returns the first temporal constraint in map order, or failing that any constraint.
	 * Every other miss logs a warning and returns null.
	 */
	public GuiModelElementWrapper getRootElement(String elementType)
	{
		// OK for this method to return null -- if there aren't any elements of the target type, then
		// there can't be any root element, either!
		Identifier rootId = getRootId(elementType);
		if (rootId != null && hasElement(rootId))
			return getElement(rootId);

		else if (elementType.equals("constraint"))
		{
			synchronized (_identifierElementMap)
			{
				// Is there an inter-activity constraint?
				for (GuiModelElementWrapper element : _identifierElementMap.values())
				{
					if ( !(element instanceof TemporalConstraintWrapper) )
						continue;

					return element;
				}

				// OK, let's just return one of the elements of the desired type.
				for (GuiModelElementWrapper element : _identifierElementMap.values())
				{
					if ( !(element instanceof ConstraintWrapper) )
						continue;
					
					return element;
				}
			}
		}

		// If we actually want a root element to exist then we will want to know about this:
		LOGGER.warn(String.format("SchedulingGuiDataModel could not find root element of type %s", elementType));
		return null;
	}
	
	/**
	 * Falls back to the first element of the type in map order. By then getRootElement has already
	 * logged its warning.
	 */
	public GuiModelElementWrapper getRepresentativeElement(String elementType){
	   	// Get root element
		GuiModelElementWrapper rootEl = getRootElement(elementType);
		if(rootEl != null){
			return rootEl;
		}
		
		// Otherwise get any element of requested type
		List<GuiModelElementWrapper> elsOfType = getElementsOfType(elementType);
		if(elsOfType == null || elsOfType.isEmpty())
			return null;
		return elsOfType.get(0);	
	}
	
	/**
	 * Only five element types have root ids in the globals. Any other type, "constraint" included,
	 * gets null.
	 */
	protected Identifier getRootId(String elementType)
	{
		Identifier rootId = null;
		if (elementType.equals("flow"))
			rootId = getGlobalValue("rootFlowId");
		else if (elementType.equals("activity"))
			rootId = getGlobalValue("rootActivityId");
		else if (elementType.equals("resource"))
			rootId = getGlobalValue("rootResourceId");
		else if (elementType.equals("resource_set"))
			rootId = getGlobalValue("rootResourceSetId");
		else if (elementType.equals("calendar"))
			rootId = getGlobalValue("rootCalendarId");
		return rootId;
	}
	
	/**
	 * Always returns five entries in this fixed order; an unset global adds a null entry.
	 */
	public List<Identifier> getRootElementIds()
	{
		String[] fieldNames = {"rootActivityId", "rootCalendarId", "rootFlowId", 
				"rootResourceId", "rootResourceSetId"};
		List<Identifier> rootElementIds = new ArrayList<Identifier>();
		for (String field : fieldNames)
			rootElementIds.add((Identifier)getGlobalValue(field));
		return rootElementIds;
	}
	
	public ImmutableList<FlowWrapper> getCurrentFlows() {
		return _currentFlows;
	}

	public ImmutableList<ActivityWrapper> getCurrentActivities() {
		return _currentActivities;
	}
	
	public ScheduleSettings getScheduleSettings()
	{
		return (ScheduleSettings) getGlobalValue("scheduleSettings");
	}
	
	public ConstraintGenerator getConstraintGenerator()
	{
		return _constraintGenerator;
	}
	
	public String getRuntimeDirPath()
	{
		return _runtimeDirPath;
	}
	
	public String getPredefinedSettingsPath()
	{
	   return _predefinedSettingsPath;
	}

	/**
	 * registers the element under its id without sending a change notification.
	 */
	protected void registerIdentifierElementQuietly(Identifier id, GuiModelElementWrapper element)
	{
		// keeping a list of identifiers at the gui level avoids having to
		// traverse the tree of flows to find the things that need their data changed.
		if (id == null)
		{
		   // A null id is logged and the element is neither registered nor given this model.
		   LOGGER.error("Trying to add an element with null ID to the SchedulingGuiDataModel");
		}
		else
		{
		   synchronized (_identifierElementMap)
		   {
		      // Registering an id that is already present replaces its wrapper.
		      _identifierElementMap.put(id, element);
		   }
		   // The model is set on the wrapper after the lock is released.
		   element.setModel(this);
		}
	}

	protected void registerIdentifierElement(Identifier id, GuiModelElementWrapper element)
	{
		registerIdentifierElementQuietly(id, element);
		// The notification comes after the map update, so listeners can already look up the new
		// id.
		getChangeHandler().dataChanged("add element", (Object) id);
	}

	/**
	 * Fires "remove element" even when the id was not registered, in which case the element passed
	 * is null. It returns the removed wrapper, or null if there was none.
	 */
	protected GuiModelElementWrapper removeIdentifier(Identifier id)
	{
		GuiModelElementWrapper el = null;
		synchronized (_identifierElementMap)
		{
			el = _identifierElementMap.remove(id);
		}
		getChangeHandler().dataChanged("remove element", el, (Object) id, null);
		return el;
	}

	/**
	 * Clears in this order: each built tree is emptied, then each of the six trees announces its
	 * removal, then the id map and the globals are cleared and the calendar maintainer is
	 * detached. All six trees and the globals must exist for this to complete.
	 */
	@Override
	protected void clear()
	{
		for (SchedTreeData treeData : _typedTreeData)
		{
			if(treeData != null)
				treeData.removeAll();
		}
		getFlowTreeData().dataChanged("remove all flows", null);
		getActivityTreeData().dataChanged("remove all activities", null);
		getResourceTreeData().dataChanged("remove all resources", null);
		getResourceSetTreeData().dataChanged("remove all resource sets", null);
		getCalendarTreeData().dataChanged("remove all calendars", null);
		getHolidaySetTreeData().dataChanged("remove all holidays", null);
		synchronized (_identifierElementMap)
		{
			_identifierElementMap.clear();
		}
		_globals.clear();
		_globalChangeNotifier.removeDataChangeListener(_calDataMaintainer);
		_calDataMaintainer = null;
	}

	/**
	 * Returns an array of the same length. Entries are null for ids that are unknown or not flows,
	 * and a null input returns null.
	 */
	public FlowWrapper[] idArrayToFlowArray(Identifier[] ids)
	{
		if (ids == null) return null;
		FlowWrapper[] result = new FlowWrapper[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			result[i] = getFlow(ids[i]);
		}
		return result;
	}

	/**
	 * Accepts any wrapper array, not just flows, and maps each entry to its unique name. A null
	 * array returns null.
	 */
	public Identifier[] flowArrayToIdArray(GuiModelElementWrapper[] flows)
	{
		if (flows == null) return null;
		Identifier[] result = new Identifier[flows.length];
		for (int i = 0; i < flows.length; i++)
		{
			result[i] = (flows[i]).getUniqueName();
		}
		return result;
	}

	protected void initTreeByType(int type, GuiModelElementWrapper rootWrapper, ModelElement rootEl)
	{
		// The root is registered, and "add element" fired, before any tree exists for it. The
		// first call for a type creates the tree through createTreeData and setTreeData, which
		// attaches listeners. Later calls reset the existing tree to the new root, so the
		// listeners it already has stay.
		registerIdentifierElement(rootEl.getId(), rootWrapper);
		// make the root node. this is an important part
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootWrapper);
		// here we consider whether this method is called for the first time
		// (of its kind), where the tree data object is null, or if we are
		// resetting the data after an update. if null, create, else reset.
		if (getTreeData(type) == null)
			setTreeData(type, createTreeData(type, root));
		else
			getTreeData(type).reset(root);
	}

	public void initializeFlowTree(ModelElement flowRoot)
	{
		FlowWrapper flow = createFlow(flowRoot.getId(), flowRoot.getPropertiesClone(), _buttonMgr);
		initTreeByType(FLOW_DATA_INDEX, flow, flowRoot);
	}

	public void initializeResourceTree(ModelElement resourceRoot)
	{
		ResourceWrapper resource = new ResourceWrapper(resourceRoot.getId(), resourceRoot.getPropertiesClone(), _buttonMgr);
		initTreeByType(RSRC_DATA_INDEX, resource, resourceRoot);
	}

	public void initializeResourceSetTree(ModelElement resourceSetRoot)
	{
		ResourceSetWrapper resourceSet = new ResourceSetWrapper(resourceSetRoot.getId(), resourceSetRoot.getPropertiesClone(), _buttonMgr);
		initTreeByType(RSRC_SET_DATA_INDEX, resourceSet, resourceSetRoot);
	}

	public void initializeActivityTree(ModelElement activityRoot)
	{
		ActivityWrapper activity = createActivity(activityRoot);
		initTreeByType(ACT_DATA_INDEX, activity, activityRoot);
	}

	/**
	 * The holiday set tree has no root element of its own. It is created alongside the calendar
	 * tree the first time, and reset with no argument on later loads.
	 */
	public void initializeCalendarTree(ModelElement calendarRoot)
	{
		SchedulingCalendarWrapper calendar = new SchedulingCalendarWrapper(calendarRoot.getId(), calendarRoot.getPropertiesClone());
		initTreeByType(CAL_DATA_INDEX, calendar, calendarRoot);
		
       if (getHolidaySetTreeData() == null)
          setHolidaySetTreeData(createHolidaySetTreeData());
       else
          getHolidaySetTreeData().reset();
	}

	/**
	 * toplevel method for building the tree data for the model. forwards to
	 * specific methods for each type.
	 */
	protected SchedTreeData createTreeData(int typeIndex, DefaultMutableTreeNode root)
	{
		// The root is ignored for the holiday set index, and an unknown index prints a warning and
		// returns null.
		switch (typeIndex)
		{
		case FLOW_DATA_INDEX:
			return createFlowTreeData(root);
		case RSRC_DATA_INDEX:
			return createResourceTreeData(root);
		case RSRC_SET_DATA_INDEX:
			return createResourceSetTreeData(root);
		case ACT_DATA_INDEX:
			return createActivityTreeData(root);
		case CAL_DATA_INDEX:
			return createCalendarTreeData(root);
		case HOLIDAY_DATA_INDEX:
			return createHolidaySetTreeData();
		default:
			System.out.println("WARNING: could not create tree data for unknown type index " + typeIndex);
			return null;
		}
	}

	protected FlowTreeData createFlowTreeData(DefaultMutableTreeNode flowRoot)
	{
		return new FlowTreeData(this, flowRoot);
	}

	protected ResourceSetTreeData createResourceSetTreeData(DefaultMutableTreeNode resourceSetRoot)
	{
		return new ResourceSetTreeData(this, resourceSetRoot);
	}
	protected ResourceTreeData createResourceTreeData(DefaultMutableTreeNode resourceRoot)
	{
		return new ResourceTreeData(this, resourceRoot);
	}

	protected ActivityTreeData createActivityTreeData(DefaultMutableTreeNode activityRoot)
	{
		return new ActivityTreeData(this, activityRoot);
	}
	
	protected CalendarTreeData createCalendarTreeData(DefaultMutableTreeNode calendarRoot)
	{
		return new CalendarTreeData(this, calendarRoot);
	}
	
	protected HolidaySetTreeData createHolidaySetTreeData()
	{
		return new HolidaySetTreeData(this);
	}

	/**
	 * Moves a node to a new parent: both nodes must already be in the tree. The child is detached,
	 * appended as the last child of the new parent, and then the old and new parents are reloaded.
	 * For example, moving a node into a parent with 3 children puts it at index 3.
	 */
	public void updateTreeData(int type, Identifier name, Identifier newParent)
	{
		SchedTreeData treeData = getTreeData(type);
		DefaultMutableTreeNode child = treeData.findNode(name);
		DefaultMutableTreeNode parent = treeData.findNode(newParent);
		DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) child.getParent();
		child.removeFromParent();
		treeData.getTreeModel().insertNodeInto(child, parent, parent.getChildCount());
		child.setParent(parent);
		treeData.getTreeModel().reload(oldParent);
		treeData.getTreeModel().reload(parent);
	}

	public void updateActivityTreeData(Identifier name, Identifier newParent)
	{
		updateTreeData(ACT_DATA_INDEX, name, newParent);
	}

	public void updateResourceTreeData(Identifier name, Identifier newParent)
	{
		updateTreeData(RSRC_DATA_INDEX, name, newParent);
	}
	
	public void updateResourceSetTreeData(Identifier name, Identifier newParent)
	{
		updateTreeData(RSRC_SET_DATA_INDEX, name, newParent);
	}

	public void updateFlowTreeData(Identifier name, Identifier newParent)
	{
		updateTreeData(FLOW_DATA_INDEX, name, newParent);
	}

	/**
	 * Two factory hooks: this one builds the root activity from a model element, and the overload
	 * below builds activities from an id and properties.
	 */
	protected ActivityWrapper createActivity(ModelElement activityRoot)
	{
		return new ActivityWrapper(activityRoot.getId(), activityRoot.getPropertiesClone(), _buttonMgr);
	}

	/**
	 * creates an activity wrapper from an id and its properties.
	 */
	protected ActivityWrapper createActivity(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		return new ActivityWrapper(uniqueName, properties, buttonMgr);
	}

	protected FlowWrapper createFlow(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		return new FlowWrapper(uniqueName, properties, buttonMgr);
	}

	/**
	 * The flow's own parent property decides which parent's child list gets its id, while
	 * parentName decides where it goes in the tree. Registration comes before the tree insert so
	 * tree listeners can look the flow up. The instance flag is set only when true; otherwise it
	 * stays as the properties give it.
	 */
	public void insertFlow(Identifier uniqueName, Identifier parentName, PropertyMap properties, boolean isInstance)
	{
		FlowWrapper flow = createFlow(uniqueName, properties, _buttonMgr);

		Identifier parent = flow.getParent();
		if (parent != null)
		{
			FlowWrapper parentFlow = getFlow(parent);
			if (parentFlow != null)
			{
				List<Identifier> parentChildren = parentFlow.getChildren();
				if (parentChildren == null)
				{	// This must not have been initialized yet!
					parentChildren = new ArrayList<Identifier>(5);
				}
				
				parentChildren.add(flow.getId());
			}
		}
		
		registerIdentifierElement(uniqueName, flow);

		if (isInstance)
		{
			flow.setIsInstance(isInstance);
		}

		// tell the flow tree about a new element. will accept ids.
		getFlowTreeData().insertFlow(flow, parentName);
		getFlowTreeData().dataChanged("add flow", uniqueName);
	}

	/**
    * 
    * This function removes a flow from the GUI data model.
    * 
    * @param flowName is the id of the flow to remove.
    * @param isInstance denotes whether or not this flow is an instance.
    * @param activities is the list of activities to remove.
    */
	public void removeFlow(Identifier flowName, boolean isInstance, List<Identifier> activities)
	{
		for (Identifier id : activities)
		{
			getFlowTreeData().removeFlowActivity(id, flowName, false);
			GuiModelElementWrapper el = removeIdentifier(id);
			getActivityTreeData().dataChanged("remove activity", el, id, null);
		}
		getFlowTreeData().removeFlow(flowName);
		removeIdentifier(flowName);
		getFlowTreeData().dataChanged("remove flow", (Object) flowName);
	}
	
	/**
	 * Forwards the schedule flag to the flow tree, then announces "schedule flow" for that id.
	 */
	public void scheduleFlow(Identifier uniqueName, boolean schedule)
	{
		getFlowTreeData().scheduleFlow(uniqueName, schedule);
		getFlowTreeData().dataChanged("schedule flow", uniqueName);
	}

	/**
	 * Registration comes before the tree insert, so the id is resolvable when the resource tree
	 * and its listeners handle the new node.
	 */
	public void insertResource(Identifier uniqueName, Identifier parentName, PropertyMap properties)
	{
		// don't care for resource insertion, so no need to have it return the
		// element itself.

		// we have `create' and `insert' methods in many places. "insert" is
		// used when we want to both create the element and also hook it up to
		// something like its flow/parent as well, or when we only want to do
		// the latter.
		ResourceWrapper resource = createResource(uniqueName, parentName, properties);
		registerIdentifierElement(uniqueName, resource);
		getResourceTreeData().insertResource(resource, parentName);
		getResourceTreeData().dataChanged("add resource", uniqueName);
	}

	protected ResourceWrapper createResource(Identifier uniqueName, Identifier parentName, PropertyMap properties)
	{
		return new ResourceWrapper(uniqueName, properties, _buttonMgr);
	}

	// because resource has no flows to make it easy.
	public void removeResource(Identifier resourceName)
	{
		// The tree node goes first, then the map entry, then the "remove resource" notice to tree
		// listeners.
		getResourceTreeData().removeResource(resourceName);
		removeIdentifier(resourceName);
		getResourceTreeData().dataChanged("remove resource", (Object) resourceName);
	}

	// in the activity tree, we can insert a couple different ways
	public void insertActivityInTree(Identifier uniqueName, Identifier parentName, PropertyMap properties)
	{
		ActivityWrapper activity = createActivity(uniqueName, properties, _buttonMgr);
		registerIdentifierElement(uniqueName, activity);
		getActivityTreeData().insertActivity(activity, parentName);
	}
	
	public void insertActivityInFlow(Identifier uniqueName, Identifier flowName, PropertyMap properties)
	{
	   // A null index makes the helper append the activity to the end of the flow.
	   Integer insertionIndex = null;
	   insertActivityInFlow(uniqueName, flowName, insertionIndex, properties);
	}

	public void insertActivityInFlow(Identifier uniqueName, Identifier flowName, Integer insertionIndex, PropertyMap properties)
    {
        insertFlowActivityHelper(uniqueName, flowName, insertionIndex, properties);
        getActivityTreeData().dataChanged("add activity", (Object) uniqueName);
    }
	
	/**
	 * If the flow is unknown, the helper still returns the activity, so it is placed in the
	 * activity tree anyway.
	 */
	public void insertActivityInFlowAndTree(Identifier uniqueName, Identifier flowName, Identifier parentName, PropertyMap properties)
	{
		/*
		 * handled here specifically depending on whether the activity already exists or not.
		 */
		ActivityWrapper activity = insertFlowActivityHelper(uniqueName, flowName, null, properties);
		getActivityTreeData().insertActivity(activity, parentName);
		getActivityTreeData().dataChanged("add activity", (Object) uniqueName);
	}
	
	/**
	 * An id that is already registered reuses its wrapper, so one activity can appear in several
	 * flows; otherwise a new wrapper is created and registered. An id registered as another kind
	 * fails the cast. If the flow is unknown, the activity stays registered but is not attached. A
	 * null index appends; otherwise both the flow's list and the flow tree insert at that
	 * position.
	 */
	protected ActivityWrapper insertFlowActivityHelper(Identifier uniqueName, Identifier flowName, Integer insertionIndex, PropertyMap properties)
	{
	    ActivityWrapper activity = null;
	    synchronized (_identifierElementMap)
	    {
	       activity = (ActivityWrapper)_identifierElementMap.get(uniqueName);
	    }
        if (activity == null)
        {
            activity = createActivity(uniqueName, properties, _buttonMgr);
            registerIdentifierElement(uniqueName, activity);
        } 
        else
        {
        	   System.out.println(uniqueName+"Already in map");
           // this logs the case where we are getting an activity notification that a known activity (from another flow) has been assigned to this one.
        }
        
        if (!hasElement(flowName)) 
        { 
            System.out.println("WARNING: cannot add activity to unknown flow " + flowName); 
            return activity; 
        }
        FlowWrapper flow = getFlow(flowName);
        
        if(insertionIndex == null){
        	flow.addActivity(activity);
        } else{
        	flow.addActivity(insertionIndex, activity);
        }
        
        getFlowTreeData().addActivityToFlow(flow, insertionIndex, activity);
        return activity;
	}

	/**
	 * The tree node goes first, then the map entry. The removed wrapper is then passed in the
	 * activity-tree notice.
	 */
	public void removeActivityFromTree(Identifier name)
	{
		getActivityTreeData().removeActivity(name);
		GuiModelElementWrapper el = removeIdentifier(name);
		getActivityTreeData().dataChanged("remove activity", el, name, null);
	}

	/**
	 * Removes the node from the named flow in the flow tree, then the wrapper from the map, then
	 * notifies the activity tree.
	 */
	public void removeActivityFromFlow(Identifier activityName, Identifier flowName)
	{
		getFlowTreeData().removeFlowActivity(activityName, flowName);
		GuiModelElementWrapper el = removeIdentifier(activityName);
		getActivityTreeData().dataChanged("remove activity", el, activityName, null);
	}
	
	// to accomodate resource sets
	public void insertResourceSet(Identifier uniqueName, PropertyMap properties)
	{
		ResourceSetWrapper resourceSet = new ResourceSetWrapper(uniqueName, properties, _buttonMgr);
		registerIdentifierElement(uniqueName, resourceSet);
		getResourceSetTreeData().insertResourceSet(resourceSet);
		getResourceSetTreeData().dataChanged("add resource set", (Object) uniqueName);
	}
	
	public void removeResourceSet(Identifier name)
	{
		getResourceSetTreeData().removeResourceSet(name);
		removeIdentifier(name);
		getResourceSetTreeData().dataChanged("remove resource set", (Object) name);
	}
	
	/**
	 * Creates the ROE wrapper without registering it in the data model.
	 * <p>
	 * The insertResourceOptionElement methods create the element and also register
	 * it among the GUI model elements.
	 */
	public ResourceOptionElementWrapper createResourceOptionElement(Identifier roe, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		return new ResourceOptionElementWrapper(roe, properties, buttonMgr);
	}
	
	/**
	 * Registers the option element with an "add element" notice but attaches it to no schedulable
	 * element.
	 */
	public void insertResourceOptionElement(Identifier roe, PropertyMap properties)
	{
		ResourceOptionElementWrapper resourceOptionElement = createResourceOptionElement(roe, properties, _buttonMgr);
		registerIdentifierElement(roe, resourceOptionElement);
	}
	
	/**
	 * Call this to put the ROE into the gui's element store and add it to the
	 * given option list of the schedulable element with the given id.
	 */
	public void insertResourceOptionElement(Identifier id, int whichOption, Identifier roe, PropertyMap properties)
	{
		// Registration is quiet, so "add element" fires only after the option is attached to its
		// schedulable. If that element is unknown, the option element stays registered and no
		// notice fires.
		ResourceOptionElementWrapper resourceOptionElement = createResourceOptionElement(roe, properties, _buttonMgr);
		registerIdentifierElementQuietly(roe, resourceOptionElement);
	
		SchedulableWrapper elem = getSchedulableElement(id);
		if (elem == null)
		{
			System.out.println("WARNING: could not insert ROE for unknown element " + id);
			return;
		}
		
		elem.addResourceOptionElement(whichOption, roe);
		getChangeHandler().dataChanged("add element", roe);
	}
	
	/**
	 * Detaches the option from the schedulable element's list, drops its id from the "required_by"
	 * list of its resource or set, and finally unregisters it. An unknown schedulable or option
	 * element returns early, leaving the option registered. A referenced resource or set must
	 * itself be registered.
	 */
	public void removeResourceOptionElement(Identifier id, int whichList, Identifier roeId)
	{
		SchedulableWrapper elem = getSchedulableElement(id);
		if (elem == null) return;
		elem.removeResourceOptionElement(whichList, roeId);

		ResourceOptionElementWrapper roe = getResourceOptionElement(roeId);
		if (roe == null) return;
		
		Identifier resourceOrSet = roe.getResourceOrSet();
		if (resourceOrSet != null)
		{
			GuiModelElementWrapper gme = getElement(resourceOrSet);
			List<Identifier> l = gme.getPropertyValue("required_by");
			if (l != null)
			{
				l.remove(roeId);
			}
		}
		removeIdentifier(roeId);
	}
	
	public void insertResourceOptionList(Identifier id)
	{
		SchedulableWrapper elem = getSchedulableElement(id);
		if (elem == null) return;
		
		elem.addResourceOptionList();
	}
	
	/**
	 * The id must name a registered schedulable element, since there is no null check here.
	 */
	public void removeResourceOptionList(Identifier id, int whichOption)
	{
		SchedulableWrapper elem = getSchedulableElement(id);
		elem.removeResourceOptionList(whichOption);
	}

	public void createCapacityRoutine(Identifier uniqueName, PropertyMap properties, String resourceProperty)
	{
		// The routine is only registered; no resource's capacity list is touched here.
		CapacityRoutineWrapper routine = new CapacityRoutineWrapper(uniqueName, properties, _buttonMgr);
		registerIdentifierElement(uniqueName, routine);
	}
	
	/**
	 * The routine id is removed in place from the client resource's list under resourceProperty,
	 * so a copy is taken first to report the old state. For example, [R1, R2] losing R1 is
	 * reported as old [R1, R2], new [R2]. The id is unregistered even when the routine or resource
	 * is unknown.
	 */
	public void removeCapacityRoutine(Identifier routineId, String resourceProperty)
	{
		// take it out of the client's list, then fall-through
		// to this same id removal logic as the set of
		// nontrivial elements like constraints.
		CapacityRoutineWrapper routine = getCapacityRoutine(routineId);
		if (routine != null)
		{
			Identifier resourceId = routine.getClient();
			
			if(resourceId != null)
			{
				ResourceWrapper resource = getResource(resourceId);
				
				if(resource != null)
				{
					List<Identifier> capacityPlan = resource.getPropertyValue(resourceProperty);
					List<Identifier> oldCapacityPlan = new ArrayList<Identifier>(capacityPlan);
					capacityPlan.remove(routineId);
					resource.getChangeHandler().dataChanged(resourceProperty, oldCapacityPlan, capacityPlan, null);
				}
			}
		}
		removeIdentifier(routineId);
	}

	public void insertConstraint(Identifier constraintId, PropertyMap properties)
	{
		insertConstraint(constraintId, properties, true);
	}
	
	/**
	 * adds a constraint. optionally doesn't update the clients associated
	 * with new constraint -- useful in undo when element is already in place.
	 */
	public void insertConstraint(Identifier constraintId, PropertyMap properties, boolean addToClients)
	{
		// The properties must carry a "type" property. The generator returns null for a type it
		// cannot build, and creation then stops with nothing registered.
		final String constraintType = (String) properties.get("type").getValue();
		ConstraintWrapper constraint = _constraintGenerator.createConstraint(constraintType, constraintId, properties, _buttonMgr);
		if (constraint == null)
		{
			System.out.println("Terminating constraint creation in GUI because constraint is null.");
			return;
		}
		// Both endpoint elements must already be registered; otherwise creation stops with nothing
		// registered.
		if (!hasElement(constraint.getFirstElement()) || !hasElement(constraint.getSecondElement()))
		{
			System.out.println("Terminating constraint creation in GUI because of missing el in " + constraint.getFirstElement() + "-->" + constraint.getSecondElement());
			return;
		}

		registerIdentifierElementQuietly(constraintId, constraint);

		SchedulableWrapper first = null;
		SchedulableWrapper second = null;
		// With addToClients false, the endpoints' constraint lists are left as they are and the
		// endpoints get no notice; only the model's "add element" fires.
		if(addToClients){

			first = (SchedulableWrapper) getElement(constraint.getFirstElement());
			if(first == null)
				throw new RuntimeException("Attempting to create constraint on non-existent element " + constraint.getFirstElement());
	
			first.addConstraint(constraintId);
			
			second = (SchedulableWrapper) getElement(constraint.getSecondElement());
			if(second == null)
				throw new RuntimeException("Attempting to create constraint on non-existent element " + constraint.getSecondElement());
			
			second.addConstraint(constraintId);
		}
		// Announced once both elements list the constraint: a caller waiting for this addition
		// (the API's add helper) goes on to read those lists.
		getChangeHandler().dataChanged("add element", (Object) constraintId);
		if(addToClients){
			// Each endpoint is told about the new constraint, passed as the new value.
			first.getChangeHandler().dataChanged("constraints", null, constraint, null);
			second.getChangeHandler().dataChanged("constraints", null, constraint, null);
		}
	}

	public void removeConstraint(Identifier constraintId)
	{
		//1 we removed the model constraint. no need for the gui one.
		//2 however, basically we were removing gui constraints into oblivion since the clients knew nothing.
		//3 if the constraint doesnt exist in the first place, nothing to do.
		// but worth puting a warning here ...
		
		if (!hasElement(constraintId))
		{	// this is probably a bug
			System.out.println("WARNING: GUI received notification to delete constraint that is already missing: " + constraintId);
			return;
		}
		// Each non-null endpoint drops the id and is notified with the constraint as the old
		// value, before the constraint is unregistered. A missing endpoint throws, leaving the
		// constraint registered.
		ConstraintWrapper constraint = getConstraint(constraintId);

		Identifier firstEl = constraint.getFirstElement();
		if(firstEl != null){
			
			SchedulableWrapper first = (SchedulableWrapper)getElement(firstEl);
			
			if(first == null)
				throw new RuntimeException("Attempting to remove constraint on non-existent element " + constraint.getFirstElement());
				
			first.removeConstraint(constraintId);		
			first.getChangeHandler().dataChanged("constraints", constraint, null, null);
		}
		
		Identifier secondEl = constraint.getSecondElement();
		if(secondEl != null) {
			SchedulableWrapper second = (SchedulableWrapper)getElement(secondEl);
			if(second == null)
				throw new RuntimeException("Attempting to remove constraint on non-existent element " + constraint.getSecondElement());
			
			second.removeConstraint(constraintId);
			second.getChangeHandler().dataChanged("constraints", constraint, null, null);
		}
		
		removeIdentifier(constraintId);
	}
	
	/**
	 * Constraint groups and group options live only in the id map and belong to no tree.
	 */
	public void insertConstraintGroup(Identifier uniqueName, PropertyMap attributes)
	{
		ConstraintGroupWrapper group = new ConstraintGroupWrapper(uniqueName, attributes, _buttonMgr);
		registerIdentifierElement(uniqueName, group);
	}

	public void insertConstraintGroupOption(Identifier uniqueName, PropertyMap attributes)
	{
		ConstraintGroupOptionWrapper groupOption = new ConstraintGroupOptionWrapper(uniqueName, attributes, _buttonMgr);
		registerIdentifierElement(uniqueName, groupOption);
	}

	public void removeConstraintGroup(Identifier uniqueName)
	{
		removeIdentifier(uniqueName);
	}

	public void removeConstraintGroupOption(Identifier uniqueName)
	{
		removeIdentifier(uniqueName);
	}

	/**
	 * Registration comes before the calendar tree insert, so listeners can look up the id when the
	 * node appears.
	 */
	public void insertCalendar(Identifier uniqueName, PropertyMap properties)
	{
		SchedulingCalendarWrapper calendar = new SchedulingCalendarWrapper(uniqueName, properties);
		registerIdentifierElement(uniqueName, calendar);
		getCalendarTreeData().insertCalendar(calendar);
		getCalendarTreeData().dataChanged("add calendar", (Object) uniqueName);
	}

	public void removeCalendar(Identifier uniqueName)
	{
		getCalendarTreeData().removeCalendar(uniqueName);
		removeIdentifier(uniqueName);
		getCalendarTreeData().dataChanged("remove calendar", (Object) uniqueName);
	}

	/**
	 * Registration comes before the tree insert, then the holiday tree announces the new id.
	 */
	public void insertHolidaySet(Identifier holidays, PropertyMap properties)
	{
		HolidaySetWrapper holidaySet = new HolidaySetWrapper(holidays, properties);
		registerIdentifierElement(holidays, holidaySet);
		getHolidaySetTreeData().insertHolidaySet(holidaySet);
		getHolidaySetTreeData().dataChanged("add holiday", (Object) holidays);
	}

	public void removeHolidaySet(Identifier uniqueName)
	{
		getHolidaySetTreeData().removeHolidaySet(uniqueName);
		removeIdentifier(uniqueName);
		getHolidaySetTreeData().dataChanged("remove holiday", (Object) uniqueName);
	}

	// Externalizable methods

	@Override
	public void writeExternal(ObjectOutput out)
	{
      // Only the session state is written, after prepareSave. An IOException is printed rather
      // than thrown, so the caller sees a normal return.
      try
      {
          _sessionState.prepareSave();
          out.writeObject(_sessionState);
      }
      catch (IOException e)
      {
          e.printStackTrace();
      }
	}

	@Override
	public void readExternal(ObjectInput in)
	{
      // Sets the operation description so any error reported during the load carries this text. It
      // is cleared at the end.
      CurrentOperationTracker.getInstance().setCurrentOperationInfo("loading display configuration data",
        "No action is necessary. The saved display configuration cannot be loaded. You may want to reconfigure the display and resave this file.");
	   
      UISessionState sessionState = null;
	   
      try
		{
		    // Exactly one object is read. A UISessionState is used, and an Integer marks a format
		    // that is only logged, leaving the current state in place.
		    Object discriminator = in.readObject();
		    
			// The readresolve from UISessionState might have thrown
			if (discriminator instanceof UISessionState)
				sessionState = (UISessionState) discriminator;
		   else if (discriminator instanceof Integer)
		   {
	         LOGGER.warn("Opening a very old gui file. Can no longer read this format.");
		   }
		}
		catch (Exception e)
		{
			// After an exception, a state left in UISessionState._newlyLoadedState, if any, is
			// used instead.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
			if(UISessionState._newlyLoadedState != null){
				sessionState = UISessionState._newlyLoadedState;
			}
		}
      // The static holder is cleared on every path, so a later load cannot pick up this state.
      UISessionState._newlyLoadedState = null;
		
      // Only a non-null state replaces the current one. Its references are resolved before
      // completeLoad runs.
      if(sessionState != null ){
         _sessionState = sessionState;
      	 _sessionState.makeReferencesConcrete();
      	 _sessionState.completeLoad();
      }
      
      CurrentOperationTracker.getInstance().clearCurrentOperationInfo();
      return;
	}

	public void saveProgramFile(ObjectOutputStream out)
	{
		// Nothing is written when there is no menu bar. Otherwise the single object written is the
		// user preferences.
		if (GuiFacade.getMenuBar() == null) 
			return;
		
		try
		{
			out.writeObject(GuiFacade.getUserPreferences());
		}
		catch (IOException ioe)
		{
			LOGGER.error("Unexpected exception", ioe);
		}
	}

	/**
	 * loads the user preferences and applies them to necessary components
    * 
    * @param in 
	 */
	public void loadProgramFile(ObjectInputStream in)
	{
		// Reads the preferences object and lets prepareUserPrefs adjust it before it is installed.
		// It then pushes recent files, text scale, window bounds and maximized state into the UI.
		// Any exception is logged, and the finally block still shows the main window.
		try
		{
			Object obj = in.readObject();
			UserPreferences prefs = (UserPreferences) obj;

			prepareUserPrefs(prefs);

			GuiFacade.setUserPreferences(prefs);
			
			List<RecentFile> recentFiles = prefs.getPassivePreferences().getRecentFiles();
            ((SchedulingMenuBar) GuiFacade.getMenuBar()).setRecentFiles(recentFiles);

			Double textScale;
			// In the viewer role the text scale is always 1.4, whatever the saved preferences
			// hold.
			if (RoleManager.getInstance().isAuroraViewer())
			{
				// Just in case the Viewer had a current setting of something other than 1.4,
				// recenter it at 1.4 rather than what they had before.
				textScale = 1.4;
			}
			else
			{
				textScale = prefs.getSelectedPreferences().getTextScale();
			}
			
			// A null scale leaves the menu bar's display scale unchanged.
			if (textScale != null)
			{
				DisplayScale displayScale = DisplayScaleManager.INSTANCE.getDisplayScaleForNumericScale(textScale);
				((SchedulingMenuBar) GuiFacade.getMenuBar()).setSelectedDisplayScale(displayScale);
			}

			Rectangle windowBounds = prefs.getPassivePreferences().getWindowBounds();
			if (windowBounds != null)
			{
				// Each dimension is raised to at least 150 pixels. For example, saved bounds of
				// 100 by 400 become 150 by 400.
				windowBounds.width = Math.max(windowBounds.width, 150);
				windowBounds.height = Math.max(windowBounds.height, 150);
				
				GuiFacade.getMainWindow().setBounds(windowBounds);
			}
			
			if (prefs.getPassivePreferences().isMaximized())
				GuiFacade.getMainWindow().setExtendedState(JFrame.MAXIMIZED_BOTH);			
		}
		catch (Exception ioe)
		{
			LOGGER.error("Unexpected exception", ioe);
		}
		finally // Make sure that the program is visible even if there is an exception
		{
    		if (!GuiFacade.getMainWindow().isVisible())
    			GuiFacade.getMainWindow().setVisible(true);
		}
	}	

	/*
	 * 
	 * Does any preprocessing on user prefs before applying to the application.
	 * For example, get rid of garbage or clean up some of the data.  Primarily
	 * a hook for subclasses to implement 
	 */
	protected void prepareUserPrefs(UserPreferences prefs)
	{
		// Default implementation does nothing - meant for subclass
	}
	
	/**
	 * The first call picks the class by role, and later calls return that same object even if the
	 * role changes.
	 */
	public FileInfo getFileInfo()
	{
		if (_info == null)
		{
			if (RoleManager.getInstance().isAuroraViewer())
			{
				_info = new AuroraViewerFileInfo();
			}
			else
			{
				_info = new FileInfo();
			}
		}
		return _info;
	}

	/**
	 * Prints the model id and name for a ModelInfo and just "FileInfo" otherwise. The argument is
	 * stored unchanged.
	 */
	public void setFileInfo(FileInfo info)
	{
		
		StringBuilder sb = new StringBuilder();
		sb.append("Setting SchedulingGuiDataModel info to a ");
		
		if( info instanceof ModelInfo) {
			ModelInfo mi = (ModelInfo) info;
			sb.append("ModelInfo with ID: ");
			sb.append(mi.getModelId());
			sb.append(", name: ");
			sb.append(mi.getName());
		} else {
			sb.append("FileInfo");
		}
		
		System.out.println(sb.toString());
		
		_info = info;
	}

	/**
	 * load the file summary data from a saved model.
	 */
	public void loadFileInfo(ObjectInputStream in)
	{
		// On failure the error is logged and the previous file info is kept.
		try
		{
			Object obj = in.readObject();
			_info = (FileInfo) obj;
		}
		catch (Exception e)
		{
			LOGGER.error("Unexpected exception", e);
		}
	}

	/**
	 * save the file summary data from a generated model.
	 * 
	 * @param out
	 */
	public void saveFileInfo(ObjectOutputStream out)
	{
		// The live summary is updated with the saving user and the schedule data, then a new
		// FileInfo is built from it and written, so the stream holds the FileInfo class even when
		// the summary is a subclass.
		FileInfo summary = getFileInfo();
		String userId = GuiFacade.getUserId();
		summary.updateSaveData(GuiFacade.getUsername(), userId);
		summary.updateScheduleData(this);
		/*
		 * write a fresh FileInfo copy of the summary rather than the summary itself.
		 */
		try
		{
			FileInfo info = new FileInfo(summary);
			out.writeObject(info);
		}
		catch (Exception e)
		{
			LOGGER.error("Unexpected exception", e);
		}
	}

	public ConflictManager getConflictManager()
	{
		return _conflictManager;
	}

	public List<Conflict> getAllConflicts()
	{
		return _conflictManager.getAllConflicts();
	}

	public String getDetailedConflictDescription()
	{
		return _conflictManager.getDetailedConflictDescription();
	}

	/**
	 * The flag is inverted: true means conflict notifications are shown, so suppression is turned
	 * off.
	 */
	public void setShowConflictNotification(boolean b)
	{
		_conflictManager.setConflictsSuppressed(!b);
	}
	
	/*
	 * 
	 * Simple interface used to abstract the logic for returning matching GuiModelElementWrappers
	 */
	public static interface ElementMatcher{
		/**
		 * Returns true to include the element. populateMatchingElements calls this while holding
		 * the map lock.
		 */
		boolean includeElement( GuiModelElementWrapper el );	
	}
	
	/**
	 * Matches on exact element type, with an optional instance filter. A null instance target
	 * means instance status is ignored.
	 */
	public static class TypeBasedElementMatcher implements ElementMatcher{
		
		protected String _type;
		/**
		 * Three states: null ignores isInstance, TRUE keeps only instances and FALSE keeps only
		 * non-instances.
		 */
		protected Boolean _targetInstanceValue;
		
		public TypeBasedElementMatcher( String targetType ){
			this(targetType,null);
		}
		public TypeBasedElementMatcher( String targetType, Boolean targetInstanceValue){
			_type = targetType;
			_targetInstanceValue = targetInstanceValue;	
		}
		
		public Boolean getTargetInstanceValue(){
			return _targetInstanceValue;
		}
		
		public void setTargetInstanceValue(Boolean targetInstanceValue)
		{
			_targetInstanceValue = targetInstanceValue;
		}
		
		/**
		 * The type check runs first, so the instance property is read only for elements of the
		 * target type.
		 */
		@Override
		public boolean includeElement(GuiModelElementWrapper el) {
			// See if element's type matches the target type
			if(!matchesTargetType(el))
				return false;
			
			// Possibly check isInstance property
			if(!matchesInstanceSettings(el))
				return false;

			return true;
		}
		
		protected boolean matchesTargetType( GuiModelElementWrapper el){
			// See if element's type matches the target type
			String elementType = el.getElementType();

			// Compares exact and case-sensitive, and an element with a null type never matches.
			if( _type.equals( elementType ) )
				return true;

			// Type does not match
			return false;
		}
		
		protected boolean matchesInstanceSettings(GuiModelElementWrapper el){
			// Check isInstance property if that is specified
			if(_targetInstanceValue == null)
				return true;
				
			// Uses isInstance protected method
			Boolean isInstance = getIsInstance(el);
			// When a target is set, an element without an "isInstance" property is excluded
			// whether the target is true or false. For example, target FALSE and a missing
			// property give false, whereas getInstanceElementsOfType treats a missing property as
			// false.
			if(isInstance == null)
				return false;
			
			boolean match = _targetInstanceValue.booleanValue() == isInstance.booleanValue();
			return match;
		}
		
		protected Boolean getIsInstance( GuiModelElementWrapper el ){
			Boolean isInstance = el.getPropertyValue("isInstance");
			return isInstance;
		}
	}
		
}
