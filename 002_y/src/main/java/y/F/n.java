package y.F;

import java.util.Arrays;
import java.util.Comparator;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.X;

/**
 * Spanning trees of graphs. Edge directions are ignored; for a graph that is not connected the
 * result is a spanning forest with one tree per connected component.
 */
public class n {
  private n() {
  }

  /** Returns the edges of a spanning tree of the graph. */
  public static A_2 ā(final E graph) {
    return ā(graph, null);
  }

  /**
   * Returns the edges of a spanning tree of the graph with the smallest total cost, the cost of
   * each edge being the double value the given provider holds for it. Edges of equal cost are taken
   * in the order of the graph's edges.
   */
  public static A_2 ā(final E graph, final L costs) {
    // Sized by the edge count; if the cursor yields fewer edges, the array is trimmed below.
    final J[] edges = new J[graph.Ċ()];
    int count = 0;
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      edges[count++] = it.ċ();
    }
    final J[] sorted = count == edges.length ? edges : Arrays.copyOf(edges, count);
    if (costs != null) {
      final double[] cost = new double[sorted.length];
      // Indices are sorted instead of edges so that equal costs fall back to graph order.
      final Integer[] order = new Integer[sorted.length];
      for (int i = 0; i < sorted.length; i++) {
        cost[i] = costs.ă(sorted[i]);
        order[i] = Integer.valueOf(i);
      }
      Arrays.sort(order, new Comparator() {
        public int compare(final Object o1, final Object o2) {
          final int i1 = ((Integer) o1).intValue();
          final int i2 = ((Integer) o2).intValue();
          final int c = Double.compare(cost[i1], cost[i2]);
          // The difference cannot overflow, since both indices lie between 0 and the array length.
          return c != 0 ? c : i1 - i2;
        }
      });
      final J[] byCost = new J[sorted.length];
      for (int i = 0; i < sorted.length; i++) {
        byCost[i] = sorted[order[i].intValue()];
      }
      return kruskal(graph, byCost);
    }
    // Without costs the edges are taken in graph order, which gives some spanning forest.
    return kruskal(graph, sorted);
  }

  private static A_2 kruskal(final E graph, final J[] edges) {
    final UnionFind sets = new UnionFind();
    // Indexed by node index, so the graph must give every node an index below its node count.
    final UnionFind.Node[] nodeSets = new UnionFind.Node[graph.Ĝ()];
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      nodeSets[it.ĉ().index()] = sets.makeSet(it.ĉ());
    }
    final A_2 tree = new A_2();
    for (int i = 0; i < edges.length; i++) {
      final J e = edges[i];
      final UnionFind.Node s = nodeSets[e.source().index()];
      final UnionFind.Node t = nodeSets[e.target().index()];
      // An edge whose ends are already connected would close a cycle; a self-loop is always
      // skipped this way.
      if (!sets.connected(s, t)) {
        sets.union(s, t);
        // Each accepted edge joins two sets, so N nodes in c components give N - c edges, e.g. 5
        // nodes in 2 components give 3.
        tree.add(e);
      }
    }
    return tree;
  }
}
