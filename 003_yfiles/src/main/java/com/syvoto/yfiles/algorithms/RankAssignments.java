package com.syvoto.yfiles.algorithms;

/**
 * Rank assignment (layering) of the nodes of a directed acyclic graph: each edge
 * <code>e = (s, t)</code> must satisfy <code>rank(t) - rank(s) &gt;= minLength(e)</code>, and the
 * weighted sum of the edge lengths <code>weight(e) * (rank(t) - rank(s))</code> should be small.
 * The ranks start with a longest path ranking, which is improved by moving single nodes within
 * their feasible range to the rank that lowers the weighted length of their edges, until no move
 * helps or the time is up. The resulting ranks start at 0.
 */
public final class RankAssignments {

  private RankAssignments() {
  }

  /**
   * Assigns ranks, see the class description, without a time limit.
   * @param weight the weight of each edge (<code>getInt</code>), 1 for <code>null</code>
   * @param minLength the minimum length of each edge (<code>getInt</code>), 1 for <code>null</code>
   * @return the number of ranks used
   */
  public static int simplex(Graph graph, INodeMap rank, IDataProvider weight, IDataProvider minLength) {
    return simplex(graph, rank, weight, minLength, Long.MAX_VALUE);
  }

  /**
   * Assigns ranks, see the class description, and stores them in <code>rank</code>.
   * @param weight the weight of each edge (<code>getInt</code>), 1 for <code>null</code>
   * @param minLength the minimum length of each edge (<code>getInt</code>), 1 for <code>null</code>
   * @param maxDuration the time in milliseconds after which the improvement stops
   * @return the number of ranks used
   */
  public static int simplex(Graph graph, INodeMap rank, IDataProvider weight, IDataProvider minLength,
                            long maxDuration) {
    Edge[] edges = graph.getEdgeArray();
    int[] w = new int[edges.length];
    int[] len = new int[edges.length];
    for (Edge e : edges) {
      w[e.index()] = weight != null ? weight.getInt(e) : 1;
      len[e.index()] = minLength != null ? minLength.getInt(e) : 1;
    }
    int[] r = longestPath(graph, len);
    int count = improve(graph, r, w, len, maxDuration);
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      rank.setInt(v, r[v.index()]);
    }
    return count;
  }

  /**
   * Improves the given ranks (indexed by node index; a longest path ranking is used instead if they
   * violate a minimum length of 1), see the class description, and stores the result in the same
   * array.
   * @param weight the weight of each edge, indexed by edge index
   * @param maxDuration the time in milliseconds after which the improvement stops
   * @return the number of ranks used
   */
  public static int simple(Graph graph, int[] rank, int[] weight, long maxDuration) {
    int[] len = new int[graph.edgeCount()];
    java.util.Arrays.fill(len, 1);
    boolean feasible = true;
    for (Edge e = graph.firstEdge(); e != null && feasible; e = e.gNext) {
      feasible = e.isSelfLoop() || rank[e.target().index()] - rank[e.source().index()] >= 1;
    }
    if (!feasible) {
      int[] r = longestPath(graph, len);
      System.arraycopy(r, 0, rank, 0, r.length);
    }
    return improve(graph, rank, weight, len, maxDuration);
  }

  // ranks in topological order: each node gets the smallest rank its incoming edges allow
  private static int[] longestPath(Graph graph, int[] len) {
    int[] r = new int[graph.nodeCount()];
    for (INodeCursor nc = NodeOrders.topological(graph).nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      int value = 0;
      boolean first = true;
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        if (!e.isSelfLoop()) {
          int candidate = r[e.source().index()] + len[e.index()];
          value = first ? candidate : Math.max(value, candidate);
          first = false;
        }
      }
      r[v.index()] = value;
    }
    return r;
  }

  private static int improve(Graph graph, int[] r, int[] w, int[] len, long maxDuration) {
    long deadline = maxDuration == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + maxDuration;
    boolean changed = true;
    int passes = 0;
    while (changed && passes++ < 10 * Math.max(1, graph.nodeCount()) && System.currentTimeMillis() < deadline) {
      changed = false;
      for (Node v = graph.firstNode(); v != null; v = v.gNext) {
        long inWeight = 0;
        long outWeight = 0;
        long lo = Long.MIN_VALUE;
        long hi = Long.MAX_VALUE;
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
          if (!e.isSelfLoop()) {
            inWeight += w[e.index()];
            lo = Math.max(lo, (long) r[e.source().index()] + len[e.index()]);
          }
        }
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (!e.isSelfLoop()) {
            outWeight += w[e.index()];
            hi = Math.min(hi, (long) r[e.target().index()] - len[e.index()]);
          }
        }
        int current = r[v.index()];
        // raising the rank by one changes the weighted length by inWeight - outWeight
        if (inWeight < outWeight && hi != Long.MAX_VALUE && hi > current) {
          r[v.index()] = (int) hi;
          changed = true;
        } else if (inWeight > outWeight && lo != Long.MIN_VALUE && lo < current) {
          r[v.index()] = (int) lo;
          changed = true;
        }
      }
    }
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      min = Math.min(min, r[v.index()]);
      max = Math.max(max, r[v.index()]);
    }
    if (min == Integer.MAX_VALUE) {
      return 0;
    }
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      r[v.index()] -= min;
    }
    return max - min + 1;
  }
}
