package com.syvoto.yfiles.algorithms;

/**
 * Rank assignment (layering) of the nodes of a directed acyclic graph: each edge
 * <code>e = (s, t)</code> must satisfy <code>rank(t) - rank(s) &gt;= minLength(e)</code>, and the
 * weighted sum of the edge lengths <code>weight(e) * (rank(t) - rank(s))</code> should be small.
 * The ranks start with a longest path ranking, which is improved by moving single nodes within
 * their feasible range to the rank that lowers the weighted length of their edges, until no move
 * helps or the time is up, and then by moving sets of nodes with the network simplex method. The
 * resulting ranks start at 0.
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
    // Long.MAX_VALUE means no time limit. The deadlines check for it rather than add it to the
    // current time, which would overflow.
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
      // The arrays are indexed by edge index, which assumes edge indices run from 0 to the edge
      // count minus 1.
      w[e.index()] = weight != null ? weight.getInt(e) : 1;
      len[e.index()] = minLength != null ? minLength.getInt(e) : 1;
    }
    int[] r = longestPath(graph, len);
    // The clock starts right before the improvement. The single-node moves and the network simplex
    // both stop at about start + maxDuration, so they share one budget.
    long start = System.currentTimeMillis();
    improve(graph, r, w, len, maxDuration);
    int count = new NetworkSimplex(graph, r, w, len).run(
        maxDuration == Long.MAX_VALUE ? Long.MAX_VALUE : start + maxDuration);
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
    // Self-loops are skipped because no rank can satisfy them. Only a length of 1 is checked,
    // since this method uses 1 for every edge.
    for (Edge e = graph.firstEdge(); e != null && feasible; e = e.gNext) {
      feasible = e.isSelfLoop() || rank[e.target().index()] - rank[e.source().index()] >= 1;
    }
    if (!feasible) {
      int[] r = longestPath(graph, len);
      // The longest path ranks are copied into the caller's array, because the result is returned
      // in place.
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
          // Example: edges a->b of length 2 and c->b of length 1, with r(a) = 0 and r(c) = 3, give
          // r(b) = max(2, 4) = 4. Nodes without incoming edges get 0.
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
    // With maxDuration 0 the loop below makes no pass, so only the shift to rank 0 happens.
    long deadline = maxDuration == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + maxDuration;
    boolean changed = true;
    int passes = 0;
    // At most 10 passes per node (at least 10 in total) bound the work. The loop also ends after a
    // full pass without a move.
    while (changed && passes++ < 10 * Math.max(1, graph.nodeCount()) && System.currentTimeMillis() < deadline) {
      changed = false;
      for (Node v = graph.firstNode(); v != null; v = v.gNext) {
        long inWeight = 0;
        long outWeight = 0;
        // A bound stays infinite when the node has no edge on that side. The node is then never
        // moved in that direction.
        long lo = Long.MIN_VALUE;
        long hi = Long.MAX_VALUE;
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
          if (!e.isSelfLoop()) {
            inWeight += w[e.index()];
            // Computed as long so that a rank plus a length cannot overflow int.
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
    // Shifts the ranks to start at 0. Example: ranks 3 to 7 become 0 to 4, and 5 is returned.
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      min = Math.min(min, r[v.index()]);
      max = Math.max(max, r[v.index()]);
    }
    // Empty graph: no ranks, so 0.
    if (min == Integer.MAX_VALUE) {
      return 0;
    }
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      r[v.index()] -= min;
    }
    return max - min + 1;
  }

  /**
   * Lowers the weighted length further from feasible ranks: single node moves stop where only a set
   * of nodes moved together helps. A spanning forest of tight edges (edges at their minimum length)
   * is kept; while a forest edge has a negative cut value (the weighted length drops if the two
   * parts it joins are pulled apart), the parts are pulled apart until a non-forest edge becomes
   * tight, and that edge replaces the forest edge. Runs only on feasible ranks and non-negative
   * weights; otherwise the ranks stay.
   */
  private static final class NetworkSimplex {
    private final Graph graph;
    private final int[] r;
    private final int[] w;
    private final int[] len;
    private final int n;
    private final boolean[] tree;
    private final Edge[] parent;
    // postorder number of each node and the smallest one in its subtree
    private final int[] lim;
    private final int[] low;
    /**
     * The search for negative cut values goes on from here in the next step, so it rotates through
     * all forest edges.
     */
    private int searchStart;

    NetworkSimplex(Graph graph, int[] r, int[] w, int[] len) {
      this.graph = graph;
      this.r = r;
      this.w = w;
      this.len = len;
      this.n = graph.nodeCount();
      this.tree = new boolean[graph.edgeCount()];
      this.parent = new Edge[n];
      this.lim = new int[n];
      this.low = new int[n];
    }

    /**
     * A slack of at least 0 means the edge keeps its minimum length; a slack of exactly 0 means
     * the edge is tight.
     */
    private int slack(Edge e) {
      return r[e.target().index()] - r[e.source().index()] - len[e.index()];
    }

    int run(long deadline) {
      for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
        // Negative weights or a violated length would break the method. A duration of 0 leaves the
        // ranks as they are, only shifted to start at 0.
        if (!e.isSelfLoop() && (w[e.index()] < 0 || slack(e) < 0)) {
          return improve(graph, r, w, len, 0);
        }
      }
      // After this, each component has a spanning tree of tight edges, marked in tree.
      feasibleForest();
      // on large graphs the number of steps is bounded, so that the work stays near 10^7 node and
      // edge visits
      int steps = (int) Math.min(10L * n + 100, 10000000L / (n + graph.edgeCount() + 1) + 1);
      // Example: 1000 nodes and 2000 edges give min(10100, 10000000 / 3001 + 1) = 3333 steps.
      for (int step = 0; step < steps && System.currentTimeMillis() < deadline; step++) {
        // Renumbered every step, because the forest changed in the step before.
        number();
        // the weight entering each subtree minus the weight leaving it
        long[] flow = new long[n];
        for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
          if (!e.isSelfLoop()) {
            // At first flow[v] is just v's own balance: the weight coming in minus the weight
            // going out.
            flow[e.target().index()] += w[e.index()];
            flow[e.source().index()] -= w[e.index()];
          }
        }
        // post[i] is the node with postorder number i. The numbers 0 to n - 1 are distinct, so
        // every slot is filled.
        Node[] post = new Node[n];
        for (Node v = graph.firstNode(); v != null; v = v.gNext) {
          post[lim[v.index()]] = v;
        }
        // Children come before their parents in postorder, so a subtree's sum is complete before
        // it is added to the parent. Afterwards flow[v] covers v's whole subtree.
        for (int i = 0; i < n; i++) {
          Edge e = parent[post[i].index()];
          if (e != null) {
            flow[e.opposite(post[i]).index()] += flow[post[i].index()];
          }
        }
        // the most negative of the next few negative cut values (cut value: weight from the tail
        // part to the head part minus the reverse); the search goes on where the last one stopped
        Node child = null;
        long least = 0;
        int found = 0;
        for (int k = 0; k < n && found < 30; k++) {
          Node v = post[(searchStart + k) % n];
          Edge e = parent[v.index()];
          // The sign depends on whether the forest edge points into the subtree or out of it.
          // Roots have no forest edge and count as 0.
          long cut = e == null ? 0 : e.target() == v ? flow[v.index()] : -flow[v.index()];
          if (cut < 0) {
            found++;
            if (cut < least) {
              least = cut;
              child = v;
            }
          }
          if (found == 30 || k == n - 1) {
            searchStart = (searchStart + k + 1) % n;
          }
        }
        boolean childIsHead = child != null && parent[child.index()].target() == child;
        // No forest edge has a negative cut value, so no exchange can lower the weighted length
        // further.
        if (child == null) {
          break;
        }
        // the edge from the head part to the tail part with the least slack enters the forest
        Edge entering = null;
        for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
          if (!e.isSelfLoop() && inSubtree(e.source(), child) == childIsHead
              && inSubtree(e.target(), child) != childIsHead
              && (entering == null || slack(e) < slack(entering))) {
            entering = e;
          }
        }
        // Without an edge to swap in, the step cannot go on, so the search ends.
        if (entering == null) {
          break;
        }
        // Shifting the subtree by the least slack makes the entering edge tight. The other edges
        // in the same direction keep a slack of at least 0.
        int delta = slack(entering);
        for (Node v = graph.firstNode(); v != null; v = v.gNext) {
          if (inSubtree(v, child)) {
            r[v.index()] += childIsHead ? delta : -delta;
          }
        }
        // Dropping the parent edge cuts the subtree off. The entering edge joins it again, so the
        // forest still spans.
        tree[parent[child.index()].index()] = false;
        tree[entering.index()] = true;
      }
      // With duration 0 this only shifts the ranks to start at 0 and counts them.
      return improve(graph, r, w, len, 0);
    }

    private boolean inSubtree(Node v, Node root) {
      return low[root.index()] <= lim[v.index()] && lim[v.index()] <= lim[root.index()];
    }

    // grows a tree of tight edges in each component; where it stops, the tree is shifted along
    // the incident edge of least slack, which makes that edge tight
    private void feasibleForest() {
      boolean[] in = new boolean[n];
      for (Node root = graph.firstNode(); root != null; root = root.gNext) {
        if (in[root.index()]) {
          continue;
        }
        java.util.List<Node> members = new java.util.ArrayList<Node>();
        in[root.index()] = true;
        members.add(root);
        while (true) {
          // The loop is by index because members grows while it runs, so nodes added on the way
          // are visited too.
          for (int i = 0; i < members.size(); i++) {
            Node v = members.get(i);
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              grow(e, e.target(), in, members);
            }
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
              grow(e, e.source(), in, members);
            }
          }
          Edge best = null;
          for (Node v : members) {
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              if (!in[e.target().index()] && (best == null || slack(e) < slack(best))) {
                best = e;
              }
            }
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
              if (!in[e.source().index()] && (best == null || slack(e) < slack(best))) {
                best = e;
              }
            }
          }
          if (best == null) {
            break;
          }
          // Moving the whole tree by the slack of best makes best tight. Example: best leaves the
          // tree with slack 2, so the tree moves up by 2. The other edges to outside had no less
          // slack, so they stay feasible.
          int delta = in[best.source().index()] ? slack(best) : -slack(best);
          for (Node v : members) {
            r[v.index()] += delta;
          }
        }
      }
    }

    private void grow(Edge e, Node other, boolean[] in, java.util.List<Node> members) {
      // Only tight edges to nodes not yet in the tree join it. This keeps the tree free of cycles
      // and skips self-loops.
      if (!in[other.index()] && slack(e) == 0) {
        in[other.index()] = true;
        tree[e.index()] = true;
        members.add(other);
      }
    }

    // roots each tree of the forest and numbers its nodes in postorder
    private void number() {
      // The forest edges at node v are stored in adjacent, from count[v] up to but excluding
      // count[v + 1]. The counts are shifted by one so that the prefix sums give these offsets.
      int[] count = new int[n + 1];
      for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
        if (tree[e.index()]) {
          count[e.source().index() + 1]++;
          count[e.target().index() + 1]++;
        }
      }
      for (int i = 0; i < n; i++) {
        count[i + 1] += count[i];
      }
      Edge[] adjacent = new Edge[count[n]];
      // The positions are filled from a copy, so count keeps the start offsets that the traversal
      // needs.
      int[] fill = count.clone();
      for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
        if (tree[e.index()]) {
          adjacent[fill[e.source().index()]++] = e;
          adjacent[fill[e.target().index()]++] = e;
        }
      }
      java.util.Arrays.fill(parent, null);
      boolean[] seen = new boolean[n];
      int[] position = new int[n];
      int[] stack = new int[n];
      int next = 0;
      // The depth-first search uses an explicit stack, so long trees cannot overflow the call
      // stack.
      for (Node root = graph.firstNode(); root != null; root = root.gNext) {
        if (seen[root.index()]) {
          continue;
        }
        int top = 0;
        stack[top++] = root.index();
        seen[root.index()] = true;
        // The next number at entry is the smallest postorder number in the subtree. This is what
        // inSubtree relies on.
        low[root.index()] = next;
        position[root.index()] = count[root.index()];
        while (top > 0) {
          int v = stack[top - 1];
          if (position[v] == count[v + 1]) {
            lim[v] = next++;
            top--;
            continue;
          }
          Edge e = adjacent[position[v]++];
          int u = e.source().index() == v ? e.target().index() : e.source().index();
          // The edge to the parent also appears in the adjacency, but its other end is already
          // seen, so it is skipped.
          if (!seen[u]) {
            seen[u] = true;
            parent[u] = e;
            low[u] = next;
            position[u] = count[u];
            stack[top++] = u;
          }
        }
      }
    }
  }
}
