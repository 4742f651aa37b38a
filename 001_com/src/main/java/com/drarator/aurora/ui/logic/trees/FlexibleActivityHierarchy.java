/*
 * Groups a scheduling flow tree's activities under intermediate layer nodes, one level per entry
 * in the list of layer definitions, each layer tied to an activity property. When an activity is
 * added, the hierarchy helper computes its layer sequence, and the matching layer tree nodes are
 * found or created between the flow node and the activity. Activities flagged as intermediate
 * layer representatives become dummies that stand for a layer node instead of leaves. Four maps
 * link layer nodes, dummies and activities; a rebuild clears them, and dependent instances share
 * them by reference. Edits to layer properties move the activity, cluster listeners hear of adds,
 * moves and removals, and a toolbar action asks for a name and sends a message to create a layer
 * node.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.base.Objects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.domain.temporal.gui.datamodel.TemporalFlowTreeData;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerNodeIdentifier;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel.GlobalUpdatePacket;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLogic;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.hierarchy.LayerDefinitionUi;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class FlexibleActivityHierarchy extends TemporalFlowTreeData implements DataChangeListener {
    /**
     * Deletion category key: getDeletionType files intermediate nodes under it, and
     * deleteOnConfirmation pulls them out of the multimap by it.
     */
    private static final String NODE_TYPE = "intermediate node";

    /**
     * Every layer node identifier created by addActivityToFlow. showLayerNodes and hideLayerNodes
     * walk this set to reattach or detach nodes, and maybeForgetLayerNodes prunes it.
     */
    private Set<UiLayerNodeIdentifier> _layerNodeNames = new HashSet<UiLayerNodeIdentifier>();
    /**
     * Read from the "ShowLayerNodes" config parameter, default true. When false, layer nodes are
     * still created and remembered but not inserted into the tree model, and activities stay
     * directly under their flow.
     */
    private boolean _layerNodesVisible;

    private List<LayerDefinitionUi> _layerDefinitions = new ArrayList<LayerDefinitionUi>();
    private HierarchyHelper _layerHelper;
    /**
     * Layer node treated as current; dataSelected keeps or re-derives it when the selection moves
     * from a layer node to an activity.
     */
    private UiLayerNodeIdentifier _currLayerNode;
    protected boolean _hasUpdatedButtons = false;
    /**
     * Layer node to the dummy activity that represents it, keyed by the deepest node of the
     * dummy's layer sequence.
     */
    protected Map<LayerNodeIdentifier, ActivityWrapper> _nodeToDummyMap = new HashMap<LayerNodeIdentifier, ActivityWrapper>();
    /**
     * Inverse of _nodeToDummyMap, keyed by the dummy's id. findNode, removal and deletion use it
     * to resolve a dummy to its layer node.
     */
    protected Map<Identifier, UiLayerNodeIdentifier> _dummyToNodeMap = new HashMap<Identifier, UiLayerNodeIdentifier>();
    /**
     * An activity is put under every node on its layer path, so a node's collection also holds
     * activities in deeper layers.
     */
    protected Multimap<LayerNodeIdentifier, ActivityWrapper> _nodeToActivities = HashMultimap.create();
    /**
     * Activity to the deepest node on its path, because addActivityToFlow overwrites the entry
     * once per layer in top-down order.
     */
    protected Map<ActivityWrapper, UiLayerNodeIdentifier> _activityToNode = new HashMap<ActivityWrapper, UiLayerNodeIdentifier>();
    /**
     * Shared by reference with dependent instances, so listeners registered on one view hear
     * events from all of them.
     */
    protected List<ClusterLogic> _clusterListeners = new ArrayList<ClusterLogic>();
    /**
     * Non-null only while addActivities runs with a context that has a layer path; addActivity
     * copies it for each new activity.
     */
    private transient List<AttributeValue> _defaultPropertyVals = null;
    protected CreateLayerNodeAction _createLayerNode;
    /**
     * Added to or removed from _buttonPanel by configureButtonPanel as definitions appear or
     * disappear.
     */
    protected JButton _createLayerNodeButton;
    protected JPanel _buttonPanel;
    /**
     * Only the primary instance subscribes to global changes and file reset messages, so those
     * handlers run once and not once per view.
     */
    protected boolean _isPrimaryHierarchy = true;

    public FlexibleActivityHierarchy(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root, List<LayerDefinitionUi> layerDefinitions) {
        this(dataModel, root, layerDefinitions, true);
    }

    /**
     * The layer helper is built from the same definitions list. A primary instance reloads
     * definitions and rebuilds on a "cluster layers" global change. On a new or loaded file it
     * drops all definitions without a rebuild.
     */
    public FlexibleActivityHierarchy(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root, List<LayerDefinitionUi> layerDefinitions, boolean isPrimaryHier) {
        super(dataModel, root);
        _layerNodesVisible = dataModel.getConfigObject().getBooleanParam("ShowLayerNodes", true);
        _layerDefinitions = layerDefinitions;
        _isPrimaryHierarchy = isPrimaryHier;
        _layerHelper = new HierarchyHelper(dataModel, layerDefinitions);
        if (_isPrimaryHierarchy) {
            dataModel.addGlobalChangeListener(new AbstractNotifierListener<GlobalUpdatePacket>() {

                @Override
                public void changedState(GlobalUpdatePacket change) {
                    // Other global update packets are ignored here.
                    if ("cluster layers".equals(change.getPropName())) {
                        setLayerDefinitions(_dataModel.getLayerDefinitions(), true);
                    }
                }
            });
            Subscriber resetListener = new Subscriber() {

                @Override
                public boolean receiveMsg(AuroraMessage msg) {
                    // Empties the definitions without rebuilding; only the button panel is
                    // adjusted if definitions existed before.
                    setLayerDefinitions(new ArrayList<LayerDefinition>(), false);
                    return true;
                }
            };
            GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_NEW, resetListener);
            GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_LOAD, resetListener);
        }
    }

    /**
     * The maps are cleared before the base rebuild because it re-adds every activity through
     * addActivityToFlow, which refills them. Stale entries would make findNode and
     * getElementForNode resolve to nodes of the old tree.
     */
    @Override
    public void rebuildTree() {
        _nodeToDummyMap.clear();
        _dummyToNodeMap.clear();
        _nodeToActivities.clear();
        _activityToNode.clear();
        super.rebuildTree();
    }

    public void addClusterListener(ClusterLogic clusterLogic) {
        _clusterListeners.add(clusterLogic);
    }

    public void removeClusterListener(ClusterLogic clusterLogic) {
        _clusterListeners.remove(clusterLogic);
    }

    /**
     * Fired from changedState after a layer property edit has moved an activity to a different
     * layer path.
     */
    public void notifyListenersClusterChanged(ActivityWrapper movedActivity) {
        for (ClusterLogic clusterListener : _clusterListeners) {
            clusterListener.activityClusterChanged(movedActivity);
        }
    }

    public void notifyListenersActivityAdded(ActivityWrapper newActivity) {
        for (ClusterLogic clusterListener : _clusterListeners) {
            clusterListener.activityAddedToCluster(newActivity);
        }
    }

    /**
     * oldLayering is the activity's sequence captured before removal, so listeners can find the
     * clusters it left.
     */
    public void notifyListenersActivityRemoved(ActivityWrapper remActivity, List<UiLayerNodeIdentifier> oldLayering) {
        for (ClusterLogic clusterListener : _clusterListeners) {
            clusterListener.activityRemovedFromCluster(remActivity, oldLayering);
        }
    }

    @Override
    public TreePanelData.TypeInstanceFilter getDefaultTypeInstanceFilter() {
        return super.getDefaultTypeInstanceFilter();
    }

    @Override
    public FlowTreeData createNewInstance() {
        // Passing false keeps the dependent view from registering the global and reset listeners a
        // second time. The maps, the name set, the definitions list, the helper and the listener
        // list are then shared by reference, so changes through either view are seen by both. The
        // visibility flag is read from config on its own.
        FlexibleActivityHierarchy dependentInst = new FlexibleActivityHierarchy(_dataModel, (DefaultMutableTreeNode) _treeModel.getRoot(), _layerDefinitions, false);
        dependentInst._nodeToDummyMap = _nodeToDummyMap;
        dependentInst._dummyToNodeMap = _dummyToNodeMap;
        dependentInst._nodeToActivities = _nodeToActivities;
        dependentInst._activityToNode = _activityToNode;
        dependentInst._layerNodeNames = _layerNodeNames;
        dependentInst._layerDefinitions = _layerDefinitions;
        dependentInst._layerHelper = _layerHelper;
        dependentInst._clusterListeners = _clusterListeners;
        return dependentInst;
    }

    @Override
    protected JPanel createButtonPanel() {
        // The button starts disabled; the setButtons methods below switch it on for single
        // activity or non-activity selections.
        _buttonPanel = super.createButtonPanel();
        RoleManager roleMan = RoleManager.getInstance();
        _createLayerNode = new CreateLayerNodeAction(SchedulingGuiUtil.LAYER_ICON);
        roleMan.registerAction(UserLevel.REGULAR_USER, _createLayerNode);
        _createLayerNodeButton = new JButton(_createLayerNode);
        _createLayerNodeButton.setEnabled(false);
        _createLayerNodeButton.setToolTipText(new StringBuilder().append("Creates a new container for the current property layer. Only available if a flow, existing container, or ").append(GuiFacade.getTerminologyManager().getElementType("activity")).append(" is selected").toString());
        configureButtonPanel(true);
        return _buttonPanel;
    }

    /**
     * Keeps the button panel in step with whether any layer definitions exist. With none, the
     * button is removed, and on later calls an empty JPanel is appended in its place. With some,
     * done only once until reset, the last component is removed and the button is inserted two
     * places before the new end. Example: components [A, B, C, D] become [A, B, C] after removal,
     * and the button goes in at index 3-2=1, giving [A, button, B, C]. Nothing happens before
     * createButtonPanel has run.
     */
    protected void configureButtonPanel(boolean isCreation) {
        if (_buttonPanel == null) {
            return;
        }
        if (_layerDefinitions.isEmpty()) {
            _buttonPanel.remove(_createLayerNodeButton);
            if (!isCreation) {
                _buttonPanel.add(new JPanel(), _buttonPanel.getComponentCount());
            }
            _hasUpdatedButtons = false;
        } else if (!_hasUpdatedButtons) {
            _buttonPanel.remove(_buttonPanel.getComponentCount() - 1);
            _buttonPanel.add(_createLayerNodeButton, _buttonPanel.getComponentCount() - 2);
            _hasUpdatedButtons = true;
        }
    }

    @Override
    public DefaultMutableTreeNode findNode(Identifier id) {
        DefaultMutableTreeNode node = super.findNode(id);
        if (node != null) {
            return node;
        }
        UiLayerNodeIdentifier nodeId = _dummyToNodeMap.get(id);
        if (nodeId != null) {
            return super.findNode(nodeId);
        }
        return null;
    }

    /**
     * Only sends a "GuiCreateLayerNode" message carrying the new identifier under "new node"; the
     * tree is changed later, when the resulting activity is added.
     */
    protected void addLayerNode(LayerNodeIdentifier newNodeId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("new node", newNodeId);
        AuroraMessage createLayerNodeMessage = new AuroraMessage("GuiCreateLayerNode", data);
        GuiFacade.getDispatcher().sendMessage(createLayerNodeMessage);
    }

    /**
     * The create button is enabled only when one element is selected; nothing selected and
     * multi-selection both disable it.
     */
    @Override
    protected void setButtonsNothingSelected(RoleManager roleManager) {
        super.setButtonsNothingSelected(roleManager);
        roleManager.setConditionallyEnabled(_createLayerNode, false);
    }

    @Override
    protected void setButtonsMultiSelected(RoleManager roleManager) {
        super.setButtonsMultiSelected(roleManager);
        roleManager.setConditionallyEnabled(_createLayerNode, false);
    }

    @Override
    protected void setButtonsActSelected(RoleManager roleManager, ActivityWrapper selAct) {
        super.setButtonsActSelected(roleManager, selAct);
        roleManager.setConditionallyEnabled(_createLayerNode, true);
        setLayerNodeButtonText(selAct);
    }

    @Override
    protected void setButtonsNonActSelected(RoleManager roleManager, GuiModelElementWrapper selected) {
        super.setButtonsNonActSelected(roleManager, selected);
        roleManager.setConditionallyEnabled(_createLayerNode, true);
        setLayerNodeButtonText(null);
    }

    /**
     * Picks the layer the create action will target and labels the button to match, resetting
     * _createAsChild each time. With no activity selected, layer 0 is used. With an activity, the
     * layer of the deepest node on its path is used. An intermediate representative that is not in
     * the last layer moves one layer deeper and creates a child. Example with three layers: a
     * dummy at layer 1 targets layer 2 as a child, a dummy at layer 2 stays at layer 2 as a
     * sibling, and a regular activity at layer 2 targets layer 2.
     */
    protected void setLayerNodeButtonText(ActivityWrapper selAct) {
        _createLayerNode._createAsChild = false;
        if (_layerDefinitions.isEmpty()) {
            return;
        }
        LayerDefinitionUi layer = null;
        if (selAct == null) {
            layer = _layerDefinitions.get(0);
        } else {
            List<UiLayerNodeIdentifier> sequence = getLayerSequence(selAct);
            // No layer path: the generic label is restored and _selLayer keeps its previous value.
            if (sequence == null) {
                _createLayerNodeButton.setText("Create Layer Node");
                return;
            }
            Integer layerIndex = sequence.get(sequence.size() - 1)._nodeId.getLayer();
            Boolean isIntermediate = selAct.getPropertyValue("is intermediate layer representative", Boolean.FALSE);
            if (isIntermediate && layerIndex < _layerDefinitions.size() - 1) {
                layerIndex = layerIndex + 1;
                _createLayerNode._createAsChild = true;
            }
            layer = _layerDefinitions.get(layerIndex);
        }
        _createLayerNode._selLayer = layer;
        _createLayerNodeButton.setText(new StringBuilder().append("Create ").append(layer.getDisplayName()).append(" Node").toString());
        _createLayerNodeButton.setToolTipText(new StringBuilder().append("Prompts user for the name of the node to add to the ").append(layer.getDisplayName()).append(" layer").toString());
    }

    /**
     * Refills the existing list object in place, so dependent instances holding the same reference
     * see the new definitions. A null argument counts as no definitions. After a rebuild,
     * dataSelected(null, null) refreshes the selection state for the new tree. The button panel is
     * reconfigured only when the count goes from zero to non-zero or back.
     */
    public void setLayerDefinitions(List<LayerDefinition> layerDefs, boolean rebuildTree) {
        boolean hadDefinitions = _layerDefinitions.size() > 0;
        _layerDefinitions.clear();
        if (layerDefs == null) {
            layerDefs = new ArrayList<LayerDefinition>();
        }
        for (LayerDefinition def : layerDefs) {
            _layerDefinitions.add(new LayerDefinitionUi(def));
        }
        if (rebuildTree) {
            rebuildTree();
            dataSelected(null, null);
        }
        boolean hasDefinitions = _layerDefinitions.size() > 0;
        if (hadDefinitions != hasDefinitions) {
            configureButtonPanel(false);
        }
    }

    @Override
    protected void addActivitiesToTree(List<ActivityWrapper> activities) {
        if (_layerDefinitions == null || _layerDefinitions.size() == 0) {
            super.addActivitiesToTree(activities);
            return;
        }
        List<GuiModelElementWrapper> containers = _dataModel.getElementsOfType("container");
        for (LayerDefinitionUi layerDef : _layerDefinitions) {
            // Raw cast: the container elements go through the same loop as activities.
            addActivitiesToTree((List) containers, true, layerDef._layerDefinition.getPropName());
            addActivitiesToTree(activities, true, layerDef._layerDefinition.getPropName());
        }
        addActivitiesToTree(activities, false, null);
    }

    /**
     * Adds only those activities whose intermediate flag equals intermediateLayer; for
     * representatives, the "intermediate layer property" must also equal intermediateLayerProp.
     * Activities with no flow are skipped, and a null flag counts as false.
     */
    protected void addActivitiesToTree(List<ActivityWrapper> activities, boolean intermediateLayer, String intermediateLayerProp) {
        for (ActivityWrapper act : activities) {
            Identifier flow = act.getFlow();
            if (flow == null) {
                continue;
            }
            Boolean isIntermediate = act.getPropertyValue("is intermediate layer representative", Boolean.FALSE);
            if (isIntermediate == null) {
                isIntermediate = false;
            }
            if (intermediateLayer != isIntermediate) {
                continue;
            }
            if (isIntermediate) {
                String currLayerProp = (String) act.getPropertyValue("intermediate layer property");
                // intermediateLayerProp is non-null here because only the per-layer calls pass
                // true.
                if (!intermediateLayerProp.equals(currLayerProp)) {
                    continue;
                }
            }
            addActivityToFlow(_dataModel.getFlow(flow), null, act);
        }
    }

    /**
     * Guava's HashMultimap returns a live, possibly empty collection, not null, for an unknown
     * node.
     */
    public Collection<ActivityWrapper> getActivitiesForNode(LayerNodeIdentifier nodeId) {
        return _nodeToActivities.get(nodeId);
    }

    public UiLayerNodeIdentifier getNodeForDummy(Identifier dummyId) {
        return _dummyToNodeMap.get(dummyId);
    }

    public void setCurrentSelectedLayerVal(UiLayerNodeIdentifier propertyValue) {
        _currLayerNode = propertyValue;
    }

    public UiLayerNodeIdentifier getCurrentSelectedLayerVal() {
        return _currLayerNode;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public void changedState(DataChangeEvent change) {
        boolean updatedTree = false;
        if (isLayerDefinitionPropertyEdit(change)){
            if (!Objects.equal(change.getOldValue(), change.getNewValue()) && change.getSource() instanceof ModelElementChangeHandler) {
                GuiModelElementWrapper client = ((ModelElementChangeHandler) change.getSource()).getClient();
                Identifier flowId = (Identifier) client.getPropertyValue("flow");
                FlowWrapper flow = _dataModel.getFlow(flowId);
                // Read before removeFlowActivity, which deletes this dummy's entry from
                // _dummyToNodeMap.
                UiLayerNodeIdentifier dummyId = _dummyToNodeMap.get(client.getId());
                removeFlowActivity(client.getId(), flowId, true);
                addActivityToFlow(flow, null, (ActivityWrapper) client);
                notifyListenersClusterChanged((ActivityWrapper) client);
                updatedTree = true;
                if (dummyId != null) {
                    // Re-key the dummies of all nodes lying under the edited node
                    for (Identifier currDummy : _dummyToNodeMap.keySet()) {
                        UiLayerNodeIdentifier currDummyId = _dummyToNodeMap.get(currDummy);
                        if (currDummyId != null) {
                            LayerNodeIdentifier toCheck = currDummyId._nodeId;
                            boolean replace = false;
                            // Walks up the parent chain from this dummy's node. It matches when
                            // the edited node's old identifier is the node itself or any ancestor.
                            // Example: editing top node A matches a dummy at A/B because B's
                            // parent is A.
                            while (toCheck != null) {
                                if (toCheck.equals(dummyId._nodeId)) {
                                    replace = true;
                                    break;
                                }
                                toCheck = toCheck.getParentNode();
                            }
                            if (replace) {
                                // The old node key is dropped, the sequence is recomputed from the
                                // dummy's current properties in the edited activity's flow, and
                                // both maps are keyed by the new deepest node.
                                _nodeToDummyMap.remove(currDummyId._nodeId);
                                ActivityWrapper dummyToUpdate = _dataModel.getActivity(currDummy);
                                List<UiLayerNodeIdentifier> layerNodeIds = getLayerSequence(dummyToUpdate, flow);
                                _nodeToDummyMap.put(layerNodeIds.get(layerNodeIds.size() - 1)._nodeId, dummyToUpdate);
                                _dummyToNodeMap.put(dummyToUpdate.getId(), layerNodeIds.get(layerNodeIds.size() - 1));
                            }
                        }
                    }
                }
            }
        }
        if (!updatedTree) {
            super.changedState(change);
        }
    }

    /**
     * True when any layer definition recognises the event as an edit of its property.
     */
    protected boolean isLayerDefinitionPropertyEdit(DataChangeEvent change) {
        for (LayerDefinitionUi layerDefinition : _layerDefinitions) {
            if (layerDefinition.isPropertyEdit(change)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isIntermediateNode(GuiModelElementWrapper activity){
        return _layerHelper.isIntermediateNode(activity);
    }

    @Override
    public void addActivityToFlow(FlowWrapper flow, Integer insertionIndex, ActivityWrapper activity) {
        if (flow == null) {
            return;
        }
        FlowWrapper origFlow = flow;
        Identifier origFlowId = origFlow.getId();
        List<UiLayerNodeIdentifier> layerNodeIds = getLayerSequence(activity, flow);
        boolean isIntermediateNode = isIntermediateNode(activity);
        if (isIntermediateNode) {
            if (_nodeToDummyMap != null && layerNodeIds.size() > 0) {
                _nodeToDummyMap.put(layerNodeIds.get(layerNodeIds.size() - 1)._nodeId, activity);
                _dummyToNodeMap.put(activity.getId(), layerNodeIds.get(layerNodeIds.size() - 1));
            }
        }
        boolean addedLayerNode = false;
        DefaultMutableTreeNode parentNode = findNode(flow.getUniqueName());
        for (UiLayerNodeIdentifier layerNodeId : layerNodeIds) {
            _nodeToActivities.put(layerNodeId._nodeId, activity);
            _activityToNode.put(activity, layerNodeId);
            // Layer nodes are remembered under their UiLayerNodeIdentifier, so findNode locates
            // them like any other element.
            DefaultMutableTreeNode layerNode = findNode(layerNodeId);
            if (layerNode == null) {
                Boolean isInstance = (Boolean) activity.getPropertyValue("isInstance");
                LayerNodeWrapper layerNodeWrapper = new LayerNodeWrapper(new LayerNode(layerNodeId), origFlowId, isInstance);
                layerNode = new DefaultMutableTreeNode(layerNodeWrapper);
                if (_layerNodesVisible) {
                    _treeModel.insertNodeInto(layerNode, parentNode, parentNode.getChildCount());
                }
                rememberNode(layerNode);
                _layerNodeNames.add(layerNodeId);
                addedLayerNode = true;
            }
            parentNode = layerNode;
            if (_layerNodesVisible) {
                // The layer node's wrapper is a FlowWrapper, so the base add can put the activity
                // under it; the index is dropped so it goes at the end.
                flow = (LayerNodeWrapper) layerNode.getUserObject();
                insertionIndex = null;
            }
        }
        if (!isIntermediateNode) {
            super.addActivityToFlow(flow, insertionIndex, activity);
            notifyListenersActivityAdded(activity);
        } else if (addedLayerNode) {
            // A dummy is not inserted as a leaf, so when the walk created a layer node, the
            // deepest parent reached is reloaded.
            _treeModel.reload(parentNode);
        }
        activity.getChangeHandler().addDataChangeListener(this);
    }

    @Override
    protected String getDeletionType(GuiModelElementWrapper element) {
        if (isIntermediateNode(element)) {
            return NODE_TYPE;
        }
        return super.getDeletionType(element);
    }

    @Override
    protected void deleteOnConfirmation(Component component, Multimap<String, GuiModelElementWrapper> toDelete) {
        Collection<GuiModelElementWrapper> nodes = toDelete.get(NODE_TYPE);
        if (!nodes.isEmpty()) {
            List<GuiModelElementWrapper> subActivitiesToDelete = new ArrayList<GuiModelElementWrapper>();
            List<GuiModelElementWrapper> subNodesToDelete = new ArrayList<GuiModelElementWrapper>();
            String questionElaboration = getSecondaryNodeDeletionConsequences(nodes, subActivitiesToDelete, subNodesToDelete);
            boolean confirmDelete = JOptionPane.showConfirmDialog(SwingUtilities.getRootPane(component), new StringBuilder().append("Are you sure you want to delete ").append(nodes.size() == 1 ? "this container?" : "these containers?").append("\n").append(questionElaboration).toString(), "Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            if (confirmDelete) {
                deleteActivities(nodes);
                deleteActivities(subActivitiesToDelete);
                deleteActivities(subNodesToDelete);
            }
        }
        super.deleteOnConfirmation(component, toDelete);
    }

    /**
     * Fills the two lists and returns the sentence for the dialog. Every element of nodes must be
     * a key in _dummyToNodeMap. Each activity in the data model that is not being deleted
     * directly, and whose layer path passes through a node being deleted, is counted once: as a
     * sub-container if intermediate, otherwise as an activity. Example: one container over two
     * sub-containers and one activity gives "Deleting container will also delete 2 Sub-Containers
     * and 1 " plus the singular activity term and a period. With nothing beneath, the result is an
     * empty string.
     */
    protected String getSecondaryNodeDeletionConsequences(Collection<GuiModelElementWrapper> nodes, List<GuiModelElementWrapper> subActsToDelete, List<GuiModelElementWrapper> subNodesToDelete) {
        Set<GuiModelElementWrapper> delSet = new HashSet<GuiModelElementWrapper>();
        Set<LayerNodeIdentifier> nodeIdsBeingDeleted = new HashSet<LayerNodeIdentifier>();
        for (GuiModelElementWrapper node : nodes) {
            UiLayerNodeIdentifier nodeId = _dummyToNodeMap.get(node.getId());
            nodeIdsBeingDeleted.add(nodeId._nodeId);
            delSet.add(node);
        }
        List<GuiModelElementWrapper> allActs = GuiFacade.getGuiDataModel().getElementsOfType("activity");
        for (GuiModelElementWrapper act : allActs) {
            if (delSet.contains(act)) {
                continue;
            }
            List<UiLayerNodeIdentifier> sequence = getLayerSequence((ActivityWrapper) act);
            if (sequence == null) {
                continue;
            }
            for (UiLayerNodeIdentifier sequenceNode : sequence) {
                if (nodeIdsBeingDeleted.contains(sequenceNode._nodeId)) {
                    if (isIntermediateNode(act)) {
                        subNodesToDelete.add(act);
                    } else {
                        subActsToDelete.add(act);
                    }
                    break;
                }
            }
        }
        if (subNodesToDelete.isEmpty() && subActsToDelete.isEmpty()) {
            return "";
        }
        String str = new StringBuilder().append("Deleting container").append(nodes.size() == 1 ? "" : "s").append(" will also delete").toString();
        if (!subNodesToDelete.isEmpty()) {
            str += new StringBuilder().append(" ").append(subNodesToDelete.size()).append(" Sub-Container").append(subNodesToDelete.size() == 1 ? "" : "s").append(subActsToDelete.isEmpty() ? "." : " and").toString();
        }
        if (!subActsToDelete.isEmpty()) {
            str += new StringBuilder().append(" ").append(subActsToDelete.size()).append(" ").append(GuiFacade.getTerminologyManager().getTranslatedTypeName("activity", subActsToDelete.size() > 1)).append(".").toString();
        }
        return str;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void removeFlowActivity(Identifier actId, Identifier flowId, boolean updateFlow) {
        ActivityWrapper activity = _dataModel.getActivity(actId);
        if (activity == null) {
            return;
        }
        List<UiLayerNodeIdentifier> layerSequence = getLayerSequence(activity);
        boolean isDummy = false;
        if (_dummyToNodeMap.containsKey(actId)) {
            UiLayerNodeIdentifier dummyId = _dummyToNodeMap.get(actId);
            _nodeToDummyMap.remove(dummyId._nodeId);
            _dummyToNodeMap.remove(actId);
            actId = dummyId;
            isDummy = true;
        }
        super.removeFlowActivity(actId, flowId, updateFlow);
        if (_layerDefinitions.size() > 0) {
            UiLayerNodeIdentifier node = _activityToNode.get(activity);
            if (node != null) {
                _activityToNode.remove(activity);
                // The activity was put under every node on its path, so all its values are
                // removed, not just the deepest.
                _nodeToActivities.values().removeAll(Collections.singleton(activity));
            }
        }
        activity.getChangeHandler().removeDataChangeListener(this);
        if (!isDummy) {
            notifyListenersActivityRemoved(activity, layerSequence);
        }
    }

    @Override
    public void addActivities(Identifier parentFlow, ActivityWrapper context) {
        if (context != null) {
            List<UiLayerNodeIdentifier> layerSequence = getLayerSequence(context);
            if (layerSequence != null) {
                _defaultPropertyVals = new ArrayList<AttributeValue>();
                List<Pair<String, String>> userAttributes = null;
                for (int ii = 0; ii < layerSequence.size(); ii++) {
                    LayerDefinitionUi definition = _layerDefinitions.get(ii);
                    UiLayerNodeIdentifier layerId = layerSequence.get(ii);
                    if (layerId._nodeId.getLayer() != ii) {
                        System.out.println("WARNING: layer mismatch");
                    }
                    if (!"<not set>".equals(layerId._nodeId.getNodeName())) {
                        userAttributes = definition.addDefaultValue(_defaultPropertyVals, layerId._nodeId.getNodeName(), userAttributes);
                    }
                    parentFlow = layerId._nodeId.getFlow();
                }
            }
        }
        super.addActivities(parentFlow, context);
        _defaultPropertyVals = null;
    }

    @Override
    protected void addActivity(Identifier parentFlow, Identifier origin, List<AttributeValue> defaultPropVals) {
        // Uses the stored defaults instead of the argument, copying them so each created activity
        // gets its own list; outside a layered addActivities call it passes null.
        super.addActivity(parentFlow, origin, _defaultPropertyVals == null ? null : new ArrayList<AttributeValue>(_defaultPropertyVals));
    }

    @Override
    public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent) {
        super.dataSelected(selPaths, mouseEvent);
        UiLayerNodeIdentifier oldLayerNode = getCurrentSelectedLayerVal();
        UiLayerNodeIdentifier newLayerNode = getSingleSelectedLayerNode();
        if (oldLayerNode != null && newLayerNode == null) {
            List<UiLayerNodeIdentifier> layerSequence = getLayerNodeForSingleSelectedActivity();
            if (layerSequence != null && layerSequence.size() > 0 && !layerSequence.contains(oldLayerNode)) {
                UiLayerNodeIdentifier newEquivalent = layerSequence.get(Math.min(oldLayerNode._nodeId.getLayer(), layerSequence.size() - 1));
                newLayerNode = newEquivalent;
            } else {
                newLayerNode = oldLayerNode;
            }
        }
        boolean layerNodeChanged = !Objects.equal(oldLayerNode, newLayerNode);
        setCurrentSelectedLayerVal(newLayerNode);
        if (layerNodeChanged) {
            System.out.println(new StringBuilder().append("Changed from layer ").append(oldLayerNode).append(" to ").append(newLayerNode).toString());
        }
    }

    @Override
    protected GuiModelElementWrapper getElementForNode(DefaultMutableTreeNode node) {
        GuiModelElementWrapper defaultWrapper = super.getElementForNode(node);
        if (defaultWrapper instanceof LayerNodeWrapper) {
            UiLayerNodeIdentifier id = (UiLayerNodeIdentifier) ((LayerNodeWrapper) defaultWrapper).getId();
            if (_nodeToDummyMap.containsKey(id._nodeId)) {
                return _nodeToDummyMap.get(id._nodeId);
            }
        }
        return defaultWrapper;
    }

    /**
     * Direct lookup first. Otherwise the dummies are scanned for one whose path holds id at id's
     * layer; null if none does.
     */
    public ActivityWrapper getDummyActivityForNode(UiLayerNodeIdentifier id) {
        ActivityWrapper dummy = _nodeToDummyMap.get(id._nodeId);
        if (dummy != null) {
            return dummy;
        }
        int targetLayer = id._nodeId.getLayer();
        for (ActivityWrapper currDummy : _nodeToDummyMap.values()) {
            List<UiLayerNodeIdentifier> sequence = getLayerSequence(currDummy);
            if (sequence == null) {
                continue;
            }
            if (sequence.size() > targetLayer && sequence.get(targetLayer) != null && sequence.get(targetLayer).equals(id)) {
                return currDummy;
            }
        }
        return null;
    }

    @Override
    protected void trackFlowAndActivity(GuiModelElementWrapper el, List<Identifier> flowIds, List<FlowWrapper> flows, List<Identifier> activityIds, List<ActivityWrapper> activities) {
        if (el instanceof LayerNodeWrapper) {
            Identifier flowId = ((LayerNodeWrapper) el)._flowId;
            flowIds.add(flowId);
            FlowWrapper flow = _dataModel.getFlow(flowId);
            flows.add(flow);
        } else {
            super.trackFlowAndActivity(el, flowIds, flows, activityIds, activities);
        }
    }

    @Override
    protected void forgetNodeRelaxed(Identifier id) {
        super.forgetNodeRelaxed(id);
        maybeForgetLayerNodes(id);
    }

    @Override
    protected void forgetNode(Identifier id) {
        super.forgetNode(id);
        maybeForgetLayerNodes(id);
    }

    public boolean areLayerNodesVisible() {
        return _layerNodesVisible;
    }

    /**
     * Tree nodes are moved only when some layer node exists, then the whole tree is reported as
     * restructured. The flag is stored in both cases, so later layer nodes follow the new setting.
     */
    public void setLayerNodesVisible(boolean visible) {
        if (_layerNodeNames.size() > 0) {
            if (visible) {
                showLayerNodes();
            } else {
                hideLayerNodes();
            }
            SchedTreeData.TreeModel treeModel = getTreeModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
            treeModel.nodeStructureChanged(root);
        }
        _layerNodesVisible = visible;
    }

    /**
     * Non-null only when exactly one element is selected and it is a layer node.
     */
    private UiLayerNodeIdentifier getSingleSelectedLayerNode() {
        if (_selectedElements.size() == 1) {
            GuiModelElementWrapper el = _selectedElements.iterator().next();
            if (el instanceof LayerNodeWrapper) {
                UiLayerNodeIdentifier layerNodeId = ((LayerNodeWrapper) el).getLayerNodeIdentifier();
                return layerNodeId;
            }
        }
        return null;
    }

    /**
     * Non-null only when exactly one activity is selected; its path is computed in its own flow.
     */
    private List<UiLayerNodeIdentifier> getLayerNodeForSingleSelectedActivity() {
        if (_selectedElements.size() == 1) {
            GuiModelElementWrapper el = _selectedElements.iterator().next();
            if (el instanceof ActivityWrapper) {
                ActivityWrapper activity = (ActivityWrapper) el;
                FlowWrapper flow = _dataModel.getFlow(activity.getFlow());
                List<UiLayerNodeIdentifier> layerSequence = getLayerSequence(activity, flow);
                return layerSequence;
            }
        }
        return null;
    }

    /**
     * Three passes. Each layer node is reattached under its parent layer node, or its flow node if
     * it has none. Each activity node is then moved down its path, node by node, ending under the
     * deepest one. Layer nodes left with no children are discarded. The last pass walks a copy
     * because discarding removes names from the set.
     */
    private void showLayerNodes() {
        SchedTreeData.TreeModel treeModel = getTreeModel();
        for (UiLayerNodeIdentifier layerNodeId : _layerNodeNames) {
            DefaultMutableTreeNode layerNode = findLayerNode(layerNodeId);
            LayerNodeWrapper layerNodeWrapper = (LayerNodeWrapper) layerNode.getUserObject();
            DefaultMutableTreeNode flowNode = findNode(layerNodeWrapper._flowId);
            DefaultMutableTreeNode parentNode = findParentLayerNode(layerNodeId);
            if (parentNode == null) {
                parentNode = flowNode;
            }
            treeModel.insertNodeInto(layerNode, parentNode, parentNode.getChildCount());
        }
        for (DefaultMutableTreeNode actNode : getAllActivityNodes()) {
            ActivityWrapper activity = (ActivityWrapper) actNode.getUserObject();
            FlowWrapper flow = _dataModel.getFlow(activity.getFlow());
            List<UiLayerNodeIdentifier> layerNodeSequence = getLayerSequence(activity, flow);
            for (UiLayerNodeIdentifier layerNodeId : layerNodeSequence) {
                DefaultMutableTreeNode layerNode = findNode(layerNodeId);
                // Removed and reinserted for every node on the path, so only the last one, the
                // deepest, holds it afterwards.
                treeModel.removeNodeFromParent(actNode);
                treeModel.insertNodeInto(actNode, layerNode, layerNode.getChildCount());
            }
        }
        for (UiLayerNodeIdentifier layerNodeId : new ArrayList<UiLayerNodeIdentifier>(_layerNodeNames)) {
            DefaultMutableTreeNode layerNode = findLayerNode(layerNodeId);
            if (layerNode.getChildCount() == 0) {
                discardLayerNode(layerNode);
            }
        }
    }

    /**
     * Moves every child of each layer node up to that node's parent, then detaches the node. The
     * identifiers stay in _layerNodeNames, so showLayerNodes can find and reattach them.
     */
    private void hideLayerNodes() {
        SchedTreeData.TreeModel treeModel = getTreeModel();
        for (UiLayerNodeIdentifier layerNodeId : _layerNodeNames) {
            DefaultMutableTreeNode layerNode = findLayerNode(layerNodeId);
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) layerNode.getParent();
            Enumeration<?> children = layerNode.children();
            // Collections.list copies the children first, so moving them does not disturb the
            // iteration.
            for (Object nodeObj : Collections.list(children)) {
                DefaultMutableTreeNode actNode = (DefaultMutableTreeNode) nodeObj;
                treeModel.removeNodeFromParent(actNode);
                treeModel.insertNodeInto(actNode, parentNode, parentNode.getChildCount());
            }
            treeModel.removeNodeFromParent(layerNode);
        }
    }

    private DefaultMutableTreeNode findLayerNode(UiLayerNodeIdentifier layerNodeId) {
        return findNode(layerNodeId);
    }

    /**
     * Linear scan of the known layer nodes for the parent identifier; null for a top-layer node or
     * a parent that is not recorded.
     */
    private DefaultMutableTreeNode findParentLayerNode(UiLayerNodeIdentifier layerNodeId) {
        LayerNodeIdentifier parentId = layerNodeId._nodeId.getParentNode();
        if (parentId != null) {
            for (UiLayerNodeIdentifier candidate : _layerNodeNames) {
                if (parentId.equals(candidate._nodeId)) {
                    return findLayerNode(candidate);
                }
            }
        }
        return null;
    }

    /**
     * super.findNode is used so dummy ids are not redirected to layer nodes; activities with no
     * tree node are skipped.
     */
    private List<DefaultMutableTreeNode> getAllActivityNodes() {
        List<DefaultMutableTreeNode> allActNodes = Lists.newArrayList();
        for (Identifier actId : _dataModel.getAllActivityIds()) {
            DefaultMutableTreeNode actNode = super.findNode(actId);
            if (actNode != null) {
                allActNodes.add(actNode);
            }
        }
        return allActNodes;
    }

    public List<LayerDefinitionUi> getLayerDefinitions() {
        return _layerDefinitions;
    }

    /**
     * Callers treat a null result as the activity having no layer path.
     */
    public List<UiLayerNodeIdentifier> getLayerSequence(ActivityWrapper activity) {
        return _layerHelper.getLayerSequence(activity);
    }

    private List<UiLayerNodeIdentifier> getLayerSequence(ActivityWrapper activity, FlowWrapper flow) {
        return _layerHelper.getLayerSequence(activity, flow);
    }

    /**
     * The parent is read before detaching so it can be reloaded; the node is then forgotten under
     * its unique name, which also drops it from _layerNodeNames.
     */
    private void discardLayerNode(DefaultMutableTreeNode layerNode) {
        DefaultMutableTreeNode flowNode = (DefaultMutableTreeNode) layerNode.getParent();
        _treeModel.removeNodeFromParent(layerNode);
        _treeModel.reload(flowNode);
        LayerNodeWrapper layerNodeWrapper = (LayerNodeWrapper) layerNode.getUserObject();
        UiLayerNodeIdentifier layerNodeId = (UiLayerNodeIdentifier) layerNodeWrapper.getUniqueName();
        forgetNode(layerNodeId);
    }

    /**
     * A forgotten layer node leaves the name set. While nodes are hidden, detached layer nodes are
     * not under the flow's subtree, so forgetting a flow also forgets the layer nodes that record
     * it as their flow. A copy is iterated because forgetNode re-enters here and edits the set.
     */
    private void maybeForgetLayerNodes(Identifier id) {
        if (id instanceof UiLayerNodeIdentifier) {
            UiLayerNodeIdentifier layerNodeId = (UiLayerNodeIdentifier) id;
            _layerNodeNames.remove(layerNodeId);
        }
        if (!_layerNodesVisible && _dataModel.getElement(id) instanceof FlowWrapper) {
            for (UiLayerNodeIdentifier layerNodeId : new ArrayList<UiLayerNodeIdentifier>(_layerNodeNames)) {
                DefaultMutableTreeNode layerNode = findLayerNode(layerNodeId);
                LayerNodeWrapper layerNodeWrapper = (LayerNodeWrapper) layerNode.getUserObject();
                if (layerNodeWrapper._flowId.equals(id)) {
                    forgetNode(layerNodeId);
                }
            }
        }
    }

    /**
     * _selLayer and _createAsChild are set by setLayerNodeButtonText whenever the selection
     * changes, so a click uses the layer shown on the button.
     */
    protected class CreateLayerNodeAction extends AbstractAction {

        LayerDefinitionUi _selLayer = null;
        boolean _createAsChild = false;

        public CreateLayerNodeAction(Icon icon) {
            super("Create Layer Node", icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (_selectedElements.isEmpty() || _layerDefinitions.isEmpty()) {
                return;
            }
            Identifier flowId = null;
            LayerDefinitionUi targetLayer = _selLayer;
            UiLayerNodeIdentifier basisNode = null;
            GuiModelElementWrapper el = _selectedElements.get(0);
            if (el instanceof FlowWrapper) {
                flowId = ((FlowWrapper) el).getId();
            } else if (el instanceof ActivityWrapper) {
                flowId = (Identifier) el.getPropertyValue("flow");
                isIntermediateNode((ActivityWrapper) el);
                List<UiLayerNodeIdentifier> sequence = getLayerSequence((ActivityWrapper) el);
                if (sequence == null) {
                    return;
                }
                basisNode = sequence.get(sequence.size() - 1);
            }
            LayerNodeIdentifier newNodeVal = getNewNodeVal(flowId, targetLayer, basisNode, _createAsChild);
            if (newNodeVal != null) {
                if (_nodeToDummyMap.containsKey(newNodeVal)) {
                    JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), new StringBuilder().append("The tree already contains node ").append(newNodeVal.getPath()).append(".\nCreate canceled.").toString(), "Node Already Exists", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                addLayerNode(newNodeVal);
            }
        }

        /**
         * Returns null when the prompt is cancelled or left empty. With a basis, a child is
         * created at layerDef's index under the basis, or the basis identifier is copied and
         * renamed to make a sibling in the same layer. Without a basis, a parentless node is made
         * at layerDef's index in the given flow.
         */
        protected LayerNodeIdentifier getNewNodeVal(Identifier flowId, LayerDefinitionUi layerDef, UiLayerNodeIdentifier basisNode, boolean createAsChild) {
            String propVal = (String) JOptionPane.showInputDialog(GuiFacade.getMainWindow(), new StringBuilder().append("Please enter the name of the ").append(layerDef.getDisplayName()).append(" that you would like to add:").toString(), "Specify Node Name", JOptionPane.PLAIN_MESSAGE, null, null, null);
            if (propVal != null && !"".equals(propVal)) {
                if (basisNode != null) {
                    if (createAsChild) {
                        LayerNodeIdentifier newNode = new LayerNodeIdentifier(flowId, _layerDefinitions.indexOf(layerDef), propVal, basisNode._nodeId);
                        return newNode;
                    } else {
                        LayerNodeIdentifier newNode = new LayerNodeIdentifier(basisNode._nodeId);
                        newNode.setNodeName(propVal);
                        return newNode;
                    }
                } else {
                    LayerNodeIdentifier newNode = new LayerNodeIdentifier(flowId, _layerDefinitions.indexOf(layerDef), propVal, null);
                    return newNode;
                }
            }
            return null;
        }
    }

    /**
     * Presents a layer node as a flow, so the base tree code can hold activities beneath it. It
     * keeps the real flow's id, shows the node name, reports itself as a dummy and uses the layer
     * icon.
     */
    private class LayerNodeWrapper extends FlowWrapper {

        private final Identifier _flowId;

        public LayerNodeWrapper(LayerNode layerNode, Identifier flowId, Boolean isInstance) {
            super(layerNode, new DisplayedButtonManager());
            _flowId = flowId;
            String layerNodeName = ((UiLayerNodeIdentifier) getUniqueName())._nodeId.getNodeName();
            setPropertyValue("name", layerNodeName);
            setPropertyValue("isInstance", isInstance);
        }

        public UiLayerNodeIdentifier getLayerNodeIdentifier() {
            return (UiLayerNodeIdentifier) ((LayerNode) _modelElement).getId();
        }

        @Override
        public boolean isDummy() {
            return true;
        }

        @Override
        public Icon getIcon() {
            return SchedulingGuiUtil.LAYER_ICON;
        }
    }

    /**
     * Flow model element whose identifier is the layer node identifier, giving LayerNodeWrapper
     * something to wrap.
     */
    private class LayerNode extends Flow {

        private LayerNode(UiLayerNodeIdentifier layerNodeId) {
            super(layerNodeId);
        }
    }
}
