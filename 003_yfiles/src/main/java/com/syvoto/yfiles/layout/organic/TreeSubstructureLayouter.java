/*
 * Finds tree-shaped substructures of a layout graph and turns each one into a substructure layout
 * of the configured style. findTreeNodeLists first hides group nodes, edges whose ends have
 * different parents or fail acceptsEdge, and nodes that are not included, recording each node's
 * degree just before that last step. It then works partition by partition: it reverses edges with
 * negative directedness, takes the whole visible graph if it is one tree, and otherwise pins nodes
 * that lost edges with proxy nodes and collects tree components or pendant subtrees. Stars and
 * paths are dropped, and every hidden element, reversed edge and node map is restored before
 * returning.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Auxiliary class that handles the detection and layout of tree substructures.
 */
class TreeSubstructureLayouter
        extends OrganicStage {
  TreeSubstructureLayouter(OrganicLayout organicLayout, INodeMap partitionKeys) {
    super(organicLayout, partitionKeys);
    // The substructure size is read from the layout once, at construction.
    treeSubstructureSize = organicLayout.getTreeSubstructureSize();
  }

  @Override
  List<Object> createLayouters(LayoutGraph graph) {
    // Each list returned by findTreeNodeLists yields exactly one layouter, so an empty result
    // gives an empty list.
    List treeSubstructureNodes = Arrays.asList(findTreeNodeLists(graph));
    List layouters = new ArrayList();
    for (Iterator it = treeSubstructureNodes.iterator(); it.hasNext(); ) {
      NodeList nodeList = (NodeList) it.next();
      double minimumNodeDistance = SubstructureDistances.getMinimumNodeDistance(layout);
      // The component distance is computed per node list, while the minimum node distance depends
      // only on the layout.
      double componentDistance = SubstructureDistances.getComponentDistance(layout, graph, nodeList, true);
      SubstructureLayout substructureLayout;
      // The style is compared through its byte value; BALLOON and ORIENTED get their own layouts,
      // and any other style falls back to the default substructure layout.
      if ((byte) layout.getTreeSubstructureStyle().value() == (byte) TreeSubstructureStyle.BALLOON.value()) {
        substructureLayout = new BalloonSubstructureLayout
                (nodeList, graph, minimumNodeDistance, componentDistance, true);
      } else if ((byte) layout.getTreeSubstructureStyle().value() ==
              (byte) TreeSubstructureStyle.ORIENTED.value()) {
        substructureLayout = new OrientedSubstructureLayout
                (nodeList, graph, minimumNodeDistance, componentDistance, true);
      } else {
        substructureLayout = new DefaultSubstructureLayout
                (nodeList, graph, minimumNodeDistance, componentDistance, true);
      }
      layouters.add(substructureLayout);
    }
    return layouters;
  }

  /**
   * Returns an empty array when the graph is too small to hold a tree of the required size; every
   * change made to the graph inside the guarded block is undone before the block ends.
   */
  private NodeList[] findTreeNodeLists(LayoutGraph graph) {
    YList nodeLists = new YList();
    // A tree of n nodes has n - 1 edges, so with size 4 the graph needs at least 4 nodes and 3
    // edges before any search is worth doing.
    if (graph.nodeCount() >= treeSubstructureSize && graph.edgeCount() >= treeSubstructureSize - 1) {
      GroupingSupport groupingSupport = new GroupingSupport(graph);
      LayoutGraphHider graphHider = new LayoutGraphHider(graph);
      {
        NodeList emptyGroupNodes = new NodeList();
        // Every group node is hidden, so only non-group nodes can form trees.
        for (INodeCursor groupNodes = graph.getNodeCursor(); groupNodes.ok(); groupNodes.next()) {
          Node nd = groupNodes.node();
          if (groupingSupport.isGroupNode(nd)) {
            emptyGroupNodes.add(nd);
          }
        }
        graphHider.hide(emptyGroupNodes);
      }
      for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
        Edge edge = edges.edge();
        // Edges whose ends have different parents, and edges refused by acceptsEdge, never join a
        // tree.
        if (groupingSupport.getParent(edge.source()) != groupingSupport.getParent(edge.target())
                || !acceptsEdge(edge.source(), edge.target())) {
          graphHider.hide(edge);
        }
      }
      INodeMap includedNodes = graph.createNodeMap();
      // Degrees are stored after edges are hidden but before excluded nodes are, so a later degree
      // mismatch marks a node that lost neighbors, either here or through the partition display.
      storeDegrees(graph, includedNodes);
      for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
        Node node = nodes.node();
        if (!isIncluded(node)) {
          graphHider.hide(node);
        }
      }
      IDataProvider edgeDP = graph.getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY);
      // Without partition keys there is a single null partition and no partition manager, so the
      // loop runs once over the whole visible graph.
      List partitions = getPartitionKeys(graph);
      GraphPartitionManager partitionManager = null;
      if (partitions.size() > 1) {
        partitionManager = new GraphPartitionManager(graph, partitionKeys);
      }
      for (Iterator iterator = partitions.iterator(); iterator.hasNext(); ) {
        Object partitionKey = iterator.next();
        if (partitionManager != null) {
          // Before each pass, the manager displays the subgraph of the current partition.
          partitionManager.displayPartition(partitionKey);
        }
        EdgeList negativelyOriented = new EdgeList();
        // The first flag is true when every edge is undirected, which includes the case of no
        // directedness data; the second is true only when undirected and directed edges are mixed.
        boolean[] orientns = orientNegativeEdges(graph, edgeDP, negativelyOriented);
        boolean allUndirected = orientns[0];
        boolean someUndirected = orientns[1];
        int nodeCountSpan = 0;
        int edgeCountSpan = 0;
        // The visible graph counts as a single tree only if no node lost an edge and it is the
        // kind of tree its edge directions call for.
        boolean findTreeSubstructures = allDegreesMatch(graph.getNodeCursor(), includedNodes) &&
                isTreeOrRootedTree(graph, orientns);
        if (findTreeSubstructures) {
          // Here the two variables hold the node count and the required size, which are compared
          // below; in the other branch they are reused as scratch degrees.
          nodeCountSpan = graph.nodeCount();
          edgeCountSpan = treeSubstructureSize;
        } else {
          // nodes that lost edges are tied to two extra connected nodes so they cannot become leaves
          NodeList proxies = new NodeList();
          Node source = null;
          Node sink = null;
          for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
            Node node = nodes.node();
            // A node whose current degree differs from its stored degree is still linked to
            // structure that is no longer visible.
            nodeCountSpan = node.degree();
            edgeCountSpan = includedNodes.getInt(node);
            if (nodeCountSpan != edgeCountSpan) {
              // The two proxies are created lazily, once per pass, and joined by an edge, so each
              // tied node lies on a triangle with them.
              if (source == null) {
                source = graph.createNode();
                proxies.add(source);
                sink = graph.createNode();
                proxies.add(sink);
                graph.createEdge(source, sink);
              }
              graph.createEdge(node, source);
              graph.createEdge(node, sink);
            }
          }
          // Collection runs while the proxies exist, so tied nodes stay out of every tree; the
          // proxies are removed right after.
          nodeLists.addAll(collectTreeComponents(graph, edgeDP, allUndirected, someUndirected,
                                                 treeSubstructureSize));
          INodeCursor dummies = proxies.nodes();
          while (dummies.ok()) {
            graph.removeNode(dummies.node());
            dummies.next();
          }
        }
        // Example: with size 5, a visible tree of 7 nodes is added whole, while one of 4 nodes is
        // skipped; this check is false whenever the proxy branch ran.
        if (findTreeSubstructures && nodeCountSpan >= edgeCountSpan) {
          nodeLists.add(new NodeList(graph.getNodeCursor()));
        }
        // Edges reversed by orientNegativeEdges are turned back before the next partition is
        // shown, so the graph keeps its original directions.
        reverseEdges(graph, negativelyOriented);
      }
      {
        for (ICursor c = nodeLists.cursor(); c.ok(); c.next()) {
          NodeList nodeList = (NodeList) c.current();
          // Stars and paths are not kept as tree substructures.
          if (isPathLike(nodeList) || isPath(nodeList)) {
            nodeLists.removeAt(c);
          }
        }
      }
      // The partition manager is undone before the hider, which is the reverse of the order in
      // which they hid elements; the degree map and grouping support are released in between.
      if (partitionManager != null) {
        partitionManager.unhideAll();
      }
      graph.disposeNodeMap(includedNodes);
      groupingSupport.dispose();
      graphHider.unhideAll();
    }

    // Returns the node lists (as arrays)
    return (NodeList[]) nodeLists.toArray(new NodeList[0]);

  }

  /**
   * Reports whether the list forms a star, with one node adjacent to every other list node.
   * Example: for a, b, c, d, if a's first edge is a-b and a has only b as a neighbor in the list,
   * b is tried; if b links to a, c and d, its count of 3 equals 4 - 1 and the list is a star.
   */
  private static boolean isPathLike(final NodeList nodeList) {
    // If the first node has no edges, this yields a null edge, and such a list is never treated as
    // a star.
    Edge edge = nodeList.firstNode().getEdgeCursor().edge();
    if (edge == null) {
      return false;
    }
    Node start = edge.source();
    Set set = new HashSet(nodeList);
    // the center has to be adjacent to all other nodes of the list;
    // use the end of the first edge that has more than one neighbor in the list.
    if (countNeighborsIn(start, set) <=1 ) {
      start = edge.target();
    }
    return countNeighborsIn(start, set) == nodeList.size() - 1;
  }

  /**
   * Counts the edges from node to members of set, ignoring self-loops; parallel edges to one
   * neighbor are each counted.
   */
  private static int countNeighborsIn(final Node node, final Set<Object> set) {
    int count = 0;
    // self-loops are skipped
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!edge.isSelfLoop() && set.contains(edge.opposite(node))) {
        count++;
      }
    }
    return count;
  }

  /**
   * Finds out if the given structure is a path.
   * @param nodeList the structure to test
   * @return <code>true</code> if it probably is a path.
   */
  private static boolean isPath(final NodeList nodeList) {
    // Only edges inside the list count, so the list is judged as the subgraph it induces.
    Set set = new HashSet(nodeList);
    //a path has two nodes with degree 1, all the others has degree 2
    int leafCount = 0;
    for (INodeCursor ncIt = nodeList.nodes(); ncIt.ok(); ncIt.next()) {
      final Node n = ncIt.node();
      final int neighborCount = countNeighborsIn(n, set);
      // Any node with zero or more than two neighbors in the list rules out a path; a cycle has
      // every node at two and fails the final check, while two linked nodes pass.
      if (neighborCount == 1) {
        leafCount++;
      } else if (neighborCount != 2) {
        return false;
      }
    }
    return leafCount == 2;
  }

  private void storeDegrees(Graph graph, INodeMap degrees) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      degrees.setInt(node, node.degree());
    }
  }

  /**
   * Returns the distinct partition keys in node order, each once, including null if some node maps
   * to null; without a key map it returns a single null.
   */
  private List<Object> getPartitionKeys(Graph graph) {
    List<Object> partitions = new ArrayList<Object>();
    if (partitionKeys == null) {
      partitions.add(null);
    }
    else {
      Set pkset = new HashSet();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        Object partitionKey = partitionKeys.get(node);
        if (pkset.add(partitionKey)) {
          partitions.add(partitionKey);
        }
      }
    }
    return partitions;
  }

  private boolean[] orientNegativeEdges(Graph graph, IDataProvider edgeDP, EdgeList negativelyOriented) {
    boolean allUndirected = true;
    boolean someUndirected = false;
    if (edgeDP != null) {
      boolean seenUndirected = false;
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Positive values mark directed edges, zero marks undirected ones, and negative values
        // mark edges directed against their orientation, which are reversed here.
        double v = edgeDP.getDouble(edge);
        if (v > 0) {
          allUndirected = false;
        } else if (v == 0) {
          seenUndirected = true;
        } else {
          allUndirected = false;
          if (v < 0) {
            // The edge is recorded so that reverseEdges can restore it once this partition is
            // done.
            graph.reverseEdge(edge);
            negativelyOriented.add(edge);
          }
        }
      }
      // Example: values 1 and 0 give allUndirected false and someUndirected true; values -1 and 2
      // reverse the first edge and leave both false, meaning all edges are directed.
      someUndirected = seenUndirected && !allUndirected;
    }
    return new boolean[] {
            allUndirected,
            someUndirected
    };
  }

  /**
   * Advances the given cursor up to the first node whose current degree differs from its stored
   * one, and returns true only if no such node exists.
   */
  private static boolean allDegreesMatch(INodeCursor nc, IDataProvider includedNodes) {
    boolean allGreen = true;
    while (allGreen && nc.ok()) {
      Node node = nc.node();
      int deg = includedNodes.getInt(node);
      if (deg != node.degree()) {
        allGreen = false;
      } else {
        nc.next();
      }
    }
    return allGreen;
  }

  /**
   * All-undirected graphs are tested as plain trees and all-directed ones as rooted trees; mixed
   * graphs never count as a single tree.
   */
  private static boolean isTreeOrRootedTree(Graph graph, boolean[] orientns) {
    boolean allUndirected = orientns[0];
    boolean someUndirected = orientns[1];
    boolean isTree = false;
    if (allUndirected) {
      return Trees.isTree(graph);
    }
    if (!someUndirected) {
      isTree = Trees.isRootedTree(graph);
    }
    return isTree;
  }

  private static List<Object> collectTreeComponents(Graph graph, IDataProvider edgeDP,
                                              boolean allUndirected, boolean someUndirected, int minSize) {
    YList components = new YList();
    boolean allDirected = !allUndirected && !someUndirected;
    if (allUndirected || allDirected) {
      // Components smaller than minSize are dropped.
      NodeList[] treeNodes = allUndirected ? Trees.getUndirectedTreeNodes(graph) : Trees.getTreeNodes(graph);
      for (int i = 0; i < treeNodes.length; i++) {
        NodeList nodeList = treeNodes[i];
        if (nodeList.size() >= minSize) {
          components.add(nodeList);
        }
      }
    }
    else {
      // Mixed directedness rules out the whole-graph tree search, so only subtrees hanging off the
      // rest of the graph are collected.
      components.addAll(collectPendantComponents(graph, edgeDP, minSize));
    }
    return components;
  }

  /**
   * Peels pendant subtrees in two rounds: first along directed edges, from leaves toward sources,
   * then along undirected edges. Each subtree root gathers the peeled nodes in incoming or
   * outgoing, and a root is returned with its list when the two together reach minSize nodes. The
   * arrays are sized by node count and indexed by node.index().
   */
  private static List<Object> collectPendantComponents(Graph graph, IDataProvider edgeDP, int minSize) {
    List<Object> pendantComponents = new ArrayList<Object>();

    NodeList[] incoming = new NodeList[graph.nodeCount()];
    NodeList[] outgoing = new NodeList[graph.nodeCount()];
    int[] leftPruned = new int[graph.nodeCount()];
    int[] rightPruned = new int[graph.nodeCount()];
    NodeList leaves = new NodeList();
    NodeList repLeaves = new NodeList();
    Set repLeavesSet = new HashSet();

    // bottom-up traversal
    INodeMap leavesRepMap = graph.createNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      int degree = node.degree();
      if (degree == 1) {
        Edge edge = node.getEdgeCursor().edge();
        // Only a directed edge ending at the degree-one node seeds the directed round;
        // hasZeroWeight needs edgeDP, which is non-null whenever this method is reached.
        if (!hasZeroWeight(edge, edgeDP)) {
          if (edge.target() == node) {
            leaves.add(node);
            incoming[node.index()] = new NodeList();
          }
        }
      }
    }

    while (!leaves.isEmpty()) {
      Node node = leaves.popNode();

      // The parent is the source of the leaf's single in-edge.
      Node replacement = node.firstInEdge().source();
      int replacementNodeIndex = replacement.index();
      if (incoming[replacementNodeIndex] == null) {
        incoming[replacementNodeIndex] = new NodeList();
      }

      NodeList nl = incoming[replacementNodeIndex];
      nl.add(node);
      // The leaf's own gathered subtree moves into the parent's list together with the leaf.
      nl.splice(incoming[node.index()]);
      leftPruned[replacementNodeIndex]++;
      // Every pruned edge leaves the parent, so once all edges but one are pruned and the
      // in-degree is one, only the in-edge remains, and the parent becomes a leaf if that edge is
      // directed. Example: degree 3, two pruned children and one in-edge.
      if (leftPruned[replacementNodeIndex] ==
              replacement.degree() - 1 && replacement.inDegree() == 1) {
        if (!hasZeroWeight(replacement.firstInEdge(), edgeDP)) {
          leaves.addLast(replacement);
        }
      }
    }

    // collect the subtrees pruned along directed edges and find the undirected leaves
    Set nodesUsed = new HashSet();
    for (INodeCursor nc2 = graph.getNodeCursor(); nc2.ok(); nc2.next()) {
      Node n = nc2.node();
      NodeList nl = incoming[n.index()];
      if (nl != null) {
        // A node with a list is a subtree root; the root plus its list must reach minSize.
        if (nl.size() + 1 >= minSize && !nodesUsed.contains(n)) {
          nodesUsed.add(n);
          nl.addFirst(n);
          pendantComponents.add(nl);
        }
      } else if (n.degree() == 1) {
        Edge edge = n.getEdgeCursor().edge();
        if (hasZeroWeight(edge, edgeDP)) {
          // An undirected leaf is started only when its neighbor has no directed subtree, which
          // keeps the two rounds apart.
          if (incoming[edge.opposite(n).index()] == null) {
            repLeaves.add(n);
            outgoing[n.index()] = new NodeList();
            repLeavesSet.add(n);
            // The map records the edge along which each node is pruned next.
            leavesRepMap.set(n, edge);
          }
        }
      }
    }

    // prune along undirected edges
    while (!repLeaves.isEmpty()) {
      Node node = repLeaves.popNode();
      Node replacement = ((Edge) leavesRepMap.get(node)).opposite(node);
      int replacementNodeIndex = replacement.index();
      if (outgoing[replacementNodeIndex] == null) {
        outgoing[replacementNodeIndex] = new NodeList();
      }
      NodeList nl = outgoing[replacementNodeIndex];
      nl.add(node);
      nl.splice(outgoing[node.index()]);
      rightPruned[replacementNodeIndex]++;
      // Once all edges but one are pruned, the node becomes the next undirected leaf if an
      // undirected edge leads to a node that is not yet in the leaf set and has no directed
      // subtree.
      if (rightPruned[replacementNodeIndex] == replacement.degree() - 1) {
        /* test if rightPruned node becomes new leaf */
        boolean isNewLeaf = false;
        for (IEdgeCursor ec = replacement.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          Node opposite = edge.opposite(replacement);
          boolean nodeAlreadyUsed = repLeavesSet.contains(opposite);
          if (!nodeAlreadyUsed && incoming[opposite.index()] == null) {
            if (hasZeroWeight(edge, edgeDP)) {
              isNewLeaf = true;
              leavesRepMap.set(replacement, edge);
            }
          }
        }
        if (isNewLeaf) {
          repLeaves.addLast(replacement);
          repLeavesSet.add(replacement);
        }
      }
    }

    // collect the subtrees pruned along undirected edges
    for (INodeCursor nc2 = graph.getNodeCursor(); nc2.ok(); nc2.next()) {
      Node n = nc2.node();
      NodeList nl = outgoing[n.index()];
      if (nl != null) {
        // A root already emitted by the directed round is not emitted a second time.
        if (nl.size() + 1 >= minSize && !nodesUsed.contains(n)) {
          nodesUsed.add(n);
          nl.addFirst(n);
          pendantComponents.add(nl);
        }
      }
    }

    graph.disposeNodeMap(leavesRepMap);
    return pendantComponents;
  }

  /**
   * Reverses every recorded edge again, undoing orientNegativeEdges.
   */
  private void reverseEdges(Graph graph, EdgeList negativelyOriented) {
    for (IEdgeCursor ec = negativelyOriented.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      graph.reverseEdge(edge);
    }
  }

  /**
   * A directedness of zero marks an undirected edge; dp must not be null.
   */
  private static boolean hasZeroWeight(Edge edge, IDataProvider dp) {
    return dp.getDouble(edge) == 0;
  }

}
