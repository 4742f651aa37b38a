/*
 * Finds degree-one nodes that are not group nodes and whose single edge has a directedness value
 * of 0, hides those allowed to join their neighbor, and later puts them back around that neighbor
 * (the anchor). They go either beside the anchor in its own layer (west/east) or into the nearest
 * normal layer above or below it (north/south). prepare collects the nodes and hides them.
 * assignLayers must then run before placeGroupNodes, because it creates pendingGroups and places
 * the north, south and unordered west/east nodes. placeGroupNodes then inserts the ordered
 * west/east nodes with their edges, and reverseEdges replays the edge reversals recorded while
 * placing. The hider, the anchor maps and peerInfos are shared state between these phases.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance carries state from prepare through assignLayers and placeGroupNodes to
 * reverseEdges, so one instance serves one layout run.
 */
class NodeGroupPlacer {
    /**
     * Created in prepare only when candidate nodes exist. It keeps every joined node hidden except
     * while its edge is read or the node is placed.
     */
    private LayoutGraphHider hider;
    private final IEdgeReverser edgeReverser;
    private final ILayoutDataProvider layoutData;
    private final GroupingSupport groupingSupport;
    /**
     * Filled by moveToSideLayer with edges whose source ended up in a higher layer than their
     * target. reverseEdges replays them and never clears the list.
     */
    private EdgeList reversedEdges;
    /**
     * Layout keys of proxy nodes whose flag value is a Boolean. It is set in buildNodeGroups, read
     * only by isBlockedBySameLayer during prepare, and reset to null at the end of prepare.
     */
    private IDataMap flaggedNodes;
    /**
     * Maps the layout key of each candidate node to its PeerInfo. It stays null unless a
     * layer-constraint or proxy-graph provider exists, and then every peer check passes.
     */
    private IDataMap peerInfos;
    private boolean hasGroups;
    /**
     * Placements that keep a fixed west/east order; placeGroupNodes handles them with an
     * EdgeInserter.
     */
    private YList pendingGroups;
    /**
     * Maps each anchor to the NodeList of hidden nodes that joined it.
     */
    private INodeMap groupsByNode;
    /**
     * Records each anchor once, in the order its first node joined, so placements are built in
     * that order.
     */
    private NodeList groupAnchors;
    /**
     * Set when a constraint edge of type 2 is seen, and the next flag when the type is -2.
     * createGroupPlacement uses them to keep nodes out of the first or last layer.
     */
    private boolean needsTopLayer;
    private boolean needsBottomLayer;
    /**
     * Read once here, so a filter registered on the graph after construction is not seen.
     */
    private IDataProvider edgeFilter;

    NodeGroupPlacer(IEdgeReverser edgeReverser, GroupingSupport groupingSupport, ILayoutDataProvider layoutData, LayoutGraph layoutGraph) {
        this.edgeFilter = layoutGraph.getDataProvider(ComponentLayerer.EDGE_FILTER_DPKEY);
        this.edgeReverser = edgeReverser;
        this.groupingSupport = groupingSupport;
        this.layoutData = layoutData;
    }

    /**
     * Returns without doing anything when no directedness provider exists. hasGroups then stays
     * false and the later phases return at once. When the flag from NodeDataType.stopIteration()
     * is set, the node loops stop at their first check.
     */
    void prepare(LayoutGraph layoutGraph, IDataProvider incrementalhint) {
        final boolean leaveEarly = NodeDataType.stopIteration();

        IDataProvider directednessdp = layoutGraph.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
        if (directednessdp == null) {
            return;
        }

        // This local GroupingSupport from the layout package shadows the field of the same name.
        // It is only used for the parent and group-node checks here and is disposed at the end.
        com.syvoto.yfiles.layout.GroupingSupport groupingSupport = new com.syvoto.yfiles.layout.GroupingSupport(layoutGraph);

        NodeList singleNodes = new NodeList();
        boolean foundNodes = false;

        INodeCursor nc = layoutGraph.getNodeCursor();
        Node node;
        while (nc.ok()) {
            node = nc.node();
            int nodeDegree = node.degree();
            if (leaveEarly) {
                break;
            }

            // A degree-one node has exactly one edge, so the first edge from the cursor is its
            // only edge.
            Edge edge = nodeDegree > 0 ? node.getEdgeCursor().edge() : null;
            if (!groupingSupport.isGroupNode(node) && nodeDegree == 1 && hasZeroWeight(edge, directednessdp)) {
                singleNodes.add(node);
                foundNodes = true;
            }
            nc.next();
            if (leaveEarly) {
                break;
            }
        }

        if (foundNodes) {
            IDataProvider layerGridCellDP = layoutGraph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
            IDataProvider SwimlaneDP = layoutGraph.getDataProvider(HierarchicLayout.SWIMLANE_DESCRIPTOR_DPKEY);
            IDataProvider nodeidDP = layoutGraph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

            IDataProvider sourcePortCandidateSets = layoutGraph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
            IDataProvider sourcePortCandidateCollection = layoutGraph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
            IDataProvider targetPortCandidateCollection = layoutGraph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);

            // Must run before canJoinGroup, which reads peerInfos, flaggedNodes and the constraint
            // flags that buildNodeGroups fills.
            buildNodeGroups(layoutGraph, singleNodes, nodeidDP);

            hider = new LayoutGraphHider(layoutGraph);
            groupsByNode = Maps.createHashedNodeMap();
            groupAnchors = new NodeList();
            NodeList nodesToHide = new NodeList();

            for (INodeCursor snc = singleNodes.nodes(); snc.ok(); snc.next()) {
                node = snc.node();
                if (leaveEarly) {
                    break;
                }

                if (canJoinGroup(node, groupingSupport, nodeidDP, layerGridCellDP, SwimlaneDP, incrementalhint, sourcePortCandidateSets, sourcePortCandidateCollection, targetPortCandidateCollection)) {
                    nodesToHide.add(node);
                    // The single neighbor of a degree-one node is the anchor the node joins.
                    Node nonSingleNode = node.getNeighborCursor().node();
                    NodeList nodeList = (NodeList) groupsByNode.get(nonSingleNode);
                    // The first node joining an anchor creates its list and records the anchor, so
                    // groupAnchors holds no duplicates.
                    if (nodeList == null) {
                        nodeList = new NodeList();
                        groupsByNode.set(nonSingleNode, nodeList);
                        groupAnchors.add(nonSingleNode);
                    }
                    nodeList.add(node);
                    hasGroups = true;
                }

                if (leaveEarly) {
                    break;
                }
            }
            // Hiding happens after the loop, so canJoinGroup sees the original degrees. For two
            // candidates joined only to each other, both see a neighbor of degree 1 and neither
            // joins.
            hider.hide(nodesToHide);
        }
        groupingSupport.dispose();
        // flaggedNodes is only needed by the join checks above.
        flaggedNodes = null;
    }

    /**
     * Returns false if any label of the node's edge has a preferred placement at the source or
     * target port, and true when there are no labels. The node is unhidden just long enough to
     * reach its edge and is then hidden again, so it must be a node the hider currently hides.
     * When the stop flag is set, it returns the first label's source-port setting instead.
     */
    private boolean labelsAvoidPorts(LayoutGraph layoutGraph, GraphTypes graphTypes, Node node) {
        hider.unhideNode(node, true);
        final boolean leaveEarly = NodeDataType.stopIteration();

        Edge edge = node.getEdgeCursor().edge();
        LabelLayoutData[] labelDataArray = graphTypes.getEdgeLabelData(layoutGraph, edge, true);
        hider.hide(node);
        boolean returnValue = true;

        if (labelDataArray != null) {
            for (int i = 0; i < labelDataArray.length; i++) {
                PreferredPlacementDescriptor pdesc = labelDataArray[i].getPreferredPlacementDescriptor();
                boolean atSourcePort = pdesc.isAtSourcePort();
                if (leaveEarly) {
                    return atSourcePort;
                }
                if (!atSourcePort && !pdesc.isAtTargetPort()) {
                    continue;
                }
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Gathers, for each candidate key, the same-layer and other layer constraints and the
     * proxy-graph neighbors used by the join checks. When the flag from
     * NodeDataType.continueIteration() is false, each loop stops after its first element, and the
     * proxy loops return at once.
     */
    private void buildNodeGroups(LayoutGraph layoutGraph, NodeList singleNodes, IDataProvider nodeidDP) {
        IDataProvider layererDP = layoutGraph.getDataProvider(LayererDataKeys.CONSTRAINTS_DPKEY);
        final boolean modeAsynch = NodeDataType.continueIteration();
        IDataProvider proxyMapDP = layoutGraph.getDataProvider(ProxyGraphKeys.PROXY_GRAPH_DPKEY);

        // With neither provider present, peerInfos stays null and no candidate is blocked by
        // peers.
        if (layererDP != null || proxyMapDP != null) {
            peerInfos = Maps.createHashedDataMap();

            for (INodeCursor snc = singleNodes.nodes(); snc.ok(); snc.next()) {
                Node currentNode = snc.node();
                Object key = keyOf(currentNode, nodeidDP);
                // One PeerInfo is created per candidate key, so looking up a key that is not a
                // candidate gives null.
                peerInfos.set(key, new PeerInfo());

                if (!modeAsynch) {
                    break;
                }
            }

            if (layererDP != null) {
                // The provider's value for the whole graph is itself a provider that maps node
                // keys to lists of ILayerConstraint.
                IDataProvider peerDP = (IDataProvider) layererDP.get(layoutGraph);
                if (peerDP != null) {
                    for (INodeCursor lnc = layoutGraph.getNodeCursor(); lnc.ok(); lnc.next()) {
                        Node node = lnc.node();
                        Object currentKey = keyOf(node, nodeidDP);
                        YList currentPeers = (YList) peerDP.get(currentKey);
                        if (!modeAsynch) {
                            break;
                        }
                        if (currentPeers != null) {
                            for (ICursor ic = currentPeers.cursor(); ic.ok(); ic.next()) {
                                ILayerConstraint lc = (ILayerConstraint) ic.current();
                                boolean isConstraintEdge = lc instanceof ConstraintEdge;
                                if (!modeAsynch) {
                                    break;
                                }
                                // Only ConstraintEdge entries relate two nodes; other constraint
                                // kinds are skipped.
                                if (!isConstraintEdge) {
                                    continue;
                                }
                                ConstraintEdge pe = (ConstraintEdge) lc;
                                Object oppositeKey = pe.getOtherNodeId();

                                PeerInfo currentNodeInfo = (PeerInfo) peerInfos.get(currentKey);
                                PeerInfo opNodeInfo = (PeerInfo) peerInfos.get(oppositeKey);

                                // These flags are set for any constraint edge of type 2 or -2,
                                // even when neither end is a candidate.
                                if (pe.getType() == 2) {
                                    needsTopLayer = true;
                                }

                                if (pe.getType() == -2) {
                                    needsBottomLayer = true;
                                }

                                // Pairs with no candidate at either end add nothing further.
                                if (currentNodeInfo == null && opNodeInfo == null) {
                                    continue;
                                }

                                // Any type other than 0 marks the candidate ends as constrained,
                                // which later blocks them. Type 0 pairs are recorded as same-layer
                                // peers in both directions: for candidate A and node X, A gets X
                                // and, if X is a candidate, X gets A.
                                if (pe.getType() != 0) {
                                    if (currentNodeInfo != null) {
                                        currentNodeInfo.constrained = true;
                                    }
                                    if (opNodeInfo == null) {
                                        continue;
                                    }
                                    opNodeInfo.constrained = true;

                                    // When the continue flag is set, a non-zero type is not also
                                    // recorded as a same-layer pair.
                                    if (modeAsynch) {
                                        continue;
                                    }
                                }

                                if (currentNodeInfo != null) {
                                    currentNodeInfo.addSameLayer(oppositeKey);
                                }
                                if (opNodeInfo != null) {
                                    opNodeInfo.addSameLayer(currentKey);
                                }
                            }
                        }
                        if (!modeAsynch) {
                            break;
                        }
                    }
                }
            }

            if (proxyMapDP == null) {
                return;
            }

            Graph proxyGraph = (Graph) proxyMapDP.get(layoutGraph);
            if (proxyGraph != null) {
                // proxyNodesById maps node ids to proxy nodes. lpkNodeMap inverts it, so proxy
                // nodes can be turned back into layout keys.
                Map proxyNodesById = (Map) proxyGraph.getDataProvider(LayoutDataKeys.NODE_MAP_DPKEY).get(proxyGraph);
                IDataProvider proxyMapNodeSelectedDP = proxyGraph.getDataProvider(LayoutDataKeys.NODE_FLAG_DPKEY);
                Map lpkNodeMap = new HashMap();

                INodeCursor lnc = layoutGraph.getNodeCursor();
                Node node;
                for (; lnc.ok(); lnc.next()) {
                    node = lnc.node();
                    Object nodeid = keyOf(node, nodeidDP);
                    lpkNodeMap.put(proxyNodesById.get(nodeid), nodeid);
                    if (!modeAsynch) {
                        return;
                    }
                }

                Edge proxyEdge;
                IEdgeCursor ec = proxyGraph.getEdgeCursor();
                Object curIdFrom, curIdTo;
                PeerInfo pi;
                // For each proxy edge, the source's PeerInfo gets the target as a forward peer and
                // the target's PeerInfo gets the source as a backward peer. Ends that are not
                // candidates are skipped.
                while (ec.ok()) {
                    proxyEdge = ec.edge();
                    curIdFrom = lpkNodeMap.get(proxyEdge.source());
                    curIdTo = lpkNodeMap.get(proxyEdge.target());
                    pi = (PeerInfo) peerInfos.get(curIdFrom);
                    if (!modeAsynch) {
                        return;
                    }
                    if (pi != null) {
                        pi.addEdgePeer(curIdTo, false);
                    }
                    pi = (PeerInfo) peerInfos.get(curIdTo);
                    if (pi != null) {
                        pi.addEdgePeer(curIdFrom, true);
                    }
                    ec.next();
                    if (!modeAsynch) {
                        break;
                    }
                }

                if (proxyMapNodeSelectedDP != null) {
                    INodeCursor nc = proxyGraph.getNodeCursor();
                    while (nc.ok()) {
                        node = nc.node();
                        Object value = proxyMapNodeSelectedDP.get(node);
                        // Any Boolean value flags the node, false as well as true; nodes with no
                        // value or a non-Boolean value are not flagged.
                        if (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value)) {
                            if (flaggedNodes == null) {
                                flaggedNodes = Maps.createHashedDataMap();
                            }
                            flaggedNodes.setBool(lpkNodeMap.get(node), true);
                        }
                        nc.next();
                        if (!modeAsynch) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the checks in order, and the first one that fails rejects the node, which then stays in
     * the graph. The node must have degree 1, and its edge leads to the anchor.
     */
    private boolean canJoinGroup(Node node, com.syvoto.yfiles.layout.GroupingSupport groupingSupport, IDataProvider nodeidDP,
                                 IDataProvider layerGridCellDP, IDataProvider SwimlaneDP, IDataProvider incrementalhint,
                                 IDataProvider sourcePortCandidateSets, IDataProvider sourcePortCandidateCollection,
                                 IDataProvider targetPortCandidateCollection) {
        Edge edge = node.getEdgeCursor().edge();
        Node target = edge.opposite(node);
        // An anchor of degree 1 would itself be a lone node, so pairs of degree-one nodes stay.
        if (target.degree() == 1) {
            return false;
        }
        if (groupingSupport.isGroupNode(target)) {
            return false;
        }
        // The node and its anchor must share the same parent group.
        if (groupingSupport.getParent(node) != groupingSupport.getParent(target)) {
            return false;
        }
        if (hasOppositePortSides(edge)) {
            return false;
        }
        if (hasEdgeGroups(edge)) {
            return false;
        }
        // When incremental hints exist, only nodes hinted LAYER_INCREMENTALLY may join; nodes with
        // no hint stay.
        if (incrementalhint != null) {
            HierarchicLayoutCore.IncrementalHint incrementalHint = (HierarchicLayoutCore.IncrementalHint) incrementalhint.get(node);
            if (incrementalHint == null || incrementalHint.type != (byte) IncrementalHintType.LAYER_INCREMENTALLY.value()) {
                return false;
            }
        }
        // Any non-empty port candidate collection on the edge, or a node port candidate set with
        // connections, keeps the node.
        if (hasNonEmptyCollection(edge, sourcePortCandidateCollection) ||
                hasNonEmptyCollection(edge, targetPortCandidateCollection) ||
                hasPortCandidates(node, sourcePortCandidateSets)) {
            return false;
        }
        if (hasDifferentKey(node, target, layerGridCellDP)) {
            return false;
        }
        if (hasDifferentSwimlane(node, target, SwimlaneDP)) {
            return false;
        }
        // Uses layer constraints from peerInfos; the proxy-graph peers are checked next.
        if (isBlockedByGroupMember(node, target, nodeidDP)) {
            return false;
        }
        if (isBlockedBySameLayer(node, target, nodeidDP)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when both port constraints are at north, or both are at south. A missing
     * constraint at either end gives false.
     */
    private boolean hasOppositePortSides(Edge edge) {
        IEdgeData egdata = layoutData.getEdgeData(edge);
        PortConstraint tpc = egdata.getTargetPortConstraint();
        PortConstraint spc = egdata.getSourcePortConstraint();
        if (tpc != null && spc != null) {
            if ((tpc.isAtNorth() && spc.isAtNorth()) || (tpc.isAtSouth() && spc.isAtSouth())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks a candidate when it or the anchor is flagged, or when it has a backward or forward
     * proxy peer other than the anchor. For example, peers [A] with anchor A pass, while [A, D]
     * block. Keys are compared by reference, so the same key instances must come from keyOf. When
     * the stop flag is set, it returns false at the first backward peer.
     */
    private boolean isBlockedBySameLayer(Node node, Node tmpNode, IDataProvider nodeid) {
        final boolean modeAsynch = NodeDataType.stopIteration();
        if (peerInfos != null) {
            Object currentKey = keyOf(node, nodeid);
            PeerInfo currentInfo = (PeerInfo) peerInfos.get(currentKey);
            if (currentInfo != null) {
                Object target = keyOf(tmpNode, nodeid);
                if (flaggedNodes != null && (flaggedNodes.getBool(target) || flaggedNodes.getBool(currentKey))) {
                    return true;
                }
                YList backwardPeers = currentInfo.getBackwardPeers();
                if (backwardPeers != null) {
                    for (ICursor ic = backwardPeers.cursor(); ic.ok(); ic.next()) {
                        Object c = ic.current();
                        if (modeAsynch) {
                            return false;
                        }
                        if (c != target) {
                            return true;
                        }
                    }
                }
                YList forwardPeers = currentInfo.getForwardPeers();
                if (forwardPeers != null) {
                    for (ICursor ic = forwardPeers.cursor(); ic.ok(); ic.next()) {
                        if (ic.current() != target) {
                            return true;
                        }
                        if (modeAsynch) {
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Blocks a candidate with a non-zero layer constraint, or with a same-layer peer other than
     * the anchor. Keys are compared by reference. When the continue flag is false, only the first
     * same-layer peer is checked.
     */
    private boolean isBlockedByGroupMember(Node node, Node target, IDataProvider nodeidDP) {
        final boolean modeAsynch = NodeDataType.continueIteration();
        if (peerInfos != null) {
            Object currentKey = keyOf(node, nodeidDP);
            PeerInfo currentInfo = (PeerInfo) peerInfos.get(currentKey);
            if (currentInfo != null) {
                if (currentInfo.constrained) {
                    return true;
                }
                Object target2 = keyOf(target, nodeidDP);
                YList sameLayerNodes = currentInfo.getSameLayer();
                if (sameLayerNodes != null) {
                    for (ICursor ic = sameLayerNodes.cursor(); ic.ok(); ic.next()) {
                        if (target2 != ic.current()) {
                            return true;
                        }
                        if (!modeAsynch) {
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any source, target, source-port or target-port group on the edge keeps the node out.
     */
    private boolean hasEdgeGroups(Edge edge) {
        IEdgeData edgeData = layoutData.getEdgeData(edge);
        if (edgeData.getSourceGroup() == null && edgeData.getTargetGroup() == null && edgeData.getSourcePortGroup() == null && edgeData.getTargetPortGroup() == null) {
            return false;
        }
        return true;
    }

    /**
     * Only applies when the node has a swimlane descriptor. The target then needs an equal
     * descriptor by compareTo, and a target without one counts as different. A node without a
     * descriptor never differs.
     */
    private static boolean hasDifferentSwimlane(Node node, Node target, IDataProvider SwimlaneDP) {
        if (SwimlaneDP != null) {
            SwimlaneDescriptor desc = (SwimlaneDescriptor) SwimlaneDP.get(node);
            SwimlaneDescriptor desc2 = (SwimlaneDescriptor) SwimlaneDP.get(target);
            if (desc != null) {
                if (desc2 != null) {
                    return desc.compareTo(desc2) != 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Cell ids are compared by reference. A node without a cell id never differs, even when the
     * target has one.
     */
    private static boolean hasDifferentKey(Node node, Node target, IDataProvider layerGridCellDP) {
        if (layerGridCellDP != null) {
            Object key = layerGridCellDP.get(node);
            Object target2 = layerGridCellDP.get(target);
            if (key != null) {
                return key != target2;
            }
        }
        return false;
    }

    /**
     * Expects a non-null provider; prepare checks this before calling.
     */
    private static boolean hasZeroWeight(Edge edge, IDataProvider directednessdp) {
        return (directednessdp.getDouble(edge) == 0);
    }

    /**
     * The provider is read twice per call, so the edge's value must stay the same between reads.
     */
    private static boolean hasNonEmptyCollection(Edge edge, IDataProvider sourcePortCandidateCollection) {
        return sourcePortCandidateCollection != null && sourcePortCandidateCollection.get(edge) != null
                && !((Collection)sourcePortCandidateCollection.get(edge)).isEmpty();
    }

    /**
     * A set with a connection count of 0 counts as having no candidates.
     */
    private static boolean hasPortCandidates(Node node, IDataProvider sourcePortCandidateSets) {
        return sourcePortCandidateSets != null && sourcePortCandidateSets.get(node) != null
                && ((PortCandidateSet) sourcePortCandidateSets.get(node)).getConnectionCount() > 0;
    }

    /**
     * Builds a GroupPlacement for each anchor and adds a new first or last layer where north or
     * south nodes have no normal layer. It places every north/south node and every west/east node
     * without a fixed order, then refreshes the grouping layers. Nodes with a fixed order are kept
     * in pendingGroups for placeGroupNodes.
     */
    void assignLayers(LayoutGraph layoutGraph, ILayers layers) {
        final boolean leaveEarly = NodeDataType.stopIteration();
        if (!hasGroups) {
            return;
        }

        YList placements = new YList();
        pendingGroups = new YList();
        IDataProvider nodeidDP = layoutGraph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

        GraphTypes graphTypes = GraphTypes.forGraph((Graph) layoutGraph);

        // These locals shadow the fields. They track only whether a new layer must be inserted,
        // while the fields from buildNodeGroups are used by createGroupPlacement.
        boolean needsBottomLayer = false;
        boolean needsTopLayer = false;
        GroupPlacement groupPlacement;
        for (INodeCursor nc = groupAnchors.nodes(); nc.ok(); nc.next()) {
            Node anchor = nc.node();

            NodeList groupNodes = (NodeList) groupsByNode.get(anchor);
            if (groupNodes != null) {
                groupPlacement = createGroupPlacement(layoutGraph, layers, graphTypes, nodeidDP, anchor, groupNodes);
                // Must run before the checks below, which read the layer references it sets.
                groupPlacement.updateLayerRefs(layers, layers.getLayer(groupPlacement.nodeData.getLayer()));
                // North nodes with no normal layer above the anchor need a new first layer, and
                // south nodes with none below need a new last layer.
                if (!groupPlacement.northNodes.isEmpty() && groupPlacement.topLayer == null) {
                    needsTopLayer = true;
                }
                if (!groupPlacement.southNodes.isEmpty() && groupPlacement.bottomLayer == null) {
                    needsBottomLayer = true;
                }
                placements.add(groupPlacement);
                // placed means every west/east node's labels avoid ports, so its order beside the
                // anchor can be fixed later with edge insertion.
                if (groupPlacement.placed) {
                    pendingGroups.add(groupPlacement);
                }
            }

            if (leaveEarly) {
                break;
            }
        }

        ILayer topLayer = null;
        if (needsTopLayer) {
            // Index 0 puts the new layer before all others, and layers.size() puts it after all
            // others.
            topLayer = layers.insert(LayerType.NORMAL, 0);
        }
        ILayer bottomLayer = null;
        if (needsBottomLayer) {
            bottomLayer = layers.insert(LayerType.NORMAL, layers.size());
        }

        ICursor ic;
        // Placements already holding a reference keep it; only missing references get the new
        // layers.
        if (needsTopLayer || needsBottomLayer) {
            ic = placements.cursor();

            while (ic.ok()) {
                groupPlacement = (GroupPlacement) ic.current();
                if (leaveEarly) {
                    break;
                }

                if (groupPlacement != null) {
                    if (groupPlacement.topLayer == null) {
                        groupPlacement.topLayer = topLayer;
                    }
                    if (groupPlacement.bottomLayer == null) {
                        groupPlacement.bottomLayer = bottomLayer;
                    }
                }

                ic.next();
                if (leaveEarly) {
                    break;
                }
            }
        }

        ic = placements.cursor();
        while (ic.ok()) {
            groupPlacement = (GroupPlacement) ic.current();
            // Moves north and south nodes into their side layers; these need no ordering.
            groupPlacement.placeAll(layoutGraph);
            ic.next();
            if (leaveEarly) {
                break;
            }
        }

        // placements without fixed order are moved into the anchor's layer right away
        ic = placements.cursor();
        while (ic.ok()) {
            groupPlacement = (GroupPlacement) ic.current();
            if (leaveEarly) {
                return;
            }
            if (!groupPlacement.placed) {
                // A null EdgeInserter is passed only for placements with placed false, so
                // placeOnOwnLayer never reaches insertEdge here.
                groupPlacement.placeWithOrder(layoutGraph, layers, null);
            }
            ic.next();
            if (leaveEarly) {
                break;
            }
        }

        // The layers changed above, so the grouping data for them is rebuilt.
        groupingSupport.prepareLayers(layers);
        groupingSupport.updateLayers(layers);
        groupingSupport.completeLayers(layers);
    }

    /**
     * Needs pendingGroups from assignLayers whenever hasGroups is true. When the continue flag is
     * false, it returns after the first placement without refreshing the grouping layers.
     */
    void placeGroupNodes(LayoutGraph layoutGraph, ILayers layers, EdgeInserter placeNodes) {
        final boolean modeAsynch = NodeDataType.continueIteration();
        if (hasGroups && !pendingGroups.isEmpty()) {
            ICursor ic = pendingGroups.cursor();
            GroupPlacement placement;
            while (ic.ok()) {
                placement = (GroupPlacement) ic.current();
                // Balancing must come before placing, because placeOnOwnLayer orders nodes from
                // the west and east lists.
                placement.balanceSides();
                placement.placeWithOrder(layoutGraph, layers, placeNodes);
                ic.next();
                if (!modeAsynch) {
                    return;
                }
            }

            groupingSupport.updateLayers(layers);
            groupingSupport.completeLayers(layers);
        }
    }

    /**
     * With no filter registered, every edge may be placed to the west or east.
     */
    private boolean isEdgeAllowed(Edge edge) {
        return edgeFilter == null || edgeFilter.getBool(edge);
    }

    /**
     * Keys are compared with equals here, unlike the reference checks in the join tests. When the
     * continue flag is false, only the first same-layer entry decides.
     */
    private boolean hasLayerPeer(Node node, IDataProvider nodeid, PeerInfo pi) {
        final boolean modeAsynch = NodeDataType.continueIteration();
        if (pi != null && pi.sameLayerNodes != null) {
            Object key = keyOf(node, nodeid);
            for (ICursor ic = pi.sameLayerNodes.cursor(); ic.ok(); ic.next()) {
                Object value = ic.current();
                boolean result = value.equals(key);
                if (!modeAsynch) {
                    return result;
                }
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The anchor is a forward peer when a proxy edge runs from the node to the anchor, which puts
     * the node west of it.
     */
    private boolean hasWestPeer(Node node, IDataProvider nodeid, PeerInfo pi) {
        if (pi == null) {
            return false;
        }
        Object key = keyOf(node, nodeid);
        return pi.containsForwardPeer(key);
    }

    /**
     * The anchor is a backward peer when a proxy edge runs from the anchor to the node, which puts
     * the node east of it.
     */
    private boolean hasEastPeer(Node node, IDataProvider nodeid, PeerInfo pi) {
        if (pi == null) {
            return false;
        }
        Object key = keyOf(node, nodeid);
        return pi.containsBackwardPeer(key);
    }

    /**
     * Distributes the nodes of a group to the west and east side of the anchor in its layer or to the layers
     * above and below it. The placement keeps a fixed order only if no edge label of a west or east node sits
     * at a port.
     */
    private GroupPlacement createGroupPlacement(LayoutGraph layoutGraph, ILayers layers, GraphTypes graphTypes, IDataProvider nodeidDP,
                                                Node anchor, NodeList nodes) {
        GroupPlacement placement = new GroupPlacement(this, anchor, layers);
        final boolean leaveEarly = NodeDataType.stopIteration();
        int anchorLayer = placement.nodeData.getLayer();
        // The node is blocked from the side layer when layer constraints need that layer and the
        // anchor already sits in the last or first layer.
        boolean bottomBlocked = needsBottomLayer && anchorLayer == layers.size() - 1;
        boolean topBlocked = needsTopLayer && anchorLayer == 0;
        SimpleSet assigned = new SimpleSet();

        for (INodeCursor sc = nodes.nodes(); sc.ok(); sc.next()) {
            Node node = sc.node();
            // Each node is unhidden only to read its edge and hidden again at the end of the
            // iteration.
            hider.unhideNode(node, true);
            Edge edge = node.getEdgeCursor().edge();
            if (leaveEarly) {
                if (!labelsAvoidPorts(layoutGraph, graphTypes, node)) {
                    placement.placed = false;
                }
                return placement;
            }
            PeerInfo info = peerInfos != null ? (PeerInfo) peerInfos.get(keyOf(node, nodeidDP)) : null;
            boolean sideAllowed = isEdgeAllowed(edge);
            // A same-layer peer goes to the smaller of west and east, with ties going east. It is
            // not marked, so balanceSides may still move it.
            if (hasLayerPeer(anchor, nodeidDP, info)) {
                if (placement.westNodes.size() < placement.eastNodes.size()) {
                    placement.westNodes.add(node);
                } else {
                    placement.eastNodes.add(node);
                }
                assigned.add(node);
            } else if (sideAllowed && hasWestPeer(anchor, nodeidDP, info)) {
                placement.westNodes.add(node);
                assigned.add(node);
                placement.markNode(node);
            } else if (sideAllowed && hasEastPeer(anchor, nodeidDP, info)) {
                placement.eastNodes.add(node);
                assigned.add(node);
                placement.markNode(node);
            } else if (assignByPortConstraints(node, placement, topBlocked, bottomBlocked, sideAllowed)) {
                assigned.add(node);
            }
            hider.hide(node);
        }

        // Nodes left unassigned fill an empty east side first, then an empty west side, and
        // otherwise go north or south. With nothing blocked and four such nodes, the order is
        // east, west, south (0 south is not more than 0 north), then north.
        for (INodeCursor sc = nodes.nodes(); sc.ok(); sc.next()) {
            Node node = sc.node();
            if (assigned.contains(node)) {
                continue;
            }
            hider.unhideNode(node, true);
            Edge edge = node.getEdgeCursor().edge();
            hider.hide(node);
            boolean sideAllowed = isEdgeAllowed(edge);
            if (sideAllowed && placement.eastNodes.isEmpty()) {
                placement.eastNodes.add(node);
            } else if (sideAllowed && placement.westNodes.isEmpty()) {
                placement.westNodes.add(node);
            } else if (bottomBlocked && topBlocked) {
                placement.eastNodes.add(node);
            } else if (bottomBlocked) {
                placement.northNodes.add(node);
            } else if (topBlocked) {
                placement.southNodes.add(node);
            } else if (placement.southNodes.size() > placement.northNodes.size()) {
                placement.northNodes.add(node);
            } else {
                placement.southNodes.add(node);
            }
        }

        // The placement keeps a fixed order only if every west and east node passes
        // labelsAvoidPorts; checking stops at the first failure.
        placement.placed = true;
        for (INodeCursor wc = placement.westNodes.nodes(); wc.ok(); wc.next()) {
            if (!labelsAvoidPorts(layoutGraph, graphTypes, wc.node())) {
                placement.placed = false;
                return placement;
            }
        }
        for (INodeCursor ec = placement.eastNodes.nodes(); ec.ok(); ec.next()) {
            if (!labelsAvoidPorts(layoutGraph, graphTypes, ec.node())) {
                placement.placed = false;
                break;
            }
        }
        return placement;
    }

    /**
     * Assigns the node to a side of the anchor according to the port constraints of its edge.
     * Returns whether the node was assigned.
     */
    private boolean assignByPortConstraints(Node node, GroupPlacement placement, boolean topBlocked, boolean bottomBlocked,
                                            boolean sideAllowed) {
        // Own and anchor constraints are chosen by which end of the edge the node is.
        Edge edge = node.getEdgeCursor().edge();
        IEdgeData edgeData = layoutData.getEdgeData(edge);
        PortConstraint ownConstraint = edge.source() == node ? edgeData.getSourcePortConstraint()
                : edgeData.getTargetPortConstraint();
        PortConstraint anchorConstraint = edge.source() == node ? edgeData.getTargetPortConstraint()
                : edgeData.getSourcePortConstraint();
        // A constraint counts as fixed only if it is present and not at any side.
        boolean ownFixed = ownConstraint != null && !ownConstraint.isAtAnySide();
        boolean anchorFixed = anchorConstraint != null && !anchorConstraint.isAtAnySide();
        if (!ownFixed && !anchorFixed) {
            return false;
        }
        // Only the anchor end is fixed: the node goes to that side of the anchor, and north or
        // south fall back to west when the layer is blocked. For example, anchor at south with the
        // bottom blocked leads to west.
        if (!ownFixed) {
            if (!sideAllowed && (anchorConstraint.isAtWest() || anchorConstraint.isAtEast())) {
                return false;
            }
            if (anchorConstraint.isAtNorth() && !topBlocked) {
                placement.northNodes.add(node);
                return true;
            }
            if (anchorConstraint.isAtSouth() && !bottomBlocked) {
                placement.southNodes.add(node);
                return true;
            }
            if (anchorConstraint.isAtEast()) {
                placement.eastNodes.add(node);
                placement.markNode(node);
                return true;
            }
            placement.westNodes.add(node);
            placement.markNode(node);
            return true;
        }
        // Only the node's end is fixed: the node goes opposite that side. A port at north puts the
        // node south of the anchor, and a port at east puts it west.
        if (!anchorFixed) {
            if (!sideAllowed && (ownConstraint.isAtWest() || ownConstraint.isAtEast())) {
                return false;
            }
            if (ownConstraint.isAtNorth() && !bottomBlocked) {
                placement.southNodes.add(node);
                return true;
            }
            if (ownConstraint.isAtSouth() && !topBlocked) {
                placement.northNodes.add(node);
                return true;
            }
            if (ownConstraint.isAtEast()) {
                placement.westNodes.add(node);
                placement.markNode(node);
                return true;
            }
            placement.eastNodes.add(node);
            placement.markNode(node);
            return true;
        }
        // Both ports on the same west or east side cannot face each other in one layer, so the
        // node goes north or south. The fuller side is avoided and ties go south.
        if (ownConstraint.isAtWest() && anchorConstraint.isAtWest() || ownConstraint.isAtEast() && anchorConstraint.isAtEast()) {
            if (topBlocked) {
                placement.southNodes.add(node);
                return true;
            }
            if (bottomBlocked) {
                placement.northNodes.add(node);
                return true;
            }
            if (placement.northNodes.size() < placement.southNodes.size()) {
                placement.northNodes.add(node);
                return true;
            }
            placement.southNodes.add(node);
            return true;
        }
        // The remaining cases send the node to the layer the ports face, or beside the anchor when
        // the ports face each other across west and east. Otherwise the node stays unassigned for
        // the second pass.
        if (!bottomBlocked && (ownConstraint.isAtNorth() && !anchorConstraint.isAtNorth()
                || ownConstraint.isAtWest() && anchorConstraint.isAtSouth() || ownConstraint.isAtEast() && anchorConstraint.isAtSouth())) {
            placement.southNodes.add(node);
            return true;
        }
        if (!topBlocked && (ownConstraint.isAtSouth() && !anchorConstraint.isAtSouth()
                || ownConstraint.isAtWest() && anchorConstraint.isAtNorth() || ownConstraint.isAtEast() && anchorConstraint.isAtNorth())) {
            placement.northNodes.add(node);
            return true;
        }
        if (sideAllowed && ownConstraint.isAtWest() && anchorConstraint.isAtEast()) {
            placement.eastNodes.add(node);
            placement.markNode(node);
            return true;
        }
        if (sideAllowed && ownConstraint.isAtEast() && anchorConstraint.isAtWest()) {
            placement.westNodes.add(node);
            placement.markNode(node);
            return true;
        }
        return false;
    }

    /**
     * Passes each edge recorded by moveToSideLayer to the edge reverser again. When the continue
     * flag is false, only the first edge is passed.
     */
    void reverseEdges(LayoutGraph layoutGraph) {
        final boolean leaveEarly = NodeDataType.continueIteration();
        if (reversedEdges == null) {
            return;
        }
        IEdgeCursor ec = reversedEdges.edges();
        while (ec.ok()) {
            Edge edge = ec.edge();
            edgeReverser.reverse(layoutGraph, layoutData, edge);
            ec.next();
            if (!leaveEarly) {
                break;
            }
        }
    }

    /**
     * Copies the anchor's swimlane descriptor only when the target has none and is GroupNodeData.
     */
    final static void copySwimlane(INodeData target, INodeData source) {
        if (source.getSwimLaneDescriptor() != null && target.getSwimLaneDescriptor() == null) {
            if (target instanceof GroupNodeData) {
                ((GroupNodeData)target).setSwimLaneDescriptor(source.getSwimLaneDescriptor());
            }
        }
    }

    /**
     * Uses the node's id when one exists and falls back to the node itself. Every map here uses
     * this same fallback so that keys match.
     */
    private static Object keyOf(Node node, IDataProvider nodeidDP) {
        if (nodeidDP != null && nodeidDP.get(node) != null) {
            return nodeidDP.get(node);
        }
        return node;
    }

    /**
     * Same-layer constraints and proxy-graph neighbors of a group node.
     */
    private static class PeerInfo {
        /**
         * Set by any layer constraint edge of non-zero type; this alone blocks the node from
         * joining.
         */
        boolean constrained;
        YList sameLayerNodes;
        private YList backwardPeers;
        private YList forwardPeers;

        void addSameLayer(Object key) {
            if (sameLayerNodes == null) {
                sameLayerNodes = new YList();
            }
            sameLayerNodes.add(key);
        }

        YList getSameLayer() {
            return sameLayerNodes;
        }

        /**
         * A backward peer is added to backwardPeers; when the continue flag is false, it is also
         * added to forwardPeers. A forward peer goes only to forwardPeers.
         */
        void addEdgePeer(Object key, boolean backward) {
            final boolean modeAsynch = NodeDataType.continueIteration();
            if (backward) {
                if (backwardPeers == null) {
                    backwardPeers = new YList();
                }
                backwardPeers.add(key);
                if (modeAsynch) {
                    return;
                }
            }
            if (forwardPeers == null) {
                forwardPeers = new YList();
            }
            forwardPeers.add(key);
        }

        YList getBackwardPeers() {
            return backwardPeers;
        }

        YList getForwardPeers() {
            return forwardPeers;
        }

        boolean containsBackwardPeer(Object key) {
            return backwardPeers != null && backwardPeers.contains(key);
        }

        boolean containsForwardPeer(Object key) {
            return forwardPeers != null && forwardPeers.contains(key);
        }
    }

    /**
     * Collects the nodes of one anchor by side and places them. North and south nodes go into the
     * side layers, and west and east nodes go into the anchor's own layer.
     */
    private static class GroupPlacement {
        private final Node node;
        final INodeData nodeData;
        final NodeList eastNodes;
        final NodeList westNodes;
        final NodeList southNodes;
        final NodeList northNodes;
        ILayer topLayer;
        ILayer bottomLayer;
        /**
         * True when the west/east order beside the anchor is fixed and edges are inserted through
         * an EdgeInserter.
         */
        boolean placed;
        /**
         * Nodes assigned by proxy peers or port constraints; balanceSides never moves them.
         */
        private INodeMap markedNodes;
        private final NodeGroupPlacer owner;

        GroupPlacement(NodeGroupPlacer owner, Node anchor, ILayers layers) {
            this.owner = owner;
            this.eastNodes = new NodeList();
            this.westNodes = new NodeList();
            this.southNodes = new NodeList();
            this.northNodes = new NodeList();
            this.node = anchor;
            this.nodeData = this.owner.layoutData.getNodeData(node);
        }

        /**
         * Only computed when north or south nodes exist. With a single layer there are no side
         * layers. For an anchor in the last layer only the layer above is searched, for one in the
         * first layer only the layer below, and otherwise both. When the stop flag is set, the
         * early returns are skipped and both searches run.
         */
        final void updateLayerRefs(ILayers layers, ILayer anchorLayer) {
            final boolean leaveEarly = NodeDataType.stopIteration();

            if (!northNodes.isEmpty() || !southNodes.isEmpty()) {
                if (layers.size() == 1) {
                    topLayer = null;
                    bottomLayer = null;
                    if (!leaveEarly) {
                        return;
                    }
                }

                int labelPosition = anchorLayer.getIndex();

                if (labelPosition == layers.size() - 1) {
                    topLayer = findLayerAbove(layers, labelPosition);
                    bottomLayer = null;
                    if (!leaveEarly) {
                        return;
                    }
                }

                if (labelPosition == 0) {
                    topLayer = null;
                    bottomLayer = findLayerBelow(layers, labelPosition);
                    if (!leaveEarly) {
                        return;
                    }
                }

                topLayer = findLayerAbove(layers, labelPosition);
                bottomLayer = findLayerBelow(layers, labelPosition);
            }
        }

        /**
         * Scans upward from the layer before the anchor and returns the first NORMAL layer, or
         * null if there is none. When the continue flag is false, only the adjacent layer is
         * checked.
         */
        private ILayer findLayerAbove(ILayers layers, int labelPosition) {
            final boolean modeAsynch = NodeDataType.continueIteration();
            for (int ii = labelPosition - 1; ii >= 0; --ii) {
                ILayer layer = layers.getLayer(ii);
                if ((byte) layer.getType().value() == (byte) LayerType.NORMAL.value()) {
                    return layer;
                }
                if (!modeAsynch) {
                    break;
                }
            }
            return null;
        }

        private ILayer findLayerBelow(ILayers layers, int labelPosition) {
            final boolean modeAsynch = NodeDataType.continueIteration();
            for (int ii = labelPosition + 1; ii < layers.size(); ++ii) {
                ILayer layer = layers.getLayer(ii);
                if ((byte) layer.getType().value() == (byte) LayerType.NORMAL.value()) {
                    return layer;
                }
                if (!modeAsynch) {
                    break;
                }
            }
            return null;
        }

        /**
         * Adds each node to its side layer and copies the anchor's swimlane to it. Where the
         * edge's source now has a higher layer than its target, the edge is reversed and recorded.
         * For example, a south node that is the source (layer 4) of an edge to an anchor in layer
         * 3 gets its edge reversed.
         */
        private void moveToSideLayer(LayoutGraph layoutGraph, boolean south) {
            final boolean modeAsynch = NodeDataType.continueIteration();
            NodeList nodes = south ? southNodes : northNodes;
            if (nodes.isEmpty()) {
                return;
            }
            owner.hider.unhideNodes(nodes, true);
            ILayer layer = south ? bottomLayer : topLayer;
            for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
                Node lpNode = nc.node();
                // Requires a non-null side layer; assignLayers fills in new layers wherever none
                // was found.
                layer.add(lpNode);
                copySwimlane(owner.layoutData.getNodeData(lpNode), nodeData);
                Edge edge = lpNode.getEdgeCursor().edge();
                if (owner.layoutData.getNodeData(edge.source()).getLayer() > owner.layoutData.getNodeData(edge.target()).getLayer()) {
                    owner.edgeReverser.reverse(layoutGraph, owner.layoutData, edge);
                    if (owner.reversedEdges == null) {
                        owner.reversedEdges = new EdgeList();
                    }
                    owner.reversedEdges.add(edge);
                }
                if (!modeAsynch) {
                    break;
                }
            }
        }

        /**
         * Adds the nodes to the anchor's layer. With a fixed order, each node is moved next to the
         * anchor and its edge is inserted. East nodes are each placed right after the anchor, so
         * the list [a, b] ends as anchor, b, a. West nodes are each placed right before the
         * anchor, so [a, b] ends as a, b, anchor.
         */
        private void placeOnOwnLayer(LayoutGraph layoutGraph, ILayers layers, EdgeInserter placeNodes, boolean east) {
            final boolean showDrawing = NodeDataType.continueIteration();
            NodeList nodes = east ? eastNodes : westNodes;
            if (nodes.isEmpty()) {
                return;
            }
            owner.hider.unhideNodes(nodes, true);
            ILayer layer = layers.getLayer(nodeData.getLayer());
            for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
                Node lpNode = nc.node();
                layer.add(lpNode);
                copySwimlane(owner.layoutData.getNodeData(lpNode), nodeData);
                // Without a fixed order, a node stays where layer.add put it and no edge is
                // inserted, so placeNodes may be null.
                if (placed) {
                    NodeList list = layer.getList();
                    list.remove(lpNode);
                    int index = list.indexOf(node);
                    if (east) {
                        list.add(index + 1, lpNode);
                        if (!showDrawing) {
                            list.add(index, lpNode);
                        }
                    } else {
                        list.add(index, lpNode);
                    }
                    layer.setNodeOrder(list);
                    placeNodes.insertEdge(layoutGraph, lpNode.getEdgeCursor().edge());
                }
                if (!showDrawing) {
                    break;
                }
            }
        }

        void placeAll(LayoutGraph layoutGraph) {
            // Side layers must be set by assignLayers before this runs.
            moveToSideLayer(layoutGraph, true);
            moveToSideLayer(layoutGraph, false);
        }

        void placeWithOrder(LayoutGraph layoutGraph, ILayers layers, EdgeInserter placeNodes) {
            placeOnOwnLayer(layoutGraph, layers, placeNodes, true);
            placeOnOwnLayer(layoutGraph, layers, placeNodes, false);
        }

        /**
         * If only one side of the anchor holds group nodes, moves unmarked nodes to the empty side so that both
         * sides, counting the anchor's same-layer neighbors, hold about the same number of nodes.
         */
        void balanceSides() {
            final boolean leaveEarly = NodeDataType.stopIteration();
            if (!westNodes.isEmpty() || !eastNodes.isEmpty()) {
                if (westNodes.isEmpty() || eastNodes.isEmpty()) {
                    if (nodeData.sameLayerEdgeCount() != 0) {
                        // The counts start from the group nodes on each side and add the anchor's
                        // same-layer neighbors by position. nearLeft and nearRight record a
                        // neighbor directly adjacent on that side.
                        int westCount = westNodes.size();
                        int eastCount = eastNodes.size();
                        boolean nearLeft = false;
                        boolean nearRight = false;
                        int currentPosition = nodeData.getPosition();
                        for (ListCell pc = nodeData.getFirstSameLayerEdgeCell(); pc != null; pc = pc.succ()) {
                            if (leaveEarly) {
                                break;
                            }
                            Edge edge = (Edge) pc.getInfo();
                            Node opposite = edge.opposite(node);
                            int oppositePosition = owner.layoutData.getNodeData(opposite).getPosition();
                            if (oppositePosition > currentPosition) {
                                eastCount++;
                                if (leaveEarly) {
                                    westCount++;
                                }
                            } else {
                                westCount++;
                            }
                            if (oppositePosition - currentPosition == 1) {
                                nearRight = true;
                                if (!leaveEarly) {
                                    continue;
                                }
                            }
                            if (currentPosition - oppositePosition == 1) {
                                nearLeft = true;
                            }
                        }
                        if (westNodes.isEmpty()) {
                            YList eastList = null;
                            // Only unmarked cells may move; if every east node is marked, nothing
                            // changes.
                            for (ListCell lc = eastNodes.firstCell(); lc != null; lc = lc.succ()) {
                                final boolean labelsAvoidPorts = isMarked((Node) lc.getInfo());
                                if (leaveEarly) {
                                    nearLeft = labelsAvoidPorts;
                                    break;
                                }
                                if (!labelsAvoidPorts) {
                                    if (eastList == null) {
                                        eastList = new YList();
                                    }
                                    eastList.add(lc);
                                }
                            }
                            if (eastList == null) {
                                return;
                            }
                            // With a neighbor directly right but none directly left, one node
                            // moves west first.
                            if (!nearLeft && nearRight) {
                                ListCell lc = (ListCell) eastList.pop();
                                westNodes.add(lc.getInfo());
                                westCount++;
                                eastNodes.removeCell(lc);
                                eastCount--;
                            }
                            // Moves nodes until the sides differ by at most one, limited by the
                            // unmarked nodes. For west 0 and east 5, maxSwap is (6 - 0) / 2 = 3,
                            // which leaves west 3 and east 2.
                            if (westCount + 1 < eastCount) {
                                int maxSwap = ((eastCount + 1) - westCount) / 2;
                                for (int ii = 0; ii < maxSwap && eastList.size() > 0; ii++) {
                                    ListCell lc = (ListCell) eastList.pop();
                                    westNodes.add(lc.getInfo());
                                    westCount++;
                                    eastNodes.removeCell(lc);
                                    eastCount--;
                                    if (leaveEarly) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (eastNodes.isEmpty()) {
                                YList westList = null;
                                for (ListCell lc = westNodes.firstCell(); lc != null; lc = lc.succ()) {
                                    final boolean labelsAvoidPorts = isMarked((Node) lc.getInfo());
                                    if (leaveEarly) {
                                        nearRight = labelsAvoidPorts;
                                        break;
                                    }
                                    if (!labelsAvoidPorts) {
                                        if (westList == null) {
                                            westList = new YList();
                                        }
                                        westList.add(lc);
                                    }
                                }
                                if (westList == null) {
                                    return;
                                }
                                // The mirror case: with a neighbor directly left but none directly
                                // right, one node moves east first.
                                if (!nearRight && nearLeft) {
                                    ListCell lc = (ListCell) westList.pop();
                                    eastNodes.add(lc.getInfo());
                                    eastCount++;
                                    westNodes.removeCell(lc);
                                    westCount--;
                                }
                                if (eastCount + 1 < westCount) {
                                    int maxSwap = ((westCount + 1) - eastCount) / 2;
                                    for (int ii = 0; ii < maxSwap && westList.size() > 0; ii++) {
                                        ListCell lc = (ListCell) westList.pop();
                                        eastNodes.add(lc.getInfo());
                                        eastCount++;
                                        westNodes.removeCell(lc);
                                        westCount--;
                                        if (leaveEarly) {
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        /**
         * Nodes marked during assignment keep their side during balancing.
         */
        boolean isMarked(Node node) {
            return markedNodes != null && markedNodes.getBool(node);
        }

        void markNode(Node node) {
            if (markedNodes == null) {
                markedNodes = Maps.createHashedNodeMap();
            }
            markedNodes.setBool(node, true);
        }
    }
}
