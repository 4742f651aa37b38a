/*
 * Lays out a six-node graph whose edges all run from a lower to a higher index, plus one edge from
 * 3 back to 0 that closes cycles, and checks the drawing. Forward edges must keep their direction
 * with a minimum gap, and every route must be made of horizontal and vertical segments. Nodes 1
 * and 2, both reached straight from 0, must share a row without overlap.
 */
package y.G.Q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.RA;
import y.I.O;

/** The hierarchic layouter puts every edge downwards, keeps the layers apart and routes orthogonally. */
public class HierarchicLayouterTest {

  @Test
  public void edgesPointDownAndOrthogonalRoutesStayAxisParallel() {
    RA graph = new RA();
    V[] node = new V[6];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 40, 30);
    }
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {0, 4}, {4, 5}, {0, 5}};
    J[] edge = new J[edges.length];
    for (int i = 0; i < edges.length; i++) {
      edge[i] = graph.ā(node[edges[i][0]], node[edges[i][1]]);
    }
    // This edge runs against the paths 0-1-3 and 0-2-3; it is kept out of the direction checks and
    // only its route is tested.
    J back = graph.ā(node[3], node[0]);

    p layouter = new p();
    layouter.setOrthogonal(true);
    layouter.ƫ(25);
    // Ă runs only after ā(graph) has returned true; otherwise the test stops here.
    assertTrue(layouter.ā(graph));
    layouter.Ă(graph);

    for (J e : edge) {
      // The least gap is 30, the second size given to every node, plus 25, the value passed to ƫ:
      // a target below a source at 0 must be at 55 or more.
      assertTrue(graph.ď(e.target()) >= graph.ď(e.source()) + 30 + 25);
      assertAxisParallel(graph, e);
    }
    assertAxisParallel(graph, back);
    // nodes of one layer share their row and do not overlap
    assertEquals(graph.Đ(node[1]), graph.Đ(node[2]), 0.001);
    // 40 is the first size of every node, so the two centers are at least one node apart.
    assertTrue(Math.abs(graph.Ĕ(node[1]) - graph.Ĕ(node[2])) >= 40);
  }

  @Test
  public void orientationIsKept() {
    p layouter = new p();
    // The byte passed to Ē is expected back as the int from getOrientation.
    layouter.Ē((byte) 1);
    assertEquals(1, layouter.getOrientation());
  }

  /**
   * Compares each point of the path from č with the one before: x or y must agree within 0.001, so
   * every segment is horizontal or vertical. A path of fewer than two points passes with no check.
   */
  private static void assertAxisParallel(RA graph, J e) {
    O last = null;
    for (Iterator it = graph.č(e).iterator(); it.hasNext();) {
      O point = (O) it.next();
      if (last != null) {
        assertTrue(Math.abs(point.x - last.x) < 0.001 || Math.abs(point.y - last.y) < 0.001);
      }
      last = point;
    }
  }
}
