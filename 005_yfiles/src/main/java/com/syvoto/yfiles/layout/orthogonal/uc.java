package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YRandom;

import java.util.ArrayList;

/**
 * A sequence of the nodes of a graph that is built step by step: the candidates of a step are the
 * pending nodes with the fewest edges to nodes not yet placed; one of them is placed, and the
 * counts of its neighbours drop.
 */
class uc {
  /**
   * The graph whose nodes are sequenced.
   */
  protected Graph i;

  /**
   * For each node, by index, the number of its edges to nodes not yet placed.
   */
  protected int[] c;

  /**
   * For each node, by index, whether it has been placed.
   */
  protected boolean[] d;

  /**
   * Whether a step picks one of its candidates at random instead of the first one.
   */
  protected boolean f;

  // the random numbers for picking candidates
  private final YRandom random = new YRandom(0);

  /**
   * Sets the graph whose nodes are sequenced.
   */
  public void b(Graph graph) {
    this.i = graph;
    // The arrays are sized now, so nodes added later would have indices beyond them until b(graph)
    // is called again.
    this.c = new int[graph.nodeCount()];
    this.d = new boolean[graph.nodeCount()];
  }

  /**
   * Starts a new sequence: no node is placed and every node counts all of its edges.
   */
  protected void b() {
    for (INodeCursor nc = i.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Each edge counts once per occurrence, so parallel edges count separately and a self-loop
      // is counted by degree().
      c[v.index()] = v.degree();
      d[v.index()] = false;
    }
  }

  /**
   * Puts into <code>result</code> the pending nodes with the fewest edges to nodes not yet placed.
   */
  protected void b(ArrayList pending, ArrayList result) {
    result.clear();
    // An empty pending list leaves result empty. On ties, candidates keep their order in pending.
    int minCount = Integer.MAX_VALUE;
    for (int n = 0; n < pending.size(); n++) {
      Node v = (Node) pending.get(n);
      int count = c[v.index()];
      if (count < minCount) {
        minCount = count;
        result.clear();
      }
      if (count == minCount) {
        result.add(v);
      }
    }
  }

  /**
   * Places one of the candidates: it leaves <code>pending</code>, is appended to
   * <code>refs</code>, and its neighbours not yet placed, whose counts drop by one for each edge,
   * are put into <code>current</code>.
   */
  public void b(ArrayList pending, ArrayList candidates, ArrayList current, NodeList refs) {
    // candidates must not be empty: get(0) and nextInt(0) both fail on an empty list.
    Node node = f ? b(candidates) : (Node) candidates.get(0);
    // A node not in pending is still placed and appended to refs.
    int index = pending.indexOf(node);
    if (index >= 0) {
      pending.remove(index);
    }
    refs.add(node);
    current.clear();
    d[node.index()] = true;
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      Node other = ec.edge().opposite(node);
      // A self-loop leads back to the node just marked placed, so it does not lower its own count.
      if (!d[other.index()]) {
        c[other.index()]--;
        // A neighbour joined by several edges loses one count per edge and is added to current
        // once per edge.
        current.add(other);
      }
    }
  }

  /**
   * Returns one of the candidates at random.
   */
  Node b(ArrayList candidates) {
    // The random source is seeded with 0, so every instance picks the same sequence of indices.
    return (Node) candidates.get(random.nextInt(candidates.size()));
  }
}
