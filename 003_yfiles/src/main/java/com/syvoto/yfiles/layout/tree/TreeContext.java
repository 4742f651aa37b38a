/*
 * Answers parent, root, leaf and depth questions about a tree stored in a LayoutGraph whose edges
 * point from parent to child. The root is either given or taken as the first node, in graph order,
 * that has no incoming edge. If no such node is found, root stays null and getRoot repeats the
 * search on each call. Depth is found by walking down from the root and numbering levels from 1.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Extracts structural information from nodes in a tree.
 */
class TreeContext {
  LayoutGraph graph;

  Node root;

  public TreeContext(final LayoutGraph graph) {
    this.graph = graph;
    findRoot();
  }

  public TreeContext(final LayoutGraph graph, final Node root) {
    this.graph = graph;
    this.root = root;
  }

  public Node parentOf(final Node n) {
    final Edge inEdge = incomingEdge(n);
    return inEdge == null ? null : inEdge.source();
  }

  /**
   * Takes the first incoming edge: in a tree directed away from the root, a node has at most one,
   * and the root has none.
   */
  public Edge incomingEdge(final Node n) {
    final IEdgeCursor inEdges = n.getInEdgeCursor((Edge) null);
    return inEdges.edge();
  }

  public boolean isRoot(final Node n) {
    return root == n;
  }

  public Node getRoot() {
    if (root == null) {
      findRoot();
    }
    return root;
  }

  public int getDepth() {
    // Gives -1 without a root. A lone root gives 1, and a root with children but no grandchildren
    // gives 2.
    return root == null ? -1 : computeDepth(root);
  }

  /**
   * Walks the tree from the given root, assigns levels to the nodes starting with 1 and returns
   * the maximum level number.
   */
  private int computeDepth(final Node root) {
    final boolean initialized = AbstractRotatableNodePlacer.b();
    final INodeMap nodeLevel = Maps.createHashedNodeMap();
    if (root == null) {
      return -1;
    }
    int level = 0;
    int maxLevel = 1;
    final YList searchQueue = new YList();
    searchQueue.push(root);
    nodeLevel.setInt(root, ++level);
    while (!searchQueue.isEmpty()) {
      final Node actualLevelNode = (Node) searchQueue.pop();
      level = nodeLevel.getInt(actualLevelNode);
      if (initialized) {
        break;
      }
      if (level > maxLevel) {
        maxLevel = level;
      }
      // YList push and pop both act on the head, so the walk is depth first. Each child's level
      // comes from its parent's, so the visiting order does not change the maximum.
      for (final INodeCursor successors = actualLevelNode.getSuccessorCursor(); successors.ok(); successors
        .next()) {
        final Node n = successors.node();
        nodeLevel.setInt(n, level + 1);
        searchQueue.push(n);
        if (initialized) {
          break;
        }
      }
      if (initialized) {
        break;
      }
    }
    return maxLevel;
  }

  /**
   * Counts only outgoing edges, so the answer relies on edges pointing from parent to child.
   */
  public boolean isLeaf(final Node n) {
    return n.outDegree() == 0;
  }

  /**
   * If every node has an incoming edge, or the graph is empty, no node matches and root keeps its
   * previous value.
   */
  private void findRoot() {
    boolean initialized = AbstractRotatableNodePlacer.b();
    for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        root = nc.node();
        break;
      }
      if (initialized) {
        break;
      }
    }
  }
}
