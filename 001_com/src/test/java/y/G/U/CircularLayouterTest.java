package y.G.U;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The nodes of a cycle lie on one circle, each next to its neighbours on the cycle. */
public class CircularLayouterTest {

  @Test
  public void aCycleIsDrawnOnOneCircleInItsOrder() {
    RA graph = new RA();
    V[] node = new V[8];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      graph.Ă(node[i], 37 * i % 100, 53 * i % 90);
    }
    for (int i = 0; i < node.length; i++) {
      // (i + 1) % node.length closes the cycle from node 7 back to node 0.
      graph.ā(node[i], node[(i + 1) % node.length]);
    }

    new G().Ă(graph);

    // This is the mean of the centers, which for points spread evenly on a circle is the circle
    // center.
    double cx = 0, cy = 0;
    for (V v : node) {
      cx += graph.Ĕ(v) / node.length;
      cy += graph.Đ(v) / node.length;
    }
    double radius = Math.hypot(graph.Ĕ(node[0]) - cx, graph.Đ(node[0]) - cy);
    double step = distance(graph, node[0], node[1]);
    for (int i = 0; i < node.length; i++) {
      assertEquals(radius, Math.hypot(graph.Ĕ(node[i]) - cx, graph.Đ(node[i]) - cy), 0.5);
      assertEquals(step, distance(graph, node[i], node[(i + 1) % node.length]), 0.5);
    }
    // eight nodes of width 30 need a circle on which they do not touch
    assertEquals(2 * radius * Math.sin(Math.PI / 8), step, 0.5);
    // A step above 30 * sqrt(2), about 42.4, the diagonal of a 30 by 30 box, keeps neighbours from
    // touching at any angle.
    assertEquals(true, step > 30 * Math.sqrt(2));
  }

  private static double distance(RA graph, V a, V b) {
    return Math.hypot(graph.Ĕ(a) - graph.Ĕ(b), graph.Đ(a) - graph.Đ(b));
  }
}
