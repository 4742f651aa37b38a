package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * A tree drawing algorithm which draws trees in a statical manner similar to the notion of treemaps.
 * The algorithm uses recursive geometric subdivision using
 * {@link TilingPolicy#SQUARIFIED squarification} or
 * {@link TilingPolicy#SLICE_AND_DICE slice-and-dice}
 * techniques to lay out the nodes.
 * <p>
 * The tree is a hierarchy of nodes, where the nodes also posses a measure of the weight of their subtree.
 * During layout, the algorithm tiles the plane into regions which are assigned to the nodes.
 * The measure is used to determine the size of these regions.
 * </p>
 */
public class TreeMapLayout implements ILayoutAlgorithm {

    /**
     * Compares nodes by their subtree weights in descending order.
     */
    public static class NodeWeightComparator implements Comparator<Object> {

        /**
         * Filled in by applyLayout with the subtree weight map and reset to null by cleanup, so
         * the comparator only orders by weight during a layout run.
         */
        @Deprecated
        @Internal
        public INodeMap weightSums;

        @Override
        public int compare(Object obj1, Object obj2) {
            // Without weight sums every pair compares as equal, so sorting keeps the successor
            // order the graph supplies.
            if (weightSums != null) {
                // larger nodes should appear preferably first (to the top left)
                return -Comparators.compare(weightSums.getDouble(obj1), weightSums.getDouble(obj2));
            }
            // Equal order outside a layout run lets a stable sort leave the list unchanged.
            return 0;
        }
    }

    private static final YInsets NO_INSETS =
        YInsets.fromTLBR(0, 0, 0, 0);
    /**
     * Smallest growth factor per enlargement pass: each pass widens the root by at least ten
     * percent, so 600 becomes 660, then 726.
     */
    private static final double ITERATION_THRESHOLD = 1.1;

    private byte tilingPolicy =
            (byte) TilingPolicy.SQUARIFIED.value();

    private double spacing;
    private YDimension preferredSize;
    private Comparator<Object> nodeComparator;

    private YDimension minimumNodeSize;
    private double aspectRatio;
    private INodeMap leafWeights;
    private INodeMap subtreeWeights;
    private INodeMap relativeLocations;
    private IDataProvider groupInsets;
    private EdgeList temporaryEdges;
    private Node helperNode;

    // used when the input graph is an unrooted tree or when
    // we must provide a parent node so we can position group contents
    private LayoutGraphHider edgeHider;

    // used to signal that size had to be adjusted for requested spacing value
    private boolean sizeConstrained;

    /**
     * Data provider key for the weights of the nodes in the graph.
     * Based on these weights, the layout algorithm computes the node sizes.
     * <p>
     * The weights are looked up in the graph's
     * {@link LayoutGraph#getDataProvider data provider}
     * registered under this key.
     * </p>
     * <p>
     * If there is no data provider registered with this key, all leaves get the weight <code>1.0</code>
     * and all other nodes get the weight <code>0.0</code>.
     * </p> 
     */
    @Nonnull
    public static final NodeDpKey<Double> NODE_WEIGHT_DPKEY =
            new NodeDpKey<Double>(Double.class, TreeMapLayout.class, "TreeMapLayout", "NodeWeightDpKey");

    /**
     * Gets the tiling policy which determines how parts of the final layout are arranged.
     * @return the tiling policy which determines how parts of the final layout are arranged
     */
    @Nonnull
    public TilingPolicy getTilingPolicy() {
        return TilingPolicy.fromOrdinal(tilingPolicy);
    }

    /**
     * Sets the tiling policy which determines how parts of the final layout are arranged.
     * @param policy the tiling policy which determines how parts of the final layout are arranged
     */
    public void setTilingPolicy(@Nonnull TilingPolicy policy) {
        if (policy.value() == TilingPolicy.SQUARIFIED.value()
            || policy.value() == TilingPolicy.SLICE_AND_DICE.value()) {
            tilingPolicy = (byte) policy.value();
        }
        else {
            throw new IllegalArgumentException("Unknown tiling policy specified.");
        }
    }

    /**
     * Defines the comparator that influences the order in which nodes for each sub
     * tree are laid out.
     * By default a {@link NodeWeightComparator} is used, which
     * compares the sub tree weights of two nodes.
     * All nodes with equal subtree weight are considered to have equal order.
     * @return the comparator that defines the order in which nodes for each subtree are laid out.
     */
    @Nonnull
    public Comparator<Object> getNodeComparator() {
        return nodeComparator;
    }

    /**
     * Defines the comparator that influences the order in which nodes for each sub
     * tree are laid out.
     * By default a {@link NodeWeightComparator} is used which
     * compares the sub tree weights of two nodes.
     * All nodes with equal subtree weight are considered to have equal order.
     * @param value the comparator that defines the order in which nodes for each subtree are laid out.
     */
    public void setNodeComparator(@Nonnull Comparator<Object> value) {
        if (value == null) {
            throw new IllegalArgumentException("Given comparator must not be null");
        }
        nodeComparator = value;
    }

    /**
     * Gets the minimum allowed node size for any node in the layout.
     * @return the minimum allowed node size for any node in the layout
     */
    @Nonnull
    public YDimension getMinimumNodeSize() {
        return minimumNodeSize;
    }

    /**
     * Sets the minimum allowed node size for any node in the layout.
     * @param value the new minimum allowed node size for any node in the layout
     */
    public void setMinimumNodeSize(@Nonnull YDimension value) {
        if (value == null) {
            throw new IllegalArgumentException("Minimum size must not be null.");
        }
        if (value.getWidth() < 5) {
            throw new IllegalArgumentException("Minimum node width must be greater than or equal to 5");
        }
        if (value.getHeight() < 5) {
            throw new IllegalArgumentException("Minimum node height must be greater than or equal to 5");
        }
        minimumNodeSize = value;
    }

    /**
     * Gets the preferred size of the final layout.
     * Note that this is also the default size of the outermost node.
     * <p>
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * </p>
     * @return the preferred size of the final layout
     */
    @Nonnull
    public YDimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Sets the preferred size of the final layout.
     * Note that this is also the default size of the outermost node.
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * @param value the new preferred size of the final layout
     */
    public void setPreferredSize(@Nonnull YDimension value) {
        if (value == null) {
            throw new IllegalArgumentException("Preferred size must not be null");
        }
        if (value.getHeight() <= 0 || value.getWidth() <= 0) {
            throw new IllegalArgumentException("Preferred size width and height values must be greater than zero.");
        }
        preferredSize = value;
    }

    /**
     * Gets the preferred aspect ratio of the final layout.
     * Note that the resulting aspect ratio may be different depending on preferred size and minimum node size constraints.
     * <p>
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * </p>
     * @return the preferred aspect ratio of the final layout
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the preferred aspect ratio of the final layout.
     * Note that the resulting aspect ratio may be different depending on preferred size and minimum node size constraints.
     * <p>
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * </p>
     * @param value the new preferred aspect ratio of the final layout
     */
    public void setAspectRatio(double value) {
        if (value < 1) {
            throw new IllegalArgumentException("Desired 'squarify' aspect ratio must not be smaller than 1");
        }
        aspectRatio = value;
    }

    /**
     * Gets the minimum spacing between nodes at the same level of the hierarchy.
     * <p>
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * </p>
     * @return the minimum spacing between nodes at the same level of the hierarchy
     */
    public double getSpacing() {
        return spacing;
    }

    /**
     * Sets the minimum spacing between nodes at the same level of the hierarchy.
     * <p>
     * This can be considered a soft constraint.
     * Depending on the selected tiling options, the algorithm might find a different solution,
     * because it may have to satisfy additional criteria like the minimum node size constraint (if that is active).
     * </p>
     * @param value the new minimum spacing between nodes at the same level of the hierarchy
     */
    public void setSpacing(double value) {
        if (value < 0) {
            throw new IllegalArgumentException("Spacing must not be negative");
        }
        spacing = value;
    }

    /**
     * From ILayoutAlgorithm.
     * @see ILayoutAlgorithm#applyLayout(LayoutGraph)
     * @param graph {@inheritDoc}
     */
    @Override
    public void applyLayout(@Nonnull LayoutGraph graph) {
        if (graph.nodeCount() == 0) {
            return;
        }

        boolean rooted = Trees.isRootedTree(graph);
        YDimension preferredSize = getPreferredSize();
        try {
            Node root = prepareRoot(graph, !rooted);

            // Weights at leaves must be != 0.
            // This property ensures that all initial tiles have nonzero area.
            initNodeWeights(graph);

            //retrieve group insets
            groupInsets = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);

            // recursively compute the sums of weights of leaves of nodes
            NodeList nodes = SelectedRootLookup.collectNodesBottomUp(root);
            subtreeWeights = graph.createNodeMap();
            computeSubtreeWeights(nodes);
            relativeLocations = Maps.createHashedNodeMap();

            if (nodeComparator instanceof TreeMapLayout.NodeWeightComparator) {
                ((TreeMapLayout.NodeWeightComparator) nodeComparator).weightSums = subtreeWeights;
            }

            applyTiling(graph, root, rooted);

            // Enlarge the outermost node and re-run the tiling until
            // the minimum node size and the spacing can be kept.
            double avgAspectRatio = computeAverageScale(graph, spacing);
            double width = preferredSize.getWidth();
            double height = preferredSize.getHeight();

            AbortHandler ah = AbortHandler.getFromGraph(graph);
            // Repeats while some split had to shrink spacing or insets, or while the nodes on average
            // fall below the minimum size. Each pass grows the root, so the loop ends once the tiles
            // are large enough; the abort handler can stop it early.
            while (sizeConstrained || avgAspectRatio > 1) {
                ah.check();

                // Example: an average scale of 1.05 still grows by 1.1, while an average of 2.4 grows
                // width and height by 2.4 in a single step.
                double scale = ITERATION_THRESHOLD;
                if (avgAspectRatio > ITERATION_THRESHOLD) {
                    // in case of a large required enlargement of the root we do it in one step
                    scale = avgAspectRatio;
                }

                width *= scale;
                height *= scale;
                // Overwrites the configured preferred size, which prepareRoot reads. The value saved
                // before the loop is restored afterwards.
                setPreferredSize(new YDimension(width, height));
                graph.setSize(root, width, height);

                applyTiling(graph, root, rooted);

                // Only the first measurement includes spacing. Later checks use zero extra space, so
                // after that only the sizeConstrained flag keeps the loop running for spacing.
                if (avgAspectRatio > 1) {
                    // only perform extra iterations in case our enlargement is not sufficient
                    avgAspectRatio = computeAverageScale(graph, 0);
                }
            }

            // apply absolute node coordinates to the graph
            applyRelativeLocations(graph, root);
        } finally {
            // restore preferred size so algorithm config can be changed later on
            setPreferredSize(preferredSize);

            // remove all temporary configurations made
            cleanup(graph);
        }
        LayoutGraphUtilities.resetPaths(graph, true);
    }

    private void applyTiling(LayoutGraph graph, Node root, boolean rooted) {
        // Reset before every tiling pass. getAdjustedSpacing and getContentRectangle set it again
        // whenever a tile is too small for the spacing or the insets.
        this.sizeConstrained = false;
        byte policy = (byte) getTilingPolicy().value();
        if (policy == (byte) TilingPolicy.SQUARIFIED.value()) {
            tileSquarified(graph, root, rooted);
        } else if (policy == (byte) TilingPolicy.SLICE_AND_DICE.value()) {
            tileSliceAndDice(graph, root, rooted);
        } else {
            throw new IllegalStateException("Unknown tree map tiling policy specified");
        }
    }

    /**
     * Tiling stores child positions relative to the parent's corner. Going top down turns them
     * into absolute ones, because each parent is moved before its children are read. Every
     * non-root node reached here must already have a relative location.
     */
    private void applyRelativeLocations(LayoutGraph graph, Node root) {
        NodeList workNodes = new NodeList(root);
        while (!workNodes.isEmpty()) {
            Node n = workNodes.popNode();
            if (n.outDegree() > 0) {
                YPoint absLoc = graph.getLocation(n);
                INodeCursor cursor = n.getSuccessorCursor();
                while (cursor.ok()) {
                    Node c = cursor.node();
                    YPoint relative = (YPoint) relativeLocations.get(c);
                    graph.setLocation(c, absLoc.getX() + relative.getX(), absLoc.getY() + relative.getY());
                    workNodes.push(c);
                    cursor.next();
                }
            }
        }
    }

    /**
     * Hides the real edges and connects each group node to its members, so the grouping hierarchy
     * becomes the tree that gets tiled. When there is more than one top-level node, an extra node
     * is added to be their common parent. Everything created here is removed by cleanup.
     */
    private Node prepareRoot(LayoutGraph graph, boolean createEdges) {
        // create artificial edges from new root to forest nodes
        // either if graph is explicitly marked not to be a rooted tree,
        // or if grouping is used, which connects all group roots by an artificial node.
        Node root = null;
        if (createEdges) {
            if (graph.edgeCount() > 0) {
                // hide all edges to make the graph fragmented
                edgeHider = new LayoutGraphHider(graph);
                edgeHider.hideEdges();
            }

            // create edges with artificial root that are needed for layout to work
            GroupingSupport groupinfo = new GroupingSupport(graph);
            NodeList groupRoots = new NodeList();
            temporaryEdges = new EdgeList();
            INodeCursor cursor = graph.getNodeCursor();
            while (cursor.ok()) {
                Node node = cursor.node();
                // group members are handled by their group nodes
                if (groupinfo.getParent(node) == null) {
                    groupRoots.add(node);
                }
                // for group nodes, add an edge to all its members
                if (groupinfo.isGroupNode(node)) {
                    INodeCursor children = groupinfo.getChildren(node).nodes();
                    while (children.ok()) {
                        temporaryEdges.add(graph.createEdge(node, children.node()));
                        children.next();
                    }
                }
                cursor.next();
            }
            groupinfo.dispose();

            // A single top-level node needs no helper root; Trees.getRoot is then used on the
            // temporary edge structure.
            if (groupRoots.size() > 1) {
                root = graph.createNode();
                INodeCursor groupRootCursor = groupRoots.nodes();
                while (groupRootCursor.ok()) {
                    Node child = groupRootCursor.node();
                    temporaryEdges.add(graph.createEdge(root, child));
                    groupRootCursor.next();
                }
                // place artificial root at the origin
                helperNode = root;
                graph.setLocation(helperNode, 0, 0);
            } else {
                // if there is only a single top level node,
                // then the graph is a tree and its root is used
                root = Trees.getRoot(graph);
            }
        }
        else {
            // otherwise it is a rooted tree --> simply take its root
            root = Trees.getRoot(graph);
        }

        // The root always starts at the preferred size, which applyLayout grows on later passes.
        graph.setSize(root, preferredSize.getWidth(), preferredSize.getHeight());
        return root;
    }

    /**
     * Without a weight provider, leaves weigh 1 and inner nodes 0, so a subtree weighs as much as
     * its number of leaves. Supplied weights must be non-negative, and leaves must not weigh zero,
     * so that every leaf tile has an area.
     */
    private void initNodeWeights(LayoutGraph graph) {
        IDataProvider weightProvider = graph.getDataProvider(NODE_WEIGHT_DPKEY); // Specified weights
        leafWeights = graph.createNodeMap();
        if (weightProvider == null) {
            INodeCursor cursor = graph.getNodeCursor();
            while (cursor.ok()) {
                Node n = cursor.node();
                if (n.outDegree() == 0) {
                    leafWeights.setDouble(n, 1);
                } else {
                    leafWeights.setDouble(n, 0);
                }
                cursor.next();
            }
            return;
        }

        INodeCursor cursor = graph.getNodeCursor();
        while (cursor.ok()) {
            Node n = cursor.node();
            double nodeWeight = weightProvider.getDouble(n);

            if (nodeWeight < 0) {
                throw new IllegalArgumentException("Node weights must not be negative.");
            } else if (n.outDegree() == 0 && nodeWeight == 0) {
                throw new IllegalArgumentException("Leaf node must not have a weight value of zero.");
            } else {
                leafWeights.setDouble(n, nodeWeight);
            }
            cursor.next();
        }
    }

    /**
     * Undoes prepareRoot and releases the per-run maps. Temporary edges must be removed before
     * unhideAll, so that only the real edges come back.
     */
    private void cleanup(LayoutGraph graph) {
        if (temporaryEdges != null) {
            IEdgeCursor cursor = temporaryEdges.edges();
            while (cursor.ok()) {
                graph.removeEdge(cursor.edge());
                cursor.next();
            }
        }
        if (helperNode != null) {
            graph.removeNode(helperNode);
        }
        if (leafWeights != null) {
            graph.disposeNodeMap(leafWeights);
        }
        if (nodeComparator instanceof TreeMapLayout.NodeWeightComparator) {
            ((TreeMapLayout.NodeWeightComparator) nodeComparator).weightSums = null;
        }
        if (subtreeWeights != null) {
            graph.disposeNodeMap(subtreeWeights);
        }
        if (relativeLocations != null) {
            graph.disposeNodeMap(relativeLocations);
        }
        if (edgeHider != null) {
            edgeHider.unhideAll();
        }
        // forget the temporary elements so that a later run does not touch them again
        temporaryEdges = null;
        helperNode = null;
        edgeHider = null;
        leafWeights = null;
        subtreeWeights = null;
        relativeLocations = null;
    }

    /**
     * Expects the nodes bottom up, so every child's sum is already stored when its parent is
     * visited. A node's sum is its own weight plus its children's sums. Example: an inner node of
     * weight 0 with leaves 1 and 3 gets 4.
     */
    private void computeSubtreeWeights(NodeList nodes) {
        INodeCursor nodeCursor = nodes.nodes();
        while (nodeCursor.ok()) {
            Node n = nodeCursor.node();
            double sum = leafWeights.getDouble(n);
            IEdgeCursor cursor = n.getOutEdgeCursor((Edge) null);
            while (cursor.ok()) {
                Node target = cursor.edge().target();
                sum += subtreeWeights.getDouble(target);
                cursor.next();
            }
            subtreeWeights.setDouble(n, sum);
            nodeCursor.next();
        }
    }

    /**
     * Lowers the gap when the tile cannot fit the minimum size plus the spacing, and marks the
     * pass as constrained so that applyLayout grows the root. Example: with a width of 12, a
     * minimum of 10 and spacing 5, the gap becomes 2.
     */
    private double getAdjustedSpacing(double width, double height) {
        double newSpacing = spacing;
        if (width < spacing + minimumNodeSize.getWidth()) {
            newSpacing = Math.max(0, width - minimumNodeSize.getWidth());
            sizeConstrained = true;
        }
        if (height < spacing + minimumNodeSize.getHeight()) {
            newSpacing = Math.max(0, Math.min(newSpacing, height - minimumNodeSize.getHeight()));
            sizeConstrained = true;
        }
        return newSpacing;
    }

    private double getSubtreeWeight(Node node) {
        return subtreeWeights != null ? subtreeWeights.getDouble(node) : 0;
    }

    private YInsets getInsets(Node node) {
        if (groupInsets != null) {
            YInsets insets = (YInsets) groupInsets.get(node);
            if (insets != null) {
                return insets;
            }
        }
        return NO_INSETS;
    }

    private double sumWeights(NodeList nodes) {
        double ret = 0;
        INodeCursor cursor = nodes.nodes();
        while (cursor.ok()) {
            ret += getSubtreeWeight(cursor.node());
            cursor.next();
        }
        return ret;
    }

    /**
     * Returns the mean of the per-node factors each node would need to reach the minimum size plus
     * additionalSpace. Nodes that are already large enough count as 1. The size is clamped to 1
     * when dividing, so a zero size gives a finite factor.
     */
    private double computeAverageScale(LayoutGraph graph, double additionalSpace) {
        // check whether the given inner result size adheres to a
        // minimum node size constraint
        double scale = 1;
        double scaleSum = 0;
        INodeCursor cursor = graph.getNodeCursor();
        while (cursor.ok()) {
            YDimension size = graph.getSize(cursor.node());
            double minHeightWithSpacing = minimumNodeSize.getHeight() + additionalSpace;
            double minWidthWithSpacing = minimumNodeSize.getWidth() + additionalSpace;

            if (size.getHeight() < minHeightWithSpacing) {
                scale = Math.max(scale, minHeightWithSpacing / Math.max(1, size.getHeight()));
            }
            if (size.getWidth() < minWidthWithSpacing) {
                scale = Math.max(scale, minWidthWithSpacing / Math.max(1, size.getWidth()));
            }
            scaleSum += scale;
            scale = 1.0;
            cursor.next();
        }
        return scaleSum / graph.nodeCount();
    }

    /**
     * Sorts nodes in given node list according to this.getNodeComparator().
     * @param nodes the nodes to sort
     */
    private void sortNodes(NodeList nodes) {
        Comparator<Object> comparator = getNodeComparator();
        if (comparator != null) {
            nodes.sort(comparator);
        }
    }

    /**
     * Breadth-first layers make sure a parent's tile exists before its children are split.
     * Children are stacked vertically on even depths and side by side on odd depths.
     */
    private void tileSliceAndDice(LayoutGraph graph, Node root, boolean rooted) {
        INodeMap layerMap = graph.createNodeMap();
        NodeList[] layers = Bfs.getLayers(graph, new NodeList(root), layerMap);

        // start on root layer (i == 0) and recursively nest in the other layers
        for (int i = 0; i < layers.length; i++) {
            INodeCursor cursor = layers[i].nodes();
            while (cursor.ok()) {
                Node child = cursor.node();
                if (child.outDegree() > 0) {
                    NodeList successors = new NodeList(child.getSuccessorCursor());
                    sortNodes(successors);
                    YRectangle r = getContentRectangle(graph, child, rooted);

                    if (layerMap.getInt(child) % 2 == 0) {
                        sliceVertically(graph, successors, r, getSubtreeWeight(child));
                    } else {
                        sliceHorizontally(graph, successors, r, getSubtreeWeight(child));
                    }
                }
                cursor.next();
            }
        }
        graph.disposeNodeMap(layerMap);
    }

    /**
     * Content area inside the group insets. If the insets would leave less than the minimum node
     * size, both sides are shrunk equally by half the excess, never below zero. Example: a width
     * of 30, a minimum of 10 and insets 15 and 15 shrink to 10 and 10.
     */
    private YRectangle getContentRectangle(LayoutGraph graph, Node n, boolean rooted) {
        INodeLayout l = graph.getNodeLayout(n);
        // Insets apply only when the tree was built from grouping, meaning the graph was not a
        // rooted tree.
        YInsets ins = rooted ? NO_INSETS : getInsets(n);
        double left = ins.left;
        double right = ins.right;
        double top = ins.top;
        double bottom = ins.bottom;
        double maxWidth = l.getWidth() - minimumNodeSize.getWidth();
        double maxHeight = l.getHeight() - minimumNodeSize.getHeight();
        if (left + right > maxWidth) {
            double shift = 0.5 * (left + right - maxWidth);
            left = Math.max(0, left - shift);
            right = Math.max(0, right - shift);
            sizeConstrained = true;
        }
        if (top + bottom > maxHeight) {
            double shift = 0.5 * (top + bottom - maxHeight);
            top = Math.max(0, top - shift);
            bottom = Math.max(0, bottom - shift);
            sizeConstrained = true;
        }
        return new YRectangle(l.getX() + left, l.getY() + top, l.getWidth() - (left + right),
                l.getHeight() - (top + bottom));
    }

    /**
     * The location is stored relative to the single predecessor, whose current location is used
     * before applyRelativeLocations moves it.
     */
    private void setRelativeBounds(LayoutGraph graph, Node node, double x, double y, double width, double height) {
        graph.setSize(node, width, height);
        //if we position a child, it will have exactly one predecessor
        YPoint srcLocation = graph.getLocation(node.firstInEdge().source());
        relativeLocations.set(node, new YPoint(x - srcLocation.getX(), y - srcLocation.getY()));
    }

    private void sliceVertically(LayoutGraph graph, NodeList nodes, YRectangle r, double subTotalWeight) {
        // Each tile's height is in proportion to its subtree weight, after the n-1 gaps are taken
        // out. Example: a height of 100, spacing 5 and weights 1 and 3 give 23.75 and 71.25. A
        // total of zero gives every child a height of zero.
        double effectiveHeight = r.getHeight() - (nodes.size() - 1) * spacing;
        double heightPerWeight = subTotalWeight == 0 ? 0 : effectiveHeight / subTotalWeight;

        double w = r.getWidth();
        double y = r.getY();
        INodeCursor cursor = nodes.nodes();
        while (cursor.ok()) {
            Node child = cursor.node();
            double subtreeWeight = getSubtreeWeight(child);
            double h = subtreeWeight * heightPerWeight;
            // The local spacing hides the field here, so a gap shrunk for one small tile does not
            // change the gaps of its siblings.
            double spacing = getAdjustedSpacing(w, h);
            setRelativeBounds(graph, child, r.getX(), y, w, h);
            y += h + spacing;
            cursor.next();
        }
    }

    private void sliceHorizontally(LayoutGraph graph, NodeList nodes, YRectangle r, double subTotalWeight) {
        double effectiveWidth = r.getWidth() - (nodes.size() - 1) * spacing;
        double widthPerWeight = subTotalWeight == 0 ? 0 : effectiveWidth / subTotalWeight;

        double h = r.getHeight();
        double x = r.getX();
        INodeCursor cursor = nodes.nodes();
        while (cursor.ok()) {
            Node child = cursor.node();
            double subtreeWeight = getSubtreeWeight(child);
            double w = subtreeWeight * widthPerWeight;
            double spacing = getAdjustedSpacing(w, h);
            setRelativeBounds(graph, child, x, r.getY(), w, h);
            x += w + spacing;
            cursor.next();
        }
    }

    private void tileSquarified(LayoutGraph graph, Node root, boolean rooted) {
        NodeList[] layers = Bfs.getLayers(graph, new NodeList(root));

        for (int i = 0; i < layers.length; i++) {
            INodeCursor cursor = layers[i].nodes();
            while (cursor.ok()) {
                Node c = cursor.node();
                if (c.outDegree() > 0) {
                    squarify(graph, c, new NodeList(c.getSuccessorCursor()),
                             getContentRectangle(graph, c, rooted), getAspectRatio());
                }
                cursor.next();
            }
        }
    }

    /**
     * Fills a row or column with as many of the next, weight-sorted children as keep the worst
     * tile proportion from getting worse. The strip's share of the remaining area equals its share
     * of the remaining weight. Then the rest of the rectangle is handled the same way.
     */
    private void squarify(LayoutGraph graph, Node parent, NodeList nodes, YRectangle r, double desiredAspectRatio) {
        sortNodes(nodes);
        int n = nodes.size();

        // place the successors row by row or column by column
        Node[] successors = nodes.toNodeArray();
        int last = 0;
        int k = 0;
        double x = r.getX();
        double y = r.getY();
        double remainingWeightTotal = getSubtreeWeight(parent);
        while (last < successors.length) {
            NodeList layer = new NodeList();
            double width = r.getX() + r.getWidth() - x; // of remaining rectangle
            double height = r.getY() + r.getHeight() - y; // of remaining rectangle

            Node firstNode = successors[k];
            layer.add(firstNode);
            double firstWeight = getSubtreeWeight(firstNode);
            k++;

            double aspect = Math.max(height / width, width / height); // prefer square tiles
            // Folds the remaining total weight and the wanted ratio into the factor, so that the
            // ratio tests below compare the weights directly.
            aspect = aspect / (remainingWeightTotal * desiredAspectRatio); // aim at avg aspect ratio

            double maxWeight = firstWeight;
            double minWeight = firstWeight;
            double layerWeightTotal = firstWeight;
            double currRatio = Math.max(maxWeight / (layerWeightTotal * layerWeightTotal * aspect), (layerWeightTotal * layerWeightTotal * aspect) / minWeight);

            while (k < n) {
                Node node = successors[k];
                double nextWeight = getSubtreeWeight(node);
                minWeight = Math.min(nextWeight, minWeight);
                maxWeight = Math.max(nextWeight, maxWeight);
                double nextLayerWeightTotal = layerWeightTotal + nextWeight;
                double nextRatio = Math.max(maxWeight / (nextLayerWeightTotal * nextLayerWeightTotal * aspect), (nextLayerWeightTotal * nextLayerWeightTotal * aspect) / minWeight);

                // Adding the node would make the strip's tiles less square, so it starts the next
                // strip.
                if (nextRatio > currRatio) break;

                k++;
                currRatio = nextRatio;
                layerWeightTotal = nextLayerWeightTotal;
                layer.add(node);
            }

            // The strip goes along the shorter side and takes part of the longer one, which keeps
            // the leftover area closer to square.
            if (width < height) {
                // prefer slicing along larger dimension
                double layerHeight = (height * layerWeightTotal / remainingWeightTotal);
                sliceHorizontally(graph, layer,
                        new YRectangle(x, y,
                        r.getWidth() - (x - r.getX()), layerHeight),
                        sumWeights(layer));
                y += layerHeight + spacing;
            } else {
                double layerWidth = (width * layerWeightTotal / remainingWeightTotal);
                sliceVertically(graph, layer,
                        new YRectangle(x, y, layerWidth,
                        r.getHeight() - (y - r.getY())),
                        sumWeights(layer));
                x += layerWidth + spacing;
            }
            // The remaining weight always matches the area still free, so the next strip's share
            // of the leftover rectangle stays correct.
            remainingWeightTotal -= layerWeightTotal;
            last = k;
        }
    }
    /**
     * Default constructor.
     * Creates a TreeMapLayout instance with all properties set to their default values.
     */
    public TreeMapLayout() {
        aspectRatio = 1;
        spacing = 5;
        minimumNodeSize = new YDimension(10, 10);
        preferredSize = new YDimension(600, 600);
        nodeComparator = new TreeMapLayout.NodeWeightComparator();
    }
}
