/*
 * Computes a longest-path forest over the layers of the flowchart. Nodes are sorted by layer and
 * visited once. For each in-edge, a node takes the longest path through the source plus one,
 * records that length for the edge, and keeps the best source as its predecessor. Results go into
 * maps the caller supplies, and mode decides ties by in-layer position.
 */
package D.A.A.B;

import java.util.Arrays;
import java.util.Comparator;

import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.X;
import y.G.Q.A.PA;
import y.G.Q.A.l;
import y.G.mA;

/**
 * Finds the main flow through a layered flowchart for the side assignment: for each node the
 * predecessor on a longest path from a start node, and for each edge the length of the longest
 * path that ends with it.
 */
final class D_2 {
  /**
   * A mode of 1 prefers the left node; any other value, including the default 0, prefers the right
   * one.
   */
  private byte mode;

  D_2() {
  }

  /**
   * Sets the mode of the side assignment: with mode 1 a tie between equally long paths goes to the
   * predecessor lying left (at the smaller position in its layer), otherwise to the one lying right.
   */
  void setMode(final byte mode) {
    this.mode = mode;
  }

  /**
   * Computes the main flow: the length of the longest path ending with each edge goes into
   * edgeLengths, the predecessor on the longest path reaching each node into predecessors (nodes
   * without in-edges get none). Nodes are taken layer by layer, so edges against the layer order do
   * not lengthen paths.
   */
  void ā(final mA graph, final l info, final K predecessors, final M edgeLengths) {
    final V[] nodes = graph.ğ();
    // Sorting by layer finishes every source in an earlier layer before its targets are visited;
    // Arrays.sort is stable, so nodes of equal layer keep the graph's order.
    Arrays.sort(nodes, new Comparator() {
      public int compare(final Object a, final Object b) {
        return Integer.compare(layer((V) a, info), layer((V) b, info));
      }
    });
    // Longest path length ending at each visited node; 0 for a node without in-edges.
    final K longest = y.E.g.ă();
    for (int i = 0; i < nodes.length; i++) {
      final V node = nodes[i];
      int best = -1;
      V bestSource = null;
      for (X in = node.inEdges(); in.ă(); in.Ă()) {
        final J edge = in.ċ();
        final V source = edge.source();
        // An edge from the same or a later layer counts as 1 and does not read the source, whose
        // value may not be known yet. For example, a source in layer 2 with longest 3 gives 4 into
        // layer 3, but 1 into layer 2.
        final int length = layer(source, info) < layer(node, info) ? longest.ā(source) + 1 : 1;
        edgeLengths.ā(edge, length);
        // The first in-edge always beats -1; a later edge of equal length replaces the current
        // source only when prefers chooses it, so mode 1 keeps the leftmost of the equally long
        // sources.
        if (length > best || length == best && bestSource != null && prefers(source, bestSource, info)) {
          best = length;
          bestSource = source;
        }
      }
      // Nodes without in-edges get 0 and a null predecessor.
      longest.ā(node, Math.max(best, 0));
      predecessors.ā(node, bestSource);
    }
  }

  /** Returns whether the node takes part in the side assignment: a node of the flow itself. */
  boolean ā(final mA graph, final V node, final l info) {
    final PA data = info.ā(node);
    // Only the layering data decides; the graph is not consulted, and a node without data never
    // takes part.
    return data != null && data.Ć() == 0;
  }

  private boolean prefers(final V candidate, final V current, final l info) {
    final int a = position(candidate, info);
    final int b = position(current, info);
    return mode == 1 ? a < b : a > b;
  }

  private static int layer(final V node, final l info) {
    final PA data = info.ā(node);
    // Missing data counts as layer 0.
    return data == null ? 0 : data.ć();
  }

  private static int position(final V node, final l info) {
    final PA data = info.ā(node);
    // Missing data counts as position 0, not -1 as in B_2.
    return data == null ? 0 : data.ą();
  }
}
