package y.F;

import y.A.E;
import y.A.V;

/**
 * Records which nodes of a graph have been linked, directly or through other nodes, by the pairs
 * added so far; the linked groups are kept in a {@link UnionFind}.
 */
class EdgePairSet {
  private final UnionFind sets = new UnionFind();
  /**
   * Looked up by node index, so only nodes whose index lies below the node count at construction
   * have an entry.
   */
  private final UnionFind.Node[] nodeSets;

  /** Creates the set for the nodes of the given graph; no nodes are linked yet. */
  EdgePairSet(E graph) {
    V[] nodes = graph.ğ();
    nodeSets = new UnionFind.Node[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      nodeSets[i] = sets.makeSet(nodes[i]);
    }
  }

  /** Returns whether the two nodes are linked. */
  boolean ā(V a, V b) {
    return sets.connected(nodeSets[a.index()], nodeSets[b.index()]);
  }

  /** Links the two nodes. */
  void Ă(V a, V b) {
    sets.union(nodeSets[a.index()], nodeSets[b.index()]);
  }
}
