package y.F;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import y.A.A_2;
import y.A.E;
import y.A.J;

/**
 * Finds the parallel edges of a graph: edges that connect the same two nodes.
 */
public class GA {
  private GA() {
  }

  /**
   * Returns a map that gives for the first edge (in the order of the graph) of each group of
   * parallel edges the other edges of that group, as an edge list ({@link A_2}); other edges are
   * mapped to nothing. With <code>directed</code> false, edges between the same two nodes in
   * opposite directions are parallel as well. Returns null if the graph has no parallel edges.
   */
  public static y.A.M ā(final E graph, final boolean directed) {
    final Map firstOfPair = new HashMap();
    final Map others = new LinkedHashMap();
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final J edge = it.ċ();
      int s = edge.source().index();
      int t = edge.target().index();
      // Ordering the two indexes makes both directions of an undirected pair share one key.
      if (!directed && s > t) {
        final int swap = s;
        s = t;
        t = swap;
      }
      // s goes into the high 32 bits and t into the low ones, so each pair gets its own key; s = 2
      // and t = 5 give 2·2^32 + 5 = 8589934597. Two self-loops at one node share a key as well.
      final Long pair = Long.valueOf(((long) s << 32) | (t & 0xffffffffL));
      final J first = (J) firstOfPair.get(pair);
      if (first == null) {
        firstOfPair.put(pair, edge);
      } else {
        A_2 group = (A_2) others.get(first);
        if (group == null) {
          group = new A_2();
          others.put(first, group);
        }
        group.add(edge);
      }
    }
    // Null, not an empty map, when nothing is parallel; callers must test for it.
    if (others.isEmpty()) {
      return null;
    }
    final y.A.M result = y.E.DataMaps.edgeMap();
    for (final Iterator it = others.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      result.ā(entry.getKey(), entry.getValue());
    }
    return result;
  }
}
