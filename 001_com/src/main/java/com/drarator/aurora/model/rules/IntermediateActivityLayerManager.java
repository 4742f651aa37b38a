/*
 * Groups the activities of each flow into nested containers, one nesting level per layer
 * definition, where an activity's container at each level is picked by its value for that layer's
 * property. getLayerSequence rebuilds an activity's chain of LayerNodeIdentifiers from its current
 * property values. Each container is backed in the model by a dummy activity, which carries the
 * layer values of itself and its ancestors, and by a placeholder resource per layer value.
 * _dummyMap, _dummyToNodeMap, _nodeActivities and _clusterValDummyMap must stay consistent, so
 * identifier changes in editContainerFlow and editNodeValue rekey all of them. Transient flags
 * make reentrant calls skip work while the manager edits the model itself, and the inner
 * ConstraintManager copies temporal constraints between containers onto their boundary activities
 * as implicit constraints.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntermediateActivityLayerManager
{
	/**
	 * One shared instance, returned by getIntermediateActivityLayerManager; all layer state lives
	 * in its instance fields, so every caller works on the same maps.
	 */
	static IntermediateActivityLayerManager _instance = new IntermediateActivityLayerManager();
	
	/**
	 * Written into the "resource type" slot of every placeholder resource created by
	 * getOrCreatePlaceholderResource.
	 */
	public static final String PLACEHOLDER_RSRC_TYPE = "container";
	public static final String SEND_CONTAINERS_TO_ENGINE_PARAM = "SendContainersToEngine";
	public static final boolean SEND_CONTAINERS_TO_ENGINE_DEFAULT = true;
	
	/**
	 * List order defines layer numbers: the index here is the _layer stored in each
	 * LayerNodeIdentifier, layer 0 is outermost, and every later layer nests under the one before
	 * it.
	 */
	protected List<LayerDefinition> 					_layerDefinitions = new ArrayList<LayerDefinition>();
	/**
	 * Holds getPropToCheck() of each layer, not _propName, so all user-attribute layers collapse
	 * into the single entry "user attributes"; isLayerProperty reads it.
	 */
	protected Set<String> 								_layerPropSet = new HashSet<String>();
	/**
	 * Node identifier to its dummy activity; addActivityToNode treats a missing key as "no dummy
	 * yet" and creates one, so only nodes with a dummy appear here.
	 */
	protected Map<LayerNodeIdentifier, Identifier>		_dummyMap = new HashMap<LayerNodeIdentifier, Identifier>();
	/**
	 * Inverse of _dummyMap (dummy activity to node); every put or remove on one map is paired with
	 * the same change on the other.
	 */
	protected Map<Identifier, LayerNodeIdentifier>		_dummyToNodeMap = new HashMap<Identifier, LayerNodeIdentifier>();
	/**
	 * Parent resource under which all placeholder resources are created; created lazily on first
	 * need, or recovered from the model in restoreState.
	 */
	protected Identifier								_placeholderRsrcParent;
	/**
	 * Keyed by layer definition and value only, not by flow, so containers with the same value in
	 * different flows share one placeholder resource.
	 */
	protected Map<Pair<LayerDefinition, String>,
		Identifier>										_placeholderRsrcMap = 
														new HashMap<Pair<LayerDefinition,String>, Identifier>();
	/**
	 * All dummies currently standing for a (layer, value) pair; during a move a pair can briefly
	 * have several, which is why a multimap is used and editNodeValue checks counts.
	 */
	protected Multimap<Pair<LayerDefinition, String>, Identifier>	_clusterValDummyMap =
														ArrayListMultimap.create();
	
	/**
	 * Membership state per node; getNode adds entries on demand, so a lookup through getNode never
	 * yields null.
	 */
	protected Map<LayerNodeIdentifier, LayerNode>		_nodeActivities = new HashMap<LayerNodeIdentifier, LayerNode>();
	/**
	 * Inner instance, so it reads and writes this manager's maps and the _isAddingConstraint lock
	 * directly.
	 */
	protected ConstraintManager							_constraintHelper = new ConstraintManager();
	
	/**
	 * The transient flags below are in-memory state only and are not part of any saved state.
	 */
	protected transient boolean							_isDisabled = false;
	/**
	 * Set while a dummy activity is being created or converted; addActivity, isLayerProperty,
	 * editContainerFlow and editNodeValue bail out meanwhile, so the manager's own edits to the
	 * dummy are not clustered again.
	 */
	protected transient boolean							_isAddingNode = false;
	/**
	 * While true, switchNodes only adds (no prior membership to remove) and addActivityToNode
	 * skips start/end analysis, which addActivitiesToLayers runs afterwards per new node.
	 */
	protected transient boolean							_isAddingLayer = false;
	/**
	 * Set between startAddingActivity and finishAddingActivity with the same effect on switchNodes
	 * and addActivityToNode; finishAddingActivity does the deferred analysis.
	 */
	protected transient boolean							_isAddingActivity = false;
	/**
	 * Lock held by generateConstraints so that the constraints it creates are ignored by
	 * handleConstraintAdded instead of being processed recursively.
	 */
	protected transient boolean							_isAddingConstraint = false;
	/**
	 * keep track of whether we're in the midst of full-state reconstitution. Certain processing we don't want to 
	 *  redo that we otherwise would -- such as generating positioning constraints with children
	 */
	protected transient boolean							_isReconstituting = false;
	/**
	 * keep track of whether we're in the midst of moving a container or cluster, to avoid adding/removing node wherein
	 *  it should remain as is 
	 */
	protected transient boolean							_isMoving = false;
	
	////////////////////////////////////////////////////////////////
	public static IntermediateActivityLayerManager getIntermediateActivityLayerManager()
	{
		return _instance;
	}
	
	public boolean isDisabled()
	{
		return _isDisabled;
	}
	
	public void setDisabled(boolean isDisabled)
	{
		_isDisabled = isDisabled;
	}
    
    /**
     * Clear back to pristine state
     */
    public void reset()
    {
        // The transient flags other than the disabled flag keep their current values across a
        // reset.
        _layerDefinitions.clear();
        _layerPropSet.clear();
        _dummyMap.clear();
        _dummyToNodeMap.clear();
        _nodeActivities.clear();
        _clusterValDummyMap.clear();
        _placeholderRsrcMap.clear();
        _placeholderRsrcParent = null;
        
        setDisabled(false);
    }

	
	/**
	 * Collects the attribute name (_propName) of each user-attribute layer in layer order; plain
	 * layers add nothing, and an empty list results when there are none.
	 */
	public List<String> getUserAttributeProperties()
	{
		List<String> userAtts = new ArrayList<String>();
		for (LayerDefinition layer : _layerDefinitions)
		{
			if (layer instanceof UserAttributeLayerDefinition)
			{
				UserAttributeLayerDefinition userAttLayer = (UserAttributeLayerDefinition) layer;
				userAtts.add(userAttLayer._propName);
			}
		}
		return userAtts;
	}
	
	public Set<Identifier> getAllClusterDummies()
	{
		// A live key-set view: later map changes show through it, and removing from it removes the
		// mapping from _dummyToNodeMap.
		return _dummyToNodeMap.keySet();
	}
	
	public Collection<LayerNode> getAllClusters()
	{
		// A live view of the LayerNode values, changing as nodes are created and removed.
		return _nodeActivities.values();
	}
	
	/**
	 * Returns the layer index of the node the dummy stands for, or -1 after printing a warning
	 * when the id is not a registered dummy.
	 */
	public Integer getLayerForDummy(Identifier dummyId)
	{
		LayerNodeIdentifier nodeId = _dummyToNodeMap.get(dummyId);
		if (nodeId == null)
		{
			System.out.println("WARNING: attempted to look up unknown dummy " + dummyId);
			return -1;
		}
		return nodeId._layer;
	}
	
	/**
	 * Only re-registers dummy activities already present in the given list for every layer; it
	 * creates no dummies and assigns no member activities.
	 */
	public void addFlowContainers(SchedulingRuleActionHandler srah,
								  List<ModelElement> activities) throws DomainException
	{
		for (LayerDefinition layer : _layerDefinitions)
		{
			restoreDummies(srah, layer, activities);
		}
	}

	/**
	 * Appends the given layers to _layerDefinitions without clearing anything first, then rebuilds
	 * maps from the model: dummies first, then activities, then placeholder resources and the
	 * cluster-value multimap.
	 */
	public void restoreState(List<LayerDefinition> layers, SchedulingRuleActionHandler srah)
	{
		// flag reconstitution so that existing nodes are restored rather than recreated
		_isReconstituting = true;
		// Makes switchNodes skip its removal half and addActivityToNode skip start/end analysis,
		// since restored activities have no earlier membership to undo.
		_isAddingLayer = true;
		
		// Lets stored "intermediate layer property" names on resources and dummies be turned back
		// into LayerDefinition keys; a name not among the layers maps to null.
		Map<String, LayerDefinition> propToLayerDefMap = new HashMap<String, IntermediateActivityLayerManager.LayerDefinition>();
		for (LayerDefinition layer : layers)
		{
			_layerDefinitions.add(layer);
			_layerPropSet.add(layer.getPropToCheck());
			propToLayerDefMap.put(layer._propName, layer);
		}
		
		// Dummies must be restored before activities are assigned: under _isReconstituting,
		// addActivityToNode finds nodes only through _dummyMap and otherwise prints an ordering
		// message and drops the activity.
		try
		{
			// add dummies for nodes (i.e., clusters) of each layer
			for (LayerDefinition layer : layers)
			{
				restoreDummies(srah, layer);
			}
			
			// assign existing activities to layer
			for (LayerDefinition layer : layers)
			{
				addActivitiesToLayers(srah, layer);
			}
		}
		catch (DomainException e)
		{
			// A DomainException stops the remaining dummy and activity passes, but resource and
			// multimap recording below still run.
			CentralExceptionHandler.forServer().handleException(e);
		}
		
		// Cleared so the first non-instance resource carrying layer info found below becomes the
		// parent of the placeholder resources.
		_placeholderRsrcParent = null;
		
		// record existing placeholder resources for each node (container)
		List<ModelElement> resources = srah.getElementsOfType("resource");
		for (ModelElement rsrc : resources)
		{
			boolean hasIntermediateLayerInfo = rsrc.hasProperty("intermediate layer property");
			if (!hasIntermediateLayerInfo)
				continue;
	
			// Instances are per-value placeholders keyed by (layer, value); the non-instance
			// resource is the shared parent created by getOrCreatePlaceholderResource.
			if ((Boolean) rsrc.getPropertyValue("isInstance"))
			{
				// record instance for this value
				String layerPropName = (String) rsrc.getPropertyValue("intermediate layer property");
				String layerVal = (String) rsrc.getPropertyValue("intermediate layer property value");
				LayerDefinition layer = propToLayerDefMap.get(layerPropName);
				_placeholderRsrcMap.put(new Pair<LayerDefinition, String>(layer, layerVal), rsrc.getId());
			}
			else
			{
				// use the first parent we see
				if (_placeholderRsrcParent == null)
					_placeholderRsrcParent = rsrc.getId();
			}
		}
		
		// make sure recording all dummies of whatever multiplicity. since we may
		//  both 'delete and replace' the same cluster under 'move', there may be
		//  multiple dummies concurrently
		List<ModelElement> activities = srah.getElementsOfType("activity");
		// Every representative activity is recorded, including several for the same (layer, value)
		// pair, matching the multimap built by configureDummyAct.
		for (ModelElement act : activities)
		{
			Boolean isIntermediate = (Boolean) act.getPropertyValue("is intermediate layer representative");
			if (isIntermediate != null && isIntermediate)
			{
				String layerPropName = (String) act.getPropertyValue("intermediate layer property");
				String layerVal = (String) act.getPropertyValue("intermediate layer property value");
				LayerDefinition layer = propToLayerDefMap.get(layerPropName);
				_clusterValDummyMap.put(new Pair<LayerDefinition, String>(layer, layerVal), act.getId());
			}
		}
		
		// Flags are cleared only here at the end, after every restore pass has run.
		_isAddingLayer = false;
		_isReconstituting = false;
	}
	
	public void setIsMoving(boolean isMoving)
	{
		_isMoving = isMoving;
	}
	
	public boolean isLayerProperty(String propName)
	{
		// never treat as a layer property while adding a node
		if (_isAddingNode)
			return false;
		// Compares against getPropToCheck values, so for user-attribute layers a change to "user
		// attributes" counts as a layer property change.
		return _layerPropSet.contains(propName);
	}
	
	/**
	 * Walks the old and new lists in lockstep by index; at the first index whose _propName differs
	 * (including one list running out), that old layer and all after it are removed, and new
	 * layers past the kept prefix are appended. Example: old [a, b, c], new [a, d]: index 0 keeps
	 * a; at index 1, b differs from d, so c then b are removed and d is added; the loop then ends
	 * with layers [a, d].
	 */
	public void updateLayerDefinitions(SchedulingRuleActionHandler srah, List<LayerDefinition> newLayerDefinitions) throws DomainException
	{
		List<LayerDefinition> oldLayerDefinitions = new ArrayList<LayerDefinition>(_layerDefinitions);
		int oldLayerCounter = 0;
		int newLayerCounter = 0;
		int currLayerCounter = 0;
		while (oldLayerCounter < oldLayerDefinitions.size() || newLayerCounter < newLayerDefinitions.size())
		{
			LayerDefinition oldCurr = oldLayerCounter >= oldLayerDefinitions.size() ? null : oldLayerDefinitions.get(oldLayerCounter);
			LayerDefinition newCurr = newLayerCounter >= newLayerDefinitions.size() ? null : newLayerDefinitions.get(newLayerCounter);
			if (!Objects.equal(oldCurr == null ? null : oldCurr._propName, 
							   newCurr == null ? null : newCurr._propName))
			{
				// Removal runs from the last layer backwards, so the layer numbers handed to
				// removeLayer still match positions in _layerDefinitions at each step.
				for (int idx = oldLayerDefinitions.size() - 1; idx >= oldLayerCounter; idx--)
				{
					removeLayer(srah, oldLayerDefinitions.get(idx), idx, false);
					oldLayerDefinitions.remove(idx);
				}
			}
			// make the same change if necessary to listing
			if (newLayerCounter < newLayerDefinitions.size()
				&& _layerDefinitions.size() <= newLayerCounter)
			{
				addLayer(srah, newCurr);				
			}
			
			oldLayerCounter++;
			newLayerCounter++;
			currLayerCounter++;
		}
	}
	
	/**
	 * The layer is appended before activities are assigned, because getLayerSequence reads
	 * _layerDefinitions and must already include the new layer.
	 */
	public void addLayer(SchedulingRuleActionHandler srah, LayerDefinition layer) throws DomainException
	{
		_layerDefinitions.add(layer);
		_layerPropSet.add(layer.getPropToCheck());
		_isAddingLayer = true;
		
		// Returns the number of flow activities processed and whether none of them yielded a
		// value.
		Pair<Integer, Boolean> actInfo = addActivitiesToLayers(srah, layer);
		
		if (actInfo.getFirst() > 0 && actInfo.getSecond())
		{
			AttributeValue[] notificationFields = new AttributeValue[]
    			{
    				new AttributeValue("message", "None of your jobs have a position set.\nUntil you set a job's position property, you will see it in the <not set> container.\n"),
    				new AttributeValue("title", "Missing Properties"),
    				new AttributeValue("type", 0)
    			};
    		srah.sendAuroraMessage("ShowMessage", notificationFields);			
		}
		
		_isAddingLayer = false;
	}

	/**
	 * Only raises the flag; node switches made until finishAddingActivity then skip removal and
	 * start/end analysis.
	 */
	public void startAddingActivity(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException
	{
		_isAddingActivity = true;
	}
	
	/**
	 * Places a new activity in the node of every layer; skipped when disabled, while a dummy is
	 * being built (so the dummy is not clustered itself), or when no layers exist.
	 */
	public void addActivity(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException
	{
		if (isDisabled())
			return;
			
		if (_isAddingNode)
			return;
		
		if (_layerDefinitions == null || _layerDefinitions.size() == 0)
			return;
		
		Set<LayerNodeIdentifier> newNodeSet = new HashSet<LayerNodeIdentifier>();
		for (LayerDefinition layer : _layerDefinitions)
		{						
			// The current value is the new one, so changeActivityNode is called with
			// alreadyChanged true and a null old value, treating the computed basis node as the
			// target.
			Object propVal = layer.getNodeValue(srah, actId);
			changeActivityNode(srah, actId, layer._propName, 
							   null, propVal, true, newNodeSet);
		}		
	}
	
	/**
	 * Runs the start/end analysis that was skipped while the flag was set, over each node of the
	 * activity's sequence; this also generates position constraints unless reconstituting.
	 */
	public void finishAddingActivity(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException
	{
		_isAddingActivity = false;
		
		Boolean isIntermediate = (Boolean) srah.getPropertyValueSingle(actId, "is intermediate layer representative");
		// Dummy activities are not analyzed as members here.
		if (isIntermediate != null && isIntermediate)
			return;
		
		List<LayerNodeIdentifier> newLayerSequence = getLayerSequence(srah, actId);
		for (LayerNodeIdentifier nodeId : newLayerSequence)
		{
			LayerNode node = getNode(nodeId);
			node.analyzeConstraintStatus(srah, actId, true, true, null);
		}
	}
	
	/**
	 * Resolves the dummy to its node; an unknown dummy yields an empty set.
	 */
	public Set<Identifier> getActivitiesForNode(Identifier clusterId)
	{
		LayerNodeIdentifier nodeInfo = _dummyToNodeMap.get(clusterId);
		return getActivitiesForNode(nodeInfo);
	}
	
	/**
	 * Returns a new copy of the member set, so callers such as editNodeValue can edit those
	 * activities while membership may change; empty for a null id or a node without a LayerNode.
	 */
	public Set<Identifier> getActivitiesForNode(LayerNodeIdentifier nodeInfo)
	{
		Set<Identifier> activities = new HashSet<Identifier>();
		if (nodeInfo == null)
			return activities;
		
		LayerNode node = _nodeActivities.get(nodeInfo);
		if (node == null)
			return activities;

		activities.addAll(node._nodeActivities);
		return activities;
	}
	
	protected void restoreDummies(SchedulingRuleActionHandler srah, LayerDefinition layer) throws DomainException
	{
		List<ModelElement> activities = srah.getElementsOfType("activity");
		restoreDummies(srah, layer, activities);
	}
	
	/**
	 * Registers each representative activity whose stored "intermediate layer property" equals
	 * this layer's _propName; the collected list only feeds the printed count.
	 */
	protected void restoreDummies(SchedulingRuleActionHandler srah, 
		 						  LayerDefinition layer, List<ModelElement> activities) throws DomainException
	{
		// find matching dummy activities
		List<ModelElement> dummiesForLayer = new ArrayList<ModelElement>();
		for (ModelElement act : activities)
		{
			Boolean isIntermediate = (Boolean) act.getPropertyValue("is intermediate layer representative");
			if (isIntermediate != null && isIntermediate)
			{
				String layerPropName = (String) act.getPropertyValue("intermediate layer property");
				
				if (!Objects.equal(layerPropName, layer._propName))
					continue;

				restoreDummy(srah, layer, act);
				dummiesForLayer.add(act);
			}
		}
		System.out.println("Found " + dummiesForLayer.size() + " dummies for layer " + layer);
	}
	
	/**
	 * Assigns every non-dummy activity that has a flow to its nodes for this layer, then analyzes
	 * each node touched once at the end instead of per added activity. Returns (activities
	 * processed, no processed activity had a non-null value).
	 */
	protected Pair<Integer, Boolean> addActivitiesToLayers(SchedulingRuleActionHandler srah, LayerDefinition layer) throws DomainException
	{
		// go through all activities, adding them to layers
		List<ModelElement> activities = srah.getElementsOfType("activity");
		Set<LayerNodeIdentifier> newNodeSet = new HashSet<LayerNodeIdentifier>();
		// A copy is iterated so the loop does not depend on the returned list staying unchanged
		// while dummies are created inside it.
		activities = new ArrayList<ModelElement>(activities);
		
		boolean anyHaveVal = false;
		int numActsProcessed = 0;
		for (ModelElement act : activities)
		{
			Boolean isIntermediate = (Boolean) act.getPropertyValue("is intermediate layer representative");
			if (isIntermediate != null && isIntermediate)
				continue;
			
			// only activities that are in a flow
			if (act.getPropertyValue("flow") == null)
				continue;
			
			Object propVal = layer.getNodeValue(srah, act.getId());
			changeActivityNode(srah, act.getId(), layer._propName, null, propVal, true, newNodeSet);
			numActsProcessed++;
			
			if (propVal != null)
				anyHaveVal = true;
		}
		
		for (LayerNodeIdentifier newNodeId : newNodeSet)
		{
			LayerNode newNode = getNode(newNodeId);
			if (newNode == null)
				continue;
			
			newNode.analyzeConstraintStatus(srah);
		}
		return new Pair<Integer, Boolean>(numActsProcessed, !anyHaveVal);
	}
	
	/**
	 * Rebuilds the dummy's own layer sequence from the layer values it carries (set by
	 * configureDummyAct for itself and its ancestors) and registers the dummy for the entry at the
	 * matching layer index, so it maps to the same identifier its members produce.
	 */
	protected void restoreDummy(SchedulingRuleActionHandler srah, 
								LayerDefinition layerDef, ModelElement activity) throws DomainException
	{
		List<LayerNodeIdentifier> layerSequence = getLayerSequence(srah, activity.getId());
		for (int layer = 0; layer < _layerDefinitions.size(); layer++)
		{
			LayerNodeIdentifier basisNode = layerSequence.get(layer);
			
			if (_layerDefinitions.get(layer)._propName.equals(layerDef._propName))
			{
				LayerNode node = getNode(basisNode);
				node.setDummyId(activity.getId());
				_dummyMap.put(basisNode, activity.getId());
				_dummyToNodeMap.put(activity.getId(), basisNode);
			}
		}
	}

	/**
	 * Collects the matching nodes first and removes them afterwards, because removing from
	 * _dummyMap while iterating its key set would fail. Each such node loses its dummy, its map
	 * entries and its LayerNode, and the dummy activity is deleted from the model.
	 */
	public void removeLayer(SchedulingRuleActionHandler srah,
			LayerDefinition layer, int layerNum, boolean resolveSubsequent) throws DomainException
	{
		List<LayerNodeIdentifier> toRemove = new ArrayList<LayerNodeIdentifier>(100);
		for (LayerNodeIdentifier layerNode : _dummyMap.keySet())
		{
			if (layerNode._layer == layerNum)
				toRemove.add(layerNode);
		}
		
		for (LayerNodeIdentifier layerNode : toRemove)
		{
			Identifier dummyId = _dummyMap.get(layerNode);
			_dummyMap.remove(layerNode);
			_dummyToNodeMap.remove(dummyId);
			LayerNode dummyNode = _nodeActivities.remove(layerNode);
			
			EditUtilities.deleteActivity(srah, dummyId);
		}
		
		_layerDefinitions.remove(layerNum);
		// Rebuilt rather than removing one entry, because several user-attribute layers share the
		// "user attributes" entry and removing it would drop it for the others.
		_layerPropSet.clear();
		for (LayerDefinition remaining : _layerDefinitions)
			_layerPropSet.add(remaining.getPropToCheck());
	}
	
	/**
	 * getNode creates an empty LayerNode if the node is unknown, so this always finds something to
	 * remove from.
	 */
	public void removeActivityFromNode(SchedulingRuleActionHandler srah,
			LayerNodeIdentifier node, Identifier actId) throws DomainException
	{
		getNode(node).removeActivity(srah, actId);
	}
	
	/**
	 * Ensures the node has a dummy before adding the member, since LayerNode.addActivity reads
	 * that dummy's scheduling flag.
	 */
	public void addActivityToNode(SchedulingRuleActionHandler srah,
			LayerNodeIdentifier node, Identifier actId) throws DomainException
	{
		boolean isNewNode = !_dummyMap.containsKey(node);
		
		if (isNewNode)
		{
			// During reconstitution dummies come from the model (restoreDummies), so a missing one
			// is reported and the activity left out instead of a new dummy being created.
			if (_isReconstituting)
			{
				System.out.println("Ordering issue: could not find existing node on reconstitution " + node);
				return;
			}
			
			createDummyActivity(srah, node);
		}
		// Start/end analysis is deferred while a layer or activity is being added;
		// addActivitiesToLayers and finishAddingActivity run it afterwards.
		boolean analyzeStartEndStatus = !(_isAddingLayer || _isAddingActivity);
		getNode(node).addActivity(srah, actId, analyzeStartEndStatus);
	}

	// Node Mechanics
	//////////////////////////////////////////////////////////////////
	
	protected LayerNode getNode(LayerNodeIdentifier nodeId)
	{
		// Nodes are created on first lookup; callers rely on this to get an empty LayerNode for an
		// identifier never seen.
		LayerNode node = _nodeActivities.get(nodeId);
		if (node == null)
		{
			node = new LayerNode(nodeId);
			_nodeActivities.put(nodeId, node);
		}
		return node;
	}
	
	/**
	 * Turns an existing activity into the dummy of the given node: drops its memberships, flags it
	 * as representative, then configures it like a new dummy. A refresh message is built instead
	 * of an insert because the activity is already in the flow.
	 */
	public void convertToDummy(SchedulingRuleActionHandler srah, 
			LayerNodeIdentifier node, Identifier actId) throws DomainException
	{
		// remove act from any nodes it was in
		removeActivityFromNodes(srah, actId);
		
		// now, just treat as dummy creation
		
		// transform this activity into a dummy
		_isAddingNode = true;
		srah.sendRuleMessage("EditActivity", 
							 new AttributeValue(EditRule.ID_PROP, actId),
							 new AttributeValue(EditRule.SLOTS_CHANGED_PROP, 
												Arrays.asList(new AttributeValue("is intermediate layer representative", Boolean.TRUE))),
							 new AttributeValue("suppress UI send", true));
		
		AttributeValue[] fields = new AttributeValue[]
        	{
        		new AttributeValue("uniqueName", actId), // id to track separate from Flow id
    			new AttributeValue("flowName", node._flow),
    			new AttributeValue("isInstance", srah.getPropertyValueSingle(actId, "isInstance")),
        		new AttributeValue("attributes", srah.getPropertyMap(actId)),
        		new AttributeValue("update flow", true),
        		new AttributeValue("index", null)
        	};
		AuroraMessage sendMsg = srah.createMessage("DomainRefreshActivityInFlow", fields);

		configureDummyAct(srah, node, actId, true, sendMsg);
		_isAddingNode = false;
	}

	/**
	 * Sends an AddActivityProperty rule message; the flags value is passed through unchanged.
	 */
	protected void addSlot(SchedulingRuleActionHandler srah, Identifier dummyNode, String propName, String propType,
			boolean isMult, int flags, boolean suppressUiSend) throws DomainException
	{
		AttributeValue[] addSlotFields = new AttributeValue[]
             {
                new AttributeValue("name", dummyNode),
                new AttributeValue("propertyName", propName),
                new AttributeValue("type", propType),
                new AttributeValue("isMultiple", isMult),
                new AttributeValue("flags", flags),
                new AttributeValue("suppress UI send", suppressUiSend)
             };
		srah.sendRuleMessage("AddActivityProperty", addSlotFields);
	}
	
	/**
	 * Order matters: the slots are added before EditActivity sets their values, the UI
	 * notification goes out after the edits so it carries the final attributes, and the maps are
	 * registered last. The dummy is also added as a child of its parent node and given a
	 * requirement of 1.0 on its placeholder resource.
	 */
	protected void configureDummyAct(SchedulingRuleActionHandler srah,
			LayerNodeIdentifier node, Identifier dummyNode, boolean suppressUiSend, AuroraMessage uiNotification) throws DomainException
	{
		// add in slots needed
		addSlot(srah, dummyNode, "intermediate layer property", "InterpretedString", false, 8, suppressUiSend);
		addSlot(srah, dummyNode, "intermediate layer property value", "NodePropValString", false, 
				10, suppressUiSend);
		addSlot(srah, dummyNode, "intermediate layer is scheduled directly", "Boolean", false, 
				8, suppressUiSend);
		addSlot(srah, dummyNode, "always schedule resource requirements", "Boolean", false, 
				10, suppressUiSend);
		addSlot(srah, dummyNode, "flow time", "FlowTime", false, 8, suppressUiSend);
		addSlot(srah, dummyNode, "summed scheduled durations", "HourDuration", false, 8, suppressUiSend);
		addSlot(srah, dummyNode, "summed labor hours", "HourDuration", false, 8, suppressUiSend);
		addSlot(srah, dummyNode, "max labor utilization", "Pair[String, String]", true, 8, suppressUiSend);
		addSlot(srah, dummyNode, "max tool utilization", "Pair[String, String]", true, 8, suppressUiSend);
		
		// scheduled directly by default only when the node has a value
		boolean defaultSchedVal = (node.getNodeName() != null && !"".equals(node.getNodeName())) ? Boolean.TRUE : Boolean.FALSE;
		
		// set some defaults
		List<AttributeValue> propsToSet = new ArrayList<AttributeValue>();
		propsToSet.addAll(Arrays.asList
    			(
    				new AttributeValue("intermediate layer property", _layerDefinitions.get(node._layer)._propName),
    				new AttributeValue("intermediate layer property value", node._nodeName),
    				new AttributeValue("intermediate layer is scheduled directly", defaultSchedVal)
    			));
		
		List<Pair<String, String>> userAttributes = null;
		
		// set property necessary to uniquely identify this in the layer it represents
		LayerNodeIdentifier propSetSource = node;
		// Walks from this node up through every ancestor, so the dummy stores the layer value of
		// each level; this is what lets restoreDummy rebuild the same identifier later. Example
		// with layers [sub-assembly, zone] where zone is a user-attribute layer, node "Z1" under
		// parent "S1": zone yields the list [("zone","Z1")], collected into user attributes;
		// sub-assembly yields "S1", set directly on "sub-assembly".
		while (propSetSource != null)
		{
			LayerDefinition layerDef = _layerDefinitions.get(propSetSource.getLayer());
			Object propVal = layerDef.getPropertyForValue(propSetSource._nodeName);
			// Pair-valued or pair-list values are merged into one "user attributes" list because
			// all user-attribute layers share that single property.
			if (propVal instanceof Pair)
			{
				if (userAttributes == null)
					userAttributes = new ArrayList<Pair<String,String>>();
				userAttributes.add((Pair<String, String>) propVal);
			}
			else if (propVal instanceof List && ((List<?>) propVal).size() > 0 &&
					 (((List<?>) propVal).get(0) instanceof Pair<?, ?>))
			{
				if (userAttributes == null)
					userAttributes = new ArrayList<Pair<String,String>>();
				userAttributes.addAll((List<Pair<String,String>>) propVal);
			}
			else
				propsToSet.add(new AttributeValue(layerDef.getPropToCheck(), propVal));
			propSetSource = propSetSource._parentNode;
		}
		
		if (userAttributes != null)
			propsToSet.add(new AttributeValue("user attributes", userAttributes));
		
		srah.sendRuleMessage("EditActivity", 
				 new AttributeValue(EditRule.ID_PROP, dummyNode),				 
				 new AttributeValue(EditRule.SLOTS_CHANGED_PROP, propsToSet),
				 new AttributeValue("suppress UI send", suppressUiSend));
		
		// refresh attributes so the notification carries the full current attribute list
		if (uiNotification.hasField("attributes"))
			uiNotification.setField("attributes", srah.getPropertyMap(dummyNode));
		
		srah.sendAuroraMessage(uiNotification);
		
		// The parent is looked up without creating it; addChild also makes the dummy a member of
		// the parent, which clears the parent dummy's direct-scheduling flag.
		if (node._parentNode != null)
		{
			LayerNode parentNode = _nodeActivities.get(node._parentNode);
			if (parentNode != null)
				parentNode.addChild(srah, dummyNode, true);
		}
		
		LayerDefinition layerDef = _layerDefinitions.get(node._layer);
		// Null for an empty or null value, so nodes without a value get no placeholder
		// requirement.
		Identifier layerNodeRsrc = getOrCreatePlaceholderResource(srah, layerDef, node._nodeName);
		if (layerNodeRsrc != null)
			EditUtilities.setResourceRequirement(srah, dummyNode, layerNodeRsrc, 1.0d);
		
		// add to multimap
		_clusterValDummyMap.put(new Pair<LayerDefinition, String>(layerDef, node._nodeName), dummyNode);
		
		// register into maps
		_dummyMap.put(node, dummyNode);
		_dummyToNodeMap.put(dummyNode, node);
		getNode(node).setDummyId(dummyNode);	
	}
	
	/**
	 * Creates a new representative activity in the node's flow and configures it; _isAddingNode is
	 * held throughout so creating and editing it does not trigger addActivity or layer processing
	 * for the dummy.
	 */
	protected void createDummyActivity(SchedulingRuleActionHandler srah, LayerNodeIdentifier node) throws DomainException
	{
		_isAddingNode = true;
		
		// create a new dummy activity in the flow
		List<AttributeValue> defaultSlots = new ArrayList<AttributeValue>();
		defaultSlots.add(new AttributeValue("is intermediate layer representative", Boolean.TRUE));
		String dummyNodeName = node.getDisplayName(srah);
		defaultSlots.add(new AttributeValue("IP Number", dummyNodeName));
		
		LayerDefinition layerDefinition = _layerDefinitions.get(node._layer); 
		// Seeds the node's own layer property on creation; configureDummyAct later sets the values
		// of every ancestor layer as well.
		defaultSlots.add(new AttributeValue(layerDefinition.getPropToCheck(), layerDefinition.getPropertyForValue(node._nodeName)));
		
		// construct activity
		Identifier dummyNode = CreationUtilities.createActivityInFlow(dummyNodeName, srah,
				node._flow, null, defaultSlots, true, true);
		
		AttributeValue[] fields = new AttributeValue[]
        	{
        		new AttributeValue("uniqueName", dummyNode), // id to track separate from Flow id
    			new AttributeValue("flowName", node._flow),
    			new AttributeValue("isInstance", srah.getPropertyValueSingle(dummyNode, "isInstance")),
        		new AttributeValue("attributes", srah.getPropertyMap(dummyNode)),
        		new AttributeValue("update flow", true),
        		new AttributeValue("index", null)
        	};
		AuroraMessage sendMsg = srah.createMessage("DomainInsertActivityInFlow", fields);

		// mark as dummy
		configureDummyAct(srah, node, dummyNode, true, sendMsg);
		_isAddingNode = false;
	}

	/**
	 * Returns the cached placeholder for (layer, value), creating it (and the shared parent on
	 * first use) when absent. Name is "<propName> <value>", except that the "sub-assembly" layer
	 * uses "position": value "S1" there gives "position S1", layer "zone" with "Z1" gives "zone
	 * Z1".
	 */
	protected Identifier getOrCreatePlaceholderResource(SchedulingRuleActionHandler srah,
			LayerDefinition layer, String value)
	{
		// No resource for null or empty values, so the unset node never gets one.
		if (value == null || "".equals(value))
			return null;
		
		Identifier rsrc = _placeholderRsrcMap.get(new Pair<LayerDefinition, String>(layer, value));
		if (rsrc != null)
			return rsrc;
		
		String rsrcName = ("sub-assembly".equals(layer._propName) ? "position" : layer._propName) + 
							" " + value;
		try
		{
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			slotsChanged.add(new AttributeValue("resource type", PLACEHOLDER_RSRC_TYPE));
			slotsChanged.add(new AttributeValue("optimizable", Boolean.TRUE));
			// The parent is created once and given the two layer-info resource properties, which
			// the per-value children are then edited to fill.
			if (_placeholderRsrcParent == null)
			{
				_placeholderRsrcParent = CreationUtilities.createResource(srah, null, "Container Resources", slotsChanged, false);
				
				AttributeValue[] addSlotFields = new AttributeValue[]
         	             {
         	                new AttributeValue("name", _placeholderRsrcParent),
         	                new AttributeValue("propertyName", "intermediate layer property"),
         	                new AttributeValue("type", "InterpretedString"),
         	                new AttributeValue("isMultiple", Boolean.FALSE),
         	                new AttributeValue("flags", 8)
         	             };
         		srah.sendRuleMessage("AddResourceProperty", addSlotFields);
         		
         		AttributeValue[] addSlotFields2 = new AttributeValue[]
        	    	   {
        	    	   		new AttributeValue("name", _placeholderRsrcParent),
        	                new AttributeValue("propertyName", "intermediate layer property value"),
        	                new AttributeValue("type", "NodePropValString"),
        	                new AttributeValue("isMultiple", Boolean.FALSE),
        	                new AttributeValue("flags", 8)
        	 	       };
        		srah.sendRuleMessage("AddResourceProperty", addSlotFields2);
			}
			
			slotsChanged = new ArrayList<AttributeValue>(slotsChanged);
			Identifier rsrcId = CreationUtilities.createResource(srah, _placeholderRsrcParent, rsrcName, slotsChanged, true);
			
			// Cached before the property edits below, so a later lookup for the same pair reuses
			// it.
			_placeholderRsrcMap.put(new Pair<LayerDefinition, String>(layer, value), rsrcId);
			
			EditUtilities.editResource(srah, rsrcId, "intermediate layer property", layer._propName);
			EditUtilities.editResource(srah, rsrcId, "intermediate layer property value", value);
			return rsrcId;
		}
		catch (final DomainException e)
		{
			CentralExceptionHandler.forServer().handleException(e);
			return null;
		}
	}
	
	/**
	 * Uses the activity's current property values to find its nodes; when the activity is a node's
	 * own dummy, that node is dropped from all three node maps.
	 */
	public void removeActivityFromNodes(SchedulingRuleActionHandler srah, Identifier activity) throws DomainException
	{
		List<LayerNodeIdentifier> layerSequence = getLayerSequence(srah, activity);
		for (LayerNodeIdentifier nodeId : layerSequence)
		{
			LayerNode node = getNode(nodeId);
			node.removeActivity(srah, activity);
			
			if (Objects.equal(node._dummyId, activity))
			{
				_nodeActivities.remove(nodeId);
				_dummyMap.remove(nodeId);
				_dummyToNodeMap.remove(activity);
			}		
		}
	}
	
	public void notifyFlowNameChanged(SchedulingRuleActionHandler srah,
			Identifier flowId, String oldFlowName,
			String newFlowName) throws DomainException
	{
		// iterate over dummies, those representing the relevant flow, and update name
		for (Map.Entry<LayerNodeIdentifier, Identifier> dummyEntry : _dummyMap.entrySet())
		{
			if (flowId.equals(dummyEntry.getKey()._flow))
			{
				Identifier dummyId = dummyEntry.getValue();
				String dummyName = (String) srah.getPropertyValueSingle(dummyId, "name");
				if (dummyName != null && dummyName.startsWith(oldFlowName))
				{
					// String.replace substitutes every occurrence of the old flow name in the
					// dummy name, not only the leading one.
					String newDummyName = dummyName.replace(oldFlowName, newFlowName);
					EditUtilities.editActivity(srah, dummyId, "name", newDummyName);
				}	
			}
		}
	}
	
	/**
	 * Moves one node from its old identifier to a new one in _dummyMap, _nodeActivities and
	 * _dummyToNodeMap, and points the LayerNode at the new id. Rekeying is needed because the
	 * identifier's hash covers all its fields. Expects a LayerNode to exist for the old id.
	 */
	protected void redoIdMapping(LayerNodeIdentifier oldNodeId, LayerNodeIdentifier newNodeId)
	{
		LayerNode node = _nodeActivities.get(oldNodeId);
		Identifier dummyId = _dummyMap.get(oldNodeId);
		_dummyMap.remove(oldNodeId);
		_nodeActivities.remove(oldNodeId);
		node._nodeId = newNodeId;
		_dummyToNodeMap.put(dummyId, newNodeId);
		_dummyMap.put(newNodeId, dummyId);
		_nodeActivities.put(newNodeId, node);					
	}
	
	/**
	 * A child identifier embeds its parent, so once a parent is rekeyed every descendant needs a
	 * new identifier too; children are collected first, then each is rekeyed and its own subtree
	 * handled recursively.
	 */
	private void redoChildMappings(LayerNodeIdentifier oldParentId, LayerNodeIdentifier newParentId)
	{
		List<LayerNodeIdentifier> children = new ArrayList<LayerNodeIdentifier>();
		for (LayerNodeIdentifier currNode : _dummyMap.keySet())
		{
			if (Objects.equal(currNode._parentNode, oldParentId))
				children.add(currNode);
		}
		for (LayerNodeIdentifier child : children)
		{
			LayerNodeIdentifier newChild = new LayerNodeIdentifier(child);
			newChild._parentNode = newParentId;
			redoIdMapping(child, newChild);
			// The grandchildren still name the child's old identifier as parent, so the recursion
			// searches with that old id.
			redoChildMappings(child, newChild);
		}
	}
	
	/**
	 * Handles a dummy moving to another flow by rekeying its node with the new flow and rekeying
	 * its direct children and their descendants under it. Then flow changes are sent for the child
	 * dummies if there are any, otherwise for every member activity.
	 */
	public void editContainerFlow(SchedulingRuleActionHandler srah,
			Identifier dummyId, Identifier oldFlow, Identifier newFlow) throws DomainException
	{		
		if (_isAddingNode)
			return;
		
		// _isMoving makes changeActivityNode ignore layer changes while identifiers are being
		// rekeyed.
		setIsMoving(true);
		// update ourselves with latest values...
		LayerNodeIdentifier oldNodeId = _dummyToNodeMap.get(dummyId);
		LayerNodeIdentifier newNodeId = new LayerNodeIdentifier(oldNodeId);			
		newNodeId._flow = newFlow;
		
		// move activity etc. to sub-sequence
		redoIdMapping(oldNodeId, newNodeId);
		
		String oldDefaultDisplayName = oldNodeId.getDisplayName(srah);
		
		LayerDefinition layerDef = _layerDefinitions.get(oldNodeId._layer);
		
		// Children still carry oldNodeId as parent at this point, because only the node itself has
		// been rekeyed so far.
		Map<LayerNodeIdentifier, String> childNodes = new HashMap<LayerNodeIdentifier, String>();
		for (LayerNodeIdentifier currNode : _dummyMap.keySet())
		{
			if (Objects.equal(currNode._parentNode, oldNodeId))
				childNodes.put(currNode, currNode.getDisplayName(srah));
		}
		
		// mark these for later lookup
		Set<LayerNodeIdentifier> newChildNodes = new HashSet<LayerNodeIdentifier>();		
		for (LayerNodeIdentifier childnode : childNodes.keySet())
		{
			Identifier childDummy = _dummyMap.get(childnode);			

			// move activity etc. to sub-sequence
			LayerNodeIdentifier newChildNodeId = new LayerNodeIdentifier(childnode);
			// Each child is re-parented here, and its own descendants are re-keyed under it in
			// turn.
			newChildNodeId._parentNode = newNodeId;
			redoIdMapping(childnode, newChildNodeId);
			redoChildMappings(childnode, newChildNodeId);
			newChildNodes.add(newChildNodeId);
		}
		setIsMoving(false);
		
		// a container holding other containers moves those; otherwise it moves its activities
		if (childNodes.size() > 0)
		{
			for (LayerNodeIdentifier childnode : newChildNodes)
			{
				Identifier childDummy = _dummyMap.get(childnode);			

				// Each child dummy's current flow is read from the model as the old parent for the
				// message.
				sendFlowChange(childDummy, (Identifier) srah.getPropertyValueSingle(childDummy, "flow"), newFlow);
			}			
			return;
		}
		// go through all activities and update them
		Set<Identifier> activities = getActivitiesForNode(dummyId);
		for (Identifier actId : activities)
		{
			sendFlowChange(actId, (Identifier) srah.getPropertyValueSingle(actId, "flow"), newFlow);
		}		
	}
	
	/**
	 * Builds a GuiChangeActivityFlow message with the activity and its old and new flow and hands
	 * it to the core dispatcher; no model state is changed here.
	 */
	public void sendFlowChange(Identifier actId, Identifier oldFlow, Identifier newFlow)
	{
		AuroraMessage editMsg = new AuroraMessage("GuiChangeActivityFlow");
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("flow", newFlow));
		editMsg.setField("actId", actId);
		editMsg.setField("oldParentId", oldFlow);
		editMsg.setField("newParentId", newFlow);
		MessagingFacade.coreDispatcher().acceptMsg(editMsg);
	}
	
	/**
	 * Handles a dummy's layer value changing from oldVal to newVal: rekeys the node and its
	 * subtree, writes the new value into the dummy, its child dummies and its member activities,
	 * renames names that still equal their default, and moves the placeholder resource where
	 * possible. _isMoving stays set throughout, so these property edits do not re-cluster the
	 * edited activities.
	 */
	public void editNodeValue(SchedulingRuleActionHandler srah,
			Identifier dummyId, 
			String propName, String oldVal, String newVal) throws DomainException
	{		
		if (_isAddingNode)
			return;

		setIsMoving(true);
		// update ourselves with latest values...
		LayerNodeIdentifier oldNodeId = _dummyToNodeMap.get(dummyId);
		LayerNodeIdentifier newNodeId = new LayerNodeIdentifier(oldNodeId);			
		newNodeId.setNodeName(newVal);
		
		// move activity etc. to sub-sequence
		redoIdMapping(oldNodeId, newNodeId);
		
		// update name, as long as hasn't been changed by user (so isn't the default one based on the layer
		//  property value combination)
		String oldDefaultDisplayName = oldNodeId.getDisplayName(srah);
		
		LayerDefinition layerDef = _layerDefinitions.get(oldNodeId._layer);
		
		Map<LayerNodeIdentifier, String> childNodes = new HashMap<LayerNodeIdentifier, String>();
		for (LayerNodeIdentifier currNode : _dummyMap.keySet())
		{
			if (Objects.equal(currNode._parentNode, oldNodeId))
				childNodes.put(currNode, currNode.getDisplayName(srah));
		}
		
		// update its property, so hereafter it will be saved properly
		Object propVal = layerDef.getUpdatedPropertyForValue(srah, dummyId, newVal);
		EditUtilities.editActivity(srah, dummyId, layerDef.getPropToCheck(), propVal);

		String dummyName = (String) srah.getPropertyValueSingle(dummyId, "name");
		if (Objects.equal(oldDefaultDisplayName, dummyName))
		{
			String newName = newNodeId.getDisplayName(srah);
			EditUtilities.editActivity(srah, dummyId, "name", newName);						
		}					
		
		// Child dummies carry their ancestors' layer values, so each one gets the parent layer's
		// property updated to newVal as well.
		for (LayerNodeIdentifier childnode : childNodes.keySet())
		{
			Identifier childDummy = _dummyMap.get(childnode);			
			propVal = layerDef.getUpdatedPropertyForValue(srah, childDummy, newVal);
			EditUtilities.editActivity(srah, childDummy, layerDef.getPropToCheck(), propVal);

			// move activity etc. to sub-sequence
			LayerNodeIdentifier newChildNodeId = new LayerNodeIdentifier(childnode);
			newChildNodeId._parentNode = newNodeId;
			redoIdMapping(childnode, newChildNodeId);
			redoChildMappings(childnode, newChildNodeId);
			
			// Default child names were captured before rekeying, so they still reflect the old
			// parent value.
			String childDefaultDisplayName = childNodes.get(childnode);
			String childName = (String) srah.getPropertyValueSingle(childDummy, "name");
			
			if (Objects.equal(childDefaultDisplayName, childName))
			{
				String newChildName = newChildNodeId.getDisplayName(srah);
				EditUtilities.editActivity(srah, childDummy, "name", newChildName);
			}
		}
		
		// After rekeying, the dummy resolves to newNodeId, whose LayerNode still holds the
		// original members.
		Set<Identifier> activities = getActivitiesForNode(dummyId);
		for (Identifier actId : activities)
		{
			propVal = layerDef.getUpdatedPropertyForValue(srah, actId, newVal);
			EditUtilities.editActivity(srah, actId, layerDef.getPropToCheck(), propVal);
		}
		
		// change in placeholder resource
		Pair<LayerDefinition, String> oldLayerLookup = new Pair<LayerDefinition, String>(_layerDefinitions.get(oldNodeId._layer), oldNodeId._nodeName);
		Pair<LayerDefinition, String> newLayerLookup = new Pair<LayerDefinition, String>(_layerDefinitions.get(newNodeId._layer), newNodeId._nodeName);
		
		// only continue if just one client. currently if multiple, have no reasonable way to do move without
		//  getting a newly-named resource
		if (_clusterValDummyMap.get(oldLayerLookup).size() == 1 && _clusterValDummyMap.get(newLayerLookup).size() == 0)
		{
			Identifier placeholderRsrc = _placeholderRsrcMap.get(oldLayerLookup);
			if (placeholderRsrc != null)
			{
				String placeholderName = (String) srah.getPropertyValueSingle(placeholderRsrc, "name");
				// Only a trailing old value is swapped, e.g. "zone Z1" with old "Z1" and new "Z2"
				// becomes "zone Z2"; the value property is updated either way.
				if (placeholderName != null && placeholderName.endsWith(oldNodeId._nodeName))
				{
					String name = placeholderName.substring(0, placeholderName.length() - oldNodeId._nodeName.length());
					name += newNodeId._nodeName;
					EditUtilities.editResource(srah, placeholderRsrc, "name", name);
				}
				EditUtilities.editResource(srah, placeholderRsrc, "intermediate layer property value", newNodeId._nodeName);
				
				_placeholderRsrcMap.remove(oldLayerLookup);
				_placeholderRsrcMap.put(newLayerLookup, placeholderRsrc);
			}
		}
		else
			System.out.println("WARNING: does not yet support placeholder resource update under move" +
					" where multiple dummies are clients to the same resource");
		
		// The dummy moves to the new (layer, value) key whether or not the resource was moved.
		_clusterValDummyMap.remove(oldLayerLookup, dummyId);
		_clusterValDummyMap.put(newLayerLookup, dummyId);
		
		setIsMoving(false);
	}
	
	/**
	 * Moves an activity to a new flow; a dummy activity moves its whole container.
	 * @param srah
	 * @param activity
	 * @param oldFlow
	 * @param newFlow
	 * @throws DomainException
	 */
	public void changeActivityFlow(SchedulingRuleActionHandler srah,
			Identifier activity, Identifier oldFlow, Identifier newFlow) throws DomainException
	{
		// handle specially if applied to dummy activity, as that means
		//  given container is being moved
		LayerNodeIdentifier node = _dummyToNodeMap.get(activity);
		if (node != null)
		{
			editContainerFlow(srah, activity, oldFlow, newFlow);
			return;
		}
		
		// Both sequences use the activity's current property values and differ only in flow, and
		// since every identifier embeds the flow, the node at every layer changes.
		List<LayerNodeIdentifier> oldLayerSequence = getLayerSequence(srah, activity, oldFlow);
		List<LayerNodeIdentifier> newLayerSequence = getLayerSequence(srah, activity, newFlow);
		for (int layer = 0; layer < _layerDefinitions.size(); layer++)
		{
			LayerNodeIdentifier oldNode = oldLayerSequence.get(layer);
			LayerNodeIdentifier newNode = newLayerSequence.get(layer);
			switchNodes(srah, activity, oldNode, newNode);
		}
	}
	
	/**
	 * 
	 * @param srah
	 * @param activity
	 * @param propName
	 * @param oldVal
	 * @param newVal object stored in the property value
	 * @param alreadyChanged
	 * @param newNodeSet - returned list of new nodes to which this activity was added ...
	 * @throws DomainException
	 */
	public void changeActivityNode(SchedulingRuleActionHandler srah,
			Identifier activity, String propName, Object oldVal, Object newVal, 
			boolean alreadyChanged, Set<LayerNodeIdentifier> newNodeSet) throws DomainException
	{
		// While a container is being moved or renamed, property edits on its members must not
		// re-cluster them; they are rekeyed instead.
		if (_isMoving)
			return;
		
		List<LayerNodeIdentifier> layerSequence = getLayerSequence(srah, activity);
		LayerNodeIdentifier updatedParent = null;
		boolean resetParent = false;
		for (int layer = 0; layer < _layerDefinitions.size(); layer++)
		{
			LayerNodeIdentifier basisNode = layerSequence.get(layer);
			
			if (_layerDefinitions.get(layer)._propName.equals(propName))
			{
				// create node to take this one. outer loop responsible for resetting parent
				LayerNodeIdentifier oldNode = basisNode;
				LayerNodeIdentifier newNode = basisNode;
				
				if (alreadyChanged)
				{
					oldNode = new LayerNodeIdentifier(basisNode);
					// Only the node name is replaced; flow, layer and parent are copied from the
					// basis computed from current values.
					oldNode._nodeName = _layerDefinitions.get(layer).getValueFromProp(oldVal);
				}
				else
				{
					newNode = new LayerNodeIdentifier(basisNode);
					newNode._nodeName = _layerDefinitions.get(layer).getValueFromProp(newVal);
				}
				switchNodes(srah, activity, oldNode, newNode);
				if (newNodeSet != null)
					newNodeSet.add(newNode);
				
				// The basis node of the changed layer becomes the starting parent for re-parenting
				// the deeper layers.
				updatedParent = basisNode;
			}
			
			/**
			 * Time to reset parents; but, update when hit the second lower node down, so as to
			 * 	set parent to the new parent node
			 */
			if (updatedParent != null)
			{
				// The first pass after the match is the matched layer itself, so it only arms the
				// flag; each deeper layer is then rekeyed under updatedParent, which in turn moves
				// one level down.
				if (!resetParent)
					resetParent = true;
				else
				{
					LayerNodeIdentifier oldNode = basisNode;
					LayerNodeIdentifier newNode = new LayerNodeIdentifier(basisNode);
					newNode._parentNode = updatedParent;
					switchNodes(srah, activity, oldNode, newNode);
					
					updatedParent = newNode;
				}
			}
		}
	}
	
	private void switchNodes(SchedulingRuleActionHandler srah, Identifier activity,
			LayerNodeIdentifier oldNode, LayerNodeIdentifier newNode) throws DomainException
	{
		// During reconstitution or while an activity or layer is being added there is no prior
		// membership, so only the add half of the switch runs.
		if (!_isReconstituting && !_isAddingActivity && !_isAddingLayer)
			removeActivityFromNode(srah, oldNode, activity);
		// addActivityToNode creates the target node's dummy if it has none yet.
		addActivityToNode(srah, newNode, activity);
	}

	public List<LayerNodeIdentifier> getLayerSequence(
			SchedulingRuleActionHandler srah, Identifier activity) throws DomainException
	{
		// A null activity yields an empty sequence; callers indexing by layer must expect this.
		if (activity == null)
			return new ArrayList<LayerNodeIdentifier>();
			
		Identifier flowId = (Identifier) srah.getPropertyValueSingle(activity, "flow");
		return getLayerSequence(srah, activity, flowId);
	}
	
	/**
	 * Builds one identifier per layer in order, each pointing at the previous as parent. Example:
	 * flow f, layers [sub-assembly, zone], values "S1" and unset give [(f, 0, "S1", null), (f, 1,
	 * "", first)], since getNodeValue maps null or blank to "".
	 */
	private List<LayerNodeIdentifier> getLayerSequence(SchedulingRuleActionHandler srah,
			Identifier activity, Identifier flowId) throws DomainException
	{
		List<LayerNodeIdentifier> layerIds = new ArrayList<LayerNodeIdentifier>(_layerDefinitions.size());
		int layerCounter = 0;
		LayerNodeIdentifier parent = null;
		for (LayerDefinition definition : _layerDefinitions)
		{				
			LayerNodeIdentifier layerNodeId = 
				new LayerNodeIdentifier(flowId, layerCounter++, definition.getNodeValue(srah, activity), parent);
			layerIds.add(layerNodeId);
			parent = layerNodeId;
		}

		return layerIds;
	}
	
	public void handleConstraintAdded(SchedulingRuleActionHandler srah,
			Identifier act1Id, Identifier act2Id, Identifier constraintId) throws DomainException
	{
		// Nothing to maintain without layers.
		if (_layerDefinitions == null || _layerDefinitions.isEmpty())
			return;
		
		// serves as lock to avoid reacting to recursive add of constraints
		if (_isAddingConstraint)
			return;
		
		Boolean isImplicit = (Boolean) srah.getPropertyValueSingle(constraintId, "is implicit");
			
		// Implicit constraints are the derived ones this manager creates, so reacting to them
		// would copy copies.
		if (isImplicit != null && isImplicit)
			return;

		// The first activity decides the path: a dummy means a constraint between containers;
		// otherwise it is treated as a constraint between ordinary activities.
		Boolean isNode = (Boolean) srah.getPropertyValueSingle(act1Id, "is intermediate layer representative");
		if (isNode)
			_constraintHelper.interNodeConstraintAdded(srah, act1Id, act2Id, constraintId);
		else
			_constraintHelper.actConstraintAdded(srah, act1Id, act2Id, constraintId);
	}
	
	public void handleConstraintRemoved(SchedulingRuleActionHandler srah,
			Identifier act1Id, Identifier act2Id, Identifier constraintId) throws DomainException
	{
		if (_layerDefinitions == null || _layerDefinitions.isEmpty())
			return;
		
		Boolean isImplicit = (Boolean) srah.getPropertyValueSingle(constraintId, "is implicit");
		if (isImplicit != null && isImplicit)
			return;
		
		Object constraintType = srah.getPropertyValueSingle(constraintId, "type");
		// Only temporal constraints affect start/end membership or have derived children.
		if (!"temporalConstraintType".equals(constraintType))
			return;

		Boolean isNode = (Boolean) srah.getPropertyValueSingle(act1Id, "is intermediate layer representative");
		if (isNode)
			_constraintHelper.interNodeConstraintRemoved(srah, act1Id, act2Id, constraintId);
		else
			_constraintHelper.actConstraintRemoved(srah, act1Id, act2Id, constraintId);

	}
	
	/**
	 * Derived constraints are marked "is implicit" and listed in the basis constraint's "children"
	 * property, which is how deleteImplicitConstraints finds them later.
	 */
	protected class ConstraintManager
	{
		/**
		 * For a constraint between two dummies, links the predecessor node to the successor node
		 * three ways: its end activities to the successor's start activities, its dummy to those
		 * start activities, and its end activities to the successor dummy. Example: end set {a3},
		 * start set {b1, b2} yields a3-b1, a3-b2, dummy-b1, dummy-b2 and a3-dummy.
		 */
		public void interNodeConstraintAdded(SchedulingRuleActionHandler srah,
				Identifier node1Id, Identifier node2Id, Identifier nodeConstraint) throws DomainException
		{
			Identifier firstId = (Identifier) srah.getPropertyValueSingle(nodeConstraint, "first");
			boolean node1IsFirst = Objects.equal(node1Id, firstId);
			LayerNode node1 = getNode(_dummyToNodeMap.get(node1Id));
			LayerNode node2 = getNode(_dummyToNodeMap.get(node2Id));
	
			if (node1IsFirst)
			{
				generateConstraints(srah, nodeConstraint, node1._nodeEndActs, node2._nodeStartActs);
				generateConstraints(srah, nodeConstraint, node1Id, node2._nodeStartActs);
				generateConstraints(srah, nodeConstraint, node1._nodeEndActs, node2Id);
			}
			else if (!node1IsFirst)
			{
				generateConstraints(srah, nodeConstraint, node2._nodeEndActs, node1._nodeStartActs);
				generateConstraints(srah, nodeConstraint, node2Id, node1._nodeStartActs);
				generateConstraints(srah, nodeConstraint, node2._nodeEndActs, node1Id);					
			}
		}
		
		/**
		 * Only the derived children are deleted.
		 */
		public void interNodeConstraintRemoved(SchedulingRuleActionHandler srah,
				Identifier node1Id, Identifier node2Id, Identifier nodeConstraint) throws DomainException
		{
			deleteImplicitConstraints(srah, nodeConstraint);
		}
		
		/**
		 * For a temporal constraint between ordinary activities, the predecessor stops being an
		 * end activity and the successor stops being a start activity in every node holding both.
		 */
		public void actConstraintAdded(SchedulingRuleActionHandler srah, 
				Identifier act1Id, Identifier act2Id, Identifier constraintId) throws DomainException
		{
			String constraintType = (String) srah.getPropertyValueSingle(constraintId, "type");
			
			if ("temporalConstraintType".equals(constraintType))
			{
				Identifier first = (Identifier) srah.getPropertyValueSingle(constraintId, "first");
				if (Objects.equal(first, act1Id))
				{
					updateActForNodeSequence(srah, act1Id, act2Id, true, true, null);
					updateActForNodeSequence(srah, act2Id, act1Id, false, true, null);
				}
				else
				{
					updateActForNodeSequence(srah, act1Id, act2Id, false, true, null);
					updateActForNodeSequence(srah, act2Id, act1Id, true, true, null);
				}
			}
		}
		
		/**
		 * Walks act1's nodes and acts only where act2 is also a member, since start/end status
		 * counts only constraints within one node. isFirst means act1 is the predecessor. On add
		 * the role is dropped and its position constraints stripped; on removal the role is
		 * recomputed with the removed constraint skipped.
		 */
		protected void updateActForNodeSequence(SchedulingRuleActionHandler srah, 
												Identifier act1Id, Identifier act2Id,
												boolean isFirst, boolean constraintAdded,
												Set<Identifier> constraintSkipSet) throws DomainException
		{
			List<LayerNodeIdentifier> sequence = getLayerSequence(srah, act1Id);
			for (LayerNodeIdentifier nodeId : sequence)
			{
				LayerNode node = getNode(nodeId);
				if (node == null)
					continue;
				
				boolean constrainedActInNode = node._nodeActivities.contains(act2Id);
				if (constrainedActInNode)
				{
					if (isFirst)
					{
						if (constraintAdded)
						{
							node._nodeEndActs.remove(act1Id);
							// set to not be automatically added to positioning placeholder
							stripPositionConstraints(srah, act1Id, true, false);
						}
						else
							node.analyzeConstraintStatus(srah, act1Id, false, true, constraintSkipSet);
					}
					else
					{
						if (constraintAdded)
						{
							node._nodeStartActs.remove(act1Id);
							// set to not be automatically added to positioning placeholder
							stripPositionConstraints(srah, act1Id, false, true);
						}
						else
							node.analyzeConstraintStatus(srah, act1Id, true, false, constraintSkipSet);
					}
				}
			}
		}
		
		/**
		 * The removed constraint goes into the skip set so the recount treats it as gone; the type
		 * check was already done in handleConstraintRemoved.
		 */
		public void actConstraintRemoved(SchedulingRuleActionHandler srah, 
				Identifier act1Id, Identifier act2Id, Identifier constraintId) throws DomainException
		{
			Identifier first = (Identifier) srah.getPropertyValueSingle(constraintId, "first");
			Set<Identifier> constraintSkipSet = new HashSet<Identifier>();
			constraintSkipSet.add(constraintId);
			if (Objects.equal(first, act1Id))
			{
				updateActForNodeSequence(srah, act1Id, act2Id, true, false, constraintSkipSet);
				updateActForNodeSequence(srah, act2Id, act1Id, false, false, constraintSkipSet);
			}
			else
			{
				updateActForNodeSequence(srah, act1Id, act2Id, false, false, constraintSkipSet);
				updateActForNodeSequence(srah, act2Id, act1Id, true, false, constraintSkipSet);
			}
		}
		
		/**
		 * Deletes implicit constraints on the activity by role: ifIsFirst selects those where it
		 * is "first", ifIsSecond those where it is not; explicit constraints are never touched.
		 * Ids are collected before deletion so the list being scanned is not changed midway, and
		 * the set removes duplicates.
		 */
		public void stripPositionConstraints(SchedulingRuleActionHandler srah, 
				Identifier actId, boolean ifIsFirst, boolean ifIsSecond) throws DomainException
		{
			List<Identifier> constraintIds = srah.getPropertyValueMultiple(actId, "constraints", false);
			if (constraintIds == null)
				return;
			Set<Identifier> toDelete = new HashSet<Identifier>();
			for (Identifier constraintId : constraintIds)
			{
				Boolean isImplicit = (Boolean) srah.getPropertyValueSingle(constraintId, "is implicit");
				if (isImplicit != null && isImplicit)
				{
					boolean isFirst = Objects.equal(actId, srah.getPropertyValueSingle(constraintId, "first"));
					// only get rid of position constraints
					if ((ifIsFirst && isFirst) || (ifIsSecond && !isFirst))
						toDelete.add(constraintId);
				}
			}
			for (Identifier constraintToDelete : toDelete)
				EditUtilities.deleteConstraint(srah, constraintToDelete);						
		}
		
		/**
		 * Copies each explicit constraint of the node's dummy onto a boundary activity: an end
		 * activity of a predecessor node is linked to the other node's start activities and dummy;
		 * a start activity of a successor node is linked from the other node's end activities and
		 * dummy. Returns early when the activity has neither role, the dummy is unknown or absent
		 * from the model, or it has no constraints.
		 */
		public void generatePositionConstraints(SchedulingRuleActionHandler srah, 
				Identifier nodeId, Identifier actId, boolean isStartAct, boolean isEndAct) throws DomainException
		{
			if (!isStartAct && !isEndAct)
				return;
			
			if (nodeId == null)
				return;
			
			if (!srah.hasElement(nodeId))
				return;
			
			List<Identifier> nodeConstraints = srah.getPropertyValueMultiple(nodeId, "constraints", false);
			if (nodeConstraints == null)
				return;

			for (Identifier nodeConstraint : nodeConstraints)
			{
				// do not process implicit (i.e., derived) constraints
				Boolean isDerived = (Boolean) srah.getPropertyValueSingle(nodeConstraint, "is implicit");
				if (isDerived != null && isDerived)
					continue;
				
				Identifier firstId = (Identifier) srah.getPropertyValueSingle(nodeConstraint, "first");
				boolean thisNodeIsFirst = Objects.equal(nodeId, firstId);
				Identifier otherId = thisNodeIsFirst ? 
									  (Identifier) srah.getPropertyValueSingle(nodeConstraint, "second")
									: firstId;

				// lookup node
				LayerNode otherNode = getNode(_dummyToNodeMap.get(otherId));
				
				// apply to the other node's boundary activities and to its dummy itself
				if (thisNodeIsFirst && isEndAct)
				{
					generateConstraints(srah, nodeConstraint, actId, otherNode._nodeStartActs);
					generateConstraints(srah, nodeConstraint, actId, otherId);
				}
				else if (!thisNodeIsFirst && isStartAct)
				{
					generateConstraints(srah, nodeConstraint, otherNode._nodeEndActs, actId);
					generateConstraints(srah, nodeConstraint, otherId, actId);
				}
			}
		}
		
		/**
		 * These overloads wrap single ids in one-element lists and delegate to the collection
		 * form.
		 */
		protected void generateConstraints(SchedulingRuleActionHandler srah, Identifier basisConstraint,
										  Identifier firstEl, Identifier nextEl) throws DomainException
		{
			generateConstraints(srah, basisConstraint, Arrays.asList(firstEl), Arrays.asList(nextEl));
		}
		
		protected void generateConstraints(SchedulingRuleActionHandler srah, Identifier basisConstraint,
				  Identifier firstEl, Set<Identifier> nextEls) throws DomainException
		{
			generateConstraints(srah, basisConstraint, Arrays.asList(firstEl), nextEls);
		}
	
		protected void generateConstraints(SchedulingRuleActionHandler srah, Identifier basisConstraint,
				  Set<Identifier> firstEls, Identifier nextEl) throws DomainException
		{
			generateConstraints(srah, basisConstraint, firstEls, Arrays.asList(nextEl));
		}
	
		/**
		 * Creates one implicit copy of the basis constraint for each (first, next) pair, so m
		 * firsts and n nexts give m times n constraints, then records them all in the basis's
		 * children. Either side empty returns before the lock is taken.
		 */
		protected void generateConstraints(SchedulingRuleActionHandler srah, Identifier basisConstraint,
										  Collection<Identifier> firstEls, Collection<Identifier> nextEls) throws DomainException
		{
			if (firstEls.size() == 0 || nextEls.size() == 0)
				return;
			
			_isAddingConstraint = true;
			List<AttributeValue> basisProperties = new ArrayList<AttributeValue>();
			basisProperties.add(new AttributeValue("is implicit", Boolean.TRUE));
			
			List<Identifier> basisConstraintChildren = srah.getPropertyValueMultiple(basisConstraint, "children", true);
			if (basisConstraintChildren == null)
				basisConstraintChildren = new ArrayList<Identifier>();
			
			for (Identifier first : firstEls)
			{
				for (Identifier second : nextEls)
				{
					// Offset, note, qualifier and relation are read from the basis for every pair,
					// so each copy matches the basis as it stands now.
					double separation = (Double) srah.getPropertyValueSingle(basisConstraint, "offset");
					String note = (String) srah.getPropertyValueSingle(basisConstraint, "note");
					String qualifier = (String) srah.getPropertyValueSingle(basisConstraint, "qualifier");
					String relation = (String) srah.getPropertyValueSingle(basisConstraint, "relation");
					Identifier newConstraintId = CreationUtilities.createConstraint(srah, first, second, separation, note, qualifier, relation);
					EditUtilities.editElement(srah, newConstraintId, basisProperties, "EditConstraint");
			
					basisConstraintChildren.add(newConstraintId);
				}				
			}
			
			// Children are written once after the loops, appended to any existing list.
			srah.setProperty(basisConstraint, "children", basisConstraintChildren);
			
			_isAddingConstraint = false;
		}
		
		protected void deleteImplicitConstraints(SchedulingRuleActionHandler srah, Identifier basisConstraint)
									  throws DomainException
		{
			List<Identifier> children = srah.getPropertyValueMultiple(basisConstraint, "children", true);
			if (children == null)
				return;
			
			for (Identifier child : children)
				EditUtilities.deleteConstraint(srah, child);
		}
	};
	
      /**
       * Rebuilds a layer from (class name, property name) via the class's no-arg constructor. When
       * loading or instantiating fails, a name containing "UserAttribute" gives a
       * UserAttributeLayerDefinition, and any other a plain LayerDefinition.
       */
      public static LayerDefinition recreateLayerDefinition(Pair<String, String> pair) { 
          String className = pair.getFirst();
          String propName = pair.getSecond();
          try { 
              LayerDefinition restoredLayer = (LayerDefinition) Class.forName(className).newInstance();
              restoredLayer.setPropName(propName);
              return restoredLayer;
          } catch (Exception e) { 
              // class could not be loaded by name: fall back on a definition matching the name
              LayerDefinition recreatedLayer = new LayerDefinition();
              if (className.contains("UserAttribute")) { 
                  recreatedLayer = new UserAttributeLayerDefinition();
              }
              recreatedLayer.setPropName(propName);
              return recreatedLayer;
          }
      }
      
	/**
	 * Identity is the _propName alone, in equals and hashCode, so any two definitions with the
	 * same name act as the same key in the maps. Externalizable requires the public no-arg
	 * constructor, and only _propName is written.
	 */
	public static class LayerDefinition implements Externalizable
	{
		private static final long serialVersionUID = 4719999117058483958L;
		
		String				_propName;	
		public LayerDefinition()
		{
		}
		public LayerDefinition(String propName)
		{
			_propName = propName;
		}
		
		public void setPropName(String propName) { 
		    _propName = propName;
		}
		
		public String getPropName()
		{
			return _propName;
		}
		
		/**
		 * Property read on activities to find their value; the same as the layer name here,
		 * overridden for user attributes.
		 */
		public String getPropToCheck()
		{
			return _propName;
		}
		/**
		 * Null or blank values become "", so every activity without a value for this layer falls
		 * into the same node.
		 */
		public String getNodeValue(ModelElement act)
		{
			Object propVal = act.getPropertyValue(getPropToCheck());
			
			String strValue = getValueFromProp(propVal);
			if (strValue == null || "".equals(strValue.trim()))
				return "";
			return strValue;		
		}
		
		protected String getNodeValue(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException
		{
			Object propVal = srah.getPropertyValueSingle(actId, getPropToCheck());
			
			String strValue = getValueFromProp(propVal);
			if (strValue == null || "".equals(strValue.trim()))
				return "";
			return strValue;		
		}
		
		/**
		 * Plain layers expect String property values; any other type fails the cast.
		 */
		protected String getValueFromProp(Object propVal)
		{
			return (String) propVal;	
		}
		
		/**
		 * Inverse of getValueFromProp: the object to store on an activity for a node value.
		 */
		public Object getPropertyForValue(String value)
		{
			return value;
		}

		public Object getUpdatedPropertyForValue(SchedulingRuleActionHandler srah, 
												 Identifier actId, String value)
		{
			return value;
		}
		
		@Override
		public int hashCode()
		{
			return _propName.hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof LayerDefinition && _propName.equals(((LayerDefinition) obj)._propName))
				return true;
			return false;
		}
		
		@Override
		public String toString()
		{
			return _propName;
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_propName);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_propName = (String) in.readObject();
		}
	}
	
	/**
	 * A layer keyed by one named entry in the activity's "user attributes" list of (name, value)
	 * pairs; _propName is the attribute name, matched without case.
	 */
	public static class UserAttributeLayerDefinition extends LayerDefinition
	{
		private static final long serialVersionUID = 3812588607708865408L;
		
		public UserAttributeLayerDefinition()
		{
			super();
		}
		
		public UserAttributeLayerDefinition(String propName)
		{
			super(propName);
		}
		
		@Override
		public String getPropToCheck()
		{
			return "user attributes";
		}

		@Override
		@SuppressWarnings("unchecked")
		protected String getValueFromProp(Object propVal)
		{
			// Returns the value of the first entry whose name matches, skipping null entries and
			// names, e.g. [("Zone","Z1"), ("Bay","B2")] with _propName "zone" gives "Z1"; a null
			// list or no match gives null.
			List<Pair<String, String>> attributes = (List<Pair<String, String>>) propVal;
			if (attributes == null)
				return null;
			
			for (Pair<String, String> attribute : attributes)
			{
				if (attribute == null)
					continue;
				String propName = attribute.first;
				if (propName == null)
					continue;
				
				// Matching here ignores case, as getUpdatedUserAttributes does.
				if (_propName.equalsIgnoreCase(propName))
					return attribute.second;
			}
			
			return null;
		}
		
		@Override
		public Object getPropertyForValue(String value)
		{
			// A one-entry list, which configureDummyAct merges with other user-attribute layers'
			// entries.
			List<Pair<String, String>> userAttributes = new ArrayList<Pair<String, String>>();
			userAttributes.add(new Pair<String, String>(_propName, value));	
			return userAttributes;
		}

		@Override
		public Object getUpdatedPropertyForValue(SchedulingRuleActionHandler srah, 
												 Identifier actId, String value)
		{
			// When the list cannot be read the error goes to the central handler and a one-entry
			// list is returned instead, as for an activity with no attributes.
			List<Pair<String, String>> existingAttributes = null;
			try
			{
				existingAttributes = srah.getPropertyValueMultiple(actId, "user attributes", false);
			}
			catch (DomainException e)
			{
				CentralExceptionHandler.forServer().handleException(e);
			}
						
			if (existingAttributes == null || existingAttributes.size() == 0)
				return getPropertyForValue(value);
			
			return getUpdatedUserAttributes(existingAttributes, value, true);
		}

		/**
		 * Sets the first matching entry (case-insensitive) to value, or appends a new entry.
		 * Example: [("zone","Z1")] with "Z2" gives [("zone","Z2")]; [("bay","B2")] gives
		 * [("bay","B2"), ("zone","Z2")]. With clone false the given list itself is changed.
		 */
		public List<Pair<String, String>> getUpdatedUserAttributes(
				List<Pair<String, String>> existingAttributes, String value, boolean clone)
		{
			List<Pair<String, String>> updatedAttributes = 
											clone ? MasterCloner.clone(existingAttributes) : existingAttributes;
			for (Pair<String, String> attribute : updatedAttributes)
			{
				if (_propName.equalsIgnoreCase(attribute.first))
				{
					// update the existing one
					attribute.setSecond(value);
					return updatedAttributes;
				}
			}
			
			// didn't find it: add a new one
			updatedAttributes.add(new Pair<String, String>(_propName, value));
			return updatedAttributes;
		}
	}
	
	/**
	 * Value key for a container: flow, layer index, value, and the parent identifier, so the same
	 * value under different parents is a different node. It is a hash key in several maps, so
	 * callers build a changed copy and rekey instead of changing one in place.
	 */
	public static class LayerNodeIdentifier implements Externalizable
	{
		private static final long serialVersionUID = 259964490470394473L;
		
		protected Identifier		_flow;
		protected Integer			_layer;
		protected String			_nodeName;
		protected LayerNodeIdentifier _parentNode;
		
		public LayerNodeIdentifier()
		{			
		}
		
		public LayerNodeIdentifier(Identifier flow, Integer layer, String layerNodeName, 
								   LayerNodeIdentifier parentNode)
		{
			_flow = flow;
			_layer = layer;
			_nodeName = layerNodeName;
			_parentNode = parentNode;
		}
		
		/**
		 * Copies field references, so the copy shares the same parent object as the basis.
		 */
		public LayerNodeIdentifier(LayerNodeIdentifier basis)
		{
			_flow = basis._flow;
			_layer = basis._layer;
			_nodeName = basis._nodeName;
			_parentNode = basis._parentNode;
		}
		
		/**
		 * Values from the root down joined by "-", e.g. "S1-Z1".
		 */
		public String getPath()
		{
			if (_parentNode == null)
				return _nodeName;
			
			return _parentNode.getPath() + "-" + _nodeName;
		}
		
		@Override
		public int hashCode()
		{
			// Uses the parent's hash recursively, so a change anywhere up the chain changes this
			// hash.
			return Objects.hashCode(_flow, _nodeName, _layer,
									_parentNode == null ? _parentNode : _parentNode.hashCode());
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Requires the exact same class and compares parents recursively through the whole
			// chain.
			if (o == null || !this.getClass().equals(o.getClass()))
				return false;
			
			LayerNodeIdentifier other = (LayerNodeIdentifier) o;
			
			if (Objects.equal(_flow, other._flow) &&
				Objects.equal(_nodeName, other._nodeName) &&
				Objects.equal(_layer, other._layer) &&
				Objects.equal(_parentNode, other._parentNode))
			{
				return true;
			}
			
			return false;
		}
		
		/**
		 * The root is prefixed with the flow's name (or the flow id as text when unnamed), and
		 * each level adds " - " plus its value, with "<not set>" standing in for a null value.
		 */
		public String getDisplayName(SchedulingRuleActionHandler srah) throws DomainException
		{
			String basicNodeName = _nodeName;
			if (basicNodeName == null)
				basicNodeName = "<not set>";
			
			if (_parentNode == null)
			{
				String flowName = (String) srah.getPropertyValueSingle(_flow, "name");
				if (flowName == null)
					flowName = "" + _flow;
				return flowName + " - " + basicNodeName;
			}
				
			return _parentNode.getDisplayName(srah) + " - " + basicNodeName;
		}
		
		@Override
		public String toString()
		{
			// Flow value, node value and layer index joined by underscores; the parent is not
			// included.
			return String.format("%d_%s_%d", _flow.getValue(), _nodeName, _layer);
		}

		public Identifier getFlow()
		{
			return _flow;
		}

		public Integer getLayer()
		{
			return _layer;
		}

		public void setNodeName(String nodeName)
		{
			_nodeName = nodeName;
		}
		
		public String getNodeName()
		{
			return _nodeName;
		}

		public LayerNodeIdentifier getParentNode()
		{
			return _parentNode;
		}	
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// The parent is written as an object, so the whole ancestor chain is serialized;
			// readExternal must read the fields in this same order.
			out.writeObject(_flow);
			out.writeObject(_layer);
			out.writeObject(_nodeName);
			out.writeObject(_parentNode);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_flow = (Identifier) in.readObject();
			_layer = (Integer) in.readObject();
			_nodeName = (String) in.readObject();
			_parentNode = (LayerNodeIdentifier) in.readObject();
		}
	}
	
	/**
	 * Membership of one container: _nodeActivities holds members and child dummies. Start
	 * activities have no temporal predecessor among the members and end activities no successor.
	 * _children lists the child dummies.
	 */
	public class LayerNode
	{
		protected Identifier	_dummyId;
		protected LayerNodeIdentifier _nodeId;
		protected Set<Identifier> _nodeActivities = new HashSet<Identifier>();
		protected Set<Identifier> _nodeStartActs = new HashSet<Identifier>();
		protected Set<Identifier> _nodeEndActs = new HashSet<Identifier>();
		protected Set<Identifier> _children = new HashSet<Identifier>();

		public LayerNode(LayerNodeIdentifier nodeId)
		{
			_nodeId = nodeId;
		}
		
		public void setDummyId(Identifier dummyId)
		{
			_dummyId = dummyId;
		}
		
		public Identifier getDummyId()
		{
			return _dummyId;
		}
		
		public Set<Identifier> getAllActivities()
		{
			return _nodeActivities;
		}
		
		/**
		 * Requires _dummyId to be set, which addActivityToNode ensures by creating the dummy
		 * first; adding an existing member has no effect on the set.
		 */
		public void addActivity(SchedulingRuleActionHandler srah, Identifier actId, boolean analyzeStartEndStatus) throws DomainException
		{
			_nodeActivities.add(actId);
			if (analyzeStartEndStatus)
				analyzeConstraintStatus(srah, actId, true, true, null);
			
			// a dummy with member activities is no longer scheduled directly
			Boolean directSched = (Boolean) srah.getPropertyValueSingle(_dummyId, "intermediate layer is scheduled directly");
			// A dummy with members is scheduled through them, so its direct flag is turned off
			// once.
			if (directSched != null && directSched)
				EditUtilities.editActivity(srah, _dummyId, "intermediate layer is scheduled directly", Boolean.FALSE);
		}
		
		public void addChild(SchedulingRuleActionHandler srah, Identifier actId, 
							 boolean analyzeStartEndStatus) throws DomainException
		{
			// Child dummies are tracked separately and also become ordinary members.
			_children.add(actId);
			addActivity(srah, actId, analyzeStartEndStatus);
		}
		
		public void analyzeConstraintStatus(SchedulingRuleActionHandler srah) throws DomainException
		{
			for (Identifier actId : _nodeActivities)
				analyzeConstraintStatus(srah, actId, true, true, null);
		}
		
		/**
		 * Starts from the requested roles and clears end status for each temporal constraint to
		 * another member where this activity comes first, and start status where it comes second.
		 * Example: members a, b, c with a before b: a is start only, b end only, c both. It only
		 * adds to the sets; roles not requested are left as they are.
		 */
		public void analyzeConstraintStatus(SchedulingRuleActionHandler srah, Identifier actId,
				boolean checkIsStartAct, boolean checkIsEndAct, Set<Identifier> constraintSkipSet) throws DomainException
		{
			List<Identifier> actConstraints = srah.getPropertyValueMultiple(actId, "constraints", false);
			if (actConstraints == null)
				actConstraints = new ArrayList<Identifier>(0);
			
			boolean isStartAct = checkIsStartAct;
			boolean isEndAct = checkIsEndAct;
			for (Identifier constraintId : actConstraints)
			{
				if (constraintSkipSet != null && constraintSkipSet.contains(constraintId))
					continue;
				
				// Constraints already deleted from the model are ignored.
				if (!srah.hasElement(constraintId))
					continue;
				
				String constraintType = (String) srah.getPropertyValueSingle(constraintId, "type");
				
				if (!"temporalConstraintType".equals(constraintType))
					continue;
					
				Identifier first = (Identifier) srah.getPropertyValueSingle(constraintId, "first");
				boolean isFirst = Objects.equal(first, actId);
				Identifier otherId = (Identifier) (isFirst ? 
													   srah.getPropertyValueSingle(constraintId, "second") :
													   srah.getPropertyValueSingle(constraintId, "first"));
				
				// Constraints to activities outside this node do not affect boundary status,
				// including position constraints to other nodes.
				boolean pairInNode = _nodeActivities.contains(otherId);
				if (!pairInNode)
					continue;
				
				if (isFirst)
					isEndAct = false;
				else
					isStartAct = false;
			}
			
			if (isStartAct)
				_nodeStartActs.add(actId);
			if (isEndAct)
				_nodeEndActs.add(actId);
			
			// handle positioning
			if (!_isReconstituting)
			{
				// generate constraints to track position
				_constraintHelper.generatePositionConstraints(srah, _dummyMap.get(_nodeId), actId, 
												 		  isStartAct, isEndAct);
			}
		}
		
		/**
		 * Drops the activity from every set, strips all its implicit constraints in both roles,
		 * and once no members or children remain restores the dummy's default direct-scheduling
		 * flag: true for a non-empty value, false otherwise, as in configureDummyAct.
		 */
		public void removeActivity(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException
		{
			_nodeActivities.remove(actId);
			_nodeStartActs.remove(actId);
			_nodeEndActs.remove(actId);
			
			// make sure to remove without re-adding if still a child
			_children.remove(actId);
			
			// get rid of positioning constraints relevant
			_constraintHelper.stripPositionConstraints(srah, actId, true, true);
			
			// once empty (no activities or children), restore the default direct-scheduling flag
			if (_nodeActivities.size() == 0 && _children.size() == 0)
			{
				boolean defaultSchedVal = (_nodeId.getNodeName() != null && !"".equals(_nodeId.getNodeName())) ? Boolean.TRUE : Boolean.FALSE;
				EditUtilities.editActivity(srah, _dummyId, "intermediate layer is scheduled directly", defaultSchedVal);
			}
		}
	}
	
}
