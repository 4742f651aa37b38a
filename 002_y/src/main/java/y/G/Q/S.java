package y.G.Q;

import java.util.Arrays;
import java.util.TreeSet;

import y.A.E;
import y.A.F;
import y.A.K;

/**
 * Turns a layering with gaps or negative layer numbers into a compact one.
 */
public class S {
  public S() {
  }

  /**
   * Numbers the distinct layers of <code>ranks</code> from 0 on, in ascending order, stores the
   * new layer of every node in <code>result</code> and returns the number of layers.
   */
  public int ā(E graph, K ranks, K result) {
    TreeSet values = new TreeSet();
    for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      values.add(new Integer(ranks.ā(nodes.ĉ())));
    }
    Integer[] sorted = (Integer[]) values.toArray(new Integer[values.size()]);
    for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      int rank = ranks.ā(nodes.ĉ());
      // Every rank was put into the set, so the search always finds it. For example, ranks -3, 5,
      // 5 and 9 become 0, 1, 1 and 2.
      result.ā(nodes.ĉ(), Arrays.binarySearch(sorted, new Integer(rank)));
    }
    return sorted.length;
  }
}
