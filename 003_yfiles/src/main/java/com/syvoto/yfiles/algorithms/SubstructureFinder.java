package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the finders that look for substructures (cycles, cliques, ...) in a graph. Each found
 * substructure is reported as one element of the list returned by {@link #findSubstructures(Graph)}.
 */
abstract class SubstructureFinder {
  // the node through which each registered substructure is attached to the rest of the graph
  private final Map<Substructure, Node> anchors = new HashMap<Substructure, Node>();
  // the edges of all registered substructures
  private final Set<Object> registeredEdges = new HashSet<Object>();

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
      // add returns false for an id already seen, so each id is kept once, at its first
      // occurrence. A null id counts as one partition as well.
      if (seen.add(id)) {
        result.add(id);
      }
    }
    return result;
  }

  /**
   * Hides through the hider the excluded nodes (see {@link #hideExcluded}), the self-loops and all parallel edges but
   * one, so that the search runs on a simple graph.
   */
  static void hideElements(Graph graph, LayoutGraphHider hider) {
    hideExcluded(graph, hider);
    HiderSupport.hideIgnored(graph, hider, false);
  }

  /**
   * Same as {@link #getPartitionIds(Graph)}.
   */
  static List<Object> getPartitions(Graph graph) {
    return getPartitionIds(graph);
  }

  /**
   * Looks at the directedness of the edges given by the provider of {@link Substructures#EDGE_DPKEY} (may be
   * <code>null</code>). Edges directed from target to source are reversed, so that all directed edges point along
   * their direction, and added to the tabu list; {@link #applyTabuList} reverses them back.
   * @return two flags: whether all edges are undirected, and whether directed and undirected edges are mixed
   */
  static boolean[] analyzeEdges(Graph graph, IDataProvider directedness, EdgeList tabuList) {
    boolean undirectedOnly = true;
    boolean someUndirected = false;
    for (Edge e : graph.getEdgeArray()) {
      // Without a provider every edge counts as undirected.
      final double value = directedness == null ? 0 : directedness.getDouble(e);
      if (value == 0) {
        someUndirected = true;
      } else {
        undirectedOnly = false;
        // The reversed edge goes on the tabu list so that applyTabuList can restore it. The caller
        // must apply the list before handing the graph back, or the edge stays reversed.
        if (value < 0) {
          graph.reverseEdge(e);
          tabuList.add(e);
        }
      }
    }
    // Example: the values {0, 1} give {false, true}, {0, 0} give {true, false}, and {1, -1} give
    // {false, false}. An empty graph gives {true, false}.
    return new boolean[]{undirectedOnly, !undirectedOnly && someUndirected};
  }

  /**
   * Reverses the edges of the tabu list back, undoing {@link #analyzeEdges}, and clears the list.
   */
  static void applyTabuList(Graph graph, EdgeList tabuList) {
    // Reversing an edge twice restores it, so the order of the list does not matter.
    for (IEdgeCursor ec = tabuList.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    tabuList.clear();
  }

  /**
   * Registers a found substructure together with the node through which it is attached to the rest of the graph and
   * its edges.
   */
  void registerSubstructure(Node anchor, Substructure substructure, Set<Object> edges) {
    anchors.put(substructure, anchor);
    // Edges shared by several substructures end up in the set only once.
    registeredEdges.addAll(edges);
  }
}
