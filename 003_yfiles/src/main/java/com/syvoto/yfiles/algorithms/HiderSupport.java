package com.syvoto.yfiles.algorithms;

import java.util.HashSet;

/**
 * Hides the parts of a graph that algorithms on simple graphs ignore.
 */
final class HiderSupport {
  private HiderSupport() {
  }

  /**
   * Hides through the hider the self-loops of the graph and, of each set of parallel edges, all edges but the first
   * one, so that the graph is simple while the hider keeps the edges hidden.
   * @param directed if <code>true</code>, only edges of the same direction are parallel; otherwise all edges
   *                 between the same two nodes are
   */
  static void hideIgnored(Graph graph, LayoutGraphHider hider, boolean directed) {
    final HashSet<Long> pairs = new HashSet<Long>();
    for (Edge e : graph.getEdgeArray()) {
      if (e.isSelfLoop()) {
        hider.hide(e);
        continue;
      }
      int s = e.source().index();
      int t = e.target().index();
      // For undirected graphs the pair is ordered, so (5, 2) and (2, 5) give the same key.
      if (!directed && s > t) {
        final int tmp = s;
        s = t;
        t = tmp;
      }
      // Each ordered pair is packed into one long key, with the source index in the high 32 bits
      // and the target index in the low 32; for example (2, 5) becomes 2 << 32 | 5. The first edge
      // of a pair is kept, and the later ones are hidden.
      if (!pairs.add(((long) s << 32) | (t & 0xffffffffL))) {
        hider.hide(e);
      }
    }
  }
}
