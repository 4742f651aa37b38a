package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import y.G.mA;

/**
 * Finds stars: nodes with enough leaves, i.e. neighbours of degree 1. The leaves of a center are
 * split into groups by their data (see {@link #ā(y.A.V)}) and, if asked for, by the direction of
 * their directed edges; every group that is large enough forms one star. The nodes of a star are
 * its leaves followed by its center.
 */
abstract class q {
  /**
   * Returns the stars of the given graph: lists of at least <code>minLeaves</code> leaves followed
   * by their center.
   *
   * @param directedness gives edges a directedness (0 is undirected), or null
   * @param separateDirected whether leaves of directed edges are kept apart from the others and
   * by the direction of their edge
   */
  List ā(final mA graph, final int minLeaves, final y.A.L directedness,
         final boolean separateDirected) {
    final List stars = new ArrayList();
    final y.G.S.N groups = new y.G.S.N(graph);
    // At least one leaf is always required, even for a minLeaves of 0 or less.
    final int least = Math.max(1, minLeaves);
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      final y.A.V center = nit.ĉ();
      // A center with fewer edges than least can never collect enough leaves.
      if (center.degree() < least || (!separateDirected && (!Ă(center) || groups.Ă(center)))) {
        continue;
      }
      // Groups are reported in the order their first leaf is met, not in HashMap order, so the
      // output order follows the edge order.
      final List keys = new ArrayList();
      final HashMap leaves = new HashMap();
      for (y.A.X eit = center.edges(); eit.ă(); eit.Ă()) {
        final y.A.J edge = eit.ċ();
        final y.A.V leaf = edge.opposite(center);
        // A leaf has degree 1, so it belongs to exactly one center and never ends up in two stars.
        if (leaf.degree() != 1 || groups.Ă(leaf) || groups.ă(leaf) != groups.ă(center)
            || !Ă(leaf) || !ā(center, leaf)) {
          continue;
        }
        // List keys compare by their elements, so leaves with equal data, including null, share a
        // group. A direction flag is added only for directed edges, and TRUE means the edge leaves
        // the center.
        final List key = new ArrayList(3);
        key.add(ā(leaf));
        if (separateDirected && directedness != null && directedness.ă(edge) != 0.0D) {
          key.add(edge.source() == center ? Boolean.TRUE : Boolean.FALSE);
        }
        y.A.W group = (y.A.W) leaves.get(key);
        if (group == null) {
          group = new y.A.W();
          leaves.put(key, group);
          keys.add(key);
        }
        group.add(leaf);
      }
      for (int k = 0; k < keys.size(); k++) {
        final y.A.W group = (y.A.W) leaves.get(keys.get(k));
        // The size is checked before the center is added, so only leaves count towards least.
        if (group.size() >= least) {
          group.add(center);
          stars.add(group);
        }
      }
    }
    groups.Ă();
    return stars;
  }

  /** Returns whether the given node may be part of a star. */
  protected abstract boolean Ă(y.A.V node);

  /** Returns whether the two given nodes may be part of one star. */
  protected abstract boolean ā(y.A.V n1, y.A.V n2);

  /** Returns the data by which the leaves of a center are split into stars. */
  protected abstract Object ā(y.A.V node);
}
