package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds parallel edges: edges that connect the same two nodes.
 */
final class ParallelEdges {

  private ParallelEdges() {
  }

  /**
   * Maps the first edge of each group of parallel edges to an {@link EdgeList} of the other edges
   * of the group; other edges are not mapped.
   * @param undirected whether edges in opposite directions count as parallel
   * @return the map, or <code>null</code> if the graph has no parallel edges
   */
  static IEdgeMap b(Graph graph, boolean undirected) {
    Map<Object, Edge> firstEdges = new HashMap<Object, Edge>();
    IEdgeMap result = null;
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      Node s = e.source();
      Node t = e.target();
      // Putting the node with the smaller index first makes (s, t) and (t, s) the same key. Edges
      // in opposite directions then share a group only in undirected mode.
      if (undirected && s.index() > t.index()) {
        Node tmp = s;
        s = t;
        t = tmp;
      }
      Object key = new Tuple(s, t);
      Edge first = firstEdges.get(key);
      if (first == null) {
        firstEdges.put(key, e);
      } else {
        // The map is created only when the first parallel edge is seen, so a graph without any
        // yields null.
        if (result == null) {
          result = Maps.createHashedEdgeMap();
        }
        EdgeList others = (EdgeList) result.get(first);
        if (others == null) {
          others = new EdgeList();
          result.set(first, others);
        }
        others.add(e);
      }
    }
    return result;
  }
}
