package y.G.G.E;

import java.util.IdentityHashMap;
import java.util.Map;

import y.A.E;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;

/**
 * Computes a flow of minimum cost in a network by successive shortest augmenting paths. Every edge
 * has a lower and an upper capacity and a cost per unit; every node has a supply (positive) or a
 * demand (negative).
 */
public class B_2 {

  /**
   * Solves the flow problem and returns the total cost of the flow. A null <code>lowerCap</code>
   * means lower capacities of 0. The flow of each edge is stored in <code>flowMap</code>; if
   * <code>potentialMap</code> is given, the node potentials (shortest path distances in the last
   * residual network) are stored there. Supplies that cannot be sent are left unsent.
   */
  public int ā(E graph, L lowerCap, L upperCap, L cost, L supply, M flowMap, K potentialMap) {
    V[] nodes = graph.ğ();
    J[] edges = graph.Đ();
    int n = nodes.length;
    int m = edges.length;
    Map nodeIndex = new IdentityHashMap();
    for (int i = 0; i < n; i++) {
      nodeIndex.put(nodes[i], Integer.valueOf(i));
    }

    // residual arcs: 2i is edge i forward, 2i+1 backward; plus arcs from the super source and to
    // the super sink
    int source = n;
    int sink = n + 1;
    int arcCount = 2 * m + 2 * n;
    // The arrays have room for 2·arcCount arcs, but at most arcCount are filled: two per edge and
    // two per node with a nonzero balance.
    int[] from = new int[2 * arcCount];
    int[] to = new int[2 * arcCount];
    int[] cap = new int[2 * arcCount];
    int[] cst = new int[2 * arcCount];
    int arcs = 0;

    int[] balance = new int[n];
    for (int i = 0; i < n; i++) {
      // Without a supply map every node starts balanced, so only lower capacities create flow to
      // route.
      balance[i] = supply != null ? supply.ā(nodes[i]) : 0;
    }
    int[] lower = new int[m];
    int totalCost = 0;
    for (int i = 0; i < m; i++) {
      J e = edges[i];
      int s = ((Integer) nodeIndex.get(e.source())).intValue();
      int t = ((Integer) nodeIndex.get(e.target())).intValue();
      lower[i] = lowerCap != null ? lowerCap.ā(e) : 0;
      int c = cost != null ? cost.ā(e) : 0;
      // the lower capacity is sent at once
      balance[s] -= lower[i];
      balance[t] += lower[i];
      totalCost += lower[i] * c;
      // Arcs are added in pairs, forward at an even index and its partner at the next odd one, so
      // a ^ 1 finds the partner. Edge 3 uses arcs 6 and 7.
      from[arcs] = s; to[arcs] = t; cap[arcs] = upperCap.ā(e) - lower[i]; cst[arcs] = c; arcs++;
      from[arcs] = t; to[arcs] = s; cap[arcs] = 0; cst[arcs] = -c; arcs++;
    }
    for (int i = 0; i < n; i++) {
      if (balance[i] > 0) {
        from[arcs] = source; to[arcs] = i; cap[arcs] = balance[i]; cst[arcs] = 0; arcs++;
        from[arcs] = i; to[arcs] = source; cap[arcs] = 0; cst[arcs] = 0; arcs++;
      } else if (balance[i] < 0) {
        from[arcs] = i; to[arcs] = sink; cap[arcs] = -balance[i]; cst[arcs] = 0; arcs++;
        from[arcs] = sink; to[arcs] = i; cap[arcs] = 0; cst[arcs] = 0; arcs++;
      }
    }

    int[] dist = new int[n + 2];
    int[] pred = new int[n + 2];
    while (true) {
      // shortest path by repeated relaxation (costs may be negative in the residual network)
      java.util.Arrays.fill(dist, Integer.MAX_VALUE);
      java.util.Arrays.fill(pred, -1);
      dist[source] = 0;
      boolean changed = true;
      // There are at most n + 2 rounds, one per node including the super source and super sink.
      // The loop stops early once a round changes nothing.
      for (int round = 0; round < n + 2 && changed; round++) {
        changed = false;
        for (int a = 0; a < arcs; a++) {
          // The MAX_VALUE check keeps unreached nodes from overflowing when a cost is added.
          if (cap[a] > 0 && dist[from[a]] != Integer.MAX_VALUE
              && dist[from[a]] + cst[a] < dist[to[a]]) {
            dist[to[a]] = dist[from[a]] + cst[a];
            pred[to[a]] = a;
            changed = true;
          }
        }
      }
      // When no path to the sink is left, any remaining supply stays unsent.
      if (dist[sink] == Integer.MAX_VALUE) {
        break;
      }
      int amount = Integer.MAX_VALUE;
      for (int v = sink; v != source; v = from[pred[v]]) {
        amount = Math.min(amount, cap[pred[v]]);
      }
      for (int v = sink; v != source; v = from[pred[v]]) {
        int a = pred[v];
        cap[a] -= amount;
        cap[a ^ 1] += amount;
      }
      // dist[sink] is the cost per unit of this path, so 3 units along a path of cost 5 add 15.
      totalCost += amount * dist[sink];
    }

    for (int i = 0; i < m; i++) {
      // the flow on an edge is what its backward arc holds, plus the lower capacity
      flowMap.ā(edges[i], lower[i] + cap[2 * i + 1]);
    }
    if (potentialMap != null) {
      for (int i = 0; i < n; i++) {
        // Nodes the last search did not reach get potential 0.
        potentialMap.ā(nodes[i], dist[i] == Integer.MAX_VALUE ? 0 : dist[i]);
      }
    }
    return totalCost;
  }
}
