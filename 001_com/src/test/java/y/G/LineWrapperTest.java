/*
 * Chains twelve nodes placed 60 apart along one line, runs __, and then checks that no pair
 * collides, that the span is narrow, and that the drawing now reaches lower.
 */
package y.G;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;

/** The line wrapper cuts a drawing that is much wider than high into rows below each other. */
public class LineWrapperTest {

  @Test
  public void aLongRowIsWrappedIntoShorterRows() {
    RA graph = new RA();
    V[] node = new V[12];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      // The starting row spans 0 to 690, since the last start is at 660 plus 30, while it is only
      // 30 high.
      graph.Ă(node[i], 60 * i, 0);
      if (i > 0) {
        graph.ā(node[i - 1], node[i]);
      }
    }

    new __().Ă(graph);

    double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = 0; i < node.length; i++) {
      minX = Math.min(minX, graph.Ė(node[i]));
      maxX = Math.max(maxX, graph.Ė(node[i]) + 30);
      maxY = Math.max(maxY, graph.ď(node[i]) + 30);
      // Each pair must differ by at least 30 in Ė or in ď.
      for (int j = 0; j < i; j++) {
        assertTrue(Math.abs(graph.Ė(node[i]) - graph.Ė(node[j])) >= 30
            || Math.abs(graph.ď(node[i]) - graph.ď(node[j])) >= 30);
      }
    }
    // 350 is about half the starting 690, and a maxY above 60 means some node lies below the first
    // row.
    assertTrue("width " + (maxX - minX), maxX - minX < 350);
    assertTrue("height " + maxY, maxY > 60);
  }
}
