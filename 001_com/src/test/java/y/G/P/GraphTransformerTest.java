/*
 * Places three nodes of different widths and one edge with three path points, then rotates the
 * graph with B_2 set to 90 degrees. It compares the new centers, a bend and one size with values
 * worked out by hand from the bounds.
 */
package y.G.P;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.RA;
import y.I.O;

/** A rotation by 90 degrees turns the nodes and the bends of the edges alike about the center of the drawing. */
public class GraphTransformerTest {

  @Test
  public void rotatesNodesAndBendsAboutTheCenter() {
    RA graph = new RA();
    V a = graph.ć(), b = graph.ć(), c = graph.ć();
    graph.ā(a, 20, 10);
    graph.ā(b, 20, 10);
    graph.ā(c, 40, 10);
    graph.Ą(a, 0, 0);
    graph.Ą(b, 100, 0);
    graph.Ą(c, 100, 50);
    J edge = graph.ā(a, c);
    y.A.b path = new y.A.b();
    path.add(new O(0, 0));
    path.add(new O(0, 50));
    path.add(new O(100, 50));
    graph.Ă(edge, path);

    B_2 transformer = new B_2();
    transformer.Ŕ(2);
    transformer.setRotationAngle(90);
    transformer.Ă(graph);

    // the bounds span x -10..120 and y -5..55: (x, y) goes to (55 - (y - 25), 25 + (x - 55))
    assertCenter(graph, a, 80, -30);
    // b at (100, 0) gives 55 - (0 - 25) = 80 and 25 + (100 - 55) = 70; c at (100, 50) gives 30 and
    // 70 the same way.
    assertCenter(graph, b, 80, 70);
    assertCenter(graph, c, 30, 70);
    // The expected (30, -30) is the image of the path point (0, 50): 55 - (50 - 25) = 30 and 25 +
    // (0 - 55) = -30.
    O bend = (O) graph.đ(edge).get(0);
    assertEquals(30, bend.ā, 1e-6);
    assertEquals(-30, bend.Ą, 1e-6);
    // Ē of c is expected to be 40, the first size c was given.
    assertEquals(40, graph.Ē(c), 1e-6);
  }

  private static void assertCenter(RA graph, V v, double x, double y) {
    assertEquals(x, graph.Ĕ(v), 1e-6);
    assertEquals(y, graph.Đ(v), 1e-6);
  }
}
