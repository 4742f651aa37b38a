/*
 * Places four chained nodes on the same spot 500, 500 and registers under y_2.ă a provider whose Ă
 * rejects only node 3. It then runs i around y.G.U.H and checks that node 3 stays put, the others
 * moved away, and the edge into node 3 still meets both of its nodes.
 */
package y.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.I.O;

/** Only the marked nodes are laid out by the core; an unmarked node keeps its place and its edge still reaches it. */
public class SubgraphLayoutStageTest {

  @Test
  public void unmarkedNodesKeepTheirPlace() {
    RA graph = new RA();
    V[] node = new V[4];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      // All four nodes start on one spot, so the over-100 check below passes only for nodes that
      // moved.
      graph.Ą(node[i], 500, 500);
    }
    graph.ā(node[0], node[1]);
    graph.ā(node[1], node[2]);
    J toFixed = graph.ā(node[2], node[3]);
    final V fixed = node[3];
    graph.ā(y_2.ă, new y.A.L() {
      public Object Ą(Object key) {
        return null;
      }

      public int ā(Object key) {
        return 0;
      }

      public double ă(Object key) {
        return 0;
      }

      public boolean Ă(Object key) {
        // Node 3 is the only key answered false.
        return key != fixed;
      }
    });

    new i(new y.G.U.H()).Ă(graph);

    assertEquals(500, graph.Ĕ(fixed), 1e-6);
    assertEquals(500, graph.Đ(fixed), 1e-6);
    for (int k = 0; k < 3; k++) {
      assertTrue(Math.hypot(graph.Ĕ(node[k]) - 500, graph.Đ(node[k]) - 500) > 100);
    }
    O end = graph.Đ(toFixed), start = graph.Ĕ(toFixed);
    // 15 is half of the 30 each node was given, so the endpoints must fall within that reach of
    // the node's Ĕ value.
    assertEquals(500, end.ā, 15);
    assertEquals(graph.Ĕ(node[2]), start.ā, 15);
  }
}
