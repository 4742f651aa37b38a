package com.syvoto.yfiles.algorithms;

/**
 * Tests for properties of graphs.
 */
public final class GraphChecker {

  private GraphChecker() {
  }

  /**
   * Tells whether the directed graph has no directed cycle (self-loops are cycles).
   */
  public static boolean isAcyclic(Graph graph) {
    // repeatedly remove nodes without incoming edges (Kahn's algorithm)
    int[] inDegree = new int[graph.nodeCount()];
    java.util.ArrayDeque<Node> sources = new java.util.ArrayDeque<Node>();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      inDegree[v.index()] = v.inDegree();
      if (v.inDegree() == 0) {
        sources.push(v);
      }
    }
    int removed = 0;
    while (!sources.isEmpty()) {
      Node v = sources.pop();
      removed++;
      for (Edge e = v.firstOut; e != null; e = e.nextOut) {
        if (--inDegree[e.target.index()] == 0) {
          sources.push(e.target);
        }
      }
    }
    // A node on a cycle, or reachable from one, never drops to in-degree 0, so it is never
    // removed. A self-loop counts toward its node's own in-degree, so it always blocks that node.
    return removed == graph.nodeCount();
  }

  /**
   * Tells whether the directed graph has a directed cycle.
   */
  public static boolean isCyclic(Graph graph) {
    return !isAcyclic(graph);
  }

  /**
   * Tells whether the graph is connected (edge directions ignored).
   */
  public static boolean isConnected(Graph graph) {
    return GraphConnectivity.isConnected(graph);
  }
}
