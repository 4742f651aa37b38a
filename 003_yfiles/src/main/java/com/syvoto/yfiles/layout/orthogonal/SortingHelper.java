package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayDeque;

/**
 * Computes the node order in which a planarization inserts the nodes.
 * <p>
 * The order is a breadth first search order, so that each node after the first of its component is adjacent
 * to an earlier one. In iterative mode each call starts at the next node of the graph, so that repeated
 * calls give different orders to choose from.
 * </p>
 */
class SortingHelper {
  protected Graph graph;
  protected boolean iterative;
  /**
   * The index of the node at which the next order starts.
   */
  private int nextStart;

  void setGraph(Graph graph) {
    this.graph = graph;
    // Resetting makes a new graph start its orders at node 0.
    this.nextStart = 0;
  }

  void setIterative(boolean iterative) {
    this.iterative = iterative;
  }

  /**
   * Same as {@link #setGraph(Graph)}.
   */
  void b(Graph graph) {
    setGraph(graph);
  }

  /**
   * Same as {@link #setIterative(boolean)}.
   */
  void b(boolean iterative) {
    setIterative(iterative);
  }

  /**
   * Replaces the content of the list by a node order of the graph.
   */
  void orderNodes(NodeList nodeList) {
    nodeList.clear();
    Node[] nodes = graph.getNodeArray();
    // An empty graph leaves the list empty and nextStart unchanged, which also avoids a modulo by
    // zero.
    if (nodes.length == 0) {
      return;
    }
    // Calls start at nodes 0, 1, 2 and so on. With 5 nodes the sixth call starts at node 0 again,
    // and the modulo keeps the start in range if the graph shrank.
    int start = iterative ? nextStart % nodes.length : 0;
    nextStart = start + 1;
    // The array is indexed by node index, which assumes indices run from 0 to nodeCount - 1.
    boolean[] visited = new boolean[graph.nodeCount()];
    // Trying every node as a root in rotated order covers every component.
    for (int i = 0; i < nodes.length; i++) {
      Node root = nodes[(start + i) % nodes.length];
      if (!visited[root.index()]) {
        visit(root, visited, nodeList);
      }
    }
  }

  /**
   * Appends the nodes reachable from the root that are not visited yet, in breadth first order.
   */
  protected void visit(Node root, boolean[] visited, NodeList nodeList) {
    ArrayDeque<Node> queue = new ArrayDeque<Node>();
    // Nodes are marked when queued, not when polled, so each node enters the queue once even over
    // parallel edges.
    visited[root.index()] = true;
    queue.add(root);
    while (!queue.isEmpty()) {
      Node node = queue.poll();
      nodeList.add(node);
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node opposite = edge.opposite(node);
        if (!visited[opposite.index()]) {
          visited[opposite.index()] = true;
          queue.add(opposite);
        }
      }
    }
  }
}
