/*
 * Collapses the predecessors of every multi-parent node into one visible key node before a tree
 * layout and expands them afterwards. The constructor's collapse records each group in d under its
 * first predecessor, marks all members in f, hides the rest through the shared hider h, and may
 * add a synthetic parent i together with a node-id provider that answers for it. During layout the
 * wrapper placer _b and its processor _b_2 briefly unhide a group, place it as one row, and store
 * the merged shape in c and the row offset in e_2. postProcess then moves the hidden members,
 * bends and labels into place, and d(graph) must run last to undo the graph changes.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collapses the predecessors of multi-parent nodes, so that a tree layout can treat each group of
 * predecessors as a single node, and restores them afterwards.
 */
class j {
    // predecessor lists of multi-parent nodes, keyed by their first predecessor
    private final Map<Object, Object> d = new HashMap<>();
    // all predecessors of multi-parent nodes
    private final Set<Object> f = new HashSet<>();
    // subtree shapes computed for the first predecessors
    private final HashMap c = new HashMap<>();
    /**
     * Shared by every inner class. Each step that unhides a group for a while hides it again and
     * unhides only the group's key node, so the layout keeps seeing one node per group.
     */
    private final LayoutGraphHider h;
    // nodes that were visited while collapsing
    private final Map<Object, Object> g = new HashMap<>();
    // offsets of the first predecessors
    private final Map<Object, Object> e_2;
    // synthetic node created as parent of predecessors without a parent
    private Node i;

    /**
     * The original node id provider, which is replaced while the synthetic node exists.
     */
    private IDataProvider b;

    /**
     * Collapsing starts here, so the graph is already changed once the constructor returns;
     * d(graph) is the call that reverses it.
     */
    public j(LayoutGraph graph) {
        h = new LayoutGraphHider(graph);
        i = null;
        e_2 = new HashMap<>();
        c(graph);
    }

    /**
     * Lists the nodes hidden through h at the moment of the call, so while a group is temporarily
     * unhidden its members are missing from it.
     */
    INodeCursor b() {
        return h.getHiddenNodeCursor();
    }

    /**
     * Edge counterpart of the node cursor above, read at the moment of the call.
     */
    IEdgeCursor c() {
        return h.getHiddenEdgeCursor();
    }

    static final MultiParentDescriptor f(Node node) {
        // Falls back to a fresh MultiParentDescriptor when the node has no graph, the graph has no
        // provider under MULTI_PARENT_DESCRIPTOR_DPKEY, or that provider yields null for the node;
        // the provider is queried twice for a hit.
        IDataProvider descriptorProvider = node.getGraph() == null ? null : node
                .getGraph().getDataProvider(TreeLayout.MULTI_PARENT_DESCRIPTOR_DPKEY);
        return descriptorProvider != null && descriptorProvider.get(node) != null ? (MultiParentDescriptor) descriptorProvider
                .get(node) : new MultiParentDescriptor();
    }

    /**
     * Hides all predecessors of each multi-parent node except the first one, which then represents the group.
     * If the first predecessor has no parent, a synthetic node is created that becomes the parent of all
     * predecessors.
     * @param graph the graph to collapse
     */
    public void c(LayoutGraph graph) {
        // set holds nodes already claimed, either as a processed node, a queued predecessor, a
        // child of a first predecessor or the synthetic node, and keeps them from opening a group
        // of their own. Every loop also checks the flag from AbstractRotatableNodePlacer.c(); the
        // steps described are those taken while it is set, and with it clear the method returns
        // before hiding anything.
        HashSet set = new HashSet();
        boolean flag = AbstractRotatableNodePlacer.c();
        // Predecessors to hide; hiding waits until the whole graph has been walked.
        NodeList nodes = new NodeList();
        boolean flag1 = flag;
        INodeCursor nodeCursor = graph.getNodeCursor();
        while (nodeCursor.ok()) {
            Node node = nodeCursor.node();
            if (!flag1) {
                return;
            }
            // Only the first visit counts, and only nodes with at least two in-edges start a
            // group. Example: n with in-edges from p1, p2 and p3 in that order gets firstParent
            // p1; p2 and p3 are claimed and queued for hiding, and all three are added to f.
            if (set.add(node) && node.inDegree() > 1) {
                Node firstParent = node.firstInEdge().source();
                INodeCursor predecessorCursor = node.getPredecessorCursor();
                Node anchor;
                while (true) {
                    if (predecessorCursor.ok()) {
                        Node predecessor = predecessorCursor.node();
                        anchor = predecessor;
                        if (!flag1) {
                            break;
                        }
                        // The first predecessor stays visible and stands for the group, so it is
                        // neither claimed here nor queued.
                        if (anchor != firstParent) {
                            set.add(predecessor);
                            nodes.add(predecessor);
                        }
                        f.add(predecessor);
                        predecessorCursor.next();
                        if (flag1) {
                            continue;
                        }
                    }
                    // Once the predecessors are exhausted, the search continues from the first
                    // predecessor, whose children are claimed next.
                    anchor = firstParent;
                    break;
                }
                // Claiming every child of the first predecessor stops a second multi-parent child
                // of it from starting a group later in the walk, which could otherwise replace the
                // list d keeps under that predecessor.
                INodeCursor successorCursor = anchor.getSuccessorCursor();
                while (true) {
                    if (successorCursor.ok()) {
                        set.add(successorCursor.node());
                        successorCursor.next();
                        if (!flag1) {
                            break;
                        }
                        if (flag1) {
                            continue;
                        }
                    }
                    // A first predecessor without in-edges leaves the group without a common
                    // parent, so one synthetic node i is created on first need and shared by every
                    // such group; it gets an edge to each predecessor, the first one included, and
                    // is claimed so the walk never treats it as a group.
                    if (firstParent.inDegree() == 0) {
                        if (i == null) {
                            i = graph.createNode();
                        }
                        INodeCursor syntheticChildren = node.getPredecessorCursor();
                        while (true) {
                            if (syntheticChildren.ok()) {
                                Node predecessor = syntheticChildren.node();
                                graph.createEdge(i, predecessor);
                                syntheticChildren.next();
                                if (!flag1) {
                                    break;
                                }
                                if (flag1) {
                                    continue;
                                }
                            }
                            set.add(i);
                            break;
                        }
                        // The node-id provider is swapped only once and only if the graph has one:
                        // the original goes into b, and _d answers i with i itself while passing
                        // every other node to the saved provider.
                        if (b == null && graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null) {
                            b = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
                            graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new _d(this));
                        }
                    }
                    break;
                }
                // The list holds all predecessors of the node in in-edge order, the first
                // predecessor included, so it is never empty; every later unhide and hide of the
                // group works on this list.
                d.put(firstParent, new NodeList(node.getPredecessorCursor()));
            }
            // g ends up holding every node the walk reached, not only group members; b(Node,
            // boolean) relies on it to tell these nodes from nodes added to the graph later.
            g.put(node, true);
            nodeCursor.next();
            if (!flag1) {
                break;
            }
        }
        // Hiding the queued predecessors after the walk leaves the cursors above iterating an
        // unchanged graph; the first predecessors stay visible as the group keys.
        h.hide(nodes);
    }

    /**
     * Returns whether the graph is a tree once equivalent nodes are hidden.
     */
    public static final boolean b(LayoutGraph graph) {
        // A throwaway hider is used so the duplicate hiding is undone before returning and the
        // graph is left as it was. Example: edges a to b, a to c, b to d and c to d form no tree;
        // b and c share predecessors, successors and a null parent id, so c is hidden and the path
        // a, b, d remains, which is a tree.
        LayoutGraphHider hider = new LayoutGraphHider(graph);
        b(graph, hider, null);
        boolean tree = Trees.isTree(graph);
        hider.unhideAll();
        return tree;
    }

    /**
     * Finds groups of nodes which have the same predecessors, successors and parent id and hides all
     * but the first node of each group.
     * @param graph the graph on which the tree layout runs
     * @param hider the graph hider to unhide hidden entities later on
     * @param nodeMap if not <code>null</code>, maps each grouped node to the first node of its group
     */
    static final void b(LayoutGraph graph, LayoutGraphHider hider, INodeMap nodeMap) {
        // hashmap maps each key to the nodes sharing it, and list keeps the keys in first-seen
        // order, so groups are handled and representatives chosen in node order. The steps
        // described are those taken while the flag from AbstractRotatableNodePlacer.c() is set.
        HashMap hashmap = new HashMap();
        ArrayList list = new ArrayList();
        boolean flag = AbstractRotatableNodePlacer.c();
        IDataProvider parentProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        boolean flag1 = flag;
        INodeCursor nodeCursor = graph.getNodeCursor();
        int degree;
        while (true) {
            if (nodeCursor.ok()) {
                Node node = nodeCursor.node();
                degree = node.degree();
                if (!flag1) {
                    break;
                }
                // Isolated nodes are skipped; they never join a group and are never hidden.
                if (degree > 0) {
                    // The parent id from PARENT_NODE_ID_DPKEY keeps nodes inside different group
                    // nodes apart even when their neighbors agree; without that provider the id is
                    // null for every node and only the neighbors decide.
                    Object parentId = parentProvider == null ? null : parentProvider.get(node);
                    _c key = new _c(node.getPredecessorCursor(), node.getSuccessorCursor(), parentId);
                    NodeList nodes = (NodeList) hashmap.get(key);
                    if (nodes == null) {
                        nodes = new NodeList();
                        list.add(key);
                        hashmap.put(key, nodes);
                    }
                    nodes.add(node);
                }
                nodeCursor.next();
                if (flag1) {
                    continue;
                }
            }
            degree = 0;
            break;
        }
        // degree was set to zero when the node walk ran out, so the group walk starts at the first
        // key.
        int index = degree;
        while (index < list.size()) {
            Object group = hashmap.get((_c) list.get(index));
            groupLoop: while (true) {
                NodeList nodes = (NodeList) group;
                // A group of one has nothing to merge and is left alone.
                if (nodes.size() <= 1) {
                    break;
                }
                INodeCursor groupCursor = nodes.nodes();
                // The first node of each group stays visible as its representative; with a map it
                // is mapped to itself, so every grouped node has an entry.
                Node representative = groupCursor.node();
                if (nodeMap != null) {
                    nodeMap.set(representative, representative);
                }
                groupCursor.next();
                do {
                    if (!groupCursor.ok()) {
                        break;
                    }
                    Node duplicate = groupCursor.node();
                    group = nodeMap;
                    if (!flag1) {
                        continue groupLoop;
                    }
                    if (group != null) {
                        nodeMap.set(duplicate, representative);
                    }
                    // Each further node is mapped to the representative when a map is given and
                    // hidden through the caller's hider, which must unhide it later.
                    hider.hide(duplicate);
                    groupCursor.next();
                } while (flag1);
                break;
            }
            index++;
            if (!flag1) {
                return;
            }
        }
    }

    /**
     * Returns the offset stored for the given node, or the origin if there is none.
     */
    YPoint e(Node node) {
        // Offsets are stored by the processor's preProcess for group key nodes; until then, and
        // for every other node, the origin makes the offset add nothing.
        return e_2.containsKey(node) ? (YPoint) e_2.get(node) : YPoint.ORIGIN;
    }

    /**
     * Returns the bounds of the predecessor group represented by <code>headNode</code>, including node halos
     * and, if requested, node labels and edge labels.
     * @param graph the layout graph within which the tree layout process is running.
     * @param headNode the node representing the group.
     * @param parent the parent used to compute the placement offsets.
     * @param parentShape the subtree shape used to compute the placement offsets.
     * @param includeLabels if <code>true</code> the bounds include node labels.
     * @param includeEdgeLabels if <code>true</code> the bounds include edge labels.
     * @param chainNodes the nodes whose in-edge labels are considered.
     * @param placer the provider used to compute the placement offsets.
     */
    public YRectangle b(LayoutGraph graph, Node headNode, Node parent,
            TreeLayout.SubtreeShape parentShape, boolean includeLabels, boolean includeEdgeLabels,
            Set<Object> chainNodes, IDataProvider placer) {
        IDataProvider ndp = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        boolean flag = AbstractRotatableNodePlacer.c();
        IDataProvider edp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        boolean flag1 = flag;
        // headNode must be a key of d, since its list is used without a null check; that list
        // holds at least headNode itself, so the extremes below are always replaced by real
        // values.
        NodeList nodes = (NodeList) d.get(headNode);
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        INodeCursor nodeCursor = nodes.nodes();
        while (true) {
            if (nodeCursor.ok()) {
                Node node = nodeCursor.node();
                if (!flag1) {
                    break;
                }
                double x;
                double y;
                position: {
                    // The head sits at its placement offset plus its stored row offset; other
                    // members keep coordinates relative to the head, set in preProcess, so they
                    // add the head's placement and offset. Example: head placement (100, 0),
                    // offset (-20, 0) and a member at relative (60, 0) give head x 80 and member x
                    // 140.
                    if (node == headNode) {
                        YPoint placement = b(graph, parent, parentShape, placer, node);
                        YPoint offset = e(node);
                        x = placement.getX() + offset.getX();
                        y = placement.getY() + offset.getY();
                        if (flag1) {
                            break position;
                        }
                    }
                    YPoint placement = b(graph, parent, parentShape, placer, headNode);
                    YPoint offset = e(headNode);
                    x = graph.getX(node) + placement.getX() + offset.getX();
                    y = graph.getY(node) + placement.getY() + offset.getY();
                }
                double width = graph.getWidth(node);
                double height = graph.getHeight(node);
                // The halo widens the box by the node's own margin on each side.
                NodeHalo nodeHalo = NodeHalo.getHalo(graph, node);
                left = Math.min(left, x - nodeHalo.left);
                right = Math.max(right, x + width + nodeHalo.right);
                top = Math.min(top, y - nodeHalo.top);
                bottom = Math.max(bottom, y + height + nodeHalo.bottom);
                labels: {
                    // Node label boxes are stored relative to the node center. Example: a node at
                    // x 10 with width 20 has center 20, so a label box starting at -5 with width
                    // 10 covers 15 to 25.
                    if (includeLabels && ndp != null) {
                        LabelLayoutData[] nodeLayout = (LabelLayoutData[]) ndp.get(node);
                        if (nodeLayout != null) {
                            int labelIndex = 0;
                            do {
                                if (labelIndex >= nodeLayout.length) {
                                    break;
                                }
                                YRectangle bounds = nodeLayout[labelIndex].getBounds().getBoundingBox();
                                double centerX = x + width * 0.5D;
                                double centerY = y + height * 0.5D;
                                left = Math.min(left, bounds.getX() + centerX);
                                right = Math.max(right, bounds.getX() + centerX + bounds.getWidth());
                                top = Math.min(top, bounds.getY() + centerY);
                                bottom = Math.max(bottom, bounds.getY() + centerY + bounds.getHeight());
                                labelIndex++;
                                if (!flag1) {
                                    break labels;
                                }
                            } while (flag1);
                        }
                    }
                    nodeCursor.next();
                }
                if (flag1) {
                    continue;
                }
            }
            // Edge labels need the group visible, so it is unhidden here and, at the end of this
            // branch, hidden again except headNode.
            if (includeEdgeLabels && edp != null) {
                h.unhideNodes(nodes, true);
                NodeList mergedChains = new NodeList();
                Set nodesInCurrentRow = new HashSet();
                EdgeList tmpEdgeList = new EdgeList();
                Map chainsByNode = new HashMap();
                // Out-edges of the head are scanned. A target in chainNodes that is in f has its
                // group unhidden and the in-edges of all groups merged so far collected; a target
                // in chainNodes outside f contributes its own in-edges; other targets are ignored.
                IEdgeCursor edgeCursor = headNode.getOutEdgeCursor(null);
                while (true) {
                    Edge edge = null;
                    boolean contains = false;
                    Object value = null;
                    int state;
                    collect: {
                        if (edgeCursor.ok()) {
                            edge = edgeCursor.edge();
                            contains = chainNodes.contains(edge.target());
                            if (!flag1) {
                                state = 1;
                            } else {
                                advance: {
                                    IEdgeCursor nextCursor;
                                    skipOwnCursor: {
                                        addedChain: {
                                            if (contains) {
                                                if (g(edge.target())) {
                                                    Node target = edge.target();
                                                    nodesInCurrentRow.add(target);
                                                    // Members other than the target are unhidden and
                                                    // mapped to the target in chainsByNode, so their
                                                    // labels can later be placed relative to that
                                                    // target's row position.
                                                    INodeCursor chainCursor = ((NodeList) d.get(target)).nodes();
                                                    while (chainCursor.ok()) {
                                                        Node chainNode = chainCursor.node();
                                                        mergedChains.add(chainNode);
                                                        value = chainNode;
                                                        if (!flag1) {
                                                            state = 2;
                                                            break collect;
                                                        }
                                                        if (value != target) {
                                                            h.unhideNode(chainNode, true);
                                                            chainsByNode.put(chainNode, target);
                                                        }
                                                        chainCursor.next();
                                                        if (!flag1) {
                                                            break;
                                                        }
                                                    }
                                                    // mergedChains grows over all group targets, so the
                                                    // in-edges of earlier groups are collected again for
                                                    // each later one.
                                                    INodeCursor mergedCursor = mergedChains.nodes();
                                                    while (mergedCursor.ok()) {
                                                        nextCursor = mergedCursor.node().getInEdgeCursor(null);
                                                        if (!flag1) {
                                                            break skipOwnCursor;
                                                        }
                                                        IEdgeCursor inEdgeCursor = nextCursor;
                                                        while (true) {
                                                            if (inEdgeCursor.ok()) {
                                                                tmpEdgeList.add(inEdgeCursor.edge());
                                                                inEdgeCursor.next();
                                                                if (!flag1) {
                                                                    break;
                                                                }
                                                                if (flag1) {
                                                                    continue;
                                                                }
                                                            }
                                                            mergedCursor.next();
                                                            break;
                                                        }
                                                        if (!flag1) {
                                                            break;
                                                        }
                                                    }
                                                    if (flag1) {
                                                        break addedChain;
                                                    }
                                                }
                                                IEdgeCursor targetInEdges = edge.target().getInEdgeCursor(null);
                                                do {
                                                    if (!targetInEdges.ok()) {
                                                        break;
                                                    }
                                                    tmpEdgeList.add(targetInEdges.edge());
                                                    targetInEdges.next();
                                                    if (!flag1) {
                                                        break advance;
                                                    }
                                                } while (flag1);
                                            }
                                        }
                                        nextCursor = edgeCursor;
                                    }
                                    nextCursor.next();
                                }
                                if (flag1) {
                                    continue;
                                }
                                // The collected edges are walked in a second pass whose states are
                                // 0 (test the cursor), 1 (read the edge's labels) and 2 (extend
                                // the box by each label).
                                edgeCursor = tmpEdgeList.edges();
                                state = 0;
                            }
                        } else {
                            edgeCursor = tmpEdgeList.edges();
                            state = 0;
                        }
                    }
                    INodeCursor restoreCursor;
                    boolean keep = false;
                    int restoreState;
                    labelLoop: while (true) {
                        restore: {
                            switch (state) {
                                case 0:
                                    contains = edgeCursor.ok();
                                    state = 1;
                                    continue;
                                case 1:
                                    if (contains) {
                                        edge = edgeCursor.edge();
                                        value = edp.get(edge);
                                        state = 2;
                                        continue;
                                    }
                                    break;
                                default: {
                                    LabelLayoutData[] edgeLabels = (LabelLayoutData[]) value;
                                    if (flag1) {
                                        if (edgeLabels != null) {
                                            int labelIndex = 0;
                                            do {
                                                if (labelIndex >= edgeLabels.length) {
                                                    break;
                                                }
                                                YRectangle elr = edgeLabels[labelIndex].getBounds().getBoundingBox();
                                                Node target = edge.target();
                                                // Each label box is relative to a point chosen by
                                                // the edge target: a target in the current row uses
                                                // its placement plus its row offset; a hidden group
                                                // member uses its own placement plus the placement
                                                // and offset of its key from chainsByNode; any other
                                                // target uses its placement only.
                                                YPoint placement = b(graph, parent, parentShape, placer, target);
                                                contains = nodesInCurrentRow.contains(target);
                                                if (!flag1) {
                                                    state = 1;
                                                    continue labelLoop;
                                                }
                                                double x;
                                                double y;
                                                position: {
                                                    if (contains) {
                                                        YPoint offset = e(target);
                                                        x = placement.getX() + offset.getX();
                                                        y = placement.getY() + offset.getY();
                                                        if (flag1) {
                                                            break position;
                                                        }
                                                    }
                                                    if (g(target)) {
                                                        Node chainHead = (Node) chainsByNode.get(target);
                                                        YPoint headPlacement = b(graph, parent, parentShape, placer, chainHead);
                                                        YPoint headOffset = e(chainHead);
                                                        x = placement.getX() + headPlacement.getX() + headOffset.getX();
                                                        y = placement.getY() + headPlacement.getY() + headOffset.getY();
                                                        if (!flag1) {
                                                            x = placement.getX();
                                                            y = placement.getY();
                                                        }
                                                    } else {
                                                        x = placement.getX();
                                                        y = placement.getY();
                                                    }
                                                }
                                                left = Math.min(left, elr.getX() + x);
                                                right = Math.max(right, elr.getX() + x + elr.getWidth());
                                                top = Math.min(top, elr.getY() + y);
                                                bottom = Math.max(bottom, elr.getY() + y + elr.getHeight());
                                                labelIndex++;
                                            } while (flag1);
                                        }
                                        edgeCursor.next();
                                        if (!flag1) {
                                            break;
                                        }
                                        state = 0;
                                        continue;
                                    }
                                    break restore;
                                }
                            }
                            // Merged members that were not row targets themselves are hidden
                            // again; the row targets, being group keys, stay visible.
                            if (!mergedChains.isEmpty()) {
                                restoreCursor = mergedChains.nodes();
                                do {
                                    if (!restoreCursor.ok()) {
                                        break;
                                    }
                                    Node newNode = restoreCursor.node();
                                    keep = nodesInCurrentRow.contains(newNode);
                                    if (!flag1) {
                                        restoreState = 1;
                                        break labelLoop;
                                    }
                                    if (!keep) {
                                        h.hide(newNode);
                                    }
                                    restoreCursor.next();
                                } while (flag1);
                            }
                        }
                        // Finally every member of headNode's own group except headNode is hidden
                        // again with a small state machine: state 0 tests the cursor, state 1
                        // hides the node and advances.
                        restoreCursor = nodes.nodes();
                        restoreState = 0;
                        break;
                    }
                    while (true) {
                        if (restoreState != 0) {
                            if (!keep) {
                                break;
                            }
                            Node chainNode = restoreCursor.node();
                            if (chainNode != headNode) {
                                h.hide(chainNode);
                            }
                            restoreCursor.next();
                            if (!flag1) {
                                break;
                            }
                            restoreState = 0;
                        } else {
                            keep = restoreCursor.ok();
                            restoreState = 1;
                        }
                    }
                    break;
                }
            }
            break;
        }
        return new YRectangle(left, top, right - left, bottom - top);
    }

    /**
     * Returns the placement offset of the given node.
     */
    private YPoint b(LayoutGraph graph, Node parent, TreeLayout.SubtreeShape parentShape, IDataProvider placer, Node node) {
        return e.d(node, parent, graph, parentShape, placer, this);
    }

    /**
     * Returns a node placer wrapping the given node placer, which handles the collapsed predecessors of
     * multi-parent nodes. Its modification matrix matches the orientation of the given placer.
     * @param nodePlacer the node placer wrapped
     */
    public INodePlacer b(INodePlacer nodePlacer) {
        // The flag from AbstractRotatableNodePlacer.b() steers every branch below. The mapping
        // described holds while it is clear; with it set every check falls through to the last
        // branch and the result is DEFAULT.
        boolean flag = AbstractRotatableNodePlacer.b();
        AbstractRotatableNodePlacer.Matrix matrix;
        select: {
            // A rotatable placer already carries the matrix to use.
            if (nodePlacer instanceof AbstractRotatableNodePlacer) {
                matrix = ((AbstractRotatableNodePlacer) nodePlacer).getModificationMatrix();
                if (!flag) {
                    break select;
                }
            }
            if (nodePlacer instanceof DefaultNodePlacer) {
                byte placement = (byte) ((DefaultNodePlacer) nodePlacer).getChildPlacement().value();
                chosen: {
                    rotated: {
                        mirroredRotated: {
                            // Child placements map to matrices: HORIZONTAL_UPWARD to MIR_HOR,
                            // VERTICAL_TO_LEFT to MIR_HOR_ROT90, VERTICAL_TO_RIGHT to ROT90, and
                            // every other placement to DEFAULT; the labeled breaks jump to the
                            // matching assignment.
                            switch (ChildPlacement.fromOrdinal(placement)) {
                                case HORIZONTAL_UPWARD:
                                    break;
                                case VERTICAL_TO_LEFT:
                                    break mirroredRotated;
                                case VERTICAL_TO_RIGHT:
                                    break rotated;
                                default:
                                    matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
                                    if (flag) {
                                        break;
                                    }
                                    break chosen;
                            }
                            matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR;
                            if (!flag) {
                                break chosen;
                            }
                        }
                        matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR_ROT90;
                        if (!flag) {
                            break chosen;
                        }
                    }
                    matrix = AbstractRotatableNodePlacer.Matrix.ROT90;
                }
                if (!flag) {
                    break select;
                }
            }
            if (nodePlacer instanceof AspectRatioNodePlacer) {
                // A non-horizontal aspect ratio placer is rotated by ROT90; horizontal ones and
                // all remaining placer types get DEFAULT.
                if (!((AspectRatioNodePlacer) nodePlacer).isHorizontal()) {
                    matrix = AbstractRotatableNodePlacer.Matrix.ROT90;
                    if (!flag) {
                        break select;
                    }
                }
                matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
                if (flag) {
                    matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
                }
            } else {
                matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
            }
        }
        // The wrapper delegates child connectors and placement to nodePlacer, while its processor
        // uses the matrix to lay out collapsed groups in the same orientation.
        return new _b(this, nodePlacer, matrix);
    }

    /**
     * Resets this object after the tree layout is done.
     * Unhides all previously hidden nodes, removes the synthetic node and restores the node id provider.
     * @param graph the graph which is modified by the tree layout
     */
    public void d(LayoutGraph graph) {
        // Unhiding first brings every collapsed predecessor back before the synthetic node is
        // removed.
        h.unhideAll();
        if (i != null) {
            graph.removeNode(i);
            i = null;
        }
        // With f empty afterwards, g(Node), b(Node) and d(Node) answer false for every node.
        d.clear();
        f.clear();
        c.clear();
        g.clear();
        // b is non-null only if c(graph) swapped in _d, so the original provider is put back
        // exactly once and left untouched when no swap happened.
        if (b != null) {
            graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, b);
            b = null;
        }
    }

    /**
     * Runs the integrated edge labeling for the root of the given shape while the predecessor group of its
     * collapsed parent is visible.
     * @param shape the subtree shape of the node.
     * @param childPlacement the child placement defining the subtree orientation.
     * @param parentEdgeDistance the distance passed to the label placement.
     * @param labelOrientationSupport the label orientation support used for label placement.
     * @param edgeLabelDp the provider passed to the label placement.
     * @param edgeMap the edge map passed to the label placement.
     */
    void b(TreeLayout.SubtreeShape shape, byte childPlacement,
            double parentEdgeDistance, EdgeLabelOrientationSupport labelOrientationSupport,
            IDataProvider edgeLabelDp, IEdgeMap edgeMap) {
        // The head's first in-edge is read before the in-degree test, so the head is expected to
        // have a parent.
        Node head = shape.c();
        boolean flag = AbstractRotatableNodePlacer.c();
        Node neighbor = b(head.firstInEdge().source(), false);
        // Labels need the merged group in place only when the head's recorded parent is in f and
        // the head itself is not; since non-key members stay hidden, such a visible parent is the
        // key its list is stored under in d.
        if (head.inDegree() > 0 && g(neighbor) && !g(head)) {
            NodeList chain = (NodeList) d.get(neighbor);
            h.unhideNodes(chain, true);
            // Labels are placed while all members are visible, so the label placer sees every
            // merged edge; afterwards all members but the key are hidden again.
            ParentEdgeLabelPlacer labelPlacer = new ParentEdgeLabelPlacer(head, (LayoutGraph) head.getGraph());
            labelPlacer.placeLabelsOnMergedChains(shape, childPlacement, parentEdgeDistance,
                    labelOrientationSupport, true, edgeLabelDp, edgeMap);
            INodeCursor nodeCursor = chain.nodes();
            do {
                if (!nodeCursor.ok()) {
                    break;
                }
                Node node = nodeCursor.node();
                if (node != neighbor) {
                    h.hide(node);
                }
                nodeCursor.next();
            } while (flag);
        }
    }

    /**
     * Returns true if the given node is a predecessor of a multi-parent node.
     */
    public boolean g(Node node) {
        return f.contains(node);
    }

    /**
     * Returns the only incoming edge of the given node or, if there are several, the first one whose source
     * represents a predecessor group, falling back to the first incoming edge.
     * @param node a node in an augmented tree
     */
    Edge c(Node node) {
        // The steps described are those taken while the flag from AbstractRotatableNodePlacer.b()
        // is clear; with it set the first in-edge is returned at once. Example: in-edges from x
        // and then from the group key p return the edge from p; with no key among the sources, the
        // first in-edge, from x, is returned.
        boolean flag = AbstractRotatableNodePlacer.b();
        if (node.inDegree() < 1) {
            return null;
        }
        if (node.inDegree() < 2) {
            return node.firstInEdge();
        }
        IEdgeCursor incomingEdges = node.getInEdgeCursor(null);
        do {
            if (!incomingEdges.ok()) {
                break;
            }
            Edge incomingEdge = incomingEdges.edge();
            if (flag) {
                return incomingEdge;
            }
            if (d.containsKey(incomingEdge.source())) {
                return incomingEdge;
            }
            incomingEdges.next();
        } while (!flag);
        Edge firstEdge = node.firstInEdge();
        return firstEdge;
    }

    /**
     * Returns true if the parent of the given node is a predecessor of a multi-parent node.
     */
    public boolean b(Node node) {
        // The parent first passes through b(Node, boolean), so a parent added after collapsing is
        // replaced by its own parent before the check.
        return node.inDegree() > 0
                && f.contains(b(node.firstInEdge().source(), false));
    }

    /**
     * Returns the given node if it was visited while collapsing. Otherwise returns the node reached over its
     * first outgoing edge if <code>forward</code> is set, or over its first incoming edge.
     * @param node the node of which the neighbor is requested.
     * @param forward whether the neighbor is looked up in edge direction.
     */
    final Node b(Node node, boolean forward) {
        boolean flag = AbstractRotatableNodePlacer.b();
        Node neighbor = node;

        // Nodes reached by the collapse walk are returned as they are; only nodes added later are
        // stepped over, one edge in the requested direction, and a node with no edge that way is
        // returned itself. The forward result is returned at once while the flag from
        // AbstractRotatableNodePlacer.b() is clear; with it set the backward lookup replaces it.
        if (Boolean.TRUE.equals(g.get(node))) {
            return neighbor;
        }
        if (forward) {
            neighbor = node.outDegree() > 0 ? node.firstOutEdge().target() : node;
            if (!flag) {
                return neighbor;
            }
        }
        neighbor = node.inDegree() > 0 ? node.firstInEdge().source() : node;
        return neighbor;
    }

    /**
     * Returns true if the parent or a successor of the given node is a predecessor of a multi-parent node.
     * @param node the node to check
     */
    public boolean d(Node node) {
        boolean flag = AbstractRotatableNodePlacer.b();
        // The parent is checked first, then each successor in order, stopping at the first member
        // of f; a node without edges gives false. With the flag from
        // AbstractRotatableNodePlacer.b() set, only the first successor is checked.
        if (node.inDegree() > 0 && g(node.firstInEdge().source())) {
            return true;
        }
        INodeCursor nodeCursor = node.getSuccessorCursor();
        do {
            if (!nodeCursor.ok()) {
                break;
            }
            Node successor = nodeCursor.node();
            if (flag) {
                return g(successor);
            }
            if (g(successor)) {
                return true;
            }
            nodeCursor.next();
        } while (!flag);
        return false;
    }

    /**
     * Node placer delegating to a wrapped node placer, which supplies the subtree shapes computed for the
     * collapsed predecessor groups.
     */
    static class _b extends AbstractRotatableNodePlacer {

        /**
         * The placer that really places children; this wrapper only swaps in group shapes and adds
         * its processor.
         */
        private final INodePlacer yc;
        /**
         * Collapser whose maps c, d, e_2 and hider h the wrapper and its processor read and write.
         */
        private final j xc;

        public _b(j collapser, INodePlacer nodePlacer,
                AbstractRotatableNodePlacer.Matrix matrix) {
            super(matrix);
            xc = collapser;
            yc = nodePlacer;
        }

        @Override
        public void determineChildConnectors(@Nonnull Node parent, @Nonnull IDataMap map) {
            yc.determineChildConnectors(parent, map);
        }

        @Override
        @Nonnull
        protected ParentConnectorDirection determineChildConnector(Node node) {
            // determineChildConnectors is overridden to delegate as a whole, so this per-node hook
            // is not used on that path.
            throw new UnsupportedOperationException(
                    "This method should not be reached since the wrapped NodePlacer determines the child connector.");
        }

        @Override
        @Nonnull
        public TreeLayout.SubtreeShape placeSubtree(@Nonnull final IDataProvider shaper,
                @Nonnull IDataProvider placer, @Nonnull LayoutGraph graph, @Nonnull Node root,
                @Nonnull ParentConnectorDirection parentConnector) {
            // The shape provider is wrapped so a group key laid out earlier reports the merged row
            // shape stored in c instead of its own node shape; the wrapped placer places it like
            // any other child.
            _c shapeProvider = new _c(this, shaper);
            return yc.placeSubtree(shapeProvider, placer, graph, root, parentConnector);
        }

        @Override
        protected RotatedSubtreeShape placeSubtree(Node root,
                @Nonnull ParentConnectorDirection parentConnector) {
            // The public placeSubtree above delegates to the wrapped placer, so this rotated
            // placement step is not used on that path.
            throw new UnsupportedOperationException(
                    "This method should not be reached since the wrapped NodePlacer places the subtree.");
        }

        /**
         * Returns a processor wrapping the processor of the wrapped node placer.
         */
        @Override
        @Nullable
        public IProcessor createProcessor(@Nonnull TreeLayout layout,
                @Nonnull LayoutGraph graph, @Nonnull Node root) {
            // The processor is created even when the wrapped placer returns none; _b_2 checks for
            // null before each forward.
            return new _b_2(
                    this, yc.createProcessor(layout, graph, root), layout,
                    graph, root, modificationMatrix);
        }

        /**
         * Processor that lays out a collapsed predecessor group before the wrapped processor runs and
         * moves the group's nodes, edges and labels into place afterwards.
         */
        private static class _b_2 implements IProcessor {
            private static final int ab = 0;
            private static final int h = 2;
            private static final int i = 1;
            private static final int m = 3;
            private final LayoutGraph j_2;
            private final Node l;
            private final IProcessor q;
            private final TreeLayout w;
            private final AbstractRotatableNodePlacer.Matrix k;
            /**
             * Descriptor of the root l, read once; its bus distance and edge style shape the
             * group's bus segments and bends.
             */
            private final MultiParentDescriptor t;
            /**
             * u and y keep the original source and target port constraint providers, so the
             * overriding providers can delegate to them and postProcess can reinstall them.
             */
            private IDataProvider u;
            private IDataProvider y;
            // offset of the root of the group
            private YPoint p;
            /**
             * Half of the merged shape's b() value; postProcess puts the start and target points
             * this far from l's center.
             */
            private double r;
            /**
             * Relative target port of l's first in-edge and source port of its first out-edge in
             * the placer's frame, captured when l is in f and put back in postProcess.
             */
            private YPoint o;
            private YPoint n;
            /**
             * The map handed to preProcess as port assignment map; entries that _c replaces in it
             * are kept in z and copied back in postProcess.
             */
            private IDataMap v;
            private IEdgeMap z;
            /**
             * Relative source point of the in-edge of a source added after collapsing, taken while
             * building the bend map and applied to the in-edges of the members.
             */
            private YPoint s;
            private final j._b x;

            public _b_2(j._b wrappingNodePlacer,
                    IProcessor proc, TreeLayout treeLayout, LayoutGraph graph,
                    Node root, AbstractRotatableNodePlacer.Matrix matrix) {
                x = wrappingNodePlacer;
                j_2 = graph;
                l = root;
                q = proc;
                w = treeLayout;
                k = matrix;
                t = j.f(l);
            }

            @Override
            public void preProcess(IDataMap portBudgetAssignment, IDataMap edgeMap,
                    IDataMap reversedEdges) {
                // The steps described in this method are those taken while the flag from
                // AbstractRotatableNodePlacer.b() is clear.
                y = j_2.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
                u = j_2.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
                this.v = edgeMap;
                boolean flag = AbstractRotatableNodePlacer.b();
                // Fresh per run; it collects the port assignment entries that _c replaces and is
                // used with nodes as keys.
                this.z = Maps.createHashedEdgeMap();
                boolean flag1 = flag;
                collapsed: {
                    Node anchor;
                    anchorFound: {
                        // Port constraints are relaxed only for a group key in a graph with
                        // constraints: the group is unhidden and every constrained edge of its
                        // members gets a constraint on PortSide.ANY with the same strength, while
                        // other edges keep theirs through the delegating providers _e and _d.
                        if (this.x.xc.d.containsKey(l) && (u != null || y != null)) {
                            HashMap sourceOverrides = new HashMap();
                            HashMap targetOverrides = new HashMap();
                            NodeList chain = (NodeList) this.x.xc.d.get(l);
                            this.x.xc.h.unhideNodes(chain, true);
                            constraints: {
                                INodeCursor nodeCursor;
                                IEdgeCursor edgeCursor = null;
                                IEdgeCursor edgeCursor1 = null;
                                Edge edge = null;
                                PortConstraint portConstraint = null;
                                PortConstraint portConstraint1 = null;
                                int state;
                                sourcePass: {
                                    if (u != null) {
                                        nodeCursor = chain.nodes();
                                        while (nodeCursor.ok()) {
                                            edgeCursor = nodeCursor.node().getOutEdgeCursor(null);
                                            if (flag1) {
                                                state = 1;
                                                break sourcePass;
                                            }
                                            edgeCursor1 = edgeCursor;
                                            while (edgeCursor1.ok()) {
                                                edge = edgeCursor1.edge();
                                                portConstraint = (PortConstraint) u.get(edge);
                                                portConstraint1 = portConstraint;
                                                if (flag1) {
                                                    state = 2;
                                                    break sourcePass;
                                                }
                                                if (portConstraint1 != null) {
                                                    sourceOverrides.put(edge, PortConstraint.create(
                                                            PortSide.ANY, portConstraint.isStrong()));
                                                }
                                                edgeCursor1.next();
                                                if (flag1) {
                                                    break;
                                                }
                                            }
                                            nodeCursor.next();
                                            if (flag1) {
                                                break;
                                            }
                                        }
                                        j_2.addDataProvider(
                                                PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
                                                new _e(this, sourceOverrides));
                                    }
                                    if (y == null) {
                                        break constraints;
                                    }
                                    nodeCursor = chain.nodes();
                                    state = 0;
                                }
                                // The target pass is a state machine: state 0 takes the next
                                // member and opens its in-edges, state 1 starts on that edge
                                // cursor, state 2 records an override for a constrained edge and
                                // advances.
                                targetPass: while (true) {
                                    skipAdvance: {
                                        advanceNode: {
                                            switch (state) {
                                                case 0:
                                                    if (nodeCursor.ok()) {
                                                        anchor = nodeCursor.node();
                                                        if (!flag1) {
                                                            edgeCursor = anchor.getInEdgeCursor(null);
                                                            state = 1;
                                                            continue;
                                                        }
                                                        break anchorFound;
                                                    }
                                                    break targetPass;
                                                case 1:
                                                    edgeCursor1 = edgeCursor;
                                                    break;
                                                default:
                                                    if (portConstraint1 != null) {
                                                        targetOverrides.put(edge, PortConstraint.create(
                                                                PortSide.ANY, portConstraint.isStrong()));
                                                    }
                                                    edgeCursor1.next();
                                                    if (flag1) {
                                                        break advanceNode;
                                                    }
                                                    break;
                                            }
                                            if (edgeCursor1.ok()) {
                                                edge = edgeCursor1.edge();
                                                portConstraint = (PortConstraint) y.get(edge);
                                                if (!flag1) {
                                                    portConstraint1 = portConstraint;
                                                    state = 2;
                                                    continue;
                                                }
                                                break skipAdvance;
                                            }
                                        }
                                        nodeCursor.next();
                                    }
                                    if (flag1) {
                                        break;
                                    }
                                    state = 0;
                                }
                                j_2.addDataProvider(
                                        PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
                                        new _d(this, targetOverrides));
                            }
                            // The group is collapsed again before the port assignment, leaving
                            // only the key visible.
                            this.x.xc.h.hide(chain);
                            this.x.xc.h.unhideNode(l, true);
                        }
                        // Ports of l and its neighbors are assigned before the group is laid out,
                        // so the port positions read below come from this assignment.
                        c(edgeMap, l);
                        if (!this.x.xc.d.containsKey(l)) {
                            break collapsed;
                        }
                        // For a group key the row is laid out as the children of l's parent.
                        anchor = l.firstInEdge().source();
                    }
                    Node parentNode = anchor;
                    // Shapes for the row placement come from _f with the extension below each
                    // node's out-edge port.
                    DataProviderAdapter dataProviderAdapter = b(parentNode, true);
                    NodeList siblings = new NodeList();
                    // Every other child of the parent is hidden for the row placement so only
                    // group members are placed; they are unhidden at the end.
                    INodeCursor successorCursor = parentNode.getSuccessorCursor();
                    Object value;
                    while (true) {
                        if (successorCursor.ok()) {
                            Node successor = successorCursor.node();
                            value = successor;
                            if (flag1) {
                                break;
                            }
                            if (value != l) {
                                siblings.add(successor);
                            }
                            successorCursor.next();
                            if (!flag1) {
                                continue;
                            }
                        }
                        this.x.xc.h.hide(siblings);
                        value = this.x.xc.d.get(l);
                        break;
                    }
                    NodeList chain = (NodeList) value;
                    this.x.xc.h.unhideNodes(chain, true);
                    Node parentAnchor = this.x.xc.b(parentNode, false);
                    NodeList parentChain = (NodeList) this.x.xc.d.get(parentAnchor);
                    // The parent's own group is unhidden as well when it is a group and integrated
                    // edge labeling is on; it is collapsed again after the shapes are stored.
                    boolean parentChainShown = parentChain != null && !parentChain.isEmpty()
                            && w.isIntegratedEdgeLabelingEnabled() && this.x.xc.g(parentAnchor);
                    if (parentChainShown) {
                        this.x.xc.h.unhideNodes(parentChain, true);
                    }
                    // Each out-edge of l gets its source point at l's relative origin before the
                    // placement.
                    IEdgeCursor outEdgeCursor = l.getOutEdgeCursor(null);
                    while (true) {
                        if (outEdgeCursor.ok()) {
                            c(outEdgeCursor.edge(), YPoint.ORIGIN);
                            outEdgeCursor.next();
                            if (flag1) {
                                break;
                            }
                            if (!flag1) {
                                continue;
                            }
                        }
                        w.yc(parentNode);
                        break;
                    }
                    // The row placer is built from the parent's descriptor, and the parent's
                    // location is saved because placing its subtree moves it.
                    INodePlacer nodePlacer = b(k, parentNode);
                    YPoint location = j_2.getLocation(parentNode);
                    EdgeList edgeList = new EdgeList();
                    placement: {
                        // A parent not recorded in g gets temporary edges to every member but l,
                        // so the placer treats the whole group as its children; the edges are
                        // removed right after placement.
                        if (!Boolean.TRUE.equals(this.x.xc.g.get(parentNode))) {
                            INodeCursor chainCursor = chain.nodes();
                            do {
                                if (!chainCursor.ok()) {
                                    break;
                                }
                                Node chainNode = chainCursor.node();
                                if (flag1) {
                                    break placement;
                                }
                                if (chainNode != l) {
                                    edgeList.add(j_2.createEdge(parentNode, chainNode));
                                }
                                chainCursor.next();
                            } while (!flag1);
                        }
                        nodePlacer.placeSubtree(dataProviderAdapter, dataProviderAdapter, j_2, parentNode,
                                ParentConnectorDirection.fromOrdinal(0));
                    }
                    cleanup: {
                        if (!edgeList.isEmpty()) {
                            IEdgeCursor tempCursor = edgeList.edges();
                            do {
                                if (!tempCursor.ok()) {
                                    break;
                                }
                                Edge edge = tempCursor.edge();
                                j_2.removeEdge(edge);
                                tempCursor.next();
                                if (flag1) {
                                    break cleanup;
                                }
                            } while (!flag1);
                        }
                        // The parent returns to its saved location, so only the members' positions
                        // come out of the placement.
                        j_2.setLocation(parentNode, location);
                    }
                    // Shapes are read again without the lower extension, so the merged shape holds
                    // the members and their labels; l's shape is the start.
                    IDataProvider dataProvider = b(parentNode, false);
                    RotatedSubtreeShape rotatedSubtreeShape = new RotatedSubtreeShape(k,
                            (TreeLayout.SubtreeShape) dataProvider.get(l));
                    double minTargetX = Double.MAX_VALUE;
                    double maxTargetX = -Double.MAX_VALUE;
                    double minSourceX = Double.MAX_VALUE;
                    double maxSourceX = -Double.MAX_VALUE;
                    INodeCursor chainCursor = chain.nodes();
                    while (true) {
                        if (chainCursor.ok()) {
                            Node chainNode = chainCursor.node();
                            // Each member's shape and bounds are merged into the group shape, the
                            // x of its first in-edge's target point and of every out-edge's source
                            // point are collected in the placer's frame, and its location is made
                            // relative to l. Example: l at x 100 and a member at 160 leave the
                            // member at relative x 60.
                            RotatedSubtreeShape nodeShape = new RotatedSubtreeShape(k,
                                    (TreeLayout.SubtreeShape) dataProvider.get(chainNode));
                            rotatedSubtreeShape.b(nodeShape);
                            Rectangle2D nodeBounds = nodeShape.e();
                            rotatedSubtreeShape.r().b(nodeBounds.getMinX(), nodeBounds.getMaxX(),
                                    nodeBounds.getMinY(), nodeBounds.getMaxY());
                            double targetX = d(chainNode.firstInEdge()).getX();
                            minTargetX = Math.min(minTargetX, targetX);
                            maxTargetX = Math.max(maxTargetX, targetX);
                            if (flag1) {
                                break;
                            }
                            IEdgeCursor chainOutEdges = chainNode.getOutEdgeCursor(null);
                            while (true) {
                                if (chainOutEdges.ok()) {
                                    double sourceX = b(chainOutEdges.edge()).getX();
                                    minSourceX = Math.min(minSourceX, sourceX);
                                    maxSourceX = Math.max(maxSourceX, sourceX);
                                    chainOutEdges.next();
                                    if (flag1) {
                                        break;
                                    }
                                    if (!flag1) {
                                        continue;
                                    }
                                }
                                if (chainNode != l) {
                                    j_2.setLocation(chainNode, j_2.getX(chainNode) - j_2.getX(l),
                                            j_2.getY(chainNode) - j_2.getY(l));
                                }
                                chainCursor.next();
                                break;
                            }
                            if (!flag1) {
                                continue;
                            }
                        }
                        // The collected extremes become bus segments above and below the row.
                        b(rotatedSubtreeShape, minTargetX, maxTargetX, minSourceX, maxSourceX);
                        break;
                    }
                    // offsetX is the distance from the connector value h().f() to the bounds
                    // center, offsetY the one from q(); bounds from 0 to 100 with the connector at
                    // 20 give offsetX 30. North and south lines take offsetX through addOffset and
                    // offsetY through addValueOffset, east and west lines the reverse, and the
                    // connector and r() move by both.
                    Rectangle2D bounds = rotatedSubtreeShape.e();
                    double offsetX = bounds.getCenterX() - rotatedSubtreeShape.h().f();
                    double offsetY = bounds.getCenterY() - rotatedSubtreeShape.q();
                    rotatedSubtreeShape.b(BorderLineSide.NORTH.value()).addOffset(offsetX);
                    rotatedSubtreeShape.b(BorderLineSide.SOUTH.value()).addOffset(offsetX);
                    rotatedSubtreeShape.b(BorderLineSide.EAST.value()).addValueOffset(offsetX);
                    rotatedSubtreeShape.b(BorderLineSide.WEST.value()).addValueOffset(offsetX);
                    rotatedSubtreeShape.b(BorderLineSide.NORTH.value()).addValueOffset(offsetY);
                    rotatedSubtreeShape.b(BorderLineSide.SOUTH.value()).addValueOffset(offsetY);
                    rotatedSubtreeShape.b(BorderLineSide.EAST.value()).addOffset(offsetY);
                    rotatedSubtreeShape.b(BorderLineSide.WEST.value()).addOffset(offsetY);
                    rotatedSubtreeShape.h().b(offsetX, offsetY);
                    rotatedSubtreeShape.r().b(offsetX, offsetY);
                    rotatedSubtreeShape.c(rotatedSubtreeShape.h().f(), rotatedSubtreeShape.l());
                    rotatedSubtreeShape.o();
                    rotatedSubtreeShape.i();
                    // The finished shape is stored under l, where the wrapper's shape provider
                    // hands it to the wrapped placer.
                    this.x.xc.c.put(l, rotatedSubtreeShape.s());
                    TreeLayout.SubtreeShape._c connector = rotatedSubtreeShape.h();
                    rotatedSubtreeShape.r().c(connector.i(), connector.g(), connector.h(), connector.e());
                    // The offset is converted back with the matrix from k.b(), kept in p for
                    // postProcess and published in e_2 for the group bounds computed by the
                    // collapser.
                    p = AbstractRotatableNodePlacer.translatePoint(k.b(), new YPoint(offsetX, offsetY));
                    this.x.xc.e_2.put(l, p);
                    r = rotatedSubtreeShape.b() * 0.5;
                    // The graph returns to its collapsed state before the wrapped processor runs:
                    // members hidden, l, the parent's key and the siblings visible.
                    this.x.xc.h.hide(chain);
                    this.x.xc.h.unhideNode(l, true);
                    if (parentChainShown) {
                        this.x.xc.h.hide(parentChain);
                        this.x.xc.h.unhideNode(parentAnchor, true);
                    }
                    this.x.xc.h.unhideNodes(siblings, true);
                }
                // The wrapped processor's preProcess runs after all group work.
                if (q != null) {
                    q.preProcess(portBudgetAssignment, edgeMap, reversedEdges);
                }
            }

            private DataProviderAdapter b(Node root, boolean includeBelow) {
                return new _f(this, root, includeBelow);
            }

            /**
             * Ports of the node and of each neighbor are assigned through b(IDataMap, Node), each
             * after b(Node); the neighbor loop runs while the flag from
             * AbstractRotatableNodePlacer.c() is set. For a member of f the ports of its first
             * in-edge and first out-edge are then kept in o and n.
             */
            private void c(IDataMap portAssignments, Node node) {
                b(node);
                boolean flag = AbstractRotatableNodePlacer.c();
                b(portAssignments, node).assignPorts(j_2, node);
                boolean flag1 = flag;
                INodeCursor neighborCursor = node.getNeighborCursor();
                while (neighborCursor.ok()) {
                    Node neighbor = neighborCursor.node();
                    b(neighbor);
                    b(portAssignments, neighbor).assignPorts(j_2, neighbor);
                    neighborCursor.next();
                    if (!flag1) {
                        return;
                    }
                    if (!flag1) {
                        break;
                    }
                }
                if (x.xc.g(node)) {
                    o = c(node.firstInEdge());
                    n = e(node.firstOutEdge());
                }
            }

            private void b(Node root) {
                if (root.outDegree() > 0) {
                    w.yc(root);
                }
            }

            private IPortAssignment b(IDataMap portAssignments, Node node) {
                boolean flag = AbstractRotatableNodePlacer.c();
                IPortAssignment portAssignment;
                // An entry in the map wins over the layout's default assignment while the flag
                // from AbstractRotatableNodePlacer.c() is set. Members of f get _c, which assigns
                // ports for the whole group; all other nodes get _b_3.
                if (portAssignments != null && portAssignments.get(node) != null) {
                    portAssignment = (IPortAssignment) portAssignments.get(node);
                    if (!flag) {
                        portAssignment = w.getDefaultPortAssignment();
                    }
                } else {
                    portAssignment = w.getDefaultPortAssignment();
                }
                if (x.xc.g(node)) {
                    return new _c(this, portAssignment, portAssignments);
                }
                return new _b_3(this, portAssignment);
            }

            private void b(RotatedSubtreeShape shape, double minTargetX,
                    double maxTargetX, double minSourceX, double maxSourceX) {
                // Each shape.b call takes the endpoints of one bus piece. Example with busDistance
                // 10, l() 0, n() 50, targets from x 0 to 60 and center 30: the upper bus runs from
                // (0, q()) to (0, -10), then for POLYLINE through (30, -20) to (60, -10),
                // otherwise straight at y -10, and back to (60, q()); the lower bus mirrors this
                // at y 60 and 70. While the flag is clear, POLYLINE also gets the straight piece.
                double busDistance = t.getMinimumBusDistance();
                boolean needsInit = AbstractRotatableNodePlacer.c();
                double upperBusY = shape.l() - busDistance;
                double lowerBusY = shape.n() + busDistance;
                boolean flag = needsInit;
                double busCenterX = shape.j();
                double baseY = shape.q();
                shape.b(minTargetX, baseY, minTargetX, upperBusY);
                if ((byte) t.getEdgeStyle().value() == (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                    shape.b(minTargetX, upperBusY, busCenterX, upperBusY - busDistance);
                    shape.b(busCenterX, upperBusY - busDistance, maxTargetX, upperBusY);
                    if (!flag) {
                        shape.b(minTargetX, upperBusY, maxTargetX, upperBusY);
                    }
                } else {
                    shape.b(minTargetX, upperBusY,
                            maxTargetX, upperBusY);
                }
                shape.b(maxTargetX, upperBusY, maxTargetX, baseY);
                shape.b(minSourceX, baseY, minSourceX, lowerBusY);
                if ((byte) t.getEdgeStyle().value() == (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                    shape.b(minSourceX, lowerBusY, busCenterX, lowerBusY + busDistance);
                    shape.b(busCenterX, lowerBusY + busDistance, maxSourceX, lowerBusY);
                    if (!flag) {
                        shape.b(minSourceX,
                                lowerBusY, maxSourceX, lowerBusY);
                    }
                } else {
                    shape.b(minSourceX, lowerBusY,
                            maxSourceX, lowerBusY);
                }
                shape.b(maxSourceX, lowerBusY, maxSourceX,
                        baseY);
                shape.i();
            }

            /**
             * These four helpers read edge end points in the placer's rotated frame: b and d
             * absolute source and target points, e and c relative ones.
             */
            private YPoint b(Edge absEdge) {
                return AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix(),
                        j_2.getSourcePointAbs(absEdge));
            }

            private YPoint d(Edge absEdge) {
                return AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix(),
                        j_2.getTargetPointAbs(absEdge));
            }

            private YPoint e(Edge edge) {
                return AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix(),
                        j_2.getSourcePointRel(edge));
            }

            private YPoint c(Edge edge) {
                return AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix(),
                        j_2.getTargetPointRel(edge));
            }

            /**
             * The setters convert back with the matrix from b() of the modification matrix before
             * writing relative points.
             */
            private void c(Edge edge, YPoint relPoint) {
                j_2.setSourcePointRel(edge, AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix().
                        b(), relPoint));
            }

            private void b(Edge edge, YPoint relPoint) {
                j_2.setTargetPointRel(edge, AbstractRotatableNodePlacer.translatePoint(x.getModificationMatrix().
                        b(), relPoint));
            }

            public INodePlacer b(AbstractRotatableNodePlacer.Matrix matrix, Node node) {
                // Root aligned to CENTER, with the descriptor's vertical alignment and minimum
                // node distance as spacing; the descriptor is looked up for the given node, the
                // parent in preProcess, and may differ from t.
                SimpleNodePlacer simpleNodePlacer = new SimpleNodePlacer(matrix,
                        AbstractRotatableNodePlacer.RootAlignment.CENTER);
                MultiParentDescriptor descriptor = j.f(node);
                simpleNodePlacer.setVerticalAlignment(descriptor.getVerticalAlignment());
                simpleNodePlacer.setSpacing(descriptor.getMinimumNodeDistance());
                return simpleNodePlacer;
            }

            @Override
            public void postProcess() {
                boolean flag = AbstractRotatableNodePlacer.c();
                // The wrapped processor finishes first, so l has its final location before the
                // group is expanded around it.
                if (q != null) {
                    q.postProcess();
                }
                restore: {
                    if (this.x.xc.d.containsKey(l)) {
                        // The nodes hidden now are remembered and everything is unhidden, so all
                        // groups are in the graph while bends and labels are set; the remembered
                        // nodes are hidden again at the end.
                        NodeList hiddenNodes = new NodeList(this.x.xc.h.getHiddenNodeCursor());
                        this.x.xc.h.unhideAll();
                        double centerX = j_2.getCenterX(l);
                        double centerY = j_2.getCenterY(l);
                        YPoint start;
                        YPoint target;
                        chosen: {
                            startLeft: {
                                startRight: {
                                    // Start and target lie r from l's center on the axis given by
                                    // c(k): for 0 the start has the smaller y and the target the
                                    // larger, for 2 the reverse, for 1 the start has the larger x,
                                    // for 3 the smaller. Example: center (50, 50), r 20 and c(k) 0
                                    // give start (50, 30) and target (50, 70).
                                    switch (c(k)) {
                                        case 1:
                                            break startRight;
                                        case 2:
                                            break;
                                        case 3:
                                            break startLeft;
                                        default:
                                            start = new YPoint(centerX, centerY - r);
                                            target = new YPoint(centerX, centerY + r);
                                            if (!flag) {
                                                break;
                                            }
                                            break chosen;
                                    }
                                    start = new YPoint(centerX, centerY + r);
                                    target = new YPoint(centerX, centerY - r);
                                    if (flag) {
                                        break chosen;
                                    }
                                }
                                start = new YPoint(centerX + r, centerY);
                                target = new YPoint(centerX - r, centerY);
                                if (flag) {
                                    break chosen;
                                }
                            }
                            start = new YPoint(centerX - r, centerY);
                            target = new YPoint(centerX + r, centerY);
                        }
                        // l and its node labels move by the row offset p; the other members were
                        // stored relative to l and are moved by l's new location below.
                        j_2.setLocation(l, j_2.getX(l) + p.getX(), j_2.getY(l) + p.getY());
                        IDataProvider ndp = j_2.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
                        if (ndp != null && ndp.get(l) != null) {
                            LabelLayoutData[] labels = (LabelLayoutData[]) ndp.get(l);
                            int labelIndex = 0;
                            do {
                                if (labelIndex >= labels.length) {
                                    break;
                                }
                                LabelLayoutData label = labels[labelIndex];
                                label.setLocation(label.getX() + p.getX(), label.getY() + p.getY());
                                labelIndex++;
                                if (!flag) {
                                    break restore;
                                }
                            } while (flag);
                        }
                        // Bend lists for l's in- and out-edges are collected once and shared by
                        // all members.
                        INodeMap bendMap = b(start, target);
                        NodeList chain = (NodeList) this.x.xc.d.get(l);
                        double rootX = j_2.getX(l);
                        double rootY = j_2.getY(l);
                        INodeCursor chainCursor = chain.nodes();
                        while (true) {
                            if (chainCursor.ok()) {
                                Node node = chainCursor.node();
                                if (!flag) {
                                    break;
                                }
                                if (node != l) {
                                    // Relative member coordinates from preProcess become absolute
                                    // by adding l's location. Example: relative (60, 0) with l at
                                    // (200, 300) lands at (260, 300).
                                    j_2.setLocation(node, j_2.getX(node) + rootX, j_2.getY(node) + rootY);
                                }
                                b(bendMap, node);
                                chainCursor.next();
                                if (flag) {
                                    continue;
                                }
                            }
                            // Edge labels of the members move last, once every member has its
                            // final location.
                            b(chain);
                            break;
                        }
                        this.x.xc.h.hide(hiddenNodes);
                    }
                }
                // Saved port assignment entries go back into the map, so later steps see the
                // caller's assignments again.
                INodeCursor nodeCursor = j_2.getNodeCursor();
                IDataProvider provider;
                while (true) {
                    if (nodeCursor.ok()) {
                        Node node = nodeCursor.node();
                        provider = this.z;
                        if (!flag) {
                            break;
                        }
                        if (provider.get(node) != null) {
                            v.set(node, this.z.get(node));
                        }
                        nodeCursor.next();
                        if (flag) {
                            continue;
                        }
                    }
                    provider = u;
                    break;
                }
                // The original providers come back only where they existed; without one, no
                // override was installed for that side.
                if (provider != null) {
                    j_2.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, u);
                }
                if (this.y != null) {
                    j_2.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, this.y);
                }
            }

            private void b(NodeList columnNodesList) {
                boolean flag = AbstractRotatableNodePlacer.b();
                // Labels on member edges are offset by the location of the edge's target node and
                // passed to w.rp().postProcessLabel; steps are those taken while the flag from
                // AbstractRotatableNodePlacer.b() is clear. For l the inner loop does not run, as
                // graphNode starts equal to stopNode; for other members every in-edge is handled,
                // and an out-edge only when its target is not in f.
                IDataProvider edgeLabelDp = j_2.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
                if (edgeLabelDp != null) {
                    INodeCursor nodeCursor = columnNodesList.nodes();
                    while (nodeCursor.ok()) {
                        Node columnNode = nodeCursor.node();
                        if (flag) {
                            return;
                        }
                        Node graphNode = columnNode;
                        Node stopNode = this.l;
                        nodeEdges: while (graphNode != stopNode) {
                            IEdgeCursor edgeCursor = columnNode.getEdgeCursor();
                            nextEdge: do {
                                if (!edgeCursor.ok()) {
                                    break;
                                }
                                Edge graphEdge = edgeCursor.edge();
                                graphNode = graphEdge.source();
                                stopNode = columnNode;
                                if (flag) {
                                    continue nodeEdges;
                                }
                                if (graphNode != stopNode || !this.x.xc.g(graphEdge.target())) {
                                    INodeLayout edgeInfo = j_2.getNodeLayout(graphEdge.target());
                                    LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelDp.get(graphEdge);
                                    if (labels != null) {
                                        int labelCursor = 0;
                                        do {
                                            if (labelCursor >= labels.length) {
                                                break;
                                            }
                                            LabelLayoutData label = labels[labelCursor];
                                            label.setLocation(label.getX() + edgeInfo.getX(),
                                                    label.getY() + edgeInfo.getY());
                                            w.rp().postProcessLabel(j_2, label);
                                            labelCursor++;
                                            if (flag) {
                                                continue nextEdge;
                                            }
                                        } while (!flag);
                                    }
                                }
                                edgeCursor.next();
                            } while (!flag);
                            break;
                        }
                        nodeCursor.next();
                        if (flag) {
                            break;
                        }
                    }

                    final double localX = p.getX();
                    final double localY = p.getY();

                    // l's own in-edges: the first one moves by the row offset p only, while every
                    // other in-edge moves by l's location and is post-processed.
                    IEdgeCursor rootInEdgeCursor = this.l.getInEdgeCursor(null);
                    inEdges: do {
                        if (!rootInEdgeCursor.ok()) {
                            return;
                        }
                        Edge graphEdge = rootInEdgeCursor.edge();
                        LabelLayoutData[] edgeLabels = (LabelLayoutData[]) edgeLabelDp.get(graphEdge);
                        done: {
                            if (edgeLabels != null) {
                                if (this.l.firstInEdge() == graphEdge) {
                                    int labelIndex = 0;
                                    while (labelIndex < edgeLabels.length) {
                                        LabelLayoutData graphEdgeLabel = edgeLabels[labelIndex];
                                        graphEdgeLabel.setLocation(graphEdgeLabel.getX() + localX,
                                                graphEdgeLabel.getY() + localY);
                                        labelIndex++;
                                        if (flag) {
                                            continue inEdges;
                                        }
                                        if (flag) {
                                            break;
                                        }
                                    }
                                    if (!flag) {
                                        break done;
                                    }
                                }
                                int graphEdgeIndex = 0;
                                do {
                                    if (graphEdgeIndex >= edgeLabels.length) {
                                        break;
                                    }
                                    LabelLayoutData graphEdgeLabel = edgeLabels[graphEdgeIndex];
                                    graphEdgeLabel.setLocation(graphEdgeLabel.getX() + j_2.getNodeLayout(this.l).getX(),
                                            graphEdgeLabel.getY() + j_2.getNodeLayout(this.l).getY());
                                    w.rp().postProcessLabel(j_2, graphEdgeLabel);
                                    graphEdgeIndex++;
                                    if (flag) {
                                        continue inEdges;
                                    }
                                } while (!flag);
                            }
                        }
                        rootInEdgeCursor.next();
                    } while (!flag);
                    return;
                }
            }

            /**
             * Maps each neighbor of l to a bend list: for an in-edge the source's recorded node,
             * found through b(Node, boolean), gets the edge's bends ending at start; for an
             * out-edge the recorded target gets target followed by the edge's bends.
             */
            private INodeMap b(YPoint start, YPoint target) {
                INodeMap bends = Maps.createHashedNodeMap();
                boolean initialized = AbstractRotatableNodePlacer.b();
                IEdgeCursor inEdges = l.getInEdgeCursor(null);
                boolean flag = initialized;
                Node outSource;
                Edge startEdge;
                while (true) {
                    if (inEdges.ok()) {
                        Edge inEdge = inEdges.edge();
                        YList pointList = new YList();
                        outSource = x.xc.b(inEdge.source(), false);
                        startEdge = inEdge;
                        if (flag) {
                            break;
                        }
                        // A source added after collapsing sits between the recorded node and l, so
                        // the bends and end point of its own in-edge go first, and that edge's
                        // relative source point is kept in s for the members' in-edges.
                        if (outSource != startEdge.source()) {
                            Edge subSubEdge = inEdge.source().firstInEdge();
                            s = j_2.getSourcePointRel(subSubEdge);
                            pointList.addAll(j_2.getPointList(subSubEdge));
                            pointList.add(j_2.getTargetPointAbs(subSubEdge));
                        }
                        pointList.addAll(j_2.getPointList(inEdge));
                        pointList.add(start);
                        bends.set(x.xc.b(inEdge.source(), false), pointList);
                        inEdges.next();
                        if (!flag) {
                            continue;
                        }
                    }
                    outSource = l;
                    startEdge = null;
                    break;
                }
                IEdgeCursor rootOutEdges = outSource.getOutEdgeCursor(startEdge);
                INodeMap result;
                while (rootOutEdges.ok()) {
                    Edge outEdge = rootOutEdges.edge();
                    YList yPoints = j_2.getPointList(outEdge);
                    yPoints.add(0, target);
                    Node chainTarget = x.xc.b(outEdge.target(), true);
                    result = bends;
                    if (flag) {
                        return result;
                    }
                    result.set(chainTarget, yPoints);
                    rootOutEdges.next();
                    if (flag) {
                        break;
                    }
                }
                result = bends;
                return result;
            }

            // Sets the bends of the edges at a node of the group from the bend map, adding a bend depending on the edge style
            private void b(INodeMap bendMap, Node chainNode) {
                boolean initialized = AbstractRotatableNodePlacer.b();
                // For l the relative ports kept in o and n are written back on its first in-edge
                // and all its out-edges.
                if (chainNode == l) {
                    b(l.firstInEdge(), o);
                    IEdgeCursor rootOutEdges = l.getOutEdgeCursor(null);
                    do {
                        if (!rootOutEdges.ok()) {
                            break;
                        }
                        Edge graphEdge = rootOutEdges.edge();
                        if (initialized) {
                            break;
                        }
                        c(graphEdge, n);
                        rootOutEdges.next();
                    } while (!initialized);
                }
                byte type = (byte) t.getEdgeStyle().value();
                IEdgeCursor outEdges = chainNode.getOutEdgeCursor(null);
                do {
                    if (!outEdges.ok()) {
                        break;
                    }
                    Edge outEdge = outEdges.edge();
                    YPoint sourcePoint = j_2.getSourcePointAbs(outEdge);
                    double sourceX = sourcePoint.getX();
                    double sourceY = sourcePoint.getY();
                    if (initialized) {
                        break;
                    }
                    Node successorNode = x.xc.b(outEdge.target(), true);
                    YList pointList;
                    // Each out-edge copies the bend list of its recorded target, which must exist,
                    // and gets one bend in front: with b(k), ORTHOGONAL adds (sourceX, first y)
                    // and POLYLINE (sourceX, first y minus busDistance for c(k) 0, plus
                    // otherwise); without it, ORTHOGONAL adds (first x, sourceY) and POLYLINE
                    // shifts x minus busDistance for c(k) 3, plus otherwise. Other styles add
                    // nothing. Example: source x 50, first bend (80, 200), busDistance 10,
                    // POLYLINE, c(k) 0 give (50, 190).
                    pointList = new YList(((YList) bendMap.get(successorNode)).cursor());
                    do {
                        if (!pointList.isEmpty()) {
                            YPoint successorPoint = (YPoint) pointList.first();
                            if (b(k)) {
                                if (type == (byte) MultiParentRoutingStyle.ORTHOGONAL.value()) {
                                    pointList.add(0, new YPoint(sourceX, successorPoint.getY()));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                if (type != (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                                    break;
                                }
                                if (c(k) == 0) {
                                    pointList.add(0, new YPoint(sourceX, successorPoint.getY() - t.getMinimumBusDistance()));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                pointList.add(0, new YPoint(sourceX, successorPoint.getY() + t.getMinimumBusDistance()));
                                if (!initialized) {
                                    break;
                                }
                            }
                            if (type == (byte) MultiParentRoutingStyle.ORTHOGONAL.value()) {
                                pointList.add(0, new YPoint(successorPoint.getX(), sourceY));
                                if (!initialized) {
                                    break;
                                }
                            }
                            if (type == (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                                if (c(k) == 3) {
                                    pointList.add(0, new YPoint(successorPoint.getX() - t.getMinimumBusDistance(), sourceY));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                pointList.add(0, new YPoint(successorPoint.getX() + t.getMinimumBusDistance(), sourceY));
                            }
                        }
                    } while (false);
                    if (!pointList.isEmpty()) {
                        j_2.setPoints(outEdge, pointList);
                    }
                    outEdges.next();
                } while (!initialized);

                // In-edges end at the member's own first target point: each copies the bend list
                // of its recorded source and appends a bend at targetX or targetY by the out-edge
                // rule with the busDistance sign reversed; s, when set, becomes each in-edge's
                // relative source point.
                YPoint in = j_2.getTargetPointAbs(chainNode.firstInEdge());
                double targetX = in.getX();
                double targetY = in.getY();

                IEdgeCursor inEdge = chainNode.getInEdgeCursor(null);
                do {
                    if (!inEdge.ok()) {
                        break;
                    }
                    Edge chainInEdge = inEdge.edge();
                    if (s != null) {
                        j_2.setSourcePointRel(chainInEdge, s);
                    }

                    Node predecessorNode = x.xc.b(chainInEdge.source(), false);
                    YList predecessorPoints = new YList(((YList) bendMap.get(predecessorNode)).cursor());
                    do {
                        if (!predecessorPoints.isEmpty()) {
                            YPoint last = (YPoint) predecessorPoints.last();
                            if (b(k)) {
                                if (type == (byte) MultiParentRoutingStyle.ORTHOGONAL.value()) {
                                    predecessorPoints.add(new YPoint(targetX, last.getY()));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                if (type != (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                                    break;
                                }
                                if (c(k) == 0) {
                                    predecessorPoints.add(new YPoint(targetX, last.getY() + t.getMinimumBusDistance()));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                predecessorPoints.add(new YPoint(targetX, last.getY() - t.getMinimumBusDistance()));
                                if (!initialized) {
                                    break;
                                }
                            }
                            if (type == (byte) MultiParentRoutingStyle.ORTHOGONAL.value()) {
                                predecessorPoints.add(new YPoint(last.getX(), targetY));
                                if (!initialized) {
                                    break;
                                }
                            }
                            if (type == (byte) MultiParentRoutingStyle.POLYLINE.value()) {
                                if (c(k) == 3) {
                                    predecessorPoints.add(new YPoint(last.getX() + t.getMinimumBusDistance(), targetY));
                                    if (!initialized) {
                                        break;
                                    }
                                }
                                predecessorPoints.add(new YPoint(last.getX() - t.getMinimumBusDistance(), targetY));
                            }
                        }
                    } while (false);
                    if (!predecessorPoints.isEmpty()) {
                        j_2.setPoints(chainInEdge, predecessorPoints);
                    }

                    inEdge.next();
                } while (!initialized);
            }

            /**
             * Returns 0, 1, 2 or 3 depending on the orientation given by the modification matrix.
             */
            private int c(AbstractRotatableNodePlacer.Matrix rotSegment) {
                // The value is passed as child placement byte to placeLabelsOnMergedChains in _f,
                // picks the start side in postProcess and the sign of the bus offset for bends: 0
                // for DEFAULT and MIR_VERT, 2 for ROT180 and MIR_HOR, 3 for ROT90 and
                // MIR_VERT_ROT90, 1 for every other matrix.
                if (rotSegment.equalValues(AbstractRotatableNodePlacer.Matrix.DEFAULT) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.MIR_VERT)) {
                    return 0;
                }
                if (rotSegment.equalValues(AbstractRotatableNodePlacer.Matrix.ROT180) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.MIR_HOR)) {
                    return 2;
                }
                if (rotSegment.equalValues(AbstractRotatableNodePlacer.Matrix.ROT90) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.MIR_VERT_ROT90)) {
                    return 3;
                }
                return 1;
            }

            /**
             * Returns <code>true</code> for default, mirror_vert, rot180 and mirror_hor modification matrix.
             */
            private boolean b(AbstractRotatableNodePlacer.Matrix rotSegment) {
                // These are the matrices for which c returns 0 or 2; the POLYLINE bend offset is
                // then applied to y, otherwise to x.
                return rotSegment.equalValues(AbstractRotatableNodePlacer.Matrix.DEFAULT) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.MIR_VERT) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.ROT180) || rotSegment.equalValues(
                        AbstractRotatableNodePlacer.Matrix.MIR_HOR);
            }

            /**
             * Port assignment for nodes that are not predecessors of multi-parent nodes, which copies the
             * assigned ports to the edges of adjacent predecessor groups.
             */
            private static final class _b_3 implements IPortAssignment {
                private final IPortAssignment m;
                private final _b_2 l;

                public _b_3(_b_2 owner, IPortAssignment assignment) {
                    l = owner;
                    m = assignment;
                }

                @Override
                public final void assignPorts(LayoutGraph g, Node v) {
                    boolean flag = AbstractRotatableNodePlacer.c();
                    // The wrapped assignment runs first; the target port it gives v's first
                    // in-edge is then copied to all of v's in-edges while the group behind v's
                    // parent is visible, so every edge from that group ends at one port.
                    m.assignPorts(g, v);
                    if (v.inDegree() > 0) {
                        Node anchor = l.x.xc.b(v.firstInEdge().source(), false);
                        if (l.x.xc.d.containsKey(anchor)) {
                            NodeList chain = (NodeList) l.x.xc.d.get(anchor);
                            l.x.xc.h.unhideNodes(chain, true);
                            YPoint targetLocation = g.getTargetPointRel(v.firstInEdge());
                            IEdgeCursor edgeCursor = v.getInEdgeCursor(null);
                            while (true) {
                                if (edgeCursor.ok()) {
                                    g.setTargetPointRel(edgeCursor.edge(), targetLocation);
                                    edgeCursor.next();
                                    if (!flag) {
                                        break;
                                    }
                                    if (flag) {
                                        continue;
                                    }
                                }
                                l.x.xc.h.hide(chain);
                                break;
                            }
                            l.x.xc.h.unhideNode(anchor, true);
                        }
                    }
                    // Out-edges are copied into an EdgeList first, so the walk covers only edges
                    // present before any group is unhidden. For a target whose recorded node is a
                    // group key, every other member's first in-edge takes this edge's source port,
                    // then the group is collapsed again.
                    IEdgeCursor outEdges = new EdgeList(v.getOutEdgeCursor(null)).edges();
                    while (outEdges.ok()) {
                        Edge edge = outEdges.edge();
                        Node successor = l.x.xc.b(edge.target(), true);
                        chainLoop: while (true) {
                            Node chainHead = successor;
                            if (!l.x.xc.d.containsKey(chainHead)) {
                                break;
                            }
                            NodeList chain = (NodeList) l.x.xc.d.get(chainHead);
                            l.x.xc.h.unhideNodes(chain, true);
                            YPoint sourceLocation = g.getSourcePointRel(edge);
                            INodeCursor chainCursor = chain.nodes();
                            while (chainCursor.ok()) {
                                Node chainNode = chainCursor.node();
                                successor = chainNode;
                                if (!flag) {
                                    continue chainLoop;
                                }
                                if (successor != chainHead) {
                                    g.setSourcePointRel(chainNode.firstInEdge(), sourceLocation);
                                }
                                chainCursor.next();
                                if (!flag) {
                                    break;
                                }
                            }
                            l.x.xc.h.hide(chain);
                            l.x.xc.h.unhideNode(chainHead, true);
                            break;
                        }
                        outEdges.next();
                        if (!flag) {
                            return;
                        }
                    }
                }
            }

            /**
             * Port assignment for predecessors of multi-parent nodes, which assigns the ports of all nodes of
             * the predecessor group.
             */
            private static final class _c implements IPortAssignment {
                private final IPortAssignment o;
                private final IDataMap p;
                private final _b_2 n;

                public _c(_b_2 processor,
                        IPortAssignment delegate1, IDataMap savedEdgeMap1) {
                    n = processor;
                    o = delegate1;
                    p = savedEdgeMap1;
                }

                @Override
                public final void assignPorts(LayoutGraph g, Node v) {
                    // Unless the delegate is a DefaultPortAssignment in PORT_CONSTRAINT mode, v
                    // gets a centered NONE assignment, and the caller's map entry is kept in z and
                    // replaced by the same NONE assignment until postProcess. With the flag from
                    // AbstractRotatableNodePlacer.b() set, the delegate then also runs.
                    boolean flag = AbstractRotatableNodePlacer.b();
                    if (!(o instanceof DefaultPortAssignment) || (byte) ((DefaultPortAssignment) o).getMode().
                            value() != (byte) PortAssignmentMode.PORT_CONSTRAINT.value()) {
                        new DefaultPortAssignment(PortAssignmentMode.NONE, 0.5).assignPorts(g, v);
                        if (p != null) {
                            n.z.set(v, p.get(v));
                            p.set(v, new DefaultPortAssignment(PortAssignmentMode.NONE, 0.5));
                            if (flag) {
                                o.assignPorts(g, v);
                            }
                        }
                    } else {
                        o.assignPorts(g, v);
                    }
                    // The own group, the parent's group when the parent's recorded node is a key,
                    // and each group behind an out-edge target that is a key are unhidden together
                    // for the assignment below.
                    NodeList chain = (NodeList) n.x.xc.d.get(v);
                    n.x.xc.h.unhideNodes(chain, true);
                    NodeList parentChain = new NodeList();
                    Node parentAnchor = n.x.xc.b(v.firstInEdge().source(), false);
                    if (n.x.xc.d.containsKey(parentAnchor)) {
                        parentChain.addAll((NodeList) n.x.xc.d.get(parentAnchor));
                        n.x.xc.h.unhideNodes(parentChain, true);
                    }
                    NodeList childChains = new NodeList();
                    NodeList childAnchors = new NodeList();
                    IEdgeCursor edgeCursor = v.getOutEdgeCursor(null);
                    boolean result;
                    while (true) {
                        if (edgeCursor.ok()) {
                            Edge edge = edgeCursor.edge();
                            Node childAnchor = n.x.xc.b(edge.target(), true);
                            childAnchors.add(childAnchor);
                            result = n.x.xc.d.containsKey(childAnchor);
                            if (flag) {
                                break;
                            }
                            if (result) {
                                childChains.addAll((NodeList) n.x.xc.d.get(childAnchor));
                            }
                            edgeCursor.next();
                            if (!flag) {
                                continue;
                            }
                        }
                        result = childChains.isEmpty();
                        break;
                    }
                    if (!result) {
                        n.x.xc.h.unhideNodes(childChains, true);
                    }
                    // Each member is assigned by the delegate, then its first in-edge's target
                    // port and first out-edge's source port are copied to all its in- and
                    // out-edges, so each member uses one port per side. Afterwards the other
                    // groups and the own group collapse again, leaving their key nodes and v
                    // visible.
                    INodeCursor chainCursor = chain.nodes();
                    while (true) {
                        if (chainCursor.ok()) {
                            Node node = chainCursor.node();
                            o.assignPorts(g, node);
                            YPoint targetLocation = g.getTargetPointRel(node.firstInEdge());
                            YPoint sourceLocation = g.getSourcePointRel(node.firstOutEdge());
                            if (flag) {
                                break;
                            }
                            IEdgeCursor nodeEdges = node.getInEdgeCursor(null);
                            while (true) {
                                if (nodeEdges.ok()) {
                                    g.setTargetPointRel(nodeEdges.edge(), targetLocation);
                                    nodeEdges.next();
                                    if (flag) {
                                        break;
                                    }
                                    if (!flag) {
                                        continue;
                                    }
                                }
                                nodeEdges = node.getOutEdgeCursor(null);
                                break;
                            }
                            while (true) {
                                if (nodeEdges.ok()) {
                                    g.setSourcePointRel(nodeEdges.edge(), sourceLocation);
                                    nodeEdges.next();
                                    if (flag) {
                                        break;
                                    }
                                    if (!flag) {
                                        continue;
                                    }
                                }
                                chainCursor.next();
                                break;
                            }
                            if (!flag) {
                                continue;
                            }
                        }
                        if (!parentChain.isEmpty()) {
                            n.x.xc.h.hide(parentChain);
                            n.x.xc.h.unhideNode(parentAnchor, true);
                        }
                        break;
                    }
                    if (!childChains.isEmpty()) {
                        n.x.xc.h.hide(childChains);
                        n.x.xc.h.unhideNodes(childAnchors, true);
                    }
                    n.x.xc.h.hide(chain);
                    n.x.xc.h.unhideNode(v, true);
                }
            }

            /**
             * Provides node shapes, optionally extended by a segment below the source port of the first
             * outgoing edge.
             */
            private static final class _f extends DataProviderAdapter {
                private final Node pn;
                private final boolean rn;
                private final _b_2 qn;

                public _f(_b_2 wrappingProcessor, Node node,
                        boolean extendsBelow) {
                    qn = wrappingProcessor;
                    pn = node;
                    rn = extendsBelow;
                }

                @Override
                public Object get(Object obj) {
                    Node node = (Node) obj;
                    // A fresh node shape is made per call; with integrated edge labeling, the
                    // node's parent edge labels are placed into it using c(k) as child placement
                    // and 2 as distance, except for the node pn the provider was made for.
                    TreeLayout.SubtreeShape subtreeShape = qn.w.createNodeShape(node);
                    if (qn.w.isIntegratedEdgeLabelingEnabled() && node != pn) {
                        ParentEdgeLabelPlacer labelPlacer = new ParentEdgeLabelPlacer(
                                node, qn.j_2);
                        labelPlacer.placeLabelsOnMergedChains(subtreeShape,
                                (byte) qn.c(qn.k), 2D,
                                qn.w.rp(), false, qn.w.pp(),
                                qn.w.sp());
                    }
                    // The extension adds a segment from the first out-edge's source x at the
                    // shape's maxY to 1000 below, so that lane counts as part of the node's shape;
                    // the node must have an out-edge.
                    if (rn) {
                        YPoint localLocation = qn.j_2.getSourcePointAbs(
                                node.firstOutEdge());
                        subtreeShape.addLineSegment(localLocation.getX(), subtreeShape.
                                getMaxY(),
                                localLocation.getX(), subtreeShape.getMaxY() + 1000D);
                    }
                    return subtreeShape;
                }
            }

            /**
             * Target port constraint provider returning the replaced constraints and delegating all others.
             */
            private static final class _d extends DataProviderAdapter {
                private final HashMap mn;
                private final _b_2 ln;

                public _d(_b_2 wrappingProcessor,
                        HashMap hashmap) {
                    ln = wrappingProcessor;
                    mn = hashmap;
                }

                @Override
                public Object get(Object obj) {
                    // Overrides built in preProcess win; every other edge falls back to the saved
                    // provider y.
                    return mn.containsKey(obj) ? mn.get(obj) : ln.y
                            .get(obj);
                }
            }

            /**
             * Source port constraint provider returning the replaced constraints and delegating all others.
             */
            private static final class _e extends DataProviderAdapter {
                private final HashMap on;
                private final _b_2 nn;

                public _e(_b_2 wrappingProcessor,
                        HashMap hashmap) {
                    nn = wrappingProcessor;
                    on = hashmap;
                }

                @Override
                public Object get(Object obj) {
                    // Overrides built in preProcess win; every other edge falls back to the saved
                    // provider u.
                    return on.containsKey(obj) ? on.get(obj) : nn.u
                            .get(obj);
                }
            }
        }

        /**
         * Shape provider returning the stored subtree shapes and delegating all other nodes.
         */
        private static final class _c extends DataProviderAdapter {
            private final IDataProvider tn;
            private final j._b sn;

            public _c(j._b wrappingNodePlacer,
                    IDataProvider delegate1) {
                sn = wrappingNodePlacer;
                tn = delegate1;
            }

            @Override
            public Object get(Object v) {
                // Group keys laid out by a processor report the merged row shape stored in c; all
                // other nodes fall back to the layout's shaper.
                return sn.xc.c.containsKey(v) ? sn.xc.c.get(v)
                        : tn.get((Node) v);
            }
        }

    }

    /**
     * Key identifying nodes with the same predecessors, the same successors and the same parent id.
     */
    static class _c {
        private NodeList b;
        private NodeList c;
        private Object d;

        /**
         * Predecessor and successor lists are sorted by node index, so nodes whose edges reach the
         * same neighbors in a different order get their lists in one canonical order before
         * comparison.
         */
        _c(INodeCursor s, INodeCursor t, Object parentId) {
            this.d = parentId;
            b = new NodeList(s);
            b.sort(new _c_2());
            c = new NodeList(t);
            c.sort(new _b());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            _c that = (_c) o;

            // The parent id is compared with equals, and a null id only matches null.
            if (d != null ? !d.equals(that.d) : that.d != null)
                return false;
            if (!b.equals(that.b)) return false;
            if (!c.equals(that.c)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three parts as equals, with 0 standing for a null parent id, so
            // equal keys hash alike.
            int result = b.hashCode();
            result = 31 * result + c.hashCode();
            result = 31 * result + (d != null ? d.hashCode() : 0);
            return result;
        }

        private static final class _b implements Comparator<Object> {
            public _b() {
            }

            @Override
            public final int compare(Object o1, Object o2) {
                // Ascending node index; the predecessor comparator below uses the same order.
                return Comparators.compare(((Node) o1).index(), ((Node) o2).index());
            }
        }

        private static final class _c_2 implements Comparator<Object> {
            public _c_2() {
            }

            @Override
            public final int compare(Object o1, Object o2) {
                return Comparators.compare(((Node) o1).index(), ((Node) o2).index());
            }
        }

    }

    /**
     * Node id provider mapping the synthetic node to itself and delegating all other nodes to the original provider.
     */
    private static final class _d extends DataProviderAdapter {
        private final j un;

        public _d(j collapser) {
            un = collapser;
        }

        @Override
        public Object get(Object v) {
            // The synthetic node i is answered with itself and every other node by the provider
            // saved in b, which is non-null while this provider is installed.
            return v == un.i ? v : un.b.get(v);
        }
    }


}
