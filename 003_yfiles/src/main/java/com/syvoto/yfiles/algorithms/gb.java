package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Edge betweenness within one connected component: for each edge the number of shortest paths
 * between nodes of the component that pass the edge (shortest paths of equal length share the
 * count). Only the visible edges of the graph are used.
 */
final class gb {

  /**
   * Edge betweenness with unit lengths or with the lengths a data provider gives.
   */
  private gb() {
  }

  /**
   * Stores the edge betweenness of each of the given edges in <code>edgeValues</code>; every edge
   * has length 1.
   * @param nodes the nodes of the component
   * @param edges the edges of the component whose values are stored
   * @param directed whether edges are only followed in their direction
   */
  static void b(Graph graph, List nodes, List edges, IEdgeMap edgeValues, boolean directed) {
    // A null length provider makes accumulate use breadth-first search, with every edge of length
    // 1.
    b(graph, nodes, edges, edgeValues, directed, null);
  }

  /**
   * Stores the edge betweenness of each of the given edges in <code>edgeValues</code>, with the
   * edge lengths the data provider holds (<code>getDouble</code>; 1 for each edge if it is
   * <code>null</code>).
   * @param nodes the nodes of the component
   * @param edges the edges of the component whose values are stored
   * @param directed whether edges are only followed in their direction
   */
  static void b(Graph graph, List nodes, List edges, IEdgeMap edgeValues, boolean directed,
                IDataProvider lengths) {
    // One mutable cell per edge, so the sums over all sources add up in place. Only edges of this
    // list get a cell and a stored result.
    Map<Edge, double[]> betweenness = new HashMap<Edge, double[]>();
    for (Object o : edges) {
      betweenness.put((Edge) o, new double[1]);
    }
    for (Object o : nodes) {
      // Every node is a source once. With directed false, a pair of nodes is therefore counted
      // from both of its ends.
      accumulate((Node) o, directed, lengths, betweenness);
    }
    for (Object o : edges) {
      edgeValues.setDouble(o, betweenness.get(o)[0]);
    }
  }

  /**
   * Adds the dependencies of the single source <code>s</code> to the edge values (one phase of the
   * betweenness computation by shortest path counting).
   */
  private static void accumulate(Node s, boolean directed, IDataProvider lengths,
                                 Map<Edge, double[]> betweenness) {
    Map<Node, Double> dist = new HashMap<Node, Double>();
    Map<Node, Double> pathCount = new HashMap<Node, Double>();
    Map<Node, List<Edge>> predecessorEdges = new HashMap<Node, List<Edge>>();
    // nodes in the order of non-decreasing distance from s
    List<Node> order = new ArrayList<Node>();

    // The source has distance 0 and exactly one (empty) shortest path to itself.
    dist.put(s, 0.0);
    pathCount.put(s, 1.0);
    if (lengths == null) {
      ArrayDeque<Node> queue = new ArrayDeque<Node>();
      queue.add(s);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        order.add(v);
        double dv = dist.get(v);
        for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node w = e.opposite(v);
          // A self-loop leads back to v and is never on a shortest path.
          if (w == v) {
            continue;
          }
          Double dw = dist.get(w);
          // The first discovery fixes the distance, since breadth-first order reaches every node
          // first over a path with the fewest edges.
          if (dw == null) {
            dist.put(w, dv + 1);
            queue.add(w);
            dw = dv + 1;
          }
          // Each edge from the previous layer adds all paths of v. The count of v is final because
          // its layer is polled first. Parallel edges count as separate paths.
          if (dw == dv + 1) {
            pathCount.put(w, pathCount.getOrDefault(w, 0.0) + pathCount.get(v));
            predecessorEdges.computeIfAbsent(w, k -> new ArrayList<Edge>()).add(e);
          }
        }
      }
    } else {
      PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11,
          (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
      queue.add(new Object[]{s, 0.0});
      Map<Node, Boolean> settled = new HashMap<Node, Boolean>();
      while (!queue.isEmpty()) {
        Object[] top = queue.poll();
        Node v = (Node) top[0];
        double dv = (Double) top[1];
        // Skips stale queue entries, for which a shorter distance was found later, and nodes that
        // are already settled.
        if (settled.containsKey(v) || dv > dist.get(v)) {
          continue;
        }
        settled.put(v, Boolean.TRUE);
        order.add(v);
        for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node w = e.opposite(v);
          // A settled node already has its final distance.
          if (w == v || settled.containsKey(w)) {
            continue;
          }
          double nd = dv + lengths.getDouble(e);
          Double dw = dist.get(w);
          // A shorter distance drops the path count and the predecessor edges found so far.
          if (dw == null || nd < dw) {
            dist.put(w, nd);
            pathCount.put(w, pathCount.get(v));
            List<Edge> preds = new ArrayList<Edge>();
            preds.add(e);
            predecessorEdges.put(w, preds);
            queue.add(new Object[]{w, nd});
          } else if (nd == dw) {
            // A tie counts only when both sums are exactly equal as doubles.
            pathCount.put(w, pathCount.get(w) + pathCount.get(v));
            predecessorEdges.get(w).add(e);
          }
        }
      }
    }

    // dependencies, from the farthest node back to s
    Map<Node, Double> dependency = new HashMap<Node, Double>();
    // Reverse order visits every node after all nodes farther from s, so its dependency is
    // complete before it is passed on.
    for (int i = order.size() - 1; i >= 0; i--) {
      Node w = order.get(i);
      List<Edge> preds = predecessorEdges.get(w);
      // The source, and nodes not reached from it, have no predecessor edges.
      if (preds == null) {
        continue;
      }
      double dw = dependency.getOrDefault(w, 0.0);
      for (Edge e : preds) {
        Node v = e.opposite(w);
        // Example: w has pathCount 2 and dependency 0 and is reached over v with pathCount 1. This
        // edge then gets 1 / 2 * (1 + 0) = 0.5.
        double share = pathCount.get(v) / pathCount.get(w) * (1 + dw);
        double[] value = betweenness.get(e);
        // Edges outside the given list still pass their share on to v.
        if (value != null) {
          value[0] += share;
        }
        dependency.put(v, dependency.getOrDefault(v, 0.0) + share);
      }
    }
  }
}
