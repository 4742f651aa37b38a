/*
 * Arranges a genealogy graph in which individuals point to family nodes and family nodes point to
 * children, as a multi-stage layout. applyLayoutCore sets the caller's grouping aside.
 * assignPortConstraints and createGroupNodes then wrap each chain of partners and shared families
 * in a proxy group, fix the ports and register their maps as data providers.
 * FamilyArrangementStage drives a RecursiveGroupLayout: FamilyPlacer is mapped to the proxy-group
 * members, and HiddenNodesLayoutStage with EdgeTargetPointStage wraps the top layout. The maps
 * held in fields are shared by these classes and released in releaseMaps; afterwards temporary
 * nodes are deleted and border-crossing edges are rerouted.
 */
package com.syvoto.yfiles.layout.genealogy;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutMultiplexer;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.hierarchic.EdgeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.EdgeRoutingStyle;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;
import com.syvoto.yfiles.layout.hierarchic.ISequenceConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.LayoutMode;
import com.syvoto.yfiles.layout.hierarchic.NodeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.RoutingStyle;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalPatternEdgeRouter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FamilyTreeLayout extends MultiStageLayout {
    /**
     * Callers must register node types (FAMILY, MALE and others) under this key; applyLayoutCore
     * throws IllegalStateException when it is missing, and most methods here tell family nodes
     * from individuals through it.
     */
    public static final NodeDpKey<FamilyType> FAMILY_TYPE_DPKEY = new NodeDpKey<>(FamilyTreeLayout.class, "FamilyTypeDpKey");
    /**
     * Port group ids and port constraints per edge, created in assignPortConstraints, registered
     * under the PortConstraintKeys providers and disposed in releaseMaps; splitIntoChains and
     * FamilyArrangementStage also write into the constraint maps.
     */
    private IEdgeMap sourceGroupIds;
    private IEdgeMap targetGroupIds;
    private IEdgeMap sourcePortConstraints;
    private IEdgeMap targetPortConstraints;
    /**
     * Maps each member of a proxy group to the FamilyPlacer under LayoutMultiplexer.LAYOUT_DPKEY.
     */
    private INodeMap layoutAlgorithms;
    /**
     * Grouping maps built by createGroupNodes and registered under the GroupingKeys during the
     * run: every original node gets the id "n" plus its index, each proxy group a "GN" id, and
     * members name that id as parent.
     */
    private INodeMap nodeIds;
    private INodeMap parentNodeIds;
    /**
     * True only for proxy group nodes.
     */
    private INodeMap groupFlags;
    /**
     * Zero insets for proxy groups and members; FamilyPlacer rewrites the entry of a group's first
     * individual to make room for families placed below.
     */
    private INodeMap groupInsets;
    /**
     * Child and parent counts of each family node, taken before any proxy or temporary node
     * exists; FamilyPlacer uses the child count as its secondary sort key and the parent count to
     * spot a family with fewer than two parents.
     */
    private INodeMap familyOutDegrees;
    private INodeMap familyInDegrees;
    /**
     * Built lazily by getTopLayout while null.
     */
    private ILayoutAlgorithm topLayout;
    /**
     * Only read by usesHierarchicTopLayout, which returns false while this is false.
     */
    private boolean fromSketchAllowed = true;
    /**
     * Width of the slot a family node gets between individuals in FamilyPlacer; never negative.
     */
    private double familyMemberSpacing = 30.0D;
    /**
     * Vertical gap above each family placed below its parents, applied once more for each extra
     * level.
     */
    private double familyNodeOffset = 10.0D;
    /**
     * When set, a proxy group holding one individual and one family with fewer than two parents
     * stacks the family under the individual.
     */
    private boolean placePartnerlessBelow = true;
    /**
     * When set, every family in a group is treated as placed below, instead of only those picked
     * by FamilyPlacer's adjacency and distance rules.
     */
    private boolean placeFamilyNodesAlwaysBelow = false;
    private VerticalNodeAlignment alignment;
    private FamilyMembersSortingPolicy sortingPolicy;
    /**
     * Created only when the top layout is a HierarchicLayout and a sorting policy is set; orders
     * each family's children relative to its first child.
     */
    private ISequenceConstraintFactory sequenceConstraints;
    /**
     * Indexed by node index and sized before proxy nodes are added, so each original node joins at
     * most one collected component.
     */
    private boolean[] visited;
    /**
     * Chains of two or more nodes that share one proxy group; entry i belongs to groupProxyNodes
     * entry i and to the i-th "GN" id.
     */
    private ArrayList sharedParentGroups;
    private NodeList groupProxyNodes;
    public static int debugCounter;

    public FamilyTreeLayout() {
        this.alignment = VerticalNodeAlignment.CENTER;
        this.sortingPolicy = FamilyMembersSortingPolicy.NO_SORTING;
        this.sequenceConstraints = null;
        // Group hiding stays off because applyLayoutCore hides and restores group nodes itself;
        // the orientation below combines the BOTTOM_TO_TOP and LEFT_TO_RIGHT mirror bits with a
        // bitwise OR.
        this.setHideGroupsStageEnabled(false);
        ((OrientationLayout)this.getOrientationLayout()).setMirrorMode(MirrorModes.fromOrdinal(MirrorModes.BOTTOM_TO_TOP.value() | MirrorModes.LEFT_TO_RIGHT.value()));
        this.topLayout = null;
    }

    /**
     * Builds the default top layout on first use and caches it: a HierarchicLayout with orthogonal
     * edges, a minimum first segment of 60 and last segment of 20, and a layer alignment of 0, 0.5
     * or 1 for TOP, CENTER or BOTTOM. Later alignment changes reach the cached layout only through
     * setAlignment.
     */
    public ILayoutAlgorithm getTopLayout() {
        if(this.topLayout == null) {
            HierarchicLayout hlayout = new HierarchicLayout();
            EdgeLayoutDescriptor eld = hlayout.getEdgeLayoutDescriptor();
            eld.setRoutingStyle(new RoutingStyle(EdgeRoutingStyle.ORTHOGONAL));
            eld.setMinimumFirstSegmentLength(60.0D);
            eld.setMinimumLastSegmentLength(20.0D);
            NodeLayoutDescriptor nld = hlayout.getNodeLayoutDescriptor();
            switch(this.alignment) {
                case TOP:
                    nld.setLayerAlignment(0.0D);
                    break;
                case CENTER:
                    nld.setLayerAlignment(0.5D);
                    break;
                case BOTTOM:
                    nld.setLayerAlignment(1.0D);
                    break;
                default:
                    break;
            }

            this.topLayout = hlayout;
        }

        return this.topLayout;
    }

    /**
     * Passing null makes the next getTopLayout call build the default layout again.
     */
    public void setTopLayout(ILayoutAlgorithm topLayout) {
        this.topLayout = topLayout;
    }

    /**
     * True only when from-sketch mode is allowed, no sorting policy is set, and the top layout, or
     * the core of a top layout that is a stage, is a HierarchicLayout. It switches
     * RecursiveGroupLayout to from-sketch mode, enables the two-pass arrangement and turns on
     * target point recording.
     */
    final boolean usesHierarchicTopLayout() {
        return !this.fromSketchAllowed || this.sortingPolicy != FamilyMembersSortingPolicy.NO_SORTING?false:this.getTopLayout() instanceof ILayoutStage?((ILayoutStage)this.getTopLayout()).getCoreLayout() instanceof HierarchicLayout:this.getTopLayout() instanceof HierarchicLayout;
    }

    public double getSpacingBetweenFamilyMembers() {
        return this.familyMemberSpacing;
    }

    /**
     * Zero is accepted; a negative spacing throws IllegalArgumentException and keeps the old
     * value.
     */
    public void setSpacingBetweenFamilyMembers(double spacing) {
        if(spacing < 0.0D) {
            throw new IllegalArgumentException();
        } else {
            this.familyMemberSpacing = spacing;
        }
    }

    public double getOffsetForFamilyNodes() {
        return this.familyNodeOffset;
    }

    /**
     * Zero is accepted; a negative offset throws IllegalArgumentException and keeps the old value.
     */
    public void setOffsetForFamilyNodes(double offset) {
        if(offset < 0.0D) {
            throw new IllegalArgumentException();
        } else {
            this.familyNodeOffset = offset;
        }
    }

    public boolean isPlacingPartnerlessBelowEnabled() {
        return this.placePartnerlessBelow;
    }

    public void setPlacingPartnerlessBelowEnabled(boolean enabled) {
        this.placePartnerlessBelow = enabled;
    }

    public boolean isPlacingFamilyNodesAlwaysBelowEnabled() {
        return this.placeFamilyNodesAlwaysBelow;
    }

    public void setPlacingFamilyNodesAlwaysBelowEnabled(boolean enabled) {
        this.placeFamilyNodesAlwaysBelow = enabled;
    }

    public VerticalNodeAlignment getAlignment() {
        return this.alignment;
    }

    /**
     * Maps TOP, CENTER and BOTTOM to layer alignments 0, 0.5 and 1; any other value throws before
     * anything changes, and a null value fails in the switch itself.
     */
    public void setAlignment(VerticalNodeAlignment value) {
        double layerAlignment;
        switch(value) {
            case TOP:
                layerAlignment = 0.0D;
                break;
            case CENTER:
                layerAlignment = 0.5D;
                break;
            case BOTTOM:
                layerAlignment = 1.0D;
                break;
            default:
                throw new IllegalArgumentException("Unknown alignment.");
        }

        // Only a top layout that is itself a HierarchicLayout is updated at once; a stage wrapping
        // one keeps its old alignment, and a layout not built yet reads the new value in
        // getTopLayout.
        if(this.topLayout != null && this.topLayout instanceof HierarchicLayout) {
            ((HierarchicLayout)this.topLayout).getNodeLayoutDescriptor().setLayerAlignment(layerAlignment);
        }

        this.alignment = value;
    }

    @Override
    public void setParallelEdgeRouterEnabled(boolean enabled) {
        super.setParallelEdgeRouterEnabled(enabled);
    }

    @Override
    public void setSelfLoopLayoutEnabled(boolean enabled) {
        super.setSelfLoopLayoutEnabled(enabled);
    }

    public FamilyMembersSortingPolicy getFamilyMembersSortingPolicy() {
        return this.sortingPolicy;
    }

    /**
     * Only the five listed policies are stored; any other value throws IllegalArgumentException
     * and leaves the old policy in place.
     */
    public void setFamilyMembersSortingPolicy(FamilyMembersSortingPolicy value) {
        switch(value) {
            case NO_SORTING:
            case FEMALE_FIRST:
            case FEMALE_ALWAYS_FIRST:
            case MALE_FIRST:
            case MALE_ALWAYS_FIRST:
                this.sortingPolicy = value;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Stores each family node's child count in a fresh hashed map; individuals get no entry, and
     * the map stays empty without a type provider. The placer's comparator keeps a reference to
     * this map, so it must be filled before a FamilyPlacer is built.
     */
    private void computeFamilyOutDegrees(LayoutGraph graph) {
        this.familyOutDegrees = Maps.createHashedNodeMap();
        IDataProvider typeMap = graph.getDataProvider(FAMILY_TYPE_DPKEY);
        if(typeMap != null) {
            INodeCursor nc = graph.getNodeCursor();

            while(nc.ok()) {
                Node node = nc.node();
                if(FamilyType.FAMILY.equals(typeMap.get(node))) {
                    this.familyOutDegrees.setInt(node, node.outDegree());
                }

                nc.next();
            }
        }

    }

    /**
     * Stores each family node's parent count in a fresh hashed map; FamilyPlacer reads it to see
     * whether the family in a two-node group has fewer than two parents.
     */
    private void computeFamilyInDegrees(LayoutGraph graph) {
        this.familyInDegrees = Maps.createHashedNodeMap();
        IDataProvider typeMap = graph.getDataProvider(FAMILY_TYPE_DPKEY);
        if(typeMap != null) {
            INodeCursor nc = graph.getNodeCursor();

            while(nc.ok()) {
                Node node = nc.node();
                if(FamilyType.FAMILY.equals(typeMap.get(node))) {
                    this.familyInDegrees.setInt(node, node.inDegree());
                }

                nc.next();
            }
        }

    }

    @Override
    public void applyLayoutCore(LayoutGraph graph) {
        // The family type provider is a hard precondition, checked before any map or hider is
        // created.
        if(graph.getDataProvider(FAMILY_TYPE_DPKEY) == null) {
            throw new IllegalStateException("DataProvider " + FAMILY_TYPE_DPKEY + " is not registered to the graph.");
        }

        // groupHider takes the caller's group nodes and any temporary common groups, preGroupHider
        // takes the edges between a group node and a non-group node; the two are restored at
        // different points at the end.
        LayoutGraphHider groupHider = new LayoutGraphHider(graph);
        IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
        IDataProvider parentIdDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        IDataProvider nodeIdDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
        IDataProvider insetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
        LayoutGraphHider preGroupHider = new LayoutGraphHider(graph);
        IEdgeMap hiddenEdges = null;
        // Local copies of the caller's grouping data, later extended for proxy groups;
        // HiddenNodesLayoutStage registers them while the top layout runs.
        INodeMap groupMap = Maps.createHashedNodeMap();
        INodeMap parentIds = Maps.createHashedNodeMap();
        INodeMap nodeIds = Maps.createHashedNodeMap();
        INodeMap insets = Maps.createHashedNodeMap();
        // Maps each caller group's node id to the group node, so a parent id can be resolved back
        // to its group.
        IDataMap mergeMap = Maps.createHashedDataMap();
        NodeList nodesToDelete = null;
        // Degrees are taken before assignPortConstraints adds proxy nodes and before the placer
        // below captures the out-degree map.
        this.computeFamilyOutDegrees(graph);
        this.computeFamilyInDegrees(graph);
        if(groupDp != null) {
            hiddenEdges = graph.createEdgeMap();
            boolean hasHiddenEdges = false;

            // edges that cross a group border are hidden and routed afterwards
            for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                // hiddenEdges doubles as the affected-edge set of the router at the end, so true
                // means the edge is rerouted there.
                Edge edge = ec.edge();
                if(groupDp.getBool(edge.source()) == groupDp.getBool(edge.target())) {
                    hiddenEdges.setBool(edge, false);
                } else {
                    hiddenEdges.setBool(edge, true);
                    preGroupHider.hide(edge);
                    hasHiddenEdges = true;
                }
            }

            // With nothing hidden the map is disposed, which skips the final routing step.
            if(!hasHiddenEdges) {
                graph.disposeEdgeMap(hiddenEdges);
                hiddenEdges = null;
            }

            for(INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
                Node n = nodeCursor.node();
                // Each caller group is hidden for the main run, and its ids and insets are kept in
                // the local maps for HiddenNodesLayoutStage.
                if(groupDp.getBool(n)) {
                    mergeMap.set(nodeIdDp.get(n), n);
                    groupHider.hide(n);
                    groupMap.setBool(n, true);
                    parentIds.set(n, parentIdDp.get(n));
                    nodeIds.set(n, nodeIdDp.get(n));
                    insets.set(n, insetsDp.get(n));
                }
            }

            // The caller's providers are removed so createGroupNodes can register its own under
            // the same keys; the finally block below puts them back.
            if(groupDp != null) {
                graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
            }

            if(parentIdDp != null) {
                graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            }

            if(nodeIdDp != null) {
                graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
            }

            if(insetsDp != null) {
                graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
            }
        }

        FamilyPlacer placer = new FamilyPlacer(this);
        // Builds the proxy groups and registers their grouping providers, so the GroupingSupport
        // below sees proxy groups, not the caller's groups.
        this.assignPortConstraints(graph, placer);
        if(groupDp != null) {
            GroupingSupport groupingSupport = new GroupingSupport(graph);

            for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                // A proxy group inherits a caller-level parent from its members, so it nests
                // inside the caller's group that holds them.
                if(groupingSupport.isGroupNode(node)) {
                    // one representative child per distinct parent id
                    ArrayList subNodeIterator = new ArrayList();
                    groupMap.setBool(node, false);
                    Iterator childIterator = groupingSupport.getChildren(node).iterator();

                    while(childIterator.hasNext()) {
                        Node child = (Node)childIterator.next();
                        // Parent ids are compared by identity, and a child without a parent id
                        // never becomes a representative.
                        Object value = parentIdDp.get(child);
                        if(value != null) {
                            for(int i = 0; i < subNodeIterator.size(); ++i) {
                                if(value == parentIdDp.get(subNodeIterator.get(i))) {
                                    value = null;
                                    break;
                                }
                            }

                            if(value != null) {
                                subNodeIterator.add(child);
                            }
                        }
                    }

                    // With no representative, the first child's ids are used, which may be null.
                    if(subNodeIterator.size() == 0) {
                        Node child = groupingSupport.getChildren(node).firstNode();
                        parentIds.set(node, parentIdDp.get(child));
                        nodeIds.set(node, nodeIdDp.get(child));
                    } else {
                        parentIds.set(node, parentIdDp.get(subNodeIterator.get(0)));
                        nodeIds.set(node, nodeIdDp.get(subNodeIterator.get(0)));
                    }

                    // Drops any representative whose caller group is the parent group of another
                    // representative's group, so the deeper group wins.
                    if(subNodeIterator.size() > 1) {
                        for(int i = 0; i < subNodeIterator.size(); ++i) {
                            Node parent = (Node)mergeMap.get(parentIdDp.get(subNodeIterator.get(i)));

                            for(int j = 0; j < subNodeIterator.size(); ++j) {
                                if(nodeIdDp.get((Node)mergeMap.get(parentIdDp.get(subNodeIterator.get(j)))).equals(parentIdDp.get(parent))) {
                                    subNodeIterator.remove(j);
                                }
                            }
                        }

                        parentIds.set(node, parentIdDp.get(subNodeIterator.get(0)));
                        nodeIds.set(node, nodeIdDp.get(subNodeIterator.get(0)));
                        // Representatives still in unrelated groups get a common temporary group;
                        // its node serves as its own id, so parentIds entries can name it
                        // directly, and it is deleted after the run.
                        if(subNodeIterator.size() != 1) {
                            if(nodesToDelete == null) {
                                nodesToDelete = new NodeList();
                            }

                            // temporary group that encloses the remaining representatives
                            Node commonGroup = graph.createNode();
                            nodesToDelete.add(commonGroup);
                            groupMap.setBool(commonGroup, true);
                            nodeIds.set(commonGroup, commonGroup);

                            // Climbs from entry 0 and entry i until both reach groups with the
                            // same parent, replacing the entries by those ancestors. Example: A in
                            // G1 and B in G2, both groups inside G0: the first round finds no
                            // match for G1 on B's chain, so entry 0 stays A and the climb moves to
                            // G1; the next round matches G0 and leaves [G1, G2].
                            for(int i = 1; i < subNodeIterator.size(); ++i) {
                                Node ancestor = (Node)subNodeIterator.get(0);
                                boolean found = false;

                                while(ancestor != null) {
                                    Node ancestorParent = (Node)mergeMap.get(parentIdDp.get(ancestor));
                                    Node current = (Node)subNodeIterator.get(i);

                                    while(current != null) {
                                        Node currentParent = (Node)mergeMap.get(parentIdDp.get(current));
                                        if(currentParent == ancestorParent) {
                                            if(subNodeIterator.get(0) != ancestor) {
                                                for(int k = 0; k < i; ++k) {
                                                    subNodeIterator.set(k, ancestor);
                                                }
                                            }

                                            subNodeIterator.set(i, current);
                                            found = true;
                                            break;
                                        }

                                        current = currentParent;
                                    }

                                    if(found) {
                                        break;
                                    }

                                    for(int k = 0; k < i; ++k) {
                                        subNodeIterator.set(k, ancestor);
                                    }

                                    ancestor = ancestorParent;
                                }
                            }

                            // The ancestors found become children of the common group, which takes
                            // the parent of entry 0, so it sits inside the group they shared.
                            for(int i = 0; i < subNodeIterator.size(); ++i) {
                                parentIds.set(subNodeIterator.get(i), commonGroup);
                            }

                            parentIds.set(commonGroup, parentIdDp.get(subNodeIterator.get(0)));
                            // Hidden along with the caller's groups, so it only exists while
                            // HiddenNodesLayoutStage has them unhidden.
                            groupHider.hide(commonGroup);
                        }
                    }
                } else {
                    // Plain nodes keep the caller's parent and node ids.
                    groupMap.setBool(node, false);
                    parentIds.set(node, parentIdDp.get(node));
                    nodeIds.set(node, nodeIdDp.get(node));
                }
            }

            groupingSupport.dispose();
        }

        // Inside out: the top layout, target point recording, unhiding of the caller's groups with
        // their maps, a multiplexer and RecursiveGroupLayout, all wrapped by
        // FamilyArrangementStage below.
        EdgeTargetPointStage targetPointStage = new EdgeTargetPointStage(this, this.getTopLayout());
        HiddenNodesLayoutStage hiddenNodesStage = new HiddenNodesLayoutStage(groupHider, groupDp, groupMap, parentIds, nodeIds, insets, targetPointStage);
        LayoutMultiplexer multiplexer = new LayoutMultiplexer();
        multiplexer.setCoreLayout(hiddenNodesStage);
        RecursiveGroupLayout recursiveLayout = new RecursiveGroupLayout(multiplexer);
        // From-sketch mode is used exactly when usesHierarchicTopLayout holds.
        recursiveLayout.setFromSketchModeEnabled(this.usesHierarchicTopLayout());

        // The finally block releases this layout's maps before re-adding the caller's providers,
        // because releaseMaps removes whatever is registered under the grouping and port keys.
        try {
            new FamilyArrangementStage(this, recursiveLayout, placer, targetPointStage).applyLayout(graph);
        } finally {
            this.releaseMaps(graph);
            if(groupDp != null) {
                graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupDp);
            }

            if(parentIdDp != null) {
                graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIdDp);
            }

            if(nodeIdDp != null) {
                graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdDp);
            }

            if(insetsDp != null) {
                graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, insetsDp);
            }

        }

        // Caller groups and temporary common groups come back first, so the temporary ones are in
        // the graph again when removed.
        groupHider.unhideAll();
        if(nodesToDelete != null) {
            for(int i = 0; i < nodesToDelete.size(); ++i) {
                graph.removeNode((Node)nodesToDelete.get(i));
            }
        }

        // Border-crossing edges return, and each proxy group node made by createGroupNodes is
        // deleted; sharedParentGroups holds one entry per proxy node.
        preGroupHider.unhideAll();
        if(this.sharedParentGroups != null) {
            for(int i = 0; i < this.sharedParentGroups.size(); ++i) {
                graph.removeNode((Node)this.groupProxyNodes.get(i));
            }
        }

        // Only edges flagged true in hiddenEdges are rerouted orthogonally; the provider and map
        // are cleared even if routing throws.
        if(hiddenEdges != null) {
            graph.addDataProvider(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY, hiddenEdges);
            OrthogonalPatternEdgeRouter router = new OrthogonalPatternEdgeRouter();
            router.setAffectedEdgesDpKey(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY);

            try {
                router.applyLayout(graph);
            } finally {
                graph.removeDataProvider(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY);
                graph.disposeEdgeMap(hiddenEdges);
            }

        }
    }

    /**
     * Creates the four edge maps before createGroupNodes because splitIntoChains writes free port
     * constraints into them, then pins the ports of every family-to-child edge and registers all
     * four maps.
     */
    private void assignPortConstraints(LayoutGraph graph, ILayoutAlgorithm groupLayout) {
        IDataProvider typeDp = graph.getDataProvider(FAMILY_TYPE_DPKEY);
        this.sourceGroupIds = graph.createEdgeMap();
        this.targetGroupIds = graph.createEdgeMap();
        this.sourcePortConstraints = graph.createEdgeMap();
        this.targetPortConstraints = graph.createEdgeMap();
        // Sequence constraints exist only for a directly used HierarchicLayout with a sorting
        // policy; releaseMaps disposes them.
        if(this.getTopLayout() instanceof HierarchicLayout && this.sortingPolicy != FamilyMembersSortingPolicy.NO_SORTING) {
            this.sequenceConstraints = ((HierarchicLayout)this.getTopLayout()).createSequenceConstraintFactory(graph);
        }

        this.createGroupNodes(graph, groupLayout);
        INodeCursor nc = graph.getNodeCursor();

        while(nc.ok()) {
            Node family = nc.node();
            if(FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(family))) {
                Node firstChild = null;
                IEdgeCursor ef = family.getOutEdgeCursor();

                while(ef.ok()) {
                    Node child = ef.edge().target();
                    if(firstChild == null) {
                        firstChild = child;
                    }

                    // Each edge leaves the bottom center of its family and enters the top center
                    // of the child, held there by strong SOUTH and NORTH constraints.
                    graph.setSourcePointRel(ef.edge(), new YPoint(0.0D, graph.getNodeLayout(ef.edge().source()).getHeight() / 2.0D));
                    graph.setTargetPointRel(ef.edge(), new YPoint(0.0D, -graph.getNodeLayout(ef.edge().target()).getHeight() / 2.0D));
                    this.sourcePortConstraints.set(ef.edge(), PortConstraint.create(PortSide.SOUTH, true));
                    this.targetPortConstraints.set(ef.edge(), PortConstraint.create(PortSide.NORTH, true));
                    // Every later child is placed relative to the first: under MALE_FIRST or
                    // MALE_ALWAYS_FIRST a male child goes before it and any other child after it;
                    // the female-first policies invert this.
                    if(this.sequenceConstraints != null && firstChild != child) {
                        boolean maleFirst = this.sortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST || this.sortingPolicy == FamilyMembersSortingPolicy.MALE_FIRST;
                        if(maleFirst != FamilyType.MALE.equals(typeDp.get(child))) {
                            this.sequenceConstraints.addPlaceAfterConstraint(firstChild, child);
                        } else {
                            this.sequenceConstraints.addPlaceBeforeConstraint(firstChild, child);
                        }
                    }

                    ef.next();
                }

                // All edges from the family share the source group id "CG" plus its index; the
                // target group is shared only by edges to ungrouped children and by the first edge
                // into each distinct proxy group. Example: family 7 with two children in group
                // "GN3/5/" and one ungrouped child: the first grouped edge and the ungrouped edge
                // get target group CG7, the second grouped edge none.
                ArrayList usedParentIds = new ArrayList();
                String typeGroupId1 = "CG" + family.index();

                for(IEdgeCursor ef1 = family.getOutEdgeCursor(); ef1.ok(); ef1.next()) {
                    Edge succ = ef1.edge();
                    this.sourceGroupIds.set(succ, typeGroupId1);
                    Object typeId = this.parentNodeIds.get(succ.target());
                    if(typeId == null || usedParentIds.indexOf(typeId) == -1) {
                        this.targetGroupIds.set(succ, typeGroupId1);
                        if(typeId != null) {
                            usedParentIds.add(typeId);
                        }
                    }
                }
            }

            nc.next();
        }

        graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, this.sourceGroupIds);
        graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, this.targetGroupIds);
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, this.sourcePortConstraints);
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, this.targetPortConstraints);
    }

    /**
     * Collects, from each unvisited node, the component reached by following individuals to their
     * families and families to their parents, so it holds partners and shared families but not
     * children. Each component is split into chains, and every chain of two or more nodes becomes
     * a proxy group node with the id "GN" plus member indices, e.g. "GN3/5/8/". Members get the
     * placer as layout and zero insets, and all maps are registered as grouping providers.
     */
    private void createGroupNodes(LayoutGraph graph, ILayoutAlgorithm groupLayout) {
        this.visited = new boolean[graph.nodeCount()];
        this.sharedParentGroups = new ArrayList();
        ArrayList typeGroupIds = new ArrayList();
        this.groupProxyNodes = new NodeList();
        this.nodeIds = graph.createNodeMap();
        this.parentNodeIds = graph.createNodeMap();
        this.groupFlags = graph.createNodeMap();
        this.layoutAlgorithms = graph.createNodeMap();
        this.groupInsets = graph.createNodeMap();

        for(INodeCursor s = graph.getNodeCursor(); s.ok(); s.next()) {
            NodeList subNodes = new NodeList();
            Node n = s.node();
            // Every original node gets an id here, visited or not, so the id provider covers all
            // of them.
            this.nodeIds.set(n, "n" + n.index());
            if(FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(n))) {
                this.collectFamilyComponent(n, subNodes);
            } else {
                this.collectIndividualComponent(n, subNodes);
            }

            // The component list itself stays as the first entry; splitIntoChains removes
            // split-off nodes from it and appends the new chains.
            ArrayList chains = new ArrayList();
            chains.add(subNodes);
            this.splitIntoChains(subNodes, chains);

            for(int l = 0; l < chains.size(); ++l) {
                NodeList chain = (NodeList)chains.get(l);
                if(chain.size() > 1) {
                    StringBuilder groupId = new StringBuilder("GN");

                    for(int i = 0; i < chain.size(); ++i) {
                        groupId.append(String.valueOf(((Node)chain.get(i)).index()));
                        groupId.append('/');
                    }

                    typeGroupIds.add(groupId.toString());
                    this.sharedParentGroups.add(chain);
                }
            }
        }

        // Proxy nodes are created only after the loop, so the visited array sized above never sees
        // their indices.
        for(int i = 0; i < this.sharedParentGroups.size(); ++i) {
            YInsets zeroInsets = YInsets.fromTLBR(0.0D, 0.0D, 0.0D, 0.0D);
            Node groupNode = graph.createNode();
            NodeList members = (NodeList)this.sharedParentGroups.get(i);
            this.groupProxyNodes.add(groupNode);

            for(int j = 0; j < members.size(); ++j) {
                Node member = (Node)members.get(j);
                this.parentNodeIds.set(member, typeGroupIds.get(i));
                this.layoutAlgorithms.set(member, groupLayout);
                this.groupInsets.set(member, zeroInsets);
            }

            this.groupInsets.set(groupNode, zeroInsets);
            this.groupFlags.setBool(groupNode, true);
            this.nodeIds.set(groupNode, typeGroupIds.get(i));
        }

        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, this.nodeIds);
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, this.parentNodeIds);
        graph.addDataProvider(GroupingKeys.GROUP_DPKEY, this.groupFlags);
        graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, this.groupInsets);
        graph.addDataProvider(LayoutMultiplexer.LAYOUT_DPKEY, this.layoutAlgorithms);
    }

    /**
     * Adds an unvisited family and, through its parents, their components. Reaching a non-family
     * here means an individual links to an individual; a third parent throws once it has been
     * collected.
     */
    private void collectFamilyComponent(Node family, NodeList result) {
        if(!FamilyType.FAMILY.equals(family.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(family))) {
            throw new InvalidGraphStructureException("Direct link between two individuals");
        } else if(!this.visited[family.index()]) {
            result.add(family);
            this.visited[family.index()] = true;
            int parentCount = 0;

            for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                this.collectIndividualComponent(pc.node(), result);
                ++parentCount;
                if(parentCount > 2) {
                    throw new InvalidGraphStructureException("Family node has more than two parent nodes");
                }
            }

        }
    }

    /**
     * Adds an unvisited individual and follows its out-edges to families; reaching a family here
     * means a family links to a family.
     */
    private void collectIndividualComponent(Node individual, NodeList result) {
        if(FamilyType.FAMILY.equals(individual.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(individual))) {
            throw new InvalidGraphStructureException("Direct link between two family nodes");
        } else if(!this.visited[individual.index()]) {
            result.add(individual);
            this.visited[individual.index()] = true;

            for(INodeCursor nc = individual.getSuccessorCursor(); nc.ok(); nc.next()) {
                this.collectFamilyComponent(nc.node(), result);
            }

        }
    }

    /**
     * Looks for a family whose child is in the same list, then moves that child, its families and
     * the partners that do not lead back to the first family into a new chain. In-edges from other
     * partners into families that stay apart get free ports (ANY, at the node center). Both lists
     * are split again recursively, and the new chain is appended after its own sub-chains.
     */
    private void splitIntoChains(NodeList nodes, ArrayList finishedChains) {
        // find a family node with a child that is also part of the list
        int endIdx = -1;
        int startIdx;

        for(startIdx = 0; startIdx < nodes.size(); ++startIdx) {
            Node initChain = (Node)nodes.get(startIdx);
            if(FamilyType.FAMILY.equals(initChain.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(initChain))) {
                for(INodeCursor sc = initChain.getSuccessorCursor(); sc.ok(); sc.next()) {
                    endIdx = nodes.indexOf(sc.node());
                    if(endIdx > -1) {
                        break;
                    }
                }

                if(endIdx > -1) {
                    break;
                }
            }
        }

        // No family has a child in the list, so the list stays one chain as it is.
        if(endIdx == -1) {
            return;
        }

        NodeList chain = new NodeList();
        Node startNode = (Node)nodes.get(startIdx);
        Node endOrSplitNode = (Node)nodes.get(endIdx);
        NodeList remainingNodes = new NodeList();
        // The child becomes the first member of the new chain.
        nodes.remove(endOrSplitNode);
        chain.add(endOrSplitNode);

        for(INodeCursor sc = endOrSplitNode.getSuccessorCursor(); sc.ok(); sc.next()) {
            Node family = sc.node();
            nodes.remove(family);
            chain.add(family);

            for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                Node parent = pc.node();
                if(parent != endOrSplitNode) {
                    // Partners whose search does not lead back to the starting family come along
                    // with everything connected to them; otherwise the family is kept for free
                    // ports below.
                    if(this.isReachable(family, parent, startNode, endOrSplitNode)) {
                        this.moveConnectedNodes(family, nodes, chain);
                    } else {
                        remainingNodes.add(family);
                    }
                }
            }
        }

        // edges into families that stay outside the chain get free ports
        for(INodeCursor rc = remainingNodes.nodes(); rc.ok(); rc.next()) {
            Node remaining = rc.node();

            for(IEdgeCursor ec = remaining.getInEdgeCursor(); ec.ok(); ec.next()) {
                if(ec.edge().source() != endOrSplitNode) {
                    LayoutGraph graph = (LayoutGraph)endOrSplitNode.getGraph();
                    graph.setSourcePointRel(ec.edge(), new YPoint(0.0D, 0.0D));
                    graph.setTargetPointRel(ec.edge(), new YPoint(0.0D, 0.0D));
                    this.sourcePortConstraints.set(ec.edge(), PortConstraint.create(PortSide.ANY, true));
                    this.targetPortConstraints.set(ec.edge(), PortConstraint.create(PortSide.ANY, true));
                }
            }
        }

        this.splitIntoChains(nodes, finishedChains);
        this.splitIntoChains(chain, finishedChains);
        finishedChains.add(chain);
    }

    /**
     * Starts a fresh search that reports whether the partner next of family current stays clear of
     * startNode.
     */
    private boolean isReachable(Node current, Node next, Node startNode, Node endNode) {
        return this.isReachableAvoiding(current, next, startNode, endNode, new HashSet<>());
    }

    /**
     * Depth-first over alternating partners and families: from next it visits each other family,
     * and meeting startNode gives false, meeting endNode as a parent gives true, other parents are
     * searched in turn and any false is returned at once. A pair seen before returns true, which
     * ends cycles; with nothing found the answer is true.
     */
    private boolean isReachableAvoiding(Node current, Node next, Node startNode, Node endNode, Set<Object> edgeSet) {
        if(!edgeSet.add(new FamilyTreeLayout.NodePairKey(current, next))) {
            return true;
        }

        for(INodeCursor inc = next.getSuccessorCursor(); inc.ok(); inc.next()) {
            Node successor = inc.node();
            if(successor != current) {
                if(successor == startNode) {
                    return false;
                }

                for(INodeCursor par = successor.getPredecessorCursor(); par.ok(); par.next()) {
                    Node parent = par.node();
                    if(parent != next) {
                        if(parent == endNode) {
                            return true;
                        }

                        if(!this.isReachableAvoiding(successor, parent, startNode, endNode, edgeSet)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Moves each parent of node still in source to dest, then each of that parent's families still
     * in source, recursing into those families' parents. A node leaves source at most once, so the
     * recursion stops; each lookup is linear in the list length.
     */
    private void moveConnectedNodes(Node node, NodeList source, NodeList dest) {
        INodeCursor ffNodes = node.getPredecessorCursor();

        while(ffNodes.ok()) {
            Node current = ffNodes.node();
            if(source.indexOf(current) >= 0) {
                source.remove(current);
                dest.add(current);
                INodeCursor it = current.getSuccessorCursor();

                while(it.ok()) {
                    Node n = it.node();
                    if(source.indexOf(n) > -1) {
                        source.remove(n);
                        dest.add(n);
                        this.moveConnectedNodes(n, source, dest);
                    }

                    it.next();
                }
            }

            ffNodes.next();
        }

    }

    /**
     * Removes each map's provider, disposes the map and nulls the field, so a second call does
     * nothing. It must run before the caller's providers are re-added, as it removes whatever is
     * registered under these keys.
     */
    private void releaseMaps(LayoutGraph graph) {
        if(this.sourceGroupIds != null) {
            graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
            graph.disposeEdgeMap(this.sourceGroupIds);
            this.sourceGroupIds = null;
        }

        if(this.targetGroupIds != null) {
            graph.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
            graph.disposeEdgeMap(this.targetGroupIds);
            this.targetGroupIds = null;
        }

        if(this.sourcePortConstraints != null) {
            graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
            graph.disposeEdgeMap(this.sourcePortConstraints);
            this.sourcePortConstraints = null;
        }

        if(this.targetPortConstraints != null) {
            graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
            graph.disposeEdgeMap(this.targetPortConstraints);
            this.targetPortConstraints = null;
        }

        if(this.groupInsets != null) {
            graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
            graph.disposeNodeMap(this.groupInsets);
            this.groupInsets = null;
        }

        if(this.layoutAlgorithms != null) {
            graph.removeDataProvider(LayoutMultiplexer.LAYOUT_DPKEY);
            graph.disposeNodeMap(this.layoutAlgorithms);
            this.layoutAlgorithms = null;
        }

        if(this.nodeIds != null) {
            graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
            graph.disposeNodeMap(this.nodeIds);
            this.nodeIds = null;
        }

        if(this.parentNodeIds != null) {
            graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            graph.disposeNodeMap(this.parentNodeIds);
            this.parentNodeIds = null;
        }

        if(this.groupFlags != null) {
            graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
            graph.disposeNodeMap(this.groupFlags);
            this.groupFlags = null;
        }

        if(this.sequenceConstraints != null) {
            this.sequenceConstraints.dispose();
            this.sequenceConstraints = null;
        }

    }

    /**
     * Lays out the contents of one proxy group: individuals and their shared families on one row,
     * each family either inline between partners or dropped below on levels, with the edges
     * between them routed. It orders nodes by walking the family network in the first pass and by
     * current x in the second, and writes group insets back into the owner's map.
     */
    static class FamilyPlacer implements ILayoutAlgorithm {
        private boolean sortByCenterX;
        private FamilyTreeLayout.FamilyPlacer.SortKeyComparator sortComparator;
        /**
         * Primary sort key of a family among an individual's families, filled in orderSuccessors.
         */
        private INodeMap descendantCounts;
        private final FamilyTreeLayout owner;

        FamilyPlacer(FamilyTreeLayout owner) {
            this.owner = owner;
            this.sortByCenterX = false;
            this.descendantCounts = Maps.createHashedNodeMap();
            // The comparator keeps the owner's out-degree map as it is now, so that map must be
            // computed before this constructor runs.
            this.sortComparator = new FamilyTreeLayout.FamilyPlacer.SortKeyComparator(this, this.descendantCounts, this.owner.familyOutDegrees);
        }

        public boolean isSortByCenterX() {
            return this.sortByCenterX;
        }

        public void setSortByCenterX(boolean sortByCenterX) {
            this.sortByCenterX = sortByCenterX;
        }

        @Override
        public void applyLayout(LayoutGraph graph) {
            // A lone node needs no placement.
            if(graph.nodeCount() == 1) {
                return;
            }

            // Two nodes, neither with a recorded parent count of 2 or more: when one is an
            // individual and the other a family, the family is stacked under the individual.
            if(graph.nodeCount() == 2 && this.owner.placePartnerlessBelow && this.owner.familyInDegrees.getInt(graph.firstNode()) < 2 && this.owner.familyInDegrees.getInt(graph.lastNode()) < 2) {
                Node indivNode = null;
                Node famNode = null;

                for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                    Node n = nc.node();
                    if(!FamilyType.FAMILY.equals(graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY).get(n))) {
                        indivNode = n;
                    } else {
                        famNode = n;
                    }
                }

                if(indivNode != null && famNode != null) {
                    // a single individual with its family placed below
                    INodeLayout indivLayout = graph.getNodeLayout(indivNode);
                    INodeLayout famLayout = graph.getNodeLayout(famNode);
                    // The individual is centered on x = 0 with its top at 0, and the family is
                    // centered below it after a gap of familyNodeOffset. Example: individual 40 by
                    // 60, offset 10: individual at (-20, 0), family top at 70.
                    indivLayout.setLocation(-indivLayout.getWidth() / 2.0D, 0.0D);
                    famLayout.setLocation(-famLayout.getWidth() / 2.0D, indivLayout.getHeight() + this.owner.familyNodeOffset);

                    // Edges from the individual to the family become straight center-to-center
                    // lines.
                    for(IEdgeCursor ec = famNode.getInEdgeCursor(); ec.ok(); ec.next()) {
                        IEdgeLayout el = graph.getEdgeLayout(ec.edge());
                        el.clearPoints();
                        el.setSourcePoint(new YPoint(0.0D, 0.0D));
                        el.setTargetPoint(new YPoint(0.0D, 0.0D));
                    }

                    // A negative bottom inset of minus the offset plus the family height, e.g. -20
                    // for a family 10 high and an offset of 10, is stored under the individual.
                    YInsets oldInsets = (YInsets)this.owner.groupInsets.get(indivNode);
                    YInsets newInsets = YInsets.fromTLBR(oldInsets.top, oldInsets.left, (int)(-this.owner.familyNodeOffset - graph.getNodeLayout(famNode).getHeight()), oldInsets.right);
                    this.owner.groupInsets.set(indivNode, newInsets);
                    return;
                }
            }

            NodeList ordered = new NodeList();
            // Second pass of FamilyArrangementStage: keep the left-to-right order the previous
            // layout produced.
            if(this.sortByCenterX) {
                ordered.addAll(graph.getNodeCursor());
                ordered.sort(new FamilyTreeLayout.FamilyPlacer.CenterXComparator(this, graph));
            } else {
                NodeList unplacedIndividuals = new NodeList();
                NodeList unplacedFamilies = new NodeList();

                for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                    Node n = nc.node();
                    if(!FamilyType.FAMILY.equals(graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY).get(n))) {
                        unplacedIndividuals.add(n);
                    } else {
                        unplacedFamilies.add(n);
                    }
                }

                // start with the individual that has the most families
                Node start = null;
                int maxOutDegree = 0;

                for(int i = 0; i < unplacedIndividuals.size(); ++i) {
                    Node n = (Node)unplacedIndividuals.get(i);
                    int outDegree = n.getSuccessorCursor().size();
                    // Strictly greater keeps the first of several tied individuals.
                    if(outDegree > maxOutDegree) {
                        maxOutDegree = n.getSuccessorCursor().size();
                        start = n;
                    }
                }

                unplacedIndividuals.remove(start);
                ordered.add(start);
                this.orderSuccessors(unplacedIndividuals, unplacedFamilies, ordered, start);
            }

            NodeList families = new NodeList();
            NodeList individuals = new NodeList();
            ArrayList familyPositions = new ArrayList();
            int x = 0;
            double maxHeight = 0.0D;
            double minHeight = Double.MAX_VALUE;

            // Sweep left to right: individuals sit flush, and each family takes a slot of max(1.5
            // × width, familyMemberSpacing), centered in it when the spacing is wider. Example:
            // spacing 30, family width 10: offset max(10, 2.5) = 10, advance 30. All nodes start
            // centered on y = 0, and x is truncated to int after each step.
            for(int i = 0; i < ordered.size(); ++i) {
                Node n = (Node)ordered.get(i);
                INodeLayout nl = graph.getNodeLayout(n);
                if(FamilyType.FAMILY.equals(graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY).get(n))) {
                    families.add(n);
                    familyPositions.add(Integer.valueOf(i));
                    nl.setLocation(x + Math.max((this.owner.familyMemberSpacing - nl.getWidth()) / 2.0D, nl.getWidth() / 4.0D), -nl.getHeight() / 2.0D);
                    x = (int)(x + Math.max(nl.getWidth() * 1.5D, this.owner.familyMemberSpacing));
                } else {
                    individuals.add(n);
                    minHeight = Math.min(nl.getHeight(), minHeight);
                    maxHeight = Math.max(nl.getHeight(), maxHeight);
                    nl.setLocation(x, -nl.getHeight() / 2.0D);
                    x = (int)(x + nl.getWidth());
                }
            }

            // For BOTTOM, bottom edges line up at minHeight/2; for TOP, top edges line up at
            // -minHeight/2, where the shortest individual sits when centered.
            if(this.owner.alignment != VerticalNodeAlignment.CENTER) {
                for(int i = 0; i < individuals.size(); ++i) {
                    INodeLayout nl = graph.getNodeLayout((Node)individuals.get(i));
                    if(this.owner.alignment == VerticalNodeAlignment.BOTTOM) {
                        nl.setLocation(nl.getX(), -(nl.getHeight() - minHeight / 2.0D));
                    } else {
                        nl.setLocation(nl.getX(), -minHeight / 2.0D);
                    }
                }
            }

            // 1 marks a family that is placed below its parents
            int[] below = new int[ordered.size()];
            // -2 keeps the first family from counting as adjacent to an earlier one.
            int lastFamilyPos = -2;

            for(int i = 0; i < families.size(); ++i) {
                Node family = (Node)families.get(i);
                boolean placeBelow = false;
                int pos = ((Number)familyPositions.get(i)).intValue();
                // A family goes below when the option says so, when the previous family sits right
                // before it and stayed inline, or when any parent is more than two positions away.
                // Example: order [A, F1, F2, B]: F1 stays inline, so F2 right after it goes below.
                if(this.owner.placeFamilyNodesAlwaysBelow || lastFamilyPos == pos - 1 && below[lastFamilyPos] == 0) {
                    placeBelow = true;
                } else {
                    for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                        if(Math.abs(ordered.indexOf(pc.node()) - pos) > 2) {
                            placeBelow = true;
                            break;
                        }
                    }
                }

                // Inline families keep straight edges from their parents and leave the families
                // list, so the loops below only see families placed below; i steps back to match
                // the removal.
                if(placeBelow) {
                    below[pos] = 1;
                } else {
                    YPoint origin = new YPoint(0.0D, 0.0D);

                    for(IEdgeCursor ec = family.getInEdgeCursor(); ec.ok(); ec.next()) {
                        Edge edge = ec.edge();
                        IEdgeLayout el = graph.getEdgeLayout(edge);
                        el.clearPoints();
                        // With CENTER both ends are centers on y = 0; otherwise the edge starts at
                        // the parent's center x on y = 0, the line through the inline families.
                        if(this.owner.alignment == VerticalNodeAlignment.CENTER) {
                            el.setSourcePoint(origin);
                        } else {
                            INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
                            graph.setSourcePointAbs(edge, new YPoint(sourceLayout.getX() + sourceLayout.getWidth() / 2.0D, 0.0D));
                        }

                        el.setTargetPoint(origin);
                    }

                    families.remove(i);
                    familyPositions.remove(i);
                    --i;
                }

                lastFamilyPos = pos;
            }

            // baseY is the lowest bottom edge among the individuals: maxHeight/2 when centered,
            // minHeight/2 when bottom-aligned, maxHeight - minHeight/2 when top-aligned.
            double baseY = maxHeight / 2.0D;
            if(this.owner.alignment == VerticalNodeAlignment.BOTTOM) {
                baseY = minHeight / 2.0D;
            } else if(this.owner.alignment == VerticalNodeAlignment.TOP) {
                baseY = maxHeight - minHeight / 2.0D;
            }

            double bottomY = baseY;

            // A family's level is the largest count of below-families between it and any parent,
            // itself included, so it is at least 1. Its top is baseY + offset + (height + offset)
            // × (level - 1); e.g. baseY 30, offset 10, height 10, level 2 gives 60.
            for(int i = 0; i < families.size(); ++i) {
                Node family = (Node)families.get(i);
                int pos = ((Number)familyPositions.get(i)).intValue();
                int levels = 0;

                for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                    int idx = ordered.indexOf(pc.node());
                    int minIdx = Math.min(pos, idx);
                    int maxIdx = Math.max(pos, idx);
                    int sum = 0;

                    for(int k = minIdx; k <= maxIdx; ++k) {
                        sum += below[k];
                    }

                    levels = Math.max(sum, levels);
                }

                INodeLayout fl = graph.getNodeLayout(family);
                double y = baseY + this.owner.familyNodeOffset + (fl.getHeight() + this.owner.familyNodeOffset) * (levels - 1);
                fl.setLocation(fl.getX(), y);
                bottomY = Math.max(bottomY, y + fl.getHeight());
            }

            // spread the edges to families placed below across the individual's width
            for(int i = 0; i < individuals.size(); ++i) {
                Node individual = (Node)individuals.get(i);
                int indivPos = ordered.indexOf(individual);
                int belowCount = 0;
                EdgeList belowEdges = new EdgeList();

                for(IEdgeCursor ec = individual.getOutEdgeCursor(); ec.ok(); ec.next()) {
                    Edge edge = ec.edge();
                    if(below[ordered.indexOf(edge.target())] > 0) {
                        belowEdges.add(edge);
                        ++belowCount;
                    }
                }

                if(belowCount > 0) {
                    double step = graph.getNodeLayout(individual).getWidth() / (belowCount + 1);
                    int[] relPos = new int[belowEdges.size()];
                    double[] offsets = new double[belowEdges.size()];

                    // relPos is the target's position minus the individual's; targets to the right
                    // are shifted down by twice the list size so they rank below all left ones.
                    // Each offset is step times one plus the number of edges with a larger relPos,
                    // so near left targets attach leftmost, near right targets rightmost and
                    // farther ones inward. Example: width 60, targets at -1 and +1 in a list of 5:
                    // step 20, offsets 20 and 40.
                    for(int j = 0; j < belowEdges.size(); ++j) {
                        relPos[j] = ordered.indexOf(((Edge)belowEdges.get(j)).target()) - indivPos;
                        if(relPos[j] > 0) {
                            relPos[j] -= ordered.size() * 2;
                        }

                        offsets[j] = step;

                        for(int k = 0; k < j; ++k) {
                            if(relPos[j] > relPos[k]) {
                                offsets[k] += step;
                            } else {
                                offsets[j] += step;
                            }
                        }
                    }

                    // Each edge leaves the individual's center line at its offset, drops to the
                    // target's center height and runs straight into the target's center.
                    for(int j = 0; j < belowEdges.size(); ++j) {
                        Edge edge = (Edge)belowEdges.get(j);
                        IEdgeLayout el = graph.getEdgeLayout(edge);
                        el.clearPoints();
                        el.setTargetPoint(new YPoint(0.0D, 0.0D));
                        double offset = offsets[j];
                        INodeLayout targetLayout = graph.getNodeLayout(edge.target());
                        double targetY = targetLayout.getY() + targetLayout.getHeight() / 2.0D;
                        INodeLayout nodeLayout = graph.getNodeLayout(individual);
                        el.setSourcePoint(new YPoint(offset - nodeLayout.getWidth() / 2.0D, 0.0D));
                        el.addPoint(nodeLayout.getX() + offset, targetY);
                    }
                }
            }

            // The insets of the first individual carry the room the families need: CENTER sets the
            // top inset to bottomY - baseY, BOTTOM sets the bottom inset to baseY - bottomY, and
            // TOP writes the old values back, all cut to int. Example: baseY 30, bottomY 70 gives
            // a top of 40 or a bottom of -40.
            YInsets oldInsets = (YInsets)this.owner.groupInsets.get(individuals.get(0));
            double top = oldInsets.top;
            double bottom = oldInsets.bottom;
            if(oldInsets != null && this.owner.alignment == VerticalNodeAlignment.CENTER) {
                top = bottomY - baseY;
                this.owner.groupInsets.set(individuals.get(0), YInsets.fromTLBR((int)top, oldInsets.left, (int)bottom, oldInsets.right));
                return;
            }

            if(oldInsets != null && this.owner.alignment == VerticalNodeAlignment.BOTTOM) {
                bottom = baseY - bottomY;
            }

            this.owner.groupInsets.set(individuals.get(0), YInsets.fromTLBR((int)top, oldInsets.left, (int)bottom, oldInsets.right));
        }

        /**
         * Takes the individual's unplaced families, sorts them by descendant count and then child
         * count, and inserts them around the individual by the sorting policy. It then puts each
         * family's unplaced other parent on the far side of the family and recurses into those
         * partners. A family whose other parent is already placed moves just before the rightmost
         * of its parents.
         */
        private void orderSuccessors(NodeList individuals, NodeList families, NodeList ordered, Node individual) {
            NodeList childFamilies = new NodeList();

            for(INodeCursor it = individual.getSuccessorCursor(); it.ok(); it.next()) {
                Node family = it.node();
                // remove returns false for families already placed, so each family is ordered
                // once.
                if(families.remove(family)) {
                    int count = this.countDescendants(family, individual, new NodeList(individual));
                    this.descendantCounts.setInt(family, count);
                    childFamilies.add(family);
                }
            }

            childFamilies.sort(this.sortComparator);
            IDataProvider typeDp = individual.getGraph().getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);
            boolean singleAtEnd = false;
            // A single family of an individual at the end of the row goes to its right, not its
            // left.
            if(childFamilies.size() == 1 && ordered.indexOf(individual) == ordered.size() - 1) {
                singleAtEnd = true;
            }

            // Strict policies: the families go after the whole row when the policy's sex matches
            // the individual, otherwise before it, where inserting at 0 reverses their order.
            if(this.owner.sortingPolicy == FamilyMembersSortingPolicy.FEMALE_ALWAYS_FIRST || this.owner.sortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST) {
                for(int i = 0; i < childFamilies.size(); ++i) {
                    if(this.owner.sortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST == FamilyType.MALE.equals(typeDp.get(individual))) {
                        ordered.add(childFamilies.get(i));
                    } else {
                        ordered.insert(0, childFamilies.get(i));
                    }
                }
            } else if(this.owner.sortingPolicy != FamilyMembersSortingPolicy.NO_SORTING && ordered.size() == 1 && childFamilies.size() == 1) {
                if(this.owner.sortingPolicy == FamilyMembersSortingPolicy.MALE_FIRST == FamilyType.MALE.equals(typeDp.get(individual))) {
                    ordered.add(childFamilies.get(0));
                } else {
                    ordered.insert(0, childFamilies.get(0));
                }
            } else {
                // alternate the families to the left and right of the individual
                int leftIdx = ordered.indexOf(individual);
                int rightIdx = ordered.indexOf(individual) + 1;

                // leftIdx stays put and rightIdx grows, so both sides fill outward and the
                // families with the highest counts end outermost. Example: row [P] with families
                // f0, f1, f2 gives [f2, f0, P, f1].
                for(int i = 0; i < childFamilies.size(); ++i) {
                    if(i % 2 == 0 && !singleAtEnd) {
                        ordered.insert(leftIdx, childFamilies.get(i));
                    } else {
                        ordered.insert(rightIdx, childFamilies.get(i));
                    }

                    ++rightIdx;
                }
            }

            NodeList partners = new NodeList();

            for(int i = 0; i < childFamilies.size(); ++i) {
                boolean hasOtherParent = false;
                Node family = (Node)childFamilies.get(i);
                Node partner = null;

                // Finds the first parent other than the individual; with none, partner ends as the
                // individual itself, which is no longer in individuals.
                for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                    partner = pc.node();
                    if(partner != individual) {
                        hasOtherParent = true;
                        break;
                    }
                }

                // An unplaced partner is inserted on the side of the family away from the
                // individual and queued for its own pass.
                if(individuals.remove(partner)) {
                    partners.add(partner);
                    int familyIdx = ordered.indexOf(family);
                    if(ordered.indexOf(individual) > familyIdx) {
                        ordered.insert(ordered.indexOf(family), partner);
                    } else {
                        ordered.insert(ordered.indexOf(family) + 1, partner);
                    }
                } else if(hasOtherParent) {
                    int insertIdx = 0;
                    ordered.remove(family);

                    for(INodeCursor pc = family.getPredecessorCursor(); pc.ok(); pc.next()) {
                        insertIdx = Math.max(ordered.indexOf(pc.node()), insertIdx);
                    }

                    ordered.insert(insertIdx, family);
                }
            }

            // Partners are expanded only after all of this individual's families are in the row.
            for(int i = 0; i < partners.size(); ++i) {
                this.orderSuccessors(individuals, families, ordered, (Node)partners.get(i));
            }

        }

        /**
         * Returns 1 for the family plus, for each parent other than initial not met before, the
         * counts of that parent's other families, recursively; the visited list keeps a shared
         * parent from being counted twice. Example: F with parents A (initial) and B, B also in G
         * with C, C also in H: 1 + (1 + 1) = 3.
         */
        private int countDescendants(Node family, Node initial, NodeList visited) {
            int result = 1;

            for(INodeCursor pred = family.getPredecessorCursor(); pred.ok(); pred.next()) {
                Node parent = pred.node();
                if(parent != initial && visited.indexOf(parent) == -1) {
                    visited.add(parent);

                    for(INodeCursor sCursor = parent.getSuccessorCursor(); sCursor.ok(); sCursor.next()) {
                        Node child = sCursor.node();
                        if(child != family) {
                            result += this.countDescendants(child, parent, visited);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Orders nodes by ascending center x in the given graph.
         */
        static class CenterXComparator implements Comparator<Object> {
            private LayoutGraph graph;
            private final FamilyTreeLayout.FamilyPlacer placer;

            CenterXComparator(FamilyTreeLayout.FamilyPlacer placer, LayoutGraph graph) {
                this.placer = placer;
                this.graph = graph;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return Comparators.compare(this.graph.getCenterX((Node)o1), this.graph.getCenterX((Node)o2));
            }
        }

        /**
         * Ascending by primary key, falling back to the secondary key on ties; here descendant
         * count first, then child count.
         */
        static class SortKeyComparator implements Comparator<Object> {
            private IDataProvider primaryKeys;
            private IDataProvider secondaryKeys;
            private final FamilyTreeLayout.FamilyPlacer placer;

            SortKeyComparator(FamilyTreeLayout.FamilyPlacer placer, IDataProvider primaryKeys, IDataProvider secondaryKeys) {
                this.placer = placer;
                this.primaryKeys = primaryKeys;
                this.secondaryKeys = secondaryKeys;
            }

            @Override
            public int compare(Object o1, Object o2) {
                int result = Comparators.compare(this.primaryKeys.getInt(o1), this.primaryKeys.getInt(o2));
                return result != 0?result:Comparators.compare(this.secondaryKeys.getInt(o1), this.secondaryKeys.getInt(o2));
            }
        }
    }

    /**
     * Ordered pair of nodes compared by identity, so (a, b) and (b, a) are different keys; it
     * records partner-family steps already tried in isReachableAvoiding.
     */
    private static final class NodePairKey {
        private final Node first;
        private final Node second;

        NodePairKey(Node first, Node second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(o != null && this.getClass() == o.getClass()) {
                FamilyTreeLayout.NodePairKey that = (FamilyTreeLayout.NodePairKey)o;
                return this.second != that.second?false:this.first == that.first;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return 31 * this.first.hashCode() + this.second.hashCode();
        }
    }

    /**
     * Brings the caller's groups back around the top layout: it unhides them, registers the
     * grouping maps applyLayoutCore prepared for them and the proxy groups, and runs its core. It
     * then hides the same nodes again and removes the providers under the four grouping keys.
     */
    private static final class HiddenNodesLayoutStage extends AbstractLayoutStage {
        private final LayoutGraphHider hider;
        private final IDataProvider groupProvider;
        private final INodeMap groupMap;
        private final INodeMap parentIdMap;
        private final INodeMap nodeIdMap;
        private final INodeMap insetsMap;

        public HiddenNodesLayoutStage(LayoutGraphHider hider, IDataProvider groupProvider, INodeMap groupMap, INodeMap parentIdMap, INodeMap nodeIdMap, INodeMap insetsMap, FamilyTreeLayout.EdgeTargetPointStage coreLayout) {
            super(coreLayout);
            this.hider = hider;
            this.groupProvider = groupProvider;
            this.groupMap = groupMap;
            this.parentIdMap = parentIdMap;
            this.nodeIdMap = nodeIdMap;
            this.insetsMap = insetsMap;
        }

        @Override
        public void applyLayout(LayoutGraph graph) {
            // Snapshot taken before unhideAll, so exactly these nodes can be hidden again
            // afterwards.
            NodeList hiddenNodes = new NodeList(this.hider.hiddenNodes());
            this.hider.unhideAll();
            // Without caller grouping the maps are not registered and the core sees the graph as
            // it is.
            if(this.groupProvider != null) {
                graph.addDataProvider(GroupingKeys.GROUP_DPKEY, this.groupMap);
                graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, this.parentIdMap);
                graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, this.nodeIdMap);
                graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, this.insetsMap);
            }

            this.applyLayoutCore(graph);
            this.hider.hide(hiddenNodes);
            graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
            graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
            graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
        }
    }

    /**
     * Runs its core once unless the hierarchic top layout is in use. Otherwise a first pass runs
     * with free ports into the individuals of marriage groups, groups whose entering edges arrived
     * crossed are mirrored, north ports are restored, and a second, incremental pass lets
     * FamilyPlacer keep the x order of the first.
     */
    static class FamilyArrangementStage extends AbstractLayoutStage {
        private FamilyTreeLayout.FamilyPlacer placer;
        private FamilyTreeLayout.EdgeTargetPointStage edgePoints;
        private final FamilyTreeLayout owner;

        FamilyArrangementStage(FamilyTreeLayout owner, ILayoutAlgorithm coreLayout, FamilyTreeLayout.FamilyPlacer placer, FamilyTreeLayout.EdgeTargetPointStage edgePoints) {
            super(coreLayout);
            this.owner = owner;
            this.placer = placer;
            this.edgePoints = edgePoints;
        }

        /**
         * A group counts as a marriage when it holds at most one family with children and its
         * individuals have exactly two incoming edges in total. Example: partners A and B, each
         * the child of one family, sharing one family with children: counts 1 and 2.
         */
        private boolean isMarriage(NodeList groupedNodes, IDataProvider typeDp) {
            int inCount = 0;
            int familyCount = 0;

            for(INodeCursor nc = groupedNodes.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                if(FamilyType.FAMILY.equals(typeDp.get(n))) {
                    if(n.outDegree() > 0) {
                        ++familyCount;
                    }
                } else {
                    inCount += n.inDegree();
                }
            }

            return familyCount <= 1 && inCount == 2;
        }

        /**
         * Marks marriage groups and clears the target port constraints of edges into their
         * individuals, so the first pass may end those edges anywhere.
         */
        private void markMarriageGroups(GroupingSupport groupingSupport, LayoutGraph graph, INodeMap isFoundGroup) {
            IDataProvider typeDp = graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);

            for(INodeCursor groupCursor = this.owner.groupProxyNodes.nodes(); groupCursor.ok(); groupCursor.next()) {
                Node groupNode = groupCursor.node();
                NodeList childList = groupingSupport.getChildren(groupNode);
                if(this.isMarriage(childList, typeDp)) {
                    isFoundGroup.setBool(groupNode, true);

                    for(INodeCursor cc = childList.nodes(); cc.ok(); cc.next()) {
                        Node n = cc.node();
                        if(!FamilyType.FAMILY.equals(typeDp.get(n))) {
                            for(IEdgeCursor ef = n.getInEdgeCursor(); ef.ok(); ef.next()) {
                                this.owner.targetPortConstraints.set(ef.edge(), null);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Compares the x order of the first and last individuals with in-edges against the order
         * of the target points the first pass chose for their first in-edges; if they disagree,
         * the group's children are mirrored across the group's vertical center line. Example:
         * bounds at x 100 with width 200 move a center at 150 to 250.
         */
        private void mirrorChildren(LayoutGraph graph, GroupingSupport groupingSupport, IDataProvider isFoundGroup, FamilyTreeLayout.EdgeTargetPointStage edgePoints) {
            IDataProvider typeDp = graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);

            for(INodeCursor groupCursor = this.owner.groupProxyNodes.nodes(); groupCursor.ok(); groupCursor.next()) {
                Node groupNode = groupCursor.node();
                if(isFoundGroup.getBool(groupNode)) {
                    NodeList children = groupingSupport.getChildren(groupNode);
                    Node firstNode = null;
                    Node secondNode = null;

                    for(INodeCursor il = children.nodes(); il.ok(); il.next()) {
                        Node n = il.node();
                        if(!FamilyType.FAMILY.equals(typeDp.get(n)) && n.inDegree() > 0) {
                            if(firstNode == null) {
                                firstNode = n;
                            } else {
                                secondNode = n;
                            }
                        }
                    }

                    if(firstNode != null && secondNode != null) {
                        double firstX = graph.getCenterX(firstNode);
                        double secondX = graph.getCenterX(secondNode);
                        double oldFirstX = edgePoints.getSavedTargetPoint(firstNode.firstInEdge()).x;
                        double oldSecondX = edgePoints.getSavedTargetPoint(secondNode.firstInEdge()).x;
                        // mirror the group when the order differs from the saved target points
                        boolean swapped = firstX > secondX && oldFirstX < oldSecondX || firstX < secondX && oldFirstX > oldSecondX;
                        if(swapped) {
                            YRectangle bounds = graph.getBoundingBox(groupNode);

                            for(INodeCursor iter = children.nodes(); iter.ok(); iter.next()) {
                                Node n = iter.node();
                                graph.setCenter(n, bounds.getX() + bounds.getWidth() - (graph.getCenterX(n) - bounds.getX()), graph.getCenterY(n));
                            }
                        }
                    }
                }
            }

        }

        /**
         * Puts the top-center target point and strong NORTH constraint back on edges into
         * marriage-group individuals before the second pass.
         */
        private void routeChildEdges(LayoutGraph graph, GroupingSupport groupingSupport, IDataProvider isFoundGroup) {
            IDataProvider typeDp = graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);

            for(INodeCursor groupCursor = this.owner.groupProxyNodes.nodes(); groupCursor.ok(); groupCursor.next()) {
                Node groupNode = groupCursor.node();
                if(isFoundGroup.getBool(groupNode)) {
                    for(INodeCursor iter = groupingSupport.getChildren(groupNode).nodes(); iter.ok(); iter.next()) {
                        Node n = iter.node();
                        if(!FamilyType.FAMILY.equals(typeDp.get(n))) {
                            for(IEdgeCursor ef = n.getInEdgeCursor(); ef.ok(); ef.next()) {
                                Edge e = ef.edge();
                                graph.setTargetPointRel(e, new YPoint(0.0D, -graph.getNodeLayout(n).getHeight() / 2.0D));
                                this.owner.targetPortConstraints.set(e, PortConstraint.create(PortSide.NORTH, true));
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void applyLayout(LayoutGraph graph) {
            // Without the hierarchic top layout only a single pass runs.
            if(!this.owner.usesHierarchicTopLayout()) {
                this.getCoreLayout().applyLayout(graph);
                return;
            }

            GroupingSupport groupingSupport = new GroupingSupport(graph);
            INodeMap isFoundGroup = Maps.createHashedNodeMap();
            this.markMarriageGroups(groupingSupport, graph, isFoundGroup);
            this.getCoreLayout().applyLayout(graph);
            this.mirrorChildren(graph, groupingSupport, isFoundGroup, this.edgePoints);
            this.routeChildEdges(graph, groupingSupport, isFoundGroup);
            // The insets FamilyPlacer wrote in the first pass become the group insets of the
            // second.
            graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, this.owner.groupInsets);
            ILayoutAlgorithm top = this.edgePoints.getCoreLayout();
            // The cast holds because usesHierarchicTopLayout already checked this layout or its
            // core.
            HierarchicLayout hchl = (HierarchicLayout)(top instanceof ILayoutStage ? ((ILayoutStage)top).getCoreLayout() : top);
            // Incremental mode together with x sorting keeps the first pass's arrangement; both
            // switches are reset afterwards so the next run starts from scratch.
            hchl.setLayoutMode(LayoutMode.INCREMENTAL);
            this.placer.setSortByCenterX(true);
            this.getCoreLayout().applyLayout(graph);
            hchl.setLayoutMode(LayoutMode.FROM_SCRATCH);
            this.placer.setSortByCenterX(false);
            // Clears any incremental hints provider left under this key.
            graph.removeDataProvider(HierarchicLayout.INCREMENTAL_HINTS_DPKEY);
            groupingSupport.dispose();
        }
    }

    /**
     * Runs the top layout and then, when it is hierarchic, records each edge's absolute target
     * point by visiting every node's in-edges, which reaches each edge once. The map lives as long
     * as the stage, so the second pass overwrites the points of the first.
     */
    static class EdgeTargetPointStage extends AbstractLayoutStage {
        private IEdgeMap targetPoints;
        private final FamilyTreeLayout owner;

        public EdgeTargetPointStage(FamilyTreeLayout owner, ILayoutAlgorithm coreLayout) {
            super(coreLayout);
            this.owner = owner;
            this.targetPoints = Maps.createHashedEdgeMap();
        }

        /**
         * Returns the last recorded point, or null for an edge never recorded.
         */
        public YPoint getSavedTargetPoint(Edge edge) {
            return (YPoint)this.targetPoints.get(edge);
        }

        @Override
        public void applyLayout(LayoutGraph graph) {
            this.getCoreLayout().applyLayout(graph);
            if(this.owner.usesHierarchicTopLayout()) {
                for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                    for(IEdgeCursor ec = nc.node().getInEdgeCursor(); ec.ok(); ec.next()) {
                        Edge edge = ec.edge();
                        this.targetPoints.set(edge, graph.getTargetPointAbs(edge));
                    }
                }
            }

        }
    }
}
