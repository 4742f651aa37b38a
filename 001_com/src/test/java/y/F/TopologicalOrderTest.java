/*
 * Calls TopologicalSort.isAcyclic on a four-node graph and checks the order numbers it writes per
 * node index. It then calls sortedNodes on a three-node graph and expects
 * IllegalArgumentException.
 */
package y.F;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The acyclic check of the topological sort orders every edge forward, and refuses a cycle. */
public class TopologicalOrderTest {

  @Test
  public void ordersEveryEdgeFromSourceToTarget() {
    y.A.E graph = new y.A.E();
    y.A.V a = graph.ć(), b = graph.ć(), c = graph.ć(), d = graph.ć();
    graph.ā(c, b);
    graph.ā(b, a);
    graph.ā(c, a);
    graph.ā(d, c);
    int[] order = new int[graph.Ĝ()];
    assertTrue(TopologicalSort.isAcyclic(graph, order));
    // The pairs (c, b), (b, a), (c, a) and (d, c) passed to ā allow only the order d, c, b, a,
    // which these three assertions check in turn.
    assertTrue(order[d.index()] < order[c.index()]);
    assertTrue(order[c.index()] < order[b.index()]);
    assertTrue(order[b.index()] < order[a.index()]);
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesACycle() {
    y.A.E graph = new y.A.E();
    y.A.V a = graph.ć(), b = graph.ć(), c = graph.ć();
    // These pairs form the cycle a, b, c, back to a, so no order can satisfy them.
    graph.ā(a, b);
    graph.ā(b, c);
    graph.ā(c, a);
    TopologicalSort.sortedNodes(graph);
  }
}
