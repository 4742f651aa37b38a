package y.F;

import y.A.E;
import y.A.V;
import y.A.W;

/**
 * Node sets of graphs that are defined by adjacency: connected components and independent sets.
 * Edge directions are ignored.
 */
public class C_2 {
  private C_2() {
  }

  /**
   * Returns the connected components of the graph, each as the list of its nodes. Components are
   * ordered by their first node in the graph's node order.
   */
  public static W[] ā(final E graph) {
    // Node indexes must lie below Ĝ(), since the seen array is sized by it and read by node index.
    final boolean[] seen = new boolean[graph.Ĝ()];
    final java.util.List components = new java.util.ArrayList();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      final V start = it.ĉ();
      if (seen[start.index()]) {
        continue;
      }
      final W component = new W();
      final java.util.ArrayDeque pending = new java.util.ArrayDeque();
      // A node is marked when queued, not when taken out, so it enters the queue only once even
      // when several neighbors reach it.
      seen[start.index()] = true;
      pending.add(start);
      while (!pending.isEmpty()) {
        final V v = (V) pending.removeFirst();
        component.add(v);
        for (y.A.F nit = v.neighbors(); nit.ă(); nit.Ă()) {
          final V w = nit.ĉ();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            pending.add(w);
          }
        }
      }
      components.add(component);
    }
    return (W[]) components.toArray(new W[components.size()]);
  }

  /**
   * Returns an independent set of the graph: nodes no two of which are adjacent. Nodes are taken
   * greedily by increasing degree, so that many nodes fit; a node with a self-loop is never taken.
   */
  public static W Ă(final E graph) {
    final V[] nodes = new V[graph.Ć()];
    int count = 0;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      nodes[count++] = it.ĉ();
    }
    // The object sort is stable, so nodes of equal degree keep the graph's node order. Degrees are
    // never negative, so the subtraction cannot overflow.
    java.util.Arrays.sort(nodes, 0, count, new java.util.Comparator() {
      public int compare(final Object o1, final Object o2) {
        return ((V) o1).degree() - ((V) o2).degree();
      }
    });
    final boolean[] blocked = new boolean[graph.Ĝ()];
    final W result = new W();
    for (int i = 0; i < count; i++) {
      final V v = nodes[i];
      if (blocked[v.index()]) {
        continue;
      }
      // A node that lists itself among its own neighbors would be adjacent to itself, so it is
      // left out.
      boolean selfLoop = false;
      for (y.A.F nit = v.neighbors(); nit.ă(); nit.Ă()) {
        if (nit.ĉ() == v) {
          selfLoop = true;
        }
      }
      if (selfLoop) {
        continue;
      }
      result.add(v);
      // Blocking the node and all its neighbors keeps every later pick non-adjacent to it.
      blocked[v.index()] = true;
      for (y.A.F nit = v.neighbors(); nit.ă(); nit.Ă()) {
        blocked[nit.ĉ().index()] = true;
      }
    }
    return result;
  }
}
