package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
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

  /**
   * Hides through the hider the nodes marked by the provider of {@link Substructures#EXCLUDED_NODES_DPKEY}; without
   * that provider nothing is hidden.
   */
  static void hideExcluded(Graph graph, LayoutGraphHider hider) {
    final IDataProvider excluded = graph.getDataProvider(Substructures.EXCLUDED_NODES_DPKEY);
    if (excluded == null) {
      return;
    }
    for (Node v : graph.getNodeArray()) {
      if (excluded.getBool(v)) {
        hider.hide(v);
      }
    }
  }

  /**
   * Returns the distinct partition ids of the provider of {@link Substructures#PARTITION_ID_DPKEY} in the order in
   * which they first appear; without that provider the list holds <code>null</code> as the only partition.
   */
  static List<Object> getPartitionIds(Graph graph) {
    final IDataProvider ids = graph.getDataProvider(Substructures.PARTITION_ID_DPKEY);
    final List<Object> result = new ArrayList<Object>();
    if (ids == null) {
      result.add(null);
      return result;
    }
    final HashSet<Object> seen = new HashSet<Object>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Object id = ids.get(nc.node());
      if (seen.add(id)) {
        result.add(id);
      }
    }
    return result;
  }
}
