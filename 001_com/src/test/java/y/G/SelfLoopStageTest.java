package y.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.I.O;

/** Self loops leave the upper side of their node and come back on its right side, the second one farther out. */
public class SelfLoopStageTest {

  @Test
  public void loopsRunAroundTheUpperRightCorner() {
    RA graph = new RA();
    V node = graph.ć(), other = graph.ć();
    graph.ā(node, 40, 30);
    graph.Ą(node, 0, 0);
    graph.ā(other, 30, 30);
    graph.Ą(other, 100, 0);
    J first = graph.ā(node, node), second = graph.ā(node, node);
    graph.ā(node, other);

    new FA().Ă(graph);

    double[] extent = new double[2];
    J[] loops = {first, second};
    for (int k = 0; k < loops.length; k++) {
      y.A.b points = graph.č(loops[k]);
      O start = (O) points.get(0), end = (O) points.get(points.size() - 1);
      // -15 is minus half of the height 30 given above.
      assertEquals(-15, start.Ą, 1e-6); // on the upper side
      // 20 is half of the width 40 given above.
      assertEquals(20, end.ā, 1e-6); // on the right side
      O previous = null;
      for (Object p : points) {
        O point = (O) p;
        if (previous != null) {
          // Each step of the loop must run horizontally or vertically.
          assertTrue(previous.ā == point.ā || previous.Ą == point.Ą);
        }
        extent[k] = Math.max(extent[k], point.ā);
        previous = point;
      }
    }
    // Both loops must reach right of the border at 20, and the second one farther than the first.
    assertTrue(extent[0] > 20 && extent[1] > extent[0]);
  }
}
