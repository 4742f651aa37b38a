/*
 * Bundles edges that share a source or target group key by routing them through extra group nodes,
 * and afterwards turns the computed layout back into routes for the original edges.
 * buildEdgeGroups walks each pair of adjacent layers. It inserts a layer of source group nodes
 * below the upper layer and a layer of target group nodes above the lower one, replaces every
 * grouped edge by dummy edges and connectors through those nodes, records which originals each
 * dummy stands for, and finally hides the originals. restoreEdgeGroups unhides the originals and
 * rebuilds each one's bends by following the dummy chain, using the group maps and per-group
 * connector maps filled during building; it then removes the group nodes. routeGroupEdges can then
 * replace right-angle corners of polyline or octilinear group routes with short diagonal segments.
 * The fields carry state from buildEdgeGroups to restoreEdgeGroups and getDummyEdges until clear
 * drops it.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EdgeGroupLayouter {
    /**
     * Largest coordinate difference at which a segment still counts as vertical or horizontal in
     * the routing checks, e.g. dx 0.5 over dy 40 is vertical, dx 0.6 is not.
     */
    private static final double STRAIGHT_TOLERANCE = 0.51;
    /**
     * Safety margin added to the space a corner cut needs, and subtracted from the space it may
     * use when the cut has to shrink.
     */
    private static final double UNIT_OFFSET = 1;
    /**
     * Divides the edge distance so that a 45-degree corner cut with legs of edgeDistance/√2 has a
     * diagonal of about edgeDistance, before layoutCosts adjusts the value.
     */
    private static final double SQRT_2 = Math.sqrt(2);
    /**
     * The list of edge groups to place near the layer of their sources.
     */
    private YList sourceGroupNodes;
    /**
     * The list of edge groups to place near the layer of their targets.
     */
    private YList targetGroupNodes;
    /**
     * Maps each source group node to its EdgeGroup; restoreEdgeGroups uses it to tell which nodes
     * on a dummy chain are source group nodes.
     */
    private SimpleMap sourceGroupByNode;
    /**
     * Maps each target group node to its EdgeGroup; getNextTargetConnector looks up the group of
     * the node it is currently standing on here.
     */
    private SimpleMap targetGroupByNode;
    /**
     * Resolves a computed lane index to a lane descriptor in assignSwimlane; while it is null,
     * buildEdgeGroups assigns no lanes to group nodes.
     */
    private SwimlaneSorter laneProvider;
    /**
     * Keyed by dummy edge; each value is an EdgeList of the edges that dummy stands for, filled by
     * recordDummyEdge during buildEdgeGroups.
     */
    private IEdgeMap dummyEdgesByEdge;

    /**
     * Must be set before buildEdgeGroups runs if group nodes are to receive swimlanes.
     */
    void setLaneProvider(SwimlaneSorter laneProvider) {
        this.laneProvider = laneProvider;
    }

    /**
     * Answers whether every edge of the group carries a sequence-incremental hint, so that the
     * dummies built for the group can carry that hint as well. A missing hint map, a missing hint
     * or any other hint type makes the answer false.
     */
    private static boolean allSequenceIncremental(EdgeGroup group, HierarchicLayoutCore.IncrementalHintMap hintsMap) {
        final boolean alternateFlow = NodeDataType.isAlternateFlow();
        if (hintsMap == null) {
            return false;
        }
        for (ICursor cursor = group.groupEdges.cursor(); cursor.ok(); cursor.next()) {
            HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint)hintsMap.get(cursor.current());
            // Hint types are compared through their byte values.
            if (hint == null || !((byte)hint.getType().value() == (byte)IncrementalHintType.SEQUENCE_INCREMENTALLY.value())) {
                return false;
            }
            if (alternateFlow) {
                break;
            }
        }
        return true;
    }

    /**
     * Records that the given dummy edge represents the given original edge.
     */
    private void recordDummyEdge(Edge dummyEdge, Edge originalEdge) {
        // Creates the list on first use. A dummy shared by several originals, such as one peer
        // edge for all group edges of a source node, collects all of them in call order, and
        // nothing stops the same edge from being added twice.
        EdgeList dummyList = (EdgeList)dummyEdgesByEdge.get(dummyEdge);
        if (dummyList == null) {
            dummyList = new EdgeList();
            dummyEdgesByEdge.set(dummyEdge, dummyList);
        }
        dummyList.add(originalEdge);
    }

    /**
     * Returns the original edges represented by the given dummy edge.
     */
    EdgeList getDummyEdges(Edge dummyEdge) {
        // Null before buildEdgeGroups, after clear, and for any edge never recorded as a dummy.
        if (dummyEdgesByEdge != null) {
            return (EdgeList)dummyEdgesByEdge.get(dummyEdge);
        } else {
            return null;
        }
    }

    /**
     * Inserts layers with source and target group nodes and replaces the grouped edges by dummy edges
     * that pass through these group nodes. The original edges are hidden afterwards.
     */
    public void buildEdgeGroups(
            LayoutGraph graph,
            ILayers currentLayersOfGraph,
            final ILayoutDataProvider hierarchicLayouterData,
            IItemFactory itemFactory,
            IEdgeMap labelLayoutMap,
            WrappedObjectDataProvider labelDpKey,
            HierarchicLayoutCore.IncrementalHintMap incrementalHints,
            GroupNodeFilter postDependencyDeterminer) {
        final boolean standardFlow = NodeDataType.isStandardFlow();
        // Swimlane placement of group nodes needs both an active grouping support object from this
        // data provider key and a lane provider.
        IDataProvider gcProvider =
                graph.getDataProvider(HierarchicLayoutCore.GROUPING_SUPPORT_DP_KEY);
        GroupingSupport gcData =
                gcProvider != null ? (GroupingSupport)gcProvider.get(graph) : null;
        boolean swimlaneGrouping = gcData != null && gcData.isActive() && laneProvider != null;

        // When exclusions are enabled, any edge they exclude is skipped by both the source and the
        // target pass and keeps its ordinary route.
        GroupingExclusions arrayFinder = GroupingExclusions.forGraph(graph);
        boolean enforceOrdering = arrayFinder != null && arrayFinder.isEnabled();

        // Fresh maps on each call, so nothing from an earlier build carries over.
        sourceGroupByNode = new SimpleMap();
        targetGroupByNode = new SimpleMap();

        dummyEdgesByEdge = Maps.createHashedEdgeMap();

        // Hiding is deferred to the end because both passes walk the in and out edges of layer
        // nodes; an edge that has both a source and a target group must still be visible when the
        // target pass of its lower layer collects it.
        final List edgesToHide = new ArrayList(255);
        // An edge with both groups is visited by the source pass and again by the target pass;
        // this set keeps it from being queued for hiding twice.
        final SimpleSet unmappedOriginalEdges = new SimpleSet();

        sourceGroupNodes = new YList();
        targetGroupNodes = new YList();

        // Group key to the latest source EdgeGroup of that key that still has pending edges. Lower
        // layers continue its chain from here, and the target pass finds the source group node of
        // a doubly grouped edge here.
        final Map currentSourceGroups = new HashMap();
        // Group key to the last target EdgeGroup created for that key, so a new target group node
        // of the same key can be linked to the one above it.
        final Map currentTargetGroups = new HashMap();

        // Per pass, groupsInLayer finds a layer's group by key while ggs keeps the groups in the
        // order they were first seen.
        final Map groupsInLayer = new HashMap();
        final List ggs = new ArrayList(255);

        // Label buffers: labels collected for the current source peer, labels collected for the
        // current target peer, and labels of the current edge that belong on the middle segment.
        final List labelLayoutDataWithPreferredSourcePlacement = new ArrayList();
        final List labelLayoutDataWithPreferredTargetPlacement = new ArrayList();
        final List labelsNotPlacedAtEndpoint = new ArrayList();

        // The bound is re-read on each turn because inserted layers grow the list. The
        // pre-increments at each insert move layerIndex past the new layers, so the loop's own
        // increment lands on nextLayer; e.g. layers A,B become A,S,T,B with index 0→1→2 and then
        // 3, which is B.
        for (int layerIndex = 0; layerIndex < currentLayersOfGraph.size() - 1; layerIndex++) {
            final ILayer currentLayer = currentLayersOfGraph.getLayer(layerIndex);
            final ILayer nextLayer = currentLayersOfGraph.getLayer(layerIndex + 1);

            groupsInLayer.clear();
            ggs.clear();

            // collect the source groups of the edges leaving the current layer downwards
            for (ListCell nodeCell = currentLayer.getList().firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
                for (Edge edge = ((Node)nodeCell.getInfo()).firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
                    // Only edges going down to a later layer are grouped here; edges to the same
                    // or an earlier layer are left alone.
                    if (hierarchicLayouterData.getNodeData(edge.target()).getLayer() > currentLayer.getIndex()
                            && (!enforceOrdering || !arrayFinder.isExcluded(edge))) {
                        Object srcGroup = hierarchicLayouterData.getEdgeData(edge).getSourceGroup();

                        if (srcGroup != null) {
                            EdgeGroup currentEdgeGroup = (EdgeGroup)groupsInLayer.get(srcGroup);
                            if (currentEdgeGroup == null) {
                                currentEdgeGroup = new EdgeGroup(srcGroup);
                                groupsInLayer.put(srcGroup, currentEdgeGroup);
                                ggs.add(currentEdgeGroup);
                            }
                            currentEdgeGroup.groupEdges.add(edge);
                        }
                    }
                    if (!standardFlow) {
                        break;
                    }
                }
                if (!standardFlow) {
                    break;
                }
            }

            // No source groups in this layer means no layer is inserted.
            if (groupsInLayer.size() > 0) {
                // so we have groups. create the group nodes and connectors now
                final ILayer sourceGroupLayer = currentLayersOfGraph.insert(LayerType.SOURCE_GROUP_NODES, ++layerIndex);
                sourceGroupLayer.setRow(currentLayer.getRow());

                // Groups are handled in the reverse of the order in which they were first seen in
                // the layer, which fixes the order in which their group nodes are created.
                for (int i = ggs.size() - 1; i >= 0; i--) {
                    EdgeGroup currentEdgeGroup = (EdgeGroup)ggs.get(i);
                    boolean seqIncremental = allSequenceIncremental(currentEdgeGroup, incrementalHints);
                    sourceGroupNodes.add(currentEdgeGroup);
                    Node groupNode = itemFactory.createEdgeGroupNode(sourceGroupLayer, currentEdgeGroup.groupKey);
                    currentEdgeGroup.groupNode = groupNode;
                    sourceGroupByNode.add(groupNode, currentEdgeGroup);
                    // A group of the same key from a higher layer still holding pending edges; its
                    // chain is extended down to this layer instead of being started again.
                    EdgeGroup previous = (EdgeGroup)currentSourceGroups.get(currentEdgeGroup.groupKey);
                    if (previous != null) {
                        // continue the chain of the same source group from an upper layer
                        Edge edgePeer = previous.pendingEdges.isEmpty() ? null : (Edge)previous.pendingEdges.iterator()
                                .next();

                        // Connector from the upper group node down to the new one of the same key.
                        Edge dummy =
                                itemFactory.createGroupNodeConnectorEdge(previous.groupNode, groupNode, edgePeer);
                        // The connector takes the largest thickness, crossing cost and priority of
                        // the edges entering the upper group node, and records those in-edges,
                        // which are dummies themselves, as represented by it.
                        for (IEdgeCursor ec = previous.groupNode.getInEdgeCursor((Edge)null); ec.ok(); ec.next()) {
                            Edge inEdge = ec.edge();
                            copyThickness(dummy, inEdge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(dummy, inEdge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(dummy, inEdge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(dummy, inEdge);
                            if (!standardFlow) {
                                break;
                            }
                        }
                        if (seqIncremental) {
                            incrementalHints.putHint(dummy, HierarchicLayoutCore.IncrementalHint.SEQUENCE_INCREMENTAL_HINT);
                        }
                        // Doubly link the two groups and their connector, so restoreEdgeGroups can
                        // use nextConnector when a group has no per-edge connector.
                        currentEdgeGroup.previousConnector = dummy;
                        previous.nextConnector = dummy;
                        currentEdgeGroup.previousGroup = previous;
                        previous.nextGroup = currentEdgeGroup;

                        for (Edge pendingEdge : (List<Edge>)(List)previous.pendingEdges) {
                            boolean existingEdge = currentEdgeGroup.connectedEdges.contains(pendingEdge);
                            if (!existingEdge) {
                                currentEdgeGroup.connectedEdges.add(pendingEdge);
                                currentEdgeGroup.pendingEdges.add(pendingEdge);
                            }
                            if (!standardFlow) {
                                break;
                            }
                        }
                        previous.pendingEdges.clear();
                        previous.pendingEdges = null;
                        previous.connectedEdges.clear();
                        previous.connectedEdges = null;
                    }

                    // Lane ranges: the group pair covers the lanes of this group's own source
                    // nodes, and the connected pair covers the lanes of the targets.
                    SwimlaneDescriptor maxGroupSlimlane = null;
                    SwimlaneDescriptor minGroupSlimlane = null;
                    SwimlaneDescriptor maxConnectedLane = null;
                    SwimlaneDescriptor minConnectedLane = null;

                    // Peer edge from the current source node into the group node. groupEdges holds
                    // the edges of one source node next to each other, because they were collected
                    // node by node, so one peer serves each source node.
                    Edge edgePeer = null;
                    labelLayoutDataWithPreferredSourcePlacement.clear();
                    for (ListCell edgeCell = currentEdgeGroup.groupEdges.firstCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                        Edge edge = (Edge)edgeCell.getInfo();

                        labelsNotPlacedAtEndpoint.clear();
                        Node source = edge.source();

                        // A new source node: first flush the labels buffered for the previous peer
                        // onto it, then create the peer for this node.
                        if (!(edgePeer != null && source == edgePeer.source())) {
                            if (labelLayoutDataWithPreferredSourcePlacement.size() > 0 && edgePeer != null) {
                                labelLayoutMap.set(edgePeer,
                                        (LabelLayoutData[])labelLayoutDataWithPreferredSourcePlacement.toArray(
                                                new LabelLayoutData[labelLayoutDataWithPreferredSourcePlacement.size()]));
                                labelLayoutDataWithPreferredSourcePlacement.clear();
                            }
                            edgePeer = itemFactory.createDummyEdge(source, groupNode, edge, true, false);

                            // A peer shared by several edges ends up with the largest thickness,
                            // crossing cost and priority among them, since the copy helpers only
                            // ever raise values.
                            copyThickness(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(edgePeer, edge);

                            if (seqIncremental) {
                                incrementalHints.putHint(edgePeer, HierarchicLayoutCore.IncrementalHint.SEQUENCE_INCREMENTAL_HINT);
                            }
                            // Widen the range of source lanes; the group node is later clamped
                            // into it.
                            if (swimlaneGrouping) {
                                INodeData nData = hierarchicLayouterData.getNodeData(source);
                                if (nData != null) {
                                    final SwimlaneDescriptor swimLaneDescriptor = nData.getSwimLaneDescriptor();
                                    if (swimLaneDescriptor != null) {
                                        final int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
                                        if (minGroupSlimlane == null || minGroupSlimlane.getComputedLaneIndex() > laneIndex) {
                                            minGroupSlimlane = swimLaneDescriptor;
                                        }
                                        if (maxGroupSlimlane == null || maxGroupSlimlane.getComputedLaneIndex() < laneIndex) {
                                            maxGroupSlimlane = swimLaneDescriptor;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Same source as the previous edge: reuse the peer, raise its
                            // attributes to cover this edge and record the edge on it.
                            copyThickness(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(edgePeer, edge);
                        }

                        // Labels that prefer the source end, or the target end for post-dependency
                        // labels, stay on the peer next to the source; all others go with the
                        // segment after the group node. Labels are read from last to first, so the
                        // buffers hold them in reverse.
                        if (labelLayoutMap != null) {
                            LabelLayoutData[] owningLabels = (LabelLayoutData[])labelDpKey.get(edge);
                            if (owningLabels != null && owningLabels.length > 0) {
                                for (int li = owningLabels.length - 1; li >= 0; li--) {
                                    boolean isPostDependency =
                                            GroupNodeFilter.isPostDependency(hierarchicLayouterData, postDependencyDeterminer, edge, owningLabels[li]);

                                    PreferredPlacementDescriptor ppd =
                                            owningLabels[li].getPreferredPlacementDescriptor();

                                    // && binds tighter than ||, so this reads (not post-dependency
                                    // and at source) or (post-dependency and at target).
                                    if (!isPostDependency && (ppd.isAtSource() || ppd.isAtSourcePort()) ||
                                            isPostDependency && (ppd.isAtTarget() || ppd.isAtTargetPort())) {
                                        labelLayoutDataWithPreferredSourcePlacement.add(owningLabels[li]);
                                        if (!standardFlow) {
                                            labelsNotPlacedAtEndpoint.add(owningLabels[li]);
                                        }
                                    } else {
                                        labelsNotPlacedAtEndpoint.add(owningLabels[li]);
                                    }
                                }
                            }
                        }

                        Object targetGroup = hierarchicLayouterData.getEdgeData(edge).getTargetGroup();
                        // The edge has no target group, so the group node connects straight to the
                        // original target. connectorsByEdge stores that dummy so restoreEdgeGroups
                        // can find the next hop for this edge.
                        if (targetGroup == null) {
                            // no target group: connect the group node directly to the original target
                            Edge dummy = itemFactory.createDummyEdge(groupNode, edge.target(), edge, false, true);

                            copyThickness(dummy, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(dummy, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(dummy, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(dummy, edge);

                            currentEdgeGroup.connectorsByEdge.add(edge, dummy);

                            // The direct dummy inherits the original edge's own hint, which may be
                            // null, not the group-wide sequence hint.
                            if (incrementalHints != null) {
                                incrementalHints.putHint(dummy, (HierarchicLayoutCore.IncrementalHint)incrementalHints.get(edge));
                            }
                            // Labels not placed at an endpoint go on this direct dummy.
                            if (labelsNotPlacedAtEndpoint.size() > 0) {
                                labelLayoutMap.set(dummy,
                                        (LabelLayoutData[])labelsNotPlacedAtEndpoint.toArray(
                                                new LabelLayoutData[labelsNotPlacedAtEndpoint.size()]));
                            }
                        } else {
                            // keep the edge pending until the group node of its target group is created
                            boolean existingEdge = currentEdgeGroup.connectedEdges.contains(edge);
                            if (!existingEdge) {
                                currentEdgeGroup.connectedEdges.add(edge);
                                currentEdgeGroup.pendingEdges.add(edge);
                            }
                        }

                        // Widen the range of target lanes, which gives the middle lane for the
                        // group node.
                        if (swimlaneGrouping) {
                            INodeData nData = hierarchicLayouterData.getNodeData(edge.target());
                            if (nData != null) {
                                final SwimlaneDescriptor swimLaneDescriptor = nData.getSwimLaneDescriptor();
                                if (swimLaneDescriptor != null) {
                                    final int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
                                    if (minConnectedLane == null || minConnectedLane.getComputedLaneIndex() > laneIndex) {
                                        minConnectedLane = swimLaneDescriptor;
                                    }
                                    if (maxConnectedLane == null || maxConnectedLane.getComputedLaneIndex() < laneIndex) {
                                        maxConnectedLane = swimLaneDescriptor;
                                    }
                                }
                            }
                        }

                        // Queue each original edge for hiding once.
                        if (!unmappedOriginalEdges.contains(edge)) {
                            unmappedOriginalEdges.add(edge);
                            edgesToHide.add(edge);
                        }
                    }
                    // Flush the labels buffered for the last peer of this group.
                    if (labelLayoutDataWithPreferredSourcePlacement.size() > 0 && edgePeer != null) {
                        labelLayoutMap.set(edgePeer,
                                (LabelLayoutData[])labelLayoutDataWithPreferredSourcePlacement.toArray(
                                        new LabelLayoutData[labelLayoutDataWithPreferredSourcePlacement.size()]));
                        labelLayoutDataWithPreferredSourcePlacement.clear();
                    }

                    // Only groups with pending edges stay reachable by key; otherwise the chain
                    // for this key ends at this layer.
                    if (!currentEdgeGroup.pendingEdges.isEmpty()) {
                        currentSourceGroups.put(currentEdgeGroup.groupKey, currentEdgeGroup);
                    }

                    if (swimlaneGrouping) {
                        assignSwimlane(groupNode, minGroupSlimlane, maxGroupSlimlane, minConnectedLane, maxConnectedLane,
                                hierarchicLayouterData);
                    }
                }
            }

            // Reset both collections for the target pass over the next layer.
            groupsInLayer.clear();
            ggs.clear();

            // collect the target groups of the edges entering the next layer from above
            for (ListCell nodeCell = nextLayer.getList().firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
                for (Edge edge = ((Node)nodeCell.getInfo()).firstInEdge(); edge != null; edge = edge.nextInEdge()) {
                    // Only edges entering nextLayer from an earlier layer are target-grouped.
                    if (hierarchicLayouterData.getNodeData(edge.source()).getLayer() < nextLayer.getIndex()
                            && (!enforceOrdering || !arrayFinder.isExcluded(edge))) {
                        Object targetGroup = hierarchicLayouterData.getEdgeData(edge).getTargetGroup();
                        if (targetGroup != null) {
                            EdgeGroup currentEdgeGroup = (EdgeGroup)groupsInLayer.get(targetGroup);
                            if (currentEdgeGroup == null) {
                                currentEdgeGroup = new EdgeGroup(targetGroup);
                                groupsInLayer.put(targetGroup, currentEdgeGroup);
                                ggs.add(currentEdgeGroup);
                            }
                            currentEdgeGroup.groupEdges.add(edge);
                        }
                    }
                    if (!standardFlow) {
                        break;
                    }
                }
            }

            if (groupsInLayer.size() > 0) {
                // Inserted right after the source group layer, or after the current layer if there
                // was none, so it lies directly above nextLayer and shares its row.
                final ILayer targetGroupLayer = currentLayersOfGraph.insert(LayerType.TARGET_GROUP_NODES, ++layerIndex);
                targetGroupLayer.setRow(nextLayer.getRow());

                for (int i = ggs.size() - 1; i >= 0; i--) {
                    EdgeGroup currentEdgeGroup = (EdgeGroup)ggs.get(i);
                    boolean seqIncremental = allSequenceIncremental(currentEdgeGroup, incrementalHints);
                    targetGroupNodes.add(currentEdgeGroup);
                    Node groupNode = itemFactory.createEdgeGroupNode(targetGroupLayer, currentEdgeGroup.groupKey);
                    currentEdgeGroup.groupNode = groupNode;
                    targetGroupByNode.add(groupNode, currentEdgeGroup);
                    EdgeGroup previous = (EdgeGroup)currentTargetGroups.get(currentEdgeGroup.groupKey);
                    if (previous != null) {
                        previous.nextGroup = currentEdgeGroup;
                        currentEdgeGroup.previousGroup = previous;
                    }

                    // Always overwritten, so the entry holds the lowest target group of this key
                    // built so far.
                    currentTargetGroups.put(currentEdgeGroup.groupKey, currentEdgeGroup);

                    SwimlaneDescriptor maxGroupSlimlane = null;
                    SwimlaneDescriptor minGroupSlimlane = null;
                    SwimlaneDescriptor maxConnectedLane = null;
                    SwimlaneDescriptor minConnectedLane = null;

                    // Peer edge from the group node to the current target node, reused for
                    // consecutive group edges with the same target.
                    Edge edgePeer = null;
                    labelLayoutDataWithPreferredTargetPlacement.clear();
                    for (ListCell edgeCell = currentEdgeGroup.groupEdges.firstCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                        labelsNotPlacedAtEndpoint.clear();
                        // Unlike the target-side buffer, which collects labels per peer, the
                        // source-side buffer is rebuilt for each edge because it goes onto that
                        // edge's own incoming dummy.
                        labelLayoutDataWithPreferredSourcePlacement.clear();
                        Edge edge = (Edge)edgeCell.getInfo();
                        Node target = edge.target();

                        // A new target node: flush the target-side labels onto the previous peer
                        // before creating the next one.
                        if (!(edgePeer != null && target == edgePeer.target())) {
                            if (labelLayoutDataWithPreferredTargetPlacement.size() > 0 && edgePeer != null) {
                                // assign from preferred placement
                                labelLayoutMap.set(edgePeer,
                                        (LabelLayoutData[])labelLayoutDataWithPreferredTargetPlacement.toArray(
                                                new LabelLayoutData[labelLayoutDataWithPreferredTargetPlacement.size()]));
                                labelLayoutDataWithPreferredTargetPlacement.clear();
                            }
                            edgePeer = itemFactory.createDummyEdge(groupNode, target, edge, false, true);

                            copyThickness(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(edgePeer, edge);

                            if (seqIncremental) {
                                incrementalHints.putHint(edgePeer, HierarchicLayoutCore.IncrementalHint.SEQUENCE_INCREMENTAL_HINT);
                            }

                            if (swimlaneGrouping) {
                                INodeData nData = hierarchicLayouterData.getNodeData(target);
                                if (nData != null) {
                                    final SwimlaneDescriptor swimLaneDescriptor = nData.getSwimLaneDescriptor();
                                    if (swimLaneDescriptor != null) {
                                        final int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
                                        if (minGroupSlimlane == null || minGroupSlimlane.getComputedLaneIndex() > laneIndex) {
                                            minGroupSlimlane = swimLaneDescriptor;
                                        }
                                        if (maxGroupSlimlane == null || maxGroupSlimlane.getComputedLaneIndex() < laneIndex) {
                                            maxGroupSlimlane = swimLaneDescriptor;
                                        }
                                    }
                                }
                            }
                        } else {
                            copyThickness(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(edgePeer, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(edgePeer, edge);
                        }

                        if (labelLayoutMap != null) {
                            LabelLayoutData[] owningLabels = (LabelLayoutData[])labelDpKey.get(edge);
                            if (owningLabels != null && owningLabels.length > 0) {
                                for (int li = owningLabels.length - 1; li >= 0; li--) {
                                    boolean isPostDependency =
                                            GroupNodeFilter.isPostDependency(hierarchicLayouterData, postDependencyDeterminer, edge, owningLabels[li]);

                                    PreferredPlacementDescriptor ppd =
                                            owningLabels[li].getPreferredPlacementDescriptor();

                                    // Three-way split: labels placed at the target end go with the
                                    // peer, labels placed at the source end go onto this edge's
                                    // incoming segment, and the rest go on the middle segment.
                                    if (!isPostDependency && (ppd.isAtTarget() || ppd.isAtTargetPort()) ||
                                            isPostDependency && (ppd.isAtSource() || ppd.isAtSourcePort())) {
                                        labelLayoutDataWithPreferredTargetPlacement.add(owningLabels[li]);
                                    } else if (!isPostDependency && (ppd.isAtSource() || ppd.isAtSourcePort()) ||
                                            isPostDependency && (ppd.isAtTarget() || ppd.isAtTargetPort())) {
                                        labelLayoutDataWithPreferredSourcePlacement.add(owningLabels[li]);
                                        if (!standardFlow) {
                                            labelsNotPlacedAtEndpoint.add(owningLabels[li]);
                                        }
                                    } else {
                                        labelsNotPlacedAtEndpoint.add(owningLabels[li]);
                                    }
                                }
                            }
                        }

                        Object sourceGroup = hierarchicLayouterData.getEdgeData(edge).getSourceGroup();
                        EdgeGroup chainGroup = currentEdgeGroup;
                        // No source group: a dummy runs from the original source into the group
                        // node and takes this edge's hint, source-end labels and middle labels,
                        // joined into one array when both lists are present.
                        if (sourceGroup == null) {
                            Edge dummy = itemFactory.createDummyEdge(edge.source(), chainGroup.groupNode, edge, true, false);

                            copyThickness(dummy, edge, hierarchicLayouterData, itemFactory);
                            copyCrossingCost(dummy, edge, hierarchicLayouterData, itemFactory);
                            copyCriticalEdgePriority(dummy, edge, hierarchicLayouterData, itemFactory);
                            recordDummyEdge(dummy, edge);
                            if (incrementalHints != null) {
                                incrementalHints.putHint(dummy, (HierarchicLayoutCore.IncrementalHint)incrementalHints.get(edge));
                            }
                            chainGroup.connectorsByEdge.add(edge, dummy);
                            if (labelsNotPlacedAtEndpoint.size() > 0) {
                                if (labelLayoutDataWithPreferredSourcePlacement.size() > 0) {
                                    labelLayoutDataWithPreferredSourcePlacement.addAll(labelsNotPlacedAtEndpoint);
                                    labelLayoutMap.set(dummy,
                                            (LabelLayoutData[])labelLayoutDataWithPreferredSourcePlacement.toArray(
                                                    new LabelLayoutData[labelLayoutDataWithPreferredSourcePlacement.size()]));
                                } else {
                                    labelLayoutMap.set(dummy,
                                            (LabelLayoutData[])labelsNotPlacedAtEndpoint.toArray(
                                                    new LabelLayoutData[labelsNotPlacedAtEndpoint.size()]));
                                }
                            } else if (labelLayoutDataWithPreferredSourcePlacement.size() > 0) {
                                labelLayoutMap.set(dummy,
                                        (LabelLayoutData[])labelLayoutDataWithPreferredSourcePlacement.toArray(
                                                new LabelLayoutData[labelLayoutDataWithPreferredSourcePlacement.size()]));
                            }
                        } else {
                            // The source pass left this edge pending, so its key maps to the
                            // source group that holds it now. sgnLayer bounds the walk up the
                            // target chain.
                            EdgeGroup sgn = (EdgeGroup)currentSourceGroups.get(sourceGroup);
                            int sgnLayer = hierarchicLayouterData.getNodeData(sgn.groupNode).getLayer();

                            // walk up the chain of target group nodes that lie below the source group node
                            while (chainGroup.previousGroup != null &&
                                    hierarchicLayouterData.getNodeData(chainGroup.previousGroup.groupNode).getLayer() > sgnLayer) {
                                // Both ends of the connector are set in one assignment so the two
                                // groups stay consistent; an existing connector is reused and only
                                // raised and recorded.
                                if (chainGroup.previousConnector == null) {
                                    // create connectors
                                    chainGroup.previousConnector =
                                            chainGroup.previousGroup.nextConnector =
                                                    itemFactory.createGroupNodeConnectorEdge(chainGroup.previousGroup
                                                            .groupNode, chainGroup.groupNode, edge);
                                    copyThickness(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    copyCrossingCost(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    copyCriticalEdgePriority(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    recordDummyEdge(chainGroup.previousConnector, edge);
                                    if (seqIncremental) {
                                        incrementalHints
                                                .putHint(chainGroup.previousConnector, HierarchicLayoutCore.IncrementalHint.SEQUENCE_INCREMENTAL_HINT);
                                    }
                                } else {
                                    copyThickness(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    copyCrossingCost(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    copyCriticalEdgePriority(chainGroup.previousConnector, edge, hierarchicLayouterData,
                                            itemFactory);
                                    recordDummyEdge(chainGroup.previousConnector, edge);
                                }
                                chainGroup = chainGroup.previousGroup;
                                if (!standardFlow) {
                                    break;
                                }
                            }

                            // reuse an edge that already connects the two group nodes
                            Edge dummy = sgn.groupNode.getEdgeTo(chainGroup.groupNode);
                            if (dummy == null) {
                                dummy =
                                        itemFactory.createGroupNodeConnectorEdge(sgn.groupNode, chainGroup.groupNode, edge);
                                copyThickness(dummy, edge, hierarchicLayouterData, itemFactory);
                                copyCrossingCost(dummy, edge, hierarchicLayouterData, itemFactory);
                                copyCriticalEdgePriority(dummy, edge, hierarchicLayouterData, itemFactory);
                                recordDummyEdge(dummy, edge);
                                if (seqIncremental) {
                                    incrementalHints.putHint(dummy, HierarchicLayoutCore.IncrementalHint.SEQUENCE_INCREMENTAL_HINT);
                                }
                                if (labelsNotPlacedAtEndpoint.size() > 0) {
                                    labelLayoutMap.set(dummy,
                                            (LabelLayoutData[])labelsNotPlacedAtEndpoint.toArray(
                                                    new LabelLayoutData[labelsNotPlacedAtEndpoint.size()]));
                                }
                            } else {
                                copyThickness(dummy, edge, hierarchicLayouterData, itemFactory);
                                copyCrossingCost(dummy, edge, hierarchicLayouterData, itemFactory);
                                copyCriticalEdgePriority(dummy, edge, hierarchicLayouterData, itemFactory);
                                recordDummyEdge(dummy, edge);
                                if (labelsNotPlacedAtEndpoint.size() > 0) {
                                    // Append the labels already on the shared edge after this
                                    // edge's labels, reading the old ones from last to first.
                                    LabelLayoutData[] existingLabels = (LabelLayoutData[])labelLayoutMap.get(dummy);
                                    if (existingLabels != null) {
                                        for (int li = existingLabels.length - 1; li >= 0; li--) {
                                            labelsNotPlacedAtEndpoint.add(existingLabels[li]);
                                        }
                                    }
                                    labelLayoutMap.set(dummy,
                                            (LabelLayoutData[])labelsNotPlacedAtEndpoint.toArray(
                                                    new LabelLayoutData[labelsNotPlacedAtEndpoint.size()]));
                                }
                            }
                            // Both groups map the original edge to this connector.
                            // restoreEdgeGroups follows it from either end, and
                            // getNextTargetConnector stops at it because its source is a source
                            // group node.
                            sgn.connectorsByEdge.add(edge, dummy);
                            chainGroup.connectorsByEdge.add(edge, dummy);
                            // The edge is no longer pending. Once the source group has none left,
                            // its key is dropped, so a later layer with this key starts a new
                            // chain.
                            sgn.pendingEdges.remove(edge);
                            sgn.connectedEdges.remove(edge);

                            // clean up if all edges are done
                            if (sgn.pendingEdges.isEmpty()) {
                                currentSourceGroups.remove(sourceGroup);
                            }
                        }

                        // Widen the range of source lanes for this target group node.
                        if (swimlaneGrouping) {
                            INodeData nData = hierarchicLayouterData.getNodeData(edge.source());
                            if (nData != null) {
                                final SwimlaneDescriptor swimLaneDescriptor = nData.getSwimLaneDescriptor();
                                if (swimLaneDescriptor != null) {
                                    final int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
                                    if (minConnectedLane == null ||
                                            minConnectedLane.getComputedLaneIndex() > laneIndex) {
                                        minConnectedLane = swimLaneDescriptor;
                                    }
                                    if (maxConnectedLane == null ||
                                            maxConnectedLane.getComputedLaneIndex() < laneIndex) {
                                        maxConnectedLane = swimLaneDescriptor;
                                    }
                                }
                            }
                        }

                        if (!unmappedOriginalEdges.contains(edge)) {
                            unmappedOriginalEdges.add(edge);
                            edgesToHide.add(edge);
                        }
                    }
                    // Flush the target-side labels of the last peer onto it.
                    if (labelLayoutDataWithPreferredTargetPlacement.size() > 0 && edgePeer != null) {
                        // assign from preferred placement
                        labelLayoutMap.set(edgePeer,
                                (LabelLayoutData[])labelLayoutDataWithPreferredTargetPlacement.toArray(
                                        new LabelLayoutData[labelLayoutDataWithPreferredTargetPlacement.size()]));
                        labelLayoutDataWithPreferredTargetPlacement.clear();
                    }
                    if (swimlaneGrouping) {
                        assignSwimlane(groupNode, minGroupSlimlane, maxGroupSlimlane, minConnectedLane, maxConnectedLane,
                                hierarchicLayouterData);
                    }
                }
            }
        }

        // Originals are hidden only after both passes finish, in reverse order of collection.
        for (int i = edgesToHide.size() - 1; i >= 0; i--) {
            graph.hide((Edge)edgesToHide.get(i));
            if (!standardFlow) {
                break;
            }
        }
    }

    /**
     * Puts the group node into the lane in the middle of the lanes of its connected nodes,
     * clamped to the lanes of the nodes on the group's own side.
     */
    private void assignSwimlane(Node groupNode,
                                SwimlaneDescriptor minGroupSlimlane,
                                SwimlaneDescriptor maxGroupSlimlane,
                                SwimlaneDescriptor minConnectedLane,
                                SwimlaneDescriptor maxConnectedLane,
                                ILayoutDataProvider hierarchicLayouterData) {
        // Example: connected lanes 1..5 give (1+5)/2 = 3; own lanes 4..6 clamp it to 4. The min
        // and max of a pair are always set together, so a non-null min implies a non-null max.
        // Index -1 means no lane information, and the node keeps its lane.
        int index = -1;
        if (minConnectedLane != null) {
            index = (minConnectedLane.getComputedLaneIndex() + maxConnectedLane.getComputedLaneIndex()) / 2;
            if (minGroupSlimlane != null) {
                if (index < minGroupSlimlane.getComputedLaneIndex()) {
                    index = minGroupSlimlane.getComputedLaneIndex();
                } else if (index > maxGroupSlimlane.getComputedLaneIndex()) {
                    index = maxGroupSlimlane.getComputedLaneIndex();
                }
            }
        } else if (minGroupSlimlane != null) {
            index = minGroupSlimlane.getComputedLaneIndex();
        }
        if (index > -1) {
            // Reached only when swimlaneGrouping held at build time, which required a non-null
            // lane provider.
            final SwimlaneDescriptor swimlaneDescriptor = laneProvider
                    .getSwimlane(index);
            if (swimlaneDescriptor != null) {
                ((MutableNodeData)hierarchicLayouterData.getNodeData(groupNode)).setSwimLaneDescriptor(swimlaneDescriptor);
            }
        }
    }

    /**
     * Raises the thickness of the dummy edge to the thickness of the original edge
     * if the original edge is thicker.
     */
    private static void copyThickness(Edge dummyEdge,
                                      Edge originalEdge,
                                      ILayoutDataProvider hierarchicLayouterData,
                                      IItemFactory itemFactory) {
        // Only raises the value, so a dummy representing several edges ends with the thickest of
        // them.
        double t = hierarchicLayouterData.getEdgeData(originalEdge).getThickness();
        if (t > hierarchicLayouterData.getEdgeData(dummyEdge).getThickness()) {
            itemFactory.setTemporaryEdgeThickness(dummyEdge, t);
        }
    }

    /**
     * Raises the dummy's crossing cost to the original's when the original's is higher, so a
     * shared dummy carries the highest cost of the edges it represents.
     */
    private static void copyCrossingCost(Edge dummyEdge,
                                         Edge originalEdge,
                                         ILayoutDataProvider hierarchicLayouterData,
                                         IItemFactory itemFactory) {
        double c = hierarchicLayouterData.getEdgeData(originalEdge).getCrossingCost();
        if (c > hierarchicLayouterData.getEdgeData(dummyEdge).getCrossingCost()) {
            itemFactory.setTemporaryCrossingCost(dummyEdge, c);
        }
    }

    /**
     * Raises the dummy's critical edge priority in the same way, so a shared dummy carries the
     * highest priority of its edges.
     */
    private static void copyCriticalEdgePriority(Edge dummyEdge,
                                                 Edge originalEdge,
                                                 ILayoutDataProvider hierarchicLayouterData,
                                                 IItemFactory itemFactory) {
        int p =
                hierarchicLayouterData.getEdgeData(originalEdge).getCriticalEdgePriority();
        if (p > hierarchicLayouterData.getEdgeData(dummyEdge).getCriticalEdgePriority()) {
            itemFactory.setTemporaryCriticalEdgePriority(dummyEdge, p);
        }
    }

    /**
     * Reads the edge group routing style from the edge's layout descriptor; a missing provider,
     * edge data or descriptor counts as neither style.
     */
    private static boolean isPolylineOrOctilinear(final ILayoutDataProvider hierarchicLayouterData, final Edge e) {
        if (hierarchicLayouterData != null && hierarchicLayouterData.getEdgeData(e) != null
                && hierarchicLayouterData.getEdgeData(e).getEdgeLayoutDescriptor() != null) {
            final byte routingStyle =
                    (byte)hierarchicLayouterData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle()
                            .getEdgeGroupRoutingStyle().value();
            return routingStyle == (byte)EdgeRoutingStyle.OCTILINEAR.value() ||
                    routingStyle == (byte)EdgeRoutingStyle.POLYLINE.value();
        }
        return false;
    }

    /**
     * Unhides the grouped edges, gives them the paths of their dummy edges and removes the group nodes.
     */
    void restoreEdgeGroups(LayoutGraph graph) {
        // Reused buffer for the intermediate points of one edge's chain.
        List collectedCoordinates = new ArrayList(50);
        final boolean standardFlow = NodeDataType.isStandardFlow();

        // edges routed through source group nodes
        for (ListCell nodeCell = sourceGroupNodes.firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
            EdgeGroup currentGroup = (EdgeGroup)nodeCell.getInfo();
            for (ListCell edgeCell = currentGroup.groupEdges.firstCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                Edge edge = (Edge)edgeCell.getInfo();
                IEdgeLayout el;
                // A hidden edge is unhidden and its old bends cleared. An edge already present was
                // restored by an earlier group, such as a doubly grouped edge, and new points are
                // appended to its route.
                if (!graph.contains(edge)) {
                    graph.unhide(edge);
                    el = graph.getEdgeLayout(edge);
                    el.clearPoints();
                } else {
                    el = graph.getEdgeLayout(edge);
                }
                Edge groupPeerEdge = currentGroup.groupNode.getEdgeFrom(edge.source());
                collectedCoordinates.clear();
                while (groupPeerEdge != null) {
                    IEdgeLayout dummyEl = graph.getEdgeLayout(groupPeerEdge);
                    // The source port comes from the first dummy leaving the original source; each
                    // later dummy adds its absolute start point as a bend instead.
                    if (groupPeerEdge.source() == edge.source()) {
                        el.setSourcePoint(dummyEl.getSourcePoint());
                    } else {
                        collectedCoordinates.add(graph.getSourcePointAbs(groupPeerEdge));
                    }
                    // Bends of each dummy are copied in path order.
                    for (int i = 0; i < dummyEl.pointCount(); i++) {
                        collectedCoordinates.add(dummyEl.getPoint(i));
                    }
                    // The target port comes from the dummy that ends at the original target;
                    // otherwise the dummy's absolute end point becomes a bend.
                    if (groupPeerEdge.target() == edge.target()) {
                        el.setTargetPoint(dummyEl.getTargetPoint());
                    } else {
                        collectedCoordinates.add(graph.getTargetPointAbs(groupPeerEdge));
                    }
                    groupPeerEdge = getNextSourceConnector(groupPeerEdge.target(), edge);
                    if (!standardFlow) {
                        break;
                    }
                }
                // Consecutive equal points, such as the end of one dummy and the start of the next
                // at a group node, are added only once.
                YPoint previousSetPoint = graph.getSourcePointAbs(edge);
                for (int i = 0; i < collectedCoordinates.size(); i++) {
                    YPoint p = (YPoint)collectedCoordinates.get(i);
                    if (!previousSetPoint.equals(p)) {
                        el.addPoint(p.x, p.y);
                    }
                    previousSetPoint = p;
                    if (!standardFlow) {
                        break;
                    }
                }
                if (!standardFlow) {
                    break;
                }
            }
        }

        // edges routed through target group nodes
        for (ListCell nodeCell = targetGroupNodes.firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
            EdgeGroup currentGroup = (EdgeGroup)nodeCell.getInfo();
            for (ListCell edgeCell = currentGroup.groupEdges.firstCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                Edge edge = (Edge)edgeCell.getInfo();
                IEdgeLayout el;
                if (!graph.contains(edge)) {
                    graph.unhide(edge);
                    el = graph.getEdgeLayout(edge);
                    el.clearPoints();
                } else {
                    el = graph.getEdgeLayout(edge);
                }
                // follow the connector edges from the group node pointing to the original edge target
                Edge connectorEdge = currentGroup.groupNode.getEdgeTo(edge.target());
                collectedCoordinates.clear();
                while (connectorEdge != null) {
                    IEdgeLayout dummyEl = graph.getEdgeLayout(connectorEdge);
                    if (connectorEdge.target() == edge.target()) {
                        el.setTargetPoint(dummyEl.getTargetPoint());
                    } else {
                        collectedCoordinates.add(graph.getTargetPointAbs(connectorEdge));
                    }
                    // Bends are gathered from last to first, because the whole list is reversed
                    // when added to the route.
                    for (int i = dummyEl.pointCount() - 1; i >= 0; i--) {
                        collectedCoordinates.add(dummyEl.getPoint(i));
                    }
                    if (connectorEdge.source() == edge.source()) {
                        el.setSourcePoint(dummyEl.getSourcePoint());
                    } else {
                        collectedCoordinates.add(graph.getSourcePointAbs(connectorEdge));
                    }
                    connectorEdge = getNextTargetConnector(connectorEdge.source(), edge);
                    if (!standardFlow) {
                        break;
                    }
                }
                // Duplicate checks start from the last bend already on the route, which may come
                // from the source side, or from the source point if there is none.
                YPoint previousSetPoint =
                        el.pointCount() > 0 ? el.getPoint(el.pointCount() - 1) : graph.getSourcePointAbs(edge);
                for (int i = collectedCoordinates.size() - 1; i >= 0; i--) {
                    YPoint p = (YPoint)collectedCoordinates.get(i);
                    if (!previousSetPoint.equals(p)) {
                        el.addPoint(p.x, p.y);
                    }
                    previousSetPoint = p;
                    if (!standardFlow) {
                        break;
                    }
                }
                if (!standardFlow) {
                    break;
                }
            }
        }

        // Group nodes are removed only after every route has been read, because removing a node
        // also removes the dummy edges whose layouts were read above.
        for (ListCell nodeCell = sourceGroupNodes.firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
            Node connectorNode = ((EdgeGroup)nodeCell.getInfo()).groupNode;
            if (graph.contains(connectorNode)) {
                graph.removeNode(connectorNode);
            }
        }
        for (ListCell nodeCell = targetGroupNodes.firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
            Node connectorNode = ((EdgeGroup)nodeCell.getInfo()).groupNode;
            if (graph.contains(connectorNode)) {
                graph.removeNode(connectorNode);
            }
            if (!standardFlow) {
                break;
            }
        }
    }

    /**
     * Returns true if the first point lies below the second one on a nearly vertical line.
     */
    private static boolean isBelow(YPoint mid, YPoint base) {
        return isNearlyVertical(mid, base) && mid.y > base.y;
    }

    /**
     * Returns true if the first point lies above the second one on a nearly vertical line.
     */
    private static boolean isAbove(YPoint mid, YPoint base) {
        return isNearlyVertical(mid, base) && mid.y < base.y;
    }

    /**
     * Returns true if the segment between the points is nearly vertical.
     */
    private static boolean isNearlyVertical(YPoint mid, YPoint base) {
        final double dx = Math.abs(mid.getX() - base.getX());
        // The segment must be steeper than 45 degrees and shift by less than the tolerance
        // sideways. Two equal points fail because 0 < 0 is false.
        return dx < Math.abs(mid.getY() - base.getY()) && dx < STRAIGHT_TOLERANCE;
    }

    /**
     * Returns true if the segment between the points is nearly horizontal.
     */
    private static boolean isNearlyHorizontal(YPoint mid, YPoint base) {
        final double dx = Math.abs(mid.getX() - base.getX());
        final double dy = Math.abs(mid.getY() - base.getY());
        // The horizontal counterpart: wider than tall and off by less than the tolerance
        // vertically; equal points also fail.
        return dx > dy && dy < STRAIGHT_TOLERANCE;
    }

    void routeGroupEdges(LayoutGraph graph,
                         ILayoutDataProvider hierarchicLayouterData,
                         DistanceAdjuster layoutCosts) {
        // Rewrites the routes of all edges that are not self-loops, span layers, carry a source or
        // target group and use the polyline or octilinear group routing style.
        final boolean alternateFlow = NodeDataType.isAlternateFlow();
        IEdgeCursor edgeCursor = graph.getEdgeCursor();
        for (; edgeCursor.ok(); edgeCursor.next()) {
            Edge edge = edgeCursor.edge();
            IEdgeData ied = hierarchicLayouterData.getEdgeData(edge);
            if (!edge.isSelfLoop() && !sameLayer(edge, hierarchicLayouterData) &&
                    (ied.getSourceGroup() != null || ied.getTargetGroup() != null) &&
                    isPolylineOrOctilinear(hierarchicLayouterData, edge)) {
                routeEdgeGroupPath(edge, graph, hierarchicLayouterData, layoutCosts);
            }
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Edges inside a single layer are not rewritten by routeGroupEdges.
     */
    private static boolean sameLayer(Edge edge, ILayoutDataProvider hierarchicLayouterData) {
        return hierarchicLayouterData.getNodeData(edge.source()).getLayer() ==
                hierarchicLayouterData.getNodeData(edge.target()).getLayer();
    }

    private static void appendPointIfNew(final YList result, final YPoint point) {
        // Skips a point equal to the last one, so a rewrite never produces zero-length segments.
        if (result.isEmpty() || !result.last().equals(point)) {
            result.add(point);
        }
    }

    private static void appendCoordinatesIfNew(final YList result, double x, double y) {
        // Same check done on raw coordinates, so no point object is created when the coordinates
        // repeat the last one.
        final YPoint last = (YPoint)result.last();
        if (last == null || last.x != x || last.y != y) {
            result.add(new YPoint(x, y));
        }
    }

    private static void routeEdgeGroupPath(Edge edge,
                                    LayoutGraph graph,
                                    ILayoutDataProvider hierarchicLayouterData,
                                    DistanceAdjuster layoutCosts) {
        final boolean alternateFlow = NodeDataType.isAlternateFlow();
        // Works on the full path, source and target ports included; routes with fewer than four
        // points have no corner pair to rewrite and are left as they are.
        final YPoint[] pts = graph.getPath(edge).toArray();
        if (pts.length < 4) {
            return;
        }
        // Leg length of each corner cut; e.g. an edge distance of 10 gives about 7.07 before
        // layoutCosts adjusts it.
        final double threeTimesUnit =
                layoutCosts.adjust(HierarchicLayoutCore.getEdgeDistance(hierarchicLayouterData.getEdgeData(edge)) /
                        SQRT_2);

        final YList newPath = new YList();

        // p1 is the last point fixed for the new path; p2 keeps a point over to the next turn
        // while enforce is set.
        YPoint p1 = pts[0], p2 = null;
        boolean enforce = false;

        for (int i = 1; i + 2 < pts.length; i++) {
            // After two horizontal segments in a row, p2_ stays on the earlier point while p3_
            // moves on, so the middle points of a straight horizontal run are dropped.
            YPoint p2_ = enforce ? p2 : pts[i];
            YPoint p3_ = pts[i + 1];
            YPoint p4 = pts[i + 2];
            enforce = false;

            boolean retry = false;
            bool:
            {
                // Two vertical segments. On a downward run, p1 is committed and moves on to p2_;
                // when the second segment turns back up, only p1 is committed. Setting retry skips
                // the default advance at the end of the turn.
                if (isNearlyVertical(p1, p2_) && isNearlyVertical(p2_, p3_)) {
                    straight:
                    {
                        if (isAbove(p1, p2_) && isAbove(p2_, p3_)) {
                            appendPointIfNew(newPath, p1);
                            p1 = p2_;
                            if (!alternateFlow) {
                                break straight;
                            }
                        }
                        if (isAbove(p1, p2_) && isBelow(p2_, p3_)) {
                            appendPointIfNew(newPath, p1);
                        }
                    }
                    retry = true;
                    if (!alternateFlow) {
                        break bool;
                    }
                }

                // Two horizontal segments: keep p2_ for the next turn (enforce) and commit
                // nothing.
                if (isNearlyHorizontal(p2_, p3_) && isNearlyHorizontal(p3_, p4)) {
                    p2 = p2_;
                    retry = true;
                    enforce = true;
                    if (!alternateFlow) {
                        break bool;
                    }
                }

                // A vertical segment followed by a horizontal one; the cases below cover paths
                // going down, across and down again.
                if (isNearlyVertical(p1, p2_) && isNearlyHorizontal(p2_, p3_)) {
                    step:
                    {
                        if (isAbove(p1, p2_)) {
                            // Skips a short jog in which the path drops, rises and drops again
                            // after the horizontal, by treating p5 as the end of the next
                            // vertical; i moves on to match.
                            final YPoint p5 = i + 3 < pts.length ? pts[i + 3] : null;
                            if (isBelow(p3_, p4) && p5 != null && isAbove(p4, p5)) {
                                p4 = p5;
                                i++;
                            }

                            // available is the shorter of the two vertical segments around the
                            // horizontal, needed is the horizontal length.
                            double available = Math.min(Math.abs(p1.y - p2_.y), Math.abs(p3_.y - p4.y));
                            double needed = Math.abs(p2_.x - p3_.x);

                            if (isAbove(p3_, p4)) {
                                // Full cuts at both corners when room allows. Example: leg 7,
                                // p2_=(0,100), p3_=(20,100), available 30: 20 ≥ 15 and 30 ≥ 8, so
                                // (0,93),(7,100),(13,100) are added and p1 becomes (20,107).
                                if (needed >= 2 * threeTimesUnit + UNIT_OFFSET &&
                                        available >= threeTimesUnit + UNIT_OFFSET) {
                                    appendPointIfNew(newPath, p1);
                                    p1 = addBendPoints(newPath, p2_, p3_, threeTimesUnit);
                                    retry = true;
                                    i++;
                                    if (!alternateFlow) {
                                        break step;
                                    }
                                }
                                // Otherwise a single diagonal, when half the horizontal fits
                                // vertically. Example: p2_=(0,100), p3_=(40,100), available 30:
                                // the path runs through (0,80) and on to (40,120).
                                final double halfNeeded = needed / 2;
                                if (halfNeeded <= available) {
                                    appendPointIfNew(newPath, p1);
                                    appendCoordinatesIfNew(newPath, p2_.x, p2_.y - halfNeeded);
                                    p1 = new YPoint(p3_.x, p3_.y + halfNeeded);
                                    retry = true;
                                    i++;
                                    if (!alternateFlow) {
                                        break step;
                                    }
                                }
                                // Otherwise, when both lengths exceed 2, corner cuts shrunk to
                                // half of the smaller of (needed/2 − 1) and (available − 1).
                                if (available > 2 && needed > 2) {
                                    final double currentVertSpace = Math.min(needed / 2 - UNIT_OFFSET,
                                            available - UNIT_OFFSET);
                                    appendPointIfNew(newPath, p1);
                                    p1 = addBendPoints(newPath, p2_, p3_, currentVertSpace / 2);
                                    retry = true;
                                    // p1 now lies beyond p3_, so i skips p3_ as the next middle
                                    // point.
                                    i++;
                                }
                            }
                        }
                    }

                    // Fallback corner cut, used when no case above applied: the vertical must be
                    // at least 2 legs long and the horizontal at least 3.
                    if (retry || !(Math.abs(p1.y - p2_.y) >= 2 * threeTimesUnit) ||
                            !(Math.abs(p2_.x - p3_.x) >= 3 * threeTimesUnit)) {
                        break bool;
                    }
                    appendPointIfNew(newPath, p1);
                    // The point before the corner lies on the vertical, one leg from the corner,
                    // on the side the path comes from.
                    if (p1.y < p2_.y) {
                        appendCoordinatesIfNew(newPath, p2_.x, p2_.y - threeTimesUnit);
                        if (alternateFlow) {
                            appendCoordinatesIfNew(newPath, p2_.x, p2_.y + threeTimesUnit);
                        }
                    } else {
                        appendCoordinatesIfNew(newPath, p2_.x, p2_.y + threeTimesUnit);
                    }
                    horizontal:
                    {
                        // The new p1 lies one leg along the horizontal, in the direction of p3_,
                        // and ends the diagonal.
                        if (p2_.x < p3_.x) {
                            p1 = new YPoint(p2_.x + threeTimesUnit, p2_.y);
                            if (!alternateFlow) {
                                break horizontal;
                            }
                        }
                        p1 = new YPoint(p2_.x - threeTimesUnit, p2_.y);
                    }
                    appendPointIfNew(newPath, p1);
                    retry = true;
                    if (!alternateFlow) {
                        break bool;
                    }
                }

                // Horizontal then vertical corner, cut the same way when the horizontal exceeds 2
                // legs and the vertical exceeds 3.
                if (isNearlyHorizontal(p1, p2_) && isNearlyVertical(p2_, p3_) &&
                        Math.abs(p1.x - p2_.x) > 2 * threeTimesUnit &&
                        Math.abs(p2_.y - p3_.y) > 3 * threeTimesUnit) {
                    appendPointIfNew(newPath, p1);
                    if (p1.x < p2_.x) {
                        appendCoordinatesIfNew(newPath, p2_.x - threeTimesUnit, p2_.y);
                        if (alternateFlow) {
                            appendCoordinatesIfNew(newPath, p2_.x + threeTimesUnit, p2_.y);
                        }
                    } else {
                        appendCoordinatesIfNew(newPath, p2_.x + threeTimesUnit, p2_.y);
                    }
                    vertical:
                    {
                        if (p2_.y < p3_.y) {
                            p1 = new YPoint(p2_.x, p2_.y + threeTimesUnit);
                            if (!alternateFlow) {
                                break vertical;
                            }
                        }
                        p1 = new YPoint(p2_.x, p2_.y - threeTimesUnit);
                    }
                    appendPointIfNew(newPath, p1);
                    retry = true;
                }
            }

            // Nothing was rewritten: keep p1 and move on to the next middle point.
            if (!retry) {
                appendPointIfNew(newPath, p1);
                p1 = p2_;
            }

            // Last window: flush p1 and the remaining original points. The extra bound is needed
            // because the increments inside the loop can leave pts[i + 2] past the end.
            if (i + 3 >= pts.length) {
                appendPointIfNew(newPath, p1);
                appendPointIfNew(newPath, pts[i + 1]);
                if (i + 2 < pts.length) {
                    appendPointIfNew(newPath, pts[i + 2]);
                }
            }
            if (alternateFlow) {
                break;
            }
        }

        // Replaces the whole route, ports included, with the rebuilt point list.
        graph.setPath(edge, newPath);
    }

    /**
     * Adds new bend points to the result list
     */
    private static YPoint addBendPoints(final YList result,
                                        final YPoint p2_,
                                        final YPoint p3_,
                                        final double threeTimesUnit) {
        // Assumes the path goes down, across from p2_ to p3_ and down again. It appends a point
        // one leg above p2_ and the points one leg inside each end of the horizontal, and returns
        // the point one leg below p3_, which the caller uses as its new p1.
        final boolean standardFlow = NodeDataType.isStandardFlow();
        appendCoordinatesIfNew(result, p2_.x, p2_.y - threeTimesUnit);
        if (p2_.x < p3_.x) {
            appendCoordinatesIfNew(result, p2_.x + threeTimesUnit, p2_.y);
            appendCoordinatesIfNew(result, p3_.x - threeTimesUnit, p3_.y);
            if (!standardFlow) {
                appendCoordinatesIfNew(result, p2_.x - threeTimesUnit, p2_.y);
                appendCoordinatesIfNew(result, p3_.x + threeTimesUnit, p3_.y);
            }
        } else {
            appendCoordinatesIfNew(result, p2_.x - threeTimesUnit, p2_.y);
            appendCoordinatesIfNew(result, p3_.x + threeTimesUnit, p3_.y);
        }
        final YPoint lastPoint = new YPoint(p3_.x, p3_.y + threeTimesUnit);
        appendPointIfNew(result, lastPoint);
        return lastPoint;
    }

    private Edge getNextSourceConnector(Node currentSource, Edge sourceEdge) {
        // The chain ends once the walk reaches the original target.
        if (currentSource == sourceEdge.target()) {
            return null;
        }
        // Only source group nodes continue the source-side walk. A target group node or a real
        // node returns null, and the target-side walk covers the rest.
        final EdgeGroup groupNode = (EdgeGroup)sourceGroupByNode.get(currentSource);
        if (groupNode == null) {
            return null;
        }
        // A connector mapped to this very edge is preferred; otherwise the edge follows the
        // group's chain connector to the next layer.
        Edge result = (Edge)groupNode.connectorsByEdge.get(sourceEdge);
        if (result == null) {
            result = groupNode.nextConnector;
        }
        return result;
    }

    private Edge getNextTargetConnector(Node currentTarget, Edge sourceEdge) {
        // The target-side walk ends once it reaches the original source.
        if (currentTarget == sourceEdge.source()) {
            return null;
        }
        final EdgeGroup groupNode = (EdgeGroup)targetGroupByNode.get(currentTarget);
        if (groupNode == null) {
            return null;
        }
        // The connector entering this group node for this edge is preferred; otherwise the walk
        // takes the chain connector from the target group above.
        Edge result = (Edge)groupNode.connectorsByEdge.get(sourceEdge);
        if (result == null) {
            result = groupNode.previousConnector;
        }
        // if the connectorEdge starts in a source group node, the path is already complete
        if (result != null && sourceGroupByNode.containsKey(result.source())) {
            return null;
        }
        return result;
    }

    /**
     * restoreEdgeGroups reads the group lists and maps, so call this only afterwards;
     * getDummyEdges returns null from then on.
     */
    public void clear() {
        sourceGroupByNode = null;
        targetGroupByNode = null;
        sourceGroupNodes = null;
        targetGroupNodes = null;
        dummyEdgesByEdge = null;
    }

    /**
     * The edges of one edge group within a layer, together with the group node that represents them.
     */
    static final class EdgeGroup {

        public EdgeGroup(Object groupKey) {
            this.groupKey = groupKey;
        }

        /**
         * The source or target group key shared by all edges of this group.
         */
        public Object groupKey;
        /**
         * Original edges, in collection order, so edges of the same end node sit next to each
         * other.
         */
        public YList groupEdges;
        /**
         * Source side only: edges still waiting for a target-group connection. Nulled once handed
         * down to a lower group of the same key.
         */
        public List<Object> pendingEdges;
        /**
         * Set that mirrors pendingEdges, so an edge is never queued twice.
         */
        public SimpleSet connectedEdges;
        public Node groupNode;
        /**
         * Chain connectors to the next lower and previous higher group of the key; on the target
         * side they are created only when an edge needs them.
         */
        public Edge nextConnector;
        public Edge previousConnector;
        public EdgeGroup previousGroup;
        public EdgeGroup nextGroup;

        /**
         * Original edge to the dummy leaving a source group node, or entering a target group node,
         * for that edge; restoreEdgeGroups prefers it over the chain connector.
         */
        public SimpleMap connectorsByEdge;
        {
            // Each instance gets its own collections, so groups never share state.
            groupEdges = new YList();
            pendingEdges = new ArrayList<>();
            connectedEdges = new SimpleSet();
            connectorsByEdge = new SimpleMap();
        }
    }
}
