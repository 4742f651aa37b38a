/*
 * Builds two nodes and one edge between them with a four-point path, and wraps a callback in K_2.
 * The callback records g.Ĝ() of the graph it receives and calls g.ă with 10 and 20 for every item
 * it walks. The test then compares that record, the input graph's own Ĝ afterwards, and the edge's
 * points.
 */
package y.G;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.I.O;

/** The core sees each bend as a node of its own, and the bends of the edge end where the core put those nodes. */
public class BendConverterTest {

  @Test
  public void bendsMoveWithTheNodesTheCoreSaw() {
    RA graph = new RA();
    V a = graph.ć(), b = graph.ć();
    graph.ā(a, 30, 30);
    graph.ā(b, 30, 30);
    graph.Ą(a, 0, 0);
    graph.Ą(b, 200, 100);
    J edge = graph.ā(a, b);
    y.A.b path = new y.A.b();
    path.add(new O(0, 0));
    path.add(new O(100, 0));
    path.add(new O(100, 100));
    path.add(new O(200, 100));
    graph.Ă(edge, path);
    final int[] seen = new int[1];

    K_2 converter = new K_2();
    converter.ć(new y_2() {
      public boolean ā(mA g) {
        return true;
      }

      public void Ă(mA g) {
        // Expected to read 4 while the input graph reads 2 afterwards, so the graph handed to the
        // callback is not the input graph as given.
        seen[0] = g.Ĝ();
        for (y.A.F c = g.Ď(); c.ă(); c.Ă()) {
          g.ă(c.ĉ(), 10, 20);
        }
      }
    });
    converter.Ă(graph);

    assertEquals(4, seen[0]);
    assertEquals(2, graph.Ĝ());
    // Each path point moved by the 10 and 20 the callback applied: (0,0) becomes (10,20) and
    // (200,100) becomes (210,120).
    double[][] expected = {{10, 20}, {110, 20}, {110, 120}, {210, 120}};
    y.A.b points = graph.č(edge);
    assertEquals(expected.length, points.size());
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i][0], ((O) points.get(i)).ā, 1e-6);
      assertEquals(expected[i][1], ((O) points.get(i)).Ą, 1e-6);
    }
  }
}
