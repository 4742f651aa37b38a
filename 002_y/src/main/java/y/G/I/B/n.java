package y.G.I.B;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the node ids of a graph into priorities.
 */
final class n {
  private n() {
  }

  /**
   * Returns a node map that gives each node of the graph its rank (from 1) in the order of the ids
   * given by the provider: the ids of the class of the first Comparable id sort by their natural
   * order; nodes with another id or none keep their order in the graph and come last.
   */
  static y.A.L ā(final y.G.mA graph, final y.A.L ids) {
    final y.A.V[] nodes = graph.ğ();
    Class idClass = null;
    final List sorted = new ArrayList(nodes.length);
    final List rest = new ArrayList();
    for (int k = 0; k < nodes.length; k++) {
      final Object id = ids.Ą(nodes[k]);
      // The first Comparable id fixes the class. Ids seen before it, and ids of any other class,
      // including subclasses, go to the rest.
      if (idClass == null && id instanceof Comparable) {
        idClass = id.getClass();
      }
      if (id != null && id.getClass() == idClass) {
        sorted.add(nodes[k]);
      } else {
        rest.add(nodes[k]);
      }
    }
    Collections.sort(sorted, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        // Only ids of that one class are compared here. The sort is stable, so equal ids keep
        // their order in the graph.
        return ((Comparable) ids.Ą(o1)).compareTo(ids.Ą(o2));
      }
    });
    sorted.addAll(rest);
    final y.A.K ranks = y.E.g.ă();
    for (int k = 0; k < sorted.size(); k++) {
      // Ranks run from 1 to the number of nodes, with no two nodes sharing a rank.
      ranks.ā(sorted.get(k), k + 1);
    }
    return ranks;
  }
}
