package y.G.U;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.A.V;
import y.A.W;

/**
 * Orders the nodes of a graph so that the nodes of the same type are next to each other: the type
 * of a node is the value of the data provider {@link y.G.y_2#Ą}; the types follow each other in
 * the order of their first node, and nodes without a type come last. Within a type the nodes keep
 * the order of the graph.
 */
public class J implements y.F.m {

  public y.A.F ā(y.A.E graph) {
    final W result = new W(graph.Ď());
    final y.A.L types = graph.Ă(y.G.y_2.Ą);
    // Without type data the graph's own order is returned.
    if (types == null) {
      return result.Ƙ();
    }
    final Map firstIndex = new HashMap();
    final Map position = new HashMap();
    int index = 0;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final Object type = types.Ą(v);
      // Only the first node of a type sets its rank, so types are ranked by first appearance.
      if (type != null && !firstIndex.containsKey(type)) {
        firstIndex.put(type, new Integer(index));
      }
      position.put(v, new Integer(index));
      index++;
    }
    // This is one more than any first index, so nodes without a type sort after every typed node.
    final int last = index;
    result.sort(new Comparator() {
      public int compare(Object a, Object b) {
        final Object ta = types.Ą(a);
        final Object tb = types.Ą(b);
        final int ia = ta == null ? last : ((Integer) firstIndex.get(ta)).intValue();
        final int ib = tb == null ? last : ((Integer) firstIndex.get(tb)).intValue();
        if (ia != ib) {
          return ia < ib ? -1 : 1;
        }
        // Ties fall back to the graph position, so the result does not rely on a stable sort.
        // Types A, B, A, none, B give the order 0, 2, 1, 4, 3.
        return ((Integer) position.get(a)).compareTo((Integer) position.get(b));
      }
    });
    return result.Ƙ();
  }
}
