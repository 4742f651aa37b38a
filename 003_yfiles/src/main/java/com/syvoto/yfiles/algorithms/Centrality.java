package com.syvoto.yfiles.algorithms;

import java.util.PriorityQueue;

/**
 * Centrality measures for the nodes and edges of a graph.
 */
public final class Centrality {

  private Centrality() {
  }

  /**
   * Stores the betweenness centrality of each node in <code>nodeCentrality</code> and of each edge
   * in <code>edgeCentrality</code>: the number of shortest paths between other nodes that pass the
   * element.
   * @param directed whether edges are only followed in their direction
   * @param edgeWeights the cost of each edge (<code>getDouble</code>); all edges cost 1 for
   * <code>null</code>
   */
  public static void nodeEdgeBetweenness(Graph graph, INodeMap nodeCentrality, IEdgeMap edgeCentrality,
                                         boolean directed, IDataProvider edgeWeights) {
    // Every node and edge gets an entry, set to 0 before the computation runs.
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      nodeCentrality.setDouble(v, 0);
    }
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      edgeCentrality.setDouble(e, 0);
    }
    if (edgeWeights == null) {
      BetweennessCentrality.computeUnweightedNodeAndEdgeCentrality(graph, nodeCentrality, edgeCentrality, directed);
    } else {
      BetweennessCentrality.computeWeightedNodeAndEdgeCentrality(graph, nodeCentrality, edgeCentrality, edgeWeights,
          directed);
    }
  }

  /**
   * Stores the closeness centrality of each node in <code>closeness</code>: the reciprocal of the
   * sum of its shortest path distances to the nodes it reaches (0 for a node that reaches none).
   * @param directed whether edges are only followed in their direction
   * @param edgeCosts the cost of each edge (<code>getDouble</code>); all edges cost 1 for
   * <code>null</code>
   */
  public static void closenessCentrality(Graph graph, INodeMap closeness, boolean directed, IDataProvider edgeCosts) {
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      double[] dist = distances(graph, v, directed, edgeCosts);
      double sum = 0;
      for (double d : dist) {
        // Unreached nodes are skipped, and the source's own distance of 0 adds nothing.
        if (d != Double.POSITIVE_INFINITY) {
          sum += d;
        }
      }
      // A sum of 0 means no other node was reached. For example, distances 1, 1 and 2 give 1/4.
      closeness.setDouble(v, sum > 0 ? 1.0 / sum : 0.0);
    }
  }

  /**
   * Stores the graph centrality of each node in <code>centrality</code>: the reciprocal of the
   * largest shortest path distance to a node it reaches (0 for a node that reaches none).
   * @param directed whether edges are only followed in their direction
   * @param edgeCosts the cost of each edge (<code>getDouble</code>); all edges cost 1 for
   * <code>null</code>
   */
  public static void graphCentrality(Graph graph, INodeMap centrality, boolean directed, IDataProvider edgeCosts) {
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      double[] dist = distances(graph, v, directed, edgeCosts);
      double max = 0;
      for (double d : dist) {
        if (d != Double.POSITIVE_INFINITY) {
          max = Math.max(max, d);
        }
      }
      // For example, a largest distance of 3 gives 1/3.
      centrality.setDouble(v, max > 0 ? 1.0 / max : 0.0);
    }
  }

  // shortest path distances from the source (Dijkstra), indexed by node index
  private static double[] distances(Graph graph, Node source, boolean directed, IDataProvider costs) {
    // Indexed by node index, so indices must run from 0 to nodeCount - 1.
    double[] dist = new double[graph.nodeCount()];
    java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
    dist[source.index()] = 0;
    // Entries are node and distance pairs ordered by distance. A node may be queued several times
    // when its distance improves.
    PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
    queue.add(new Object[]{source, Double.valueOf(0)});
    while (!queue.isEmpty()) {
      Object[] top = queue.poll();
      Node v = (Node) top[0];
      double d = (Double) top[1];
      // A stale entry for a node whose distance improved since it was queued is skipped. Dijkstra
      // needs non-negative costs for the results to be shortest.
      if (d > dist[v.index()]) {
        continue;
      }
      // Without direction every edge counts, and opposite gives the other end in either case.
      for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        double nd = d + (costs != null ? costs.getDouble(e) : 1.0);
        if (nd < dist[w.index()]) {
          dist[w.index()] = nd;
          queue.add(new Object[]{w, Double.valueOf(nd)});
        }
      }
    }
    return dist;
  }
}
