package com.syvoto.yfiles.algorithms;

import java.util.List;

/**
 * Base of the finders that look for substructures (cycles, cliques, ...) in a graph. Each found
 * substructure is reported as one element of the list returned by {@link #findSubstructures(Graph)}.
 */
abstract class SubstructureFinder {

  /**
   * Finds the substructures of the given graph. The graph is unchanged when the method returns.
   */
  abstract List<Object> findSubstructures(Graph graph);

  /**
   * Stores the current degree of each node of the graph in the given map, so that changes of the
   * degree (e.g. after hiding edges) can be detected later.
   */
  static void storeDegrees(Graph graph, INodeMap degreeMap) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      degreeMap.setInt(nc.node(), nc.node().degree());
    }
  }
}
