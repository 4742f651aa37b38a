package com.syvoto.yfiles.algorithms;

/**
 * Independent sets: sets of nodes no two of which are adjacent.
 */
public final class IndependentSets {

  private IndependentSets() {
  }

  /**
   * Returns a maximal independent set (no node can be added): nodes are taken greedily in the
   * order of increasing degree, skipping the neighbors of nodes already taken. Self-loops are
   * ignored.
   */
  public static NodeList getIndependentSet(Graph graph) {
    Node[] nodes = graph.getNodeArray();
    // Low-degree nodes block the fewest neighbors, so taking them first tends to leave room for
    // more nodes.
    Comparators.sort(nodes, (a, b) -> Comparators.compare(((Node) a).degree(), ((Node) b).degree()));
    boolean[] blocked = new boolean[graph.nodeCount()];
    NodeList result = new NodeList();
    for (Node v : nodes) {
      if (blocked[v.index()]) {
        continue;
      }
      result.add(v);
      blocked[v.index()] = true;
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        // A self-loop only marks v itself, which is already taken, so it has no effect.
        blocked[ec.edge().opposite(v).index()] = true;
      }
    }
    return result;
  }
}
