package y.F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import y.A.E;
import y.A.J;
import y.A.V;
import y.A.X;

/**
 * Reduces an acyclic graph to the edges that its reachability needs.
 */
public final class h {
  private h() {
  }

  /**
   * Removes the transitive edges of the acyclic graph: an edge from u to v is removed when v can
   * also be reached from u along a longer path, and of several edges from u to v only one is kept.
   * Which nodes reach which others stays the same.
   */
  public static void ă(final E graph) {
    final V[] nodes = graph.ğ();
    final List removed = new ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      final V u = nodes[i];
      // The nodes reachable from u along paths of at least two edges.
      final Set far = new HashSet();
      final LinkedList queue = new LinkedList();
      // far is seeded with the nodes two edges away, so a direct successor only lands in far if a
      // longer path also reaches it.
      for (X oe = u.outEdges(); oe.ă(); oe.Ă()) {
        for (X next = oe.ċ().target().outEdges(); next.ă(); next.Ă()) {
          final V w = next.ċ().target();
          if (far.add(w)) {
            queue.add(w);
          }
        }
      }
      while (!queue.isEmpty()) {
        final V v = (V) queue.removeFirst();
        for (X oe = v.outEdges(); oe.ă(); oe.Ă()) {
          final V w = oe.ċ().target();
          if (far.add(w)) {
            queue.add(w);
          }
        }
      }
      final Set direct = new HashSet();
      for (X oe = u.outEdges(); oe.ă(); oe.Ă()) {
        final J e = oe.ċ();
        final V v = e.target();
        // Self-loops are kept; of several edges from u to the same v the first is kept and the
        // rest removed, e.g. two edges u->v leave one.
        if (v != u && (far.contains(v) || !direct.add(v))) {
          removed.add(e);
        }
      }
    }
    // Edges are removed only after all nodes are scanned, so the out-edge cursors never change
    // under the loops.
    for (int i = 0; i < removed.size(); i++) {
      graph.Ĉ((J) removed.get(i));
    }
  }
}
