package y.G;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.I.O;

/** Parallel edges follow the path of the first one, moved sideways by the edge distance on alternating sides. */
public class ParallelEdgeStageTest {

  @Test
  public void parallelEdgesRunSideBySide() {
    RA graph = new RA();
    V a = graph.ć(), b = graph.ć(), c = graph.ć();
    for (V v : new V[] {a, b, c}) {
      graph.ā(v, 30, 30);
    }
    // first and second run from a to b, while reverse runs from b to a and still counts as
    // parallel.
    J first = graph.ā(a, b), second = graph.ā(a, b), reverse = graph.ā(b, a);
    graph.ā(a, c);

    new bA(new y.G.U.H()).Ă(graph);

    O s = graph.Ĕ(first), t = graph.Đ(first);
    double length = Math.hypot(t.ā - s.ā, t.Ą - s.Ą);
    double[] side = new double[2];
    J[] others = {second, reverse};
    for (int k = 0; k < others.length; k++) {
      O s2 = graph.Ĕ(others[k]), t2 = graph.Đ(others[k]);
      // both ends of the other edge lie the same signed distance from the line of the first edge
      double d1 = ((t.ā - s.ā) * (s2.Ą - s.Ą) - (t.Ą - s.Ą) * (s2.ā - s.ā)) / length;
      double d2 = ((t.ā - s.ā) * (t2.Ą - s.Ą) - (t.Ą - s.Ą) * (t2.ā - s.ā)) / length;
      assertEquals(d1, d2, 1e-6);
      // 10 is the expected distance between neighbouring parallel edges.
      assertEquals(10, Math.abs(d1), 1e-6);
      side[k] = d1;
    }
    // The other two edges lie on opposite sides of the first one, the reverse edge included.
    assertEquals(-side[0], side[1], 1e-6);
  }
}
