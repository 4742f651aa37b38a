/*
 * Splits a graph into page-sized subgraphs for the multi-page layout. layoutTreeOnPages first
 * decides whether the graph qualifies: the core layout must be a tree layout, and each component
 * must be a rooted tree once non-tree edges and group nodes are set aside. splitIntoPages then
 * copies the graph, and for each connected component layoutComponent calls layoutAndSplit
 * repeatedly until it reports success. Each call computes subtree bounds from the leaves upward,
 * tries placeGroupedNodes and placeNodesOnPages, and otherwise cuts off the largest subtree that
 * still fits. Finished pages collect in pageGraphs, which splitIntoPages resets together with
 * layoutContext before any splitting helper may run.
 */
package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphCopier;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.tree.ClassicTreeLayout;
import com.syvoto.yfiles.layout.tree.TreeLayout;
import com.syvoto.yfiles.layout.tree.TreeReductionStage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class MultiPageTreePartitioner {

  /**
   * Gap inserted between two boxes when placeBoundsAdjacent lays them next to each other or one
   * above the other.
   */
  private static final double spacing = 30.0;

  private final MultiPageLayout multiPageLayout;
  /**
   * Set by splitIntoPages and read by every splitting helper, so those helpers must not run before
   * it.
   */
  private LayoutContext layoutContext;
  /**
   * Page subgraphs collected for the current splitIntoPages call, in the order the helpers add
   * them; reverseConnectorEdges walks this list afterwards.
   */
  private ArrayList pageGraphs;

  MultiPageTreePartitioner(MultiPageLayout multiPageLayout) {
    this.multiPageLayout = multiPageLayout;
  }

  /**
   * Unwraps a single TreeReductionStage, so a tree layout wrapped in one reduction stage still
   * counts, but a deeper wrapping does not.
   */
  private boolean isTreeLayout() {
    ILayoutAlgorithm algorithm = multiPageLayout.getCoreLayout();
    if (algorithm instanceof TreeReductionStage) {
      algorithm = ((TreeReductionStage) algorithm)
          .getCoreLayout();
    }
    return algorithm instanceof TreeLayout || algorithm
        instanceof ClassicTreeLayout;
  }

  // returns whether each component is a tree rooted in either edge direction,
  // ignoring non-tree edges and group nodes
  boolean layoutTreeOnPages(LayoutGraph graph) {
    // Any other core layout rejects tree paging immediately, before the graph is touched.
    if (!isTreeLayout() ) {
      return false;
    }

    // Edges flagged as non-tree and all group nodes are hidden here so the structure test sees
    // only the tree part; unhideAll on each return path restores the graph.
    LayoutGraphHider graphHider = new LayoutGraphHider(graph);
    IDataProvider nonTreeEdgesDP = graph
        .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
    if (nonTreeEdgesDP != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (nonTreeEdgesDP.getBool(e)) {
          graphHider.hide(e);
        }
      }
    }

    // nodeCount starts at the full count and drops by one for each hidden group node, so it
    // matches the node count of the reduced graph.
    LayoutContext ctx = multiPageLayout.we();
    int nodeCount = graph.nodeCount();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if ((byte) ctx.getNodeInfo(node).getType()
          .value() == (byte) NodeType.GROUP
          .value()) {
        --nodeCount;
        graphHider.hide(node);
      }
    }
    // A forest always has fewer edges than nodes (edges = nodes minus components), so equal or
    // more edges means a cycle and the test can stop early; for example 5 nodes and 5 edges are
    // rejected here.
    if (nodeCount <= graph.edgeCount()) {
      graphHider.unhideAll();
      return false;
    }

    // Starts true so the component loop runs; the loop ends at the first component that is not a
    // rooted tree in either direction.
    boolean workerChanged = true;
    INodeMap componentMap = graph.createNodeMap();
    int componentCount = GraphConnectivity.connectedComponents(graph,
        componentMap);
    // A single component is tested directly, which avoids creating a partition manager.
    if (componentCount == 1) {
      workerChanged = isRootedTreeInAnyOrientation(graph);
    }
    else {
      // Hiding every partition and then showing one at a time makes each component look like the
      // whole graph to isRootedTreeInAnyOrientation; unhideAll brings them all back.
      GraphPartitionManager gpm = new GraphPartitionManager(graph, componentMap);
      gpm.hideAll();
      for (int i = 0; i < componentCount && workerChanged; ++i) {
        gpm.displayPartition(i);
        workerChanged = isRootedTreeInAnyOrientation(graph);
      }
      gpm.unhideAll();
    }

    graph.disposeNodeMap(componentMap);
    graphHider.unhideAll();
    return workerChanged;
  }

  /**
   * Tests the currently visible graph as a rooted tree first in its own edge direction, then with
   * every edge reversed.
   */
  private static boolean isRootedTreeInAnyOrientation(LayoutGraph graph) {
    // A connected tree needs exactly one edge fewer than nodes; any other count fails without
    // traversal.
    if (graph.nodeCount() != graph.edgeCount() + 1) {
      return false;
    }

    if (Trees.isRootedTree(graph)) {
      return true;
    }
    // Reverses all edges for the second test, for example a star whose three edges all point into
    // the centre is not rooted forward but is once reversed.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec
        .next()) {
      graph.reverseEdge(ec.edge());
    }
    boolean result = Trees.isRootedTree(graph);
    // Reverses the edges back so the caller's graph keeps its direction whatever the result.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec
        .next()) {
      graph.reverseEdge(ec.edge());
    }
    return result;
  }

  /**
   * Resets pageGraphs and layoutContext, so each call starts with an empty page list.
   */
  ArrayList splitIntoPages(LayoutGraph graph) {
    this.pageGraphs = new ArrayList();
    this.layoutContext = multiPageLayout.we();

    // Works on a copy, so the caller's graph is not consumed; the splitting helpers remove nodes
    // from this copy as they build pages.
    LayoutGraph graphCopy = copyGraphSubset(graph,
        graph.getNodeCursor(), true);
    INodeMap componentMap = graphCopy.createNodeMap();
    int componentCount = GraphConnectivity.connectedComponents(graphCopy,
        componentMap);
    // Components are laid out and split one after another, with the others hidden, so each
    // layoutComponent call sees only its own tree.
    if (componentCount == 1) {
      layoutComponent(graphCopy);
    }
    else {
      GraphPartitionManager gpm = new GraphPartitionManager(graphCopy,
          componentMap);
      gpm.hideAll();
      for (int i = 0; i < componentCount; ++i) {
        gpm.displayPartition(i);
        layoutComponent(graphCopy);
      }
      gpm.unhideAll();
    }
    graphCopy.disposeNodeMap(componentMap);

    // Only when placing several components on one page is enabled is the page list handed on after
    // splitting.
    if (multiPageLayout.isMultipleComponentsOnSinglePagePlacementEnabled()) {
      multiPageLayout.q(pageGraphs);
    }
    return pageGraphs;
  }

  /**
   * Tests rootedness with the edges flagged as non-tree hidden temporarily; the graph is restored
   * before returning.
   */
  private static boolean isRootedTree(LayoutGraph graph) {
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    IDataProvider nonTreeEdgesDP = graph
        .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
    if (nonTreeEdgesDP != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec
          .next()) {
        Edge e = ec.edge();
        if (nonTreeEdgesDP.getBool(e)) {
          hider.hide(e);
        }
      }
    }
    boolean result = Trees.isRootedTree(graph);
    hider.unhideAll();
    return result;
  }

  /**
   * The result of isRootedTree is passed on as collectSuccessors: true means children are reached
   * over out-edges, false over in-edges.
   */
  private void layoutComponent(LayoutGraph graph) {
    // Orientation is decided before non-tree edges are replaced, because the replacement removes
    // them and inserts new nodes and edges.
    boolean isRootedTree = isRootedTree(graph);
    IDataProvider nonTreeEdgesDP = graph
        .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
    if (nonTreeEdgesDP != null) {
      replaceNonTreeEdges(graph, nonTreeEdgesDP, isRootedTree);
    }
    if (isGroupingEnabled()) {
      multiPageLayout.sc(graph);
    }

    // layoutAndSplit returns true only when it has handed the remaining graph over as a page or
    // the graph has run out of nodes, so this loop continues until the component is fully
    // distributed to pages.
    boolean result = layoutAndSplit(graph, isRootedTree);
    while (!result) {
      result = layoutAndSplit(graph, isRootedTree);
    }
    // Connector edges can only arise from replaced non-tree edges, so their direction is adjusted
    // only when that data provider exists.
    if (nonTreeEdgesDP != null) {
      reverseConnectorEdges();
    }
  }

  /**
   * Replaces each flagged non-tree edge with a node at each end, links the two nodes' infos
   * through each other's ids, attaches them to the opposite endpoints and removes the original
   * edge.
   */
  private void replaceNonTreeEdges(LayoutGraph graph,
                                   IDataProvider nonTreeEdgesDP,
                                   boolean isRootedTree) {
    // Iterates over a separate edge list because edges are removed from the graph inside the loop.
    EdgeList edgeList = new EdgeList(graph.getEdgeCursor());
    for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (nonTreeEdgesDP.getBool(e)) {
        // Both replacement nodes are built from the same single-edge list, one for each endpoint
        // of e.
        Node targetNode = multiPageLayout.d(graph, new EdgeList(e), e.target());
        Node initialSourceNode = multiPageLayout.d(graph, new EdgeList(e), e
            .source());

        INodeInfo targetNodeInfo = layoutContext.getNodeInfo(targetNode);
        INodeInfo sourceNodeInfo = layoutContext.getNodeInfo(initialSourceNode);
        multiPageLayout.d(targetNodeInfo, sourceNodeInfo.getId());
        multiPageLayout.d(sourceNodeInfo, targetNodeInfo.getId());

        IEdgeInfo originalEdgeInfo = layoutContext.getEdgeInfo(e);
        Edge originalEdge = layoutContext.getOriginalEdge(originalEdgeInfo
            .getId());
        multiPageLayout.d(graph, e.source(), targetNode,
            originalEdge, isRootedTree);
        multiPageLayout.d(graph, e.target(), initialSourceNode,
            originalEdge, isRootedTree);

        // Removed last, because the steps above still read e's source, target and edge info.
        graph.removeEdge(e);
      }
    }
  }

  /**
   * Runs after all pages exist and scans every page graph for CONNECTOR edges.
   */
  private void reverseConnectorEdges() {
    for (Iterator it = pageGraphs.iterator(); it.hasNext();) {
      LayoutGraph pg = (LayoutGraph) it.next();
      for (IEdgeCursor ec = pg.getEdgeCursor(); ec.ok(); ec
          .next()) {
        Edge edge = ec.edge();
        IEdgeInfo edgeInfo = layoutContext.getEdgeInfo(edge);
        byte t = (byte) edgeInfo.getType().value();
        if (t == (byte) EdgeType.CONNECTOR.value()) {
          Edge originalEdge = edgeInfo.getRepresentedEdge();
          // Flips a connector whose represented edge points the other way, meaning the original's
          // source is this edge's target or its target is this edge's source; the edge path is
          // reversed before the edge itself so the geometry follows the new direction.
          if (originalEdge.source() == edge.target() || originalEdge
              .target() == edge.source()) {
            LayoutGraphUtilities.reverseEdgeLayout(pg.getLayout(edge));
            pg.reverseEdge(edge);
          }
        }
      }
    }
  }

  /**
   * A null argument yields the other box unchanged; for example (0,0,10,10) and (5,5,10,10) give
   * (0,0,15,15).
   */
  private static YRectangle unionBounds(YRectangle bounds1,
                                        YRectangle bounds2) {
    if (bounds1 == null) {
      return bounds2;
    }
    else if (bounds2 == null) {
      return bounds1;
    }

    double minX = Math.min(bounds1.getX(), bounds2.getX());
    double maxX = Math.max(bounds1.getX() + bounds1.getWidth(), bounds2.getX() +
                                                                bounds2
                                                                    .getWidth());
    double minY = Math.min(bounds1.getY(), bounds2.getY());
    double maxY = Math.max(bounds1.getY() + bounds1.getHeight(), bounds2.getY()
        + bounds2.getHeight());
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns root followed by all nodes reachable from it in the chosen child direction.
   */
  private static NodeList getSubtreeNodes(Node root, boolean collectSuccessors) {
    return collectSubtreeNodes(root, null, collectSuccessors);
  }

  /**
   * With nodesToVisit null the search starts from all children of root; otherwise only from the
   * given nodes, so in that case only those children's subtrees are gathered under root.
   */
  private static NodeList collectSubtreeNodes(Node root, NodeList nodesToVisit,
                                              boolean collectSuccessors) {
    final NodeList nodes = new NodeList(root);
    final NodeList openList = nodesToVisit == null ? new NodeList(
        getChildCursor(root, collectSuccessors)) : new NodeList(nodesToVisit);
    while (!openList.isEmpty()) {
      Node n = openList.popNode();
      nodes.add(n);
      openList.addAll(getChildCursor(n, collectSuccessors));
    }
    return nodes;
  }

  /**
   * Estimates the box for two subtrees that would share a page; a null first box just returns the
   * second box, which lets callers start from null.
   */
  private static YRectangle placeBoundsAdjacent(YRectangle bounds1,
                                                YRectangle bounds2) {
    if (bounds1 == null) {
      return bounds2;
    }
    else if (YRectangle.intersects(bounds1, bounds2)) {
      return unionBounds(bounds1, bounds2);
    }
    else {
      double w;
      double h;
      // True when the boxes do not overlap horizontally; then they are put side by side, otherwise
      // stacked. For example (0,0,100,50) and (200,0,80,70) give width 100+80+30=210 and height
      // 70.
      boolean verticallyAligned = (bounds1.getX() + bounds1
          .getWidth() <= bounds2.getX()) ||
                                  (bounds2.getX() + bounds2
                                      .getWidth() <= bounds1.getX());
      if (verticallyAligned) {
        w = bounds1.getWidth() + bounds2.getWidth() + spacing;
        h = Math.max(bounds1.getHeight(), bounds2.getHeight());
      }
      else {
        w = Math.max(bounds1.getWidth(), bounds2.getWidth());
        h = bounds1.getHeight() + bounds2.getHeight() + spacing;
      }
      // The combined box keeps bounds1's origin, so only width and height carry meaning for the
      // fit test.
      return new YRectangle(bounds1.getX(), bounds1.getY(), w, h);
    }
  }
  private static double area(YRectangle rectangle) {
    return rectangle.getWidth() * rectangle.getHeight();
  }

  /**
   * Returns the tree's nodes with every child placed before its parent and the root last, which
   * lets layoutAndSplit build each subtree box from boxes already computed for the children.
   */
  private NodeList getNodesInLevelOrder(LayoutGraph graph,
                                        boolean collectSuccessors) {
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    multiPageLayout.f(graph, hider);
    Node root = Trees.getRoot(graph);
    NodeList openList = new NodeList();
    openList.add(root);
    NodeList nodeList = new NodeList();
    // Each popped node goes to the front of the result and its children are visited later, so they
    // end up ahead of it.
    while (!openList.isEmpty()) {
      Node node = openList.popNode();
      nodeList.addFirst(node);
      openList.addAll(getChildCursor(node, collectSuccessors));
    }
    hider.unhideAll();
    return nodeList;
  }

  /**
   * Sums the insets of every group enclosing node, walking outward to the top level, except groups
   * whose node is in excluded; with grouping ignored the result is zero. For example, two nested
   * groups each with 10 on every side give 20 on every side.
   */
  private YInsets getGroupInsets(Node node,
                                 GroupingSupport groupingSupport,
                                 Set<Object> excluded) {
    double bottom = 0.0;
    double top = 0.0;
    double left = 0.0;
    double right = 0.0;
    if (isGroupingEnabled()) {
      Node group = groupingSupport.getParent(node);
      while (group != null) {
        // The group is mapped to its original node when one exists, otherwise to the node its info
        // represents; the same mapping is used for the excluded set.
        Object groupId = layoutContext.c(group);
        Node o = layoutContext.getOriginalNode(groupId) == null
            ? layoutContext.getNodeInfo(group).getRepresentedNode()
            : layoutContext.getOriginalNode(groupId);
        // A null set excludes nothing.
        if (excluded == null || !excluded.contains(o)) {
          YInsets insets = multiPageLayout
              .g(layoutContext.c(o));
          bottom += insets.bottom;
          top += insets.top;
          left += insets.left;
          right += insets.right;
        }
        group = groupingSupport.getParent(group);
      }
    }
    return YInsets.fromTLBR(top, left, bottom, right);
  }

  /**
   * Collects the mapped nodes of all groups around parent, so getGroupInsets can leave out groups
   * the subtree shares with that node; empty for a null node or when grouping is ignored.
   */
  private Set<Object> getAncestorGroups(Node parent,
                                        GroupingSupport
                                            groupingSupport) {
    Set<Object> excluded = new HashSet<Object>();
    if (parent != null && isGroupingEnabled()) {
      Node group = groupingSupport.getParent(parent);
      while (group != null) {
        Object groupId = layoutContext.c(group);
        excluded.add(layoutContext.getOriginalNode(groupId) == null
                     ? layoutContext.getNodeInfo(group).getRepresentedNode()
                     : layoutContext.getOriginalNode(groupId));
        group = groupingSupport.getParent(group);
      }
    }
    return excluded;
  }

  /**
   * Grows the box by the insets on each side, for example (10,10,100,50) with 5 on every side
   * becomes (5,5,110,60).
   */
  private static YRectangle inflate(YRectangle rectangle,
                                    YInsets insets) {
    return new YRectangle(rectangle.getX() - insets.left,
        rectangle.getY() - insets.top,
        rectangle.getWidth() + insets.left + insets.right,
        rectangle.getHeight() + insets.top + insets.bottom);
  }

  /**
   * Inclusive test: a box exactly the maximum page size still fits.
   */
  private boolean fitsOnPage(YRectangle rectangle) {
    YDimension pageSize = multiPageLayout.getMaximumPageSize();
    return rectangle.getWidth() <= pageSize
        .getWidth() &&
           rectangle.getHeight() <= pageSize.getHeight();
  }

  /**
   * Child direction helpers: with collectSuccessors true children sit at the target end of
   * out-edges, otherwise at the source end of in-edges.
   */
  private static INodeCursor getChildCursor(Node node,
                                            boolean collectSuccessors) {
    return collectSuccessors ? node.getSuccessorCursor() : node
        .getPredecessorCursor();
  }

  private static int getChildCount(Node node, boolean collectSuccessors) {
    return collectSuccessors ? node.outDegree() : node.inDegree();
  }

  /**
   * Checks the opposite side from getChildCursor, in-edges when collectSuccessors is true, so it
   * is true when the node has an edge toward the root side.
   */
  private static boolean hasChildren(Node node, boolean collectSuccessors) {
    return collectSuccessors ? node.inDegree() > 0 : node.outDegree() > 0;
  }

  /**
   * Returns the first edge on that root-facing side, or null when there is none.
   */
  private static Edge getFirstChildEdge(Node node, boolean collectSuccessors) {
    return collectSuccessors ? node.firstInEdge() : node.firstOutEdge();
  }

  /**
   * Follows the first root-facing edge to the node at its other end, and returns null when there
   * is no such edge.
   */
  private static Node getFirstChild(Node node, boolean collectSuccessors) {
    return collectSuccessors ? node.inDegree() > 0 ? node.firstInEdge()
        .source() : null : node.outDegree() > 0 ? node.firstOutEdge()
        .target() : null;
  }

  /**
   * One splitting round; removes placed nodes from graph and reports true once graph has no nodes
   * left.
   */
  private boolean layoutAndSplit(LayoutGraph graph, boolean collectSuccessors) {
    multiPageLayout.vc(graph);
    boolean singleNodeGraph = graph.nodeCount() == 1;
    // When uc reports true for the laid-out graph, or only one node remains, the whole remaining
    // graph becomes a single page.
    if (multiPageLayout.uc(graph) || singleNodeGraph) {
      pageGraphs.add(graph);
      return true;
    }
    // find the node with the largest subtree bounds that still fit on a page
    NodeList nodesInLevelOrder = getNodesInLevelOrder(graph,
        collectSuccessors);
    Node maxAreaNode = null;
    NodeList tooBigSuccessors = new NodeList();
    INodeMap areaMap = Maps.createHashedNodeMap();
    GroupingSupport groupingSupport = new GroupingSupport(graph);
    for (INodeCursor nc = nodesInLevelOrder.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (groupingSupport.isGroupNode(node)) { // no group nodes
        continue;
      }
      // A node's subtree box starts as its own halo box and grows by each child's stored box.
      YRectangle successorBounds = NodeHalo.getHaloBox(graph, node);
      for (INodeCursor successorCursor = getChildCursor(node,
          collectSuccessors); successorCursor.ok(); successorCursor.next()) {
        YRectangle rectangle = (YRectangle) areaMap
            .get(successorCursor.node());
        // A child without a stored box (too big, or a group node) makes this box null, so the node
        // gets no entry and the null passes on to all its ancestors.
        successorBounds = rectangle == null ? null : unionBounds(
            successorBounds, rectangle);
        if (rectangle == null) {
          break;
        }
      }
      if (successorBounds != null) {
        YInsets successorGroupInsets = getGroupInsets(node,
            groupingSupport, null);
        YRectangle rectangle = inflate(successorBounds,
            successorGroupInsets);
        // A node whose children each fit but whose combined subtree, with all enclosing group
        // insets, does not is recorded in tooBigSuccessors and becomes a split candidate for the
        // placement helpers.
        if (!fitsOnPage(rectangle)) { // successors bounds are too big
          tooBigSuccessors.add(node);
          areaMap.set(node, null);
          continue;
        }
        else {
          // For the stored box, groups that also enclose the node on the root side (from
          // getFirstChild) are left out of the insets, so the stored box can be smaller than the
          // box tested above.
          Node firstChild = getFirstChild(node, collectSuccessors);
          Set<Object> excluded = getAncestorGroups(firstChild,
              groupingSupport);
          if (!excluded.isEmpty()) {
            successorGroupInsets = getGroupInsets(node, groupingSupport,
                excluded);
          }
          successorBounds = inflate(successorBounds,
              successorGroupInsets);
        }
        // Among fitting nodes the first one seen is kept, then replaced only by a node with
        // children whose box is larger in area.
        areaMap.set(node, successorBounds);
        if (maxAreaNode == null) {
          maxAreaNode = node;
        }
        else if (getChildCount(node, collectSuccessors) > 0 && area(
            (YRectangle) areaMap
                .get(maxAreaNode)) < area(successorBounds)) {
          maxAreaNode = node;
        }
      }
    }
    // placeGroupedNodes is tried only when no extra parent nodes are requested; placeNodesOnPages
    // runs if that fails or parents are requested.
    boolean pagePlacementSucceeded = false;
    if (multiPageLayout.getAdditionalParentCount() == 0) {
      pagePlacementSucceeded = placeGroupedNodes(graph,
          tooBigSuccessors, areaMap, collectSuccessors);
    }
    if (!pagePlacementSucceeded || multiPageLayout
        .getAdditionalParentCount() > 0) {
      // try placing as many nodes as possible
      pagePlacementSucceeded = placeNodesOnPages(graph,
          tooBigSuccessors, areaMap, collectSuccessors);
    }
    // Fallback: cut off maxAreaNode's whole subtree as a page when neither helper placed anything.
    if (!pagePlacementSucceeded && maxAreaNode != null) {
      NodeList subtreeNodes = getSubtreeNodes(maxAreaNode, collectSuccessors);
      boolean maxAreaConstraintViolated = false;
      // A leaf that still has a root-side node is swapped for that node, which is added to the
      // subtree; the parent count below then drops by one to make up for it.
      if (getChildCount(maxAreaNode, collectSuccessors) == 0 && hasChildren(
          maxAreaNode, collectSuccessors)) {
        maxAreaNode = getFirstChild(maxAreaNode, collectSuccessors);
        subtreeNodes.add(maxAreaNode);
        maxAreaConstraintViolated = true;
      }
      // A root with exactly one child gets no proxy, and the root itself is removed together with
      // its subtree at the end.
      boolean suppressProxyNodes = !hasChildren(maxAreaNode,
          collectSuccessors) && getChildCount(maxAreaNode,
          collectSuccessors) == 1;
      boolean insertProxyNodes =
          multiPageLayout.isProxyReferenceNodeCreationEnabled
                                                            ()
          && !suppressProxyNodes;

      // With zero additional parents and a swapped leaf this becomes -1, which makes
      // getAncestorChain return an empty list.
      int parentCount = maxAreaConstraintViolated ? multiPageLayout
          .getAdditionalParentCount() - 1 : multiPageLayout
          .getAdditionalParentCount();
      NodeList parentNodes = getAncestorChain(maxAreaNode, parentCount,
          collectSuccessors);
      LayoutGraph pg = copySubgraphOfLists(graph, subtreeNodes,
          parentNodes, false);
      Node subRoot = Trees.getRoot(pg);
      Node pgNode = subRoot;
      boolean parentChainIncluded = false;
      // pgNode moves along the copied ancestor chain in step with parentNodes, from the farthest
      // ancestor down, so after the loop it is the copy of maxAreaNode.
      for (INodeCursor nc = parentNodes.nodes();
           nc
               .ok();
           pgNode = getChildCursor(pgNode, collectSuccessors)
               .node(), nc.next()) {
        parentChainIncluded = true;
        Node parentNode = nc.node();
        multiPageLayout.d(pgNode, parentNode);
      }

      Node originalProxy = null;
      if (insertProxyNodes) {
        // Small subtrees of at most two nodes get a sibling proxy inside the page; larger ones get
        // a proxy in the remaining graph connected to maxAreaNode.
        if (subtreeNodes.size() <= 2) {
          INodeInfo maxAreaNodeInfo = layoutContext.getNodeInfo(
              maxAreaNode);
          if ((byte) maxAreaNodeInfo.getType()
              .value() == (byte) NodeType.NORMAL
              .value()) {
            // transfer Id to pgNode
            multiPageLayout.d(pgNode, maxAreaNodeInfo);
            multiPageLayout.d(maxAreaNode, pgNode);
          }

          Node siblingProxy = multiPageLayout.l(pg, maxAreaNode);
          createOrientedEdge(pg, siblingProxy, pgNode,
              maxAreaNode, collectSuccessors);
          parentChainIncluded = true;
        }
        else {
          multiPageLayout.d(pgNode, maxAreaNode);
          originalProxy = multiPageLayout.l(graph, pgNode);
          createOrientedEdge(graph, originalProxy, maxAreaNode,
              pgNode, collectSuccessors);
        }
      }
      else {
        if (!suppressProxyNodes) {
          multiPageLayout.d(pgNode, maxAreaNode);
        }
      }

      if (isGroupingEnabled()) {
        multiPageLayout.sc(pg);
      }
      // Ancestors are dropped from the top of the page one at a time until uc accepts the page or
      // none remain.
      if (parentChainIncluded) {
        multiPageLayout.vc(pg);
        Node n = subRoot;
        int i = 0;
        // small graphs are laid out again after each removal,
        // larger ones only get their group bounds updated
        boolean applyLayout = pg.edgeCount() < 20;
        // Small pages (under 20 edges) are laid out again after each removal; larger ones only get
        // their group bounds updated, as the inline comment says.
        while (i < parentNodes.size()
               && !multiPageLayout.uc(pg)) {
          Node successorNode = getChildCursor(n,
              collectSuccessors).node();
          pg.removeNode(n);
          n = successorNode;
          ++i;
          if (applyLayout) {
            multiPageLayout.vc(pg);
          }
          else {
            applyGroupLayout(pg);
          }
        }
        // If removing every ancestor was still not enough, the page is rebuilt from the subtree
        // alone, and a proxy in the remaining graph is recreated to point at the new page root.
        if (!multiPageLayout.uc(pg)) {
          if (!insertProxyNodes || originalProxy != null) {
            pg = copySubgraph(graph, subtreeNodes, false);
            if (originalProxy != null) {
              graph.removeNode(originalProxy); // the proxy node
              Node subGraphRoot = Trees.getRoot(pg);
              multiPageLayout.d(subGraphRoot, maxAreaNode);
              originalProxy = multiPageLayout.l(graph, subGraphRoot);
              createOrientedEdge(graph, originalProxy,
                  maxAreaNode, subGraphRoot, collectSuccessors);
            }
            multiPageLayout.sc(pg);
            applyGroupLayout(pg);
          }
        }
      }
      else {
        applyGroupLayout(pg);
      }

      // maxAreaNode stays in the remaining graph when proxies are not suppressed, so later rounds
      // and proxies still have it as an anchor.
      pageGraphs.add(pg);
      multiPageLayout.dd(pg);
      for (INodeCursor nc = subtreeNodes.nodes();
           nc.ok();
           nc.next()) {
        Node subtreeNode = nc.node();
        if (suppressProxyNodes || subtreeNode != maxAreaNode) {
          graph.removeNode(subtreeNode);
        }
      }
    }
    multiPageLayout.fd(graph);
    groupingSupport.dispose();
    // Reports whether this component is used up; layoutComponent repeats the round until it is.
    return graph.nodeCount() == 0;
  }

  private boolean isGroupingEnabled() {
    return (byte) multiPageLayout.getGroupingMode().value() != (byte) GroupingMode
        .IGNORE.value();
  }

  /**
   * Runs only when grouping is not ignored; the recursive group layout with NULL_LAYOUT updates
   * group bounds around their contents.
   */
  private void applyGroupLayout(LayoutGraph graph) {
    if (isGroupingEnabled()) {
      RecursiveGroupLayout groupLayout = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
      groupLayout.applyLayout(graph);
    }
  }

  /**
   * Children ordered by descending area of their stored boxes, so the first child is the one with
   * the largest box.
   */
  private static INodeCursor getSortedChildCursor(Node node,
                                                  IDataProvider areaDP,
                                                  boolean collectSuccessors) {
    NodeList successors = new NodeList(getChildCursor(node,
        collectSuccessors));
    successors.sort(new AreaComparator(areaDP));
    return successors.nodes();
  }

  // sorts subtree nodes by the area of their bounds, descending
  private static final class AreaComparator implements Comparator<Object> {
    private final IDataProvider dataProvider;

    public AreaComparator(IDataProvider dataProvider) {
      this.dataProvider = dataProvider;
    }

    @Override
    public final int compare(Object node1, Object node2) {
      YRectangle bounds1 = (YRectangle) dataProvider.get(node1);
      YRectangle bounds2 = (YRectangle) dataProvider.get(node2);
      return Comparators.compare(area(bounds2), area(bounds1));
    }
  }

  /**
   * For each too-big node, greedily takes children largest first while their combined box plus
   * group insets fits a page, then drops the last chosen child after each failed attempt until one
   * attempt works or none remain.
   */
  private boolean placeNodesOnPages(LayoutGraph graph,
                                    NodeList tooBigSuccessors,
                                    INodeMap areaMap,
                                    boolean collectSuccessors) {
    boolean result = false;

    // place elements with all children
    GroupingSupport groupingSupport = new GroupingSupport(graph);

    for (INodeCursor nc = tooBigSuccessors.nodes(); nc.ok(); nc
        .next()) {
      Node node = nc.node();
      YInsets groupInsets = getGroupInsets(node, groupingSupport, null);
      YRectangle boundingBox = null;
      NodeList nodesOnPage = new NodeList();
      // Children that do not fit are skipped, not a reason to stop, so a smaller child later in
      // the order can still join.
      for (INodeCursor successorCursor = getSortedChildCursor(
          node, areaMap, collectSuccessors); successorCursor.ok();
           successorCursor.next()) {
        Node successorNode = successorCursor.node();
        YRectangle rectangle = (YRectangle) areaMap
            .get(successorNode);
        YRectangle newBoundingBox = placeBoundsAdjacent(boundingBox,
            rectangle);
        if (fitsOnPage(inflate(newBoundingBox, groupInsets))) {
          nodesOnPage.add(successorNode);
          boundingBox = newBoundingBox;
        }
      }
      // Once one too-big node has been placed, result stays true and the remaining nodes only
      // compute their boxes without trying to place.
      while (!nodesOnPage.isEmpty() && !result) {
        result = placeNodeWithChildren(graph, node, nodesOnPage,
            collectSuccessors);
        nodesOnPage.popLast();
      }
    }
    groupingSupport.dispose();
    return result;
  }

  /**
   * Builds a page from rootNode, the given children and their subtrees, plus up to the configured
   * number of ancestors, and commits it only when uc accepts the laid-out page.
   */
  private boolean placeNodeWithChildren(LayoutGraph graph,
                                        Node rootNode,
                                        NodeList childrenInBounds,
                                        boolean collectSuccessors) {
    boolean result = false;

    boolean suppressProxyNodes = !hasChildren(rootNode, collectSuccessors) &&
                                 getChildCount(rootNode, collectSuccessors) ==
                                 1;
    boolean insertProxyNodes =
        multiPageLayout.isProxyReferenceNodeCreationEnabled() &&
        !suppressProxyNodes;

    NodeList sourceNodes = collectSubtreeNodes(rootNode, childrenInBounds,
        collectSuccessors);
    // Rejects a root with fewer than one child, and a root with exactly one leaf child when
    // proxies are on, because such a page would move almost nothing.
    if (insertProxyNodes && sourceNodes.size() == 2 || sourceNodes.size() < 2) {
      return false;
    }
    // Ancestors come back farthest first, matching the walk down from the copied root below.
    NodeList parentList = getAncestorChain(rootNode,
        multiPageLayout.getAdditionalParentCount(), collectSuccessors);
    LayoutGraph pg = copySubgraphOfLists(graph, sourceNodes,
        parentList, false);
    Node subRoot = Trees.getRoot(pg);
    Node pgNode = subRoot;
    for (INodeCursor nc = parentList.nodes(); nc.ok(); pgNode =
        getChildCursor(pgNode, collectSuccessors).node(), nc.next()) {
      Node parentNode = nc.node();
      multiPageLayout.d(pgNode, parentNode);
    }

    if (!suppressProxyNodes) {
      multiPageLayout.d(pgNode, rootNode);
    }

    if (isGroupingEnabled()) {
      multiPageLayout.sc(pg);
    }

    // Ancestors are trimmed from the top until uc accepts the page; unlike layoutAndSplit, the
    // page is not laid out again after each removal.
    multiPageLayout.vc(pg);
    Node n = subRoot;
    int i = 0;
    while (i < parentList.size() && !multiPageLayout
        .uc(pg)) {
      Node successorNode = getChildCursor(n, collectSuccessors).node();
      pg.removeNode(n);
      n = successorNode;
      ++i;
    }

    // On success the moved nodes leave the remaining graph; rootNode stays when proxies are not
    // suppressed, and a proxy node placed at its centre is connected to it when proxy creation is
    // enabled.
    if (multiPageLayout.uc(pg)) {
      pageGraphs.add(pg);
      multiPageLayout.dd(pg);
      result = true;
      for (INodeCursor nc = sourceNodes.nodes(); nc.ok(); nc.next
                                                               ()) {
        Node node = nc.node();
        if (!suppressProxyNodes && node == rootNode) {
          continue;
        }
        graph.removeNode(node);
      }

      if (multiPageLayout.isProxyReferenceNodeCreationEnabled() && !suppressProxyNodes) {
        Node originalProxy = multiPageLayout.l(graph,
            pgNode);
        graph.setCenter(originalProxy, graph.getCenter(rootNode));
        createOrientedEdge(graph, originalProxy, rootNode, pgNode,
            collectSuccessors);
      }
    }
    return result;
  }

  /**
   * When collectSuccessors is false, the created edge is reversed if needed so that it runs from
   * source to target.
   */
  private Edge createOrientedEdge(LayoutGraph graph, Node source,
                                  Node target, Node representedNode,
                                  boolean collectSuccessors) {
    Edge sourceEdge = multiPageLayout.d(graph, source, target, representedNode);
    if (!collectSuccessors) {
      if (sourceEdge.source() != source) {
        graph.reverseEdge(sourceEdge);
      }
    }
    return sourceEdge;
  }

  /**
   * Tries to move each too-big node's largest child subtree to its own page, joined to the rest by
   * a pair of linked nodes; subtrees of a single node are skipped.
   */
  private boolean placeGroupedNodes(LayoutGraph graph,
                                    NodeList tooBigSuccessors,
                                    INodeMap areaMap,
                                    boolean collectSuccessors) {
    boolean result = false;

    GroupingSupport groupingSupport = new GroupingSupport(graph);

    for (INodeCursor nc = tooBigSuccessors.nodes(); nc.ok(); nc
        .next()) {
      Node tooBigNode = nc.node();
      Node largestSuccessor = getSortedChildCursor(tooBigNode,
          areaMap, collectSuccessors).node();
      NodeList successors = largestSuccessor != null ? getSubtreeNodes(
          largestSuccessor, collectSuccessors) : null;
      if (largestSuccessor == null || successors.size() <= 1) {
        continue;
      }
      LayoutGraph pg = copySubgraph(graph, successors, false);
      Node rootNode = Trees.getRoot(pg);
      // The child's root-side edge is read before the subtree is removed, since it is needed to
      // build the linking nodes in both the page and the remaining graph.
      Edge edge = getFirstChildEdge(largestSuccessor,
          collectSuccessors);
      IEdgeInfo edgeInfo = layoutContext.getEdgeInfo(edge);
      Edge originalEdge = layoutContext.getOriginalEdge(edgeInfo.getId());
      Node originalTarget = getFirstChild(largestSuccessor, collectSuccessors);
      Node newTarget = multiPageLayout.d(pg, new EdgeList(edge),
          originalTarget);
      multiPageLayout.d(pg, newTarget, rootNode, originalEdge,
          collectSuccessors);

      if (isGroupingEnabled()) {
        multiPageLayout.sc(pg);
      }
      multiPageLayout.vc(pg);

      // A page that uc rejects is dropped and the graph left unchanged for this candidate.
      if (!multiPageLayout.uc(pg)) {
        continue;
      }
      pageGraphs.add(pg);
      multiPageLayout.dd(pg);

      result = true;

      // The linking node in the remaining graph is created while edge and largestSuccessor still
      // exist; the linked node infos then store each other's ids.
      Node originalRoot = multiPageLayout.d(graph, new EdgeList(edge),
          largestSuccessor);
      multiPageLayout
          .d(graph, originalRoot, originalTarget, originalEdge,
              !collectSuccessors);
      INodeInfo rootNodeInfo = layoutContext.getNodeInfo(originalRoot);
      INodeInfo targetNodeInfo = layoutContext.getNodeInfo(newTarget);
      multiPageLayout.d(targetNodeInfo, rootNodeInfo.getId());
      multiPageLayout.d(rootNodeInfo, targetNodeInfo.getId());

      // Removing the subtree nodes also removes their edges, including the edge read above.
      for (INodeCursor nc2 = successors.nodes(); nc2.ok(); nc2.next()) {
        Node tooBigSuccessor = nc2.node();
        graph.removeNode(tooBigSuccessor);
      }
    }
    groupingSupport.dispose();
    return result;
  }

  /**
   * Walks up to chainLength steps along root-side edges and returns the nodes passed, farthest
   * first; for example chainLength 2 above a chain A, B, node gives [A, B], and a root gives an
   * empty list.
   */
  private static NodeList getAncestorChain(Node node, int chainLength,
                                           boolean collectSuccessors) {
    NodeList parentList = new NodeList();
    Node parentNode = node;
    for (int i = 0; i < chainLength && hasChildren(parentNode,
        collectSuccessors); ++i) {
      parentNode = getFirstChild(parentNode, collectSuccessors);
      parentList.addFirst(parentNode);
    }
    return parentList;
  }

  /**
   * Copies the core nodes together with the ancestor nodes into a single new graph.
   */
  private LayoutGraph copySubgraphOfLists(LayoutGraph graph,
                                          NodeList coreNodeList,
                                          NodeList parentNodeList,
                                          boolean positionEdgesAtSource) {
    NodeList nodeList = new NodeList(coreNodeList);
    nodeList.addAll(parentNodeList);
    return copySubgraph(graph, nodeList, positionEdgesAtSource);
  }

  private LayoutGraph copySubgraph(LayoutGraph graph,
                                   NodeList nodeList,
                                   boolean positionEdgesAtSource) {
    return copyGraphSubset(graph, nodeList.nodes(),
        positionEdgesAtSource);
  }

  /**
   * Group nodes are left out of every copy, so page graphs and the working copy hold no group
   * nodes of their own.
   */
  private LayoutGraph copyGraphSubset(LayoutGraph graph,
                                      INodeCursor nodes,
                                      boolean positionEdgesAtSource) {
    NodeList nodeList = getNonGroupNodes(graph, nodes);
    GraphCopier graphCopier = new GraphCopier(
        multiPageLayout.t(positionEdgesAtSource));
    return (LayoutGraph) graphCopier.copy(graph, nodeList.nodes());
  }

  /**
   * Filters the cursor's nodes to those GroupingSupport does not report as group nodes, and
   * disposes the helper before returning.
   */
  private NodeList getNonGroupNodes(LayoutGraph graph, INodeCursor nodes) {
    GroupingSupport groupingSupport = new GroupingSupport(graph);
    NodeList nodeList = new NodeList();
    for (INodeCursor nc = nodes; nc.ok(); nc.next()) {
      Node node = nc.node();
      if (!groupingSupport.isGroupNode(node)) {
        nodeList.add(node);
      }
    }
    groupingSupport.dispose();
    return nodeList;
  }
}
