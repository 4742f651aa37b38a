package y.F;

import y.A.E;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.V;

/**
 * Assigns integer ranks (layers) to the nodes of an acyclic graph so that every edge spans at
 * least its minimum length, while the weighted sum of the edge spans is kept small.
 */
public class O {
  private O() {
  }

  /**
   * Ranks the nodes of the acyclic graph and stores the ranks in the map. Every edge e from s to
   * t gets rank(t) - rank(s) >= minLength(e); the weighted sum of rank(t) - rank(s) is then
   * lowered by moving single nodes within the room their edges leave, until no move helps. A null
   * provider counts every weight or minimum length as 1. The smallest rank is 0; returns the
   * number of ranks used.
   */
  public static int ā(E graph, K ranks, L weights, L minLengths) {
    return ā(graph, ranks, weights, minLengths, Long.MAX_VALUE);
  }

  /**
   * Ranks the nodes like {@link #ā(E, K, L, L)}, but stops lowering the weighted sum of the edge
   * spans once <code>maxDuration</code> milliseconds have passed; the ranks are valid in any case.
   */
  public static int ā(E graph, K ranks, L weights, L minLengths, long maxDuration) {
    long start = System.currentTimeMillis();
    V[] nodes = graph.ğ();
    int n = nodes.length;
    // An empty graph stores no ranks and uses none.
    if (n == 0) {
      return 0;
    }
    int[] rank = new int[n];
    // longest path ranking in topological order
    int[] inDegree = new int[n];
    for (int i = 0; i < n; i++) {
      inDegree[i] = nodes[i].inDegree();
    }
    y.A.W queue = new y.A.W();
    for (int i = 0; i < n; i++) {
      if (inDegree[i] == 0) {
        queue.add(nodes[i]);
      }
    }
    int ordered = 0;
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      ordered++;
      for (J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        V w = e.target();
        // A node is dequeued only after all of its predecessors, so its rank is already the
        // largest that its in-edges demand, and every edge spans at least its minimum length.
        rank[w.index()] = Math.max(rank[w.index()], rank[v.index()] + minLength(minLengths, e));
        if (--inDegree[w.index()] == 0) {
          queue.add(w);
        }
      }
    }
    // Nodes on a cycle never reach in-degree 0, so fewer than n of them get ordered.
    if (ordered < n) {
      throw new IllegalArgumentException("Graph is not acyclic");
    }
    // move single nodes towards the side with the larger edge weight
    boolean changed = true;
    // Capping the rounds at 10 * n stops the passes even if moves keep trading places. The time is
    // checked only between rounds, and every pass keeps all edge spans at or above their minimums.
    for (int round = 0; changed && round < 10 * n
        && System.currentTimeMillis() - start < maxDuration; round++) {
      changed = false;
      for (int i = 0; i < n; i++) {
        V v = nodes[i];
        double inWeight = 0;
        double outWeight = 0;
        // lo is the smallest rank the in-edges allow and hi the largest the out-edges allow.
        // MIN_VALUE and MAX_VALUE mean the node has no such edge, and then it is not moved that
        // way.
        int lo = Integer.MIN_VALUE;
        int hi = Integer.MAX_VALUE;
        for (J e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
          inWeight += weight(weights, e);
          lo = Math.max(lo, rank[e.source().index()] + minLength(minLengths, e));
        }
        for (J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          outWeight += weight(weights, e);
          hi = Math.min(hi, rank[e.target().index()] - minLength(minLengths, e));
        }
        int target = rank[i];
        // Moving to lo shortens every in-edge and lengthens every out-edge by the same amount, so
        // it lowers the sum only when the in-weight is larger. With equal weights the node stays.
        if (inWeight > outWeight && lo != Integer.MIN_VALUE) {
          target = lo;
        } else if (outWeight > inWeight && hi != Integer.MAX_VALUE) {
          target = hi;
        }
        if (target != rank[i]) {
          rank[i] = target;
          changed = true;
        }
      }
    }
    // Ranks are shifted so the smallest is 0. For example, ranks -2 to 3 become 0 to 5, and 6 is
    // returned.
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < n; i++) {
      min = Math.min(min, rank[i]);
      max = Math.max(max, rank[i]);
    }
    for (int i = 0; i < n; i++) {
      ranks.ā(nodes[i], rank[i] - min);
    }
    return max - min + 1;
  }

  private static int minLength(L minLengths, J e) {
    return minLengths == null ? 1 : minLengths.ā(e);
  }

  private static double weight(L weights, J e) {
    return weights == null ? 1.0 : weights.ă(e);
  }
}
