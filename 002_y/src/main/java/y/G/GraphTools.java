package y.G;

import java.util.HashSet;
import java.util.Set;

import y.A.J;
import y.A.V;

/**
 * Checks of the structure of a graph.
 */
public final class GraphTools {
  private GraphTools() {
  }

  /**
   * Returns whether the graph is simple: it has no self loop and no two edges join the same two
   * nodes, whatever their direction.
   */
  public static boolean isSimple(y.A.E graph) {
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V v = nc.ĉ();
      final Set neighbours = new HashSet();
      for (y.A.X ec = v.edges(); ec.ă(); ec.Ă()) {
        final J e = ec.ċ();
        // edges() holds both directions, so edges u→v and v→u together also fail the check. A self
        // loop fails at once.
        if (e.isSelfLoop() || !neighbours.add(e.opposite(v))) {
          return false;
        }
      }
    }
    return true;
  }
}
