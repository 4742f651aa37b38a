/*
 * Builds six chained nodes with varied arguments, runs J, and then checks every one of the 15
 * pairs with a box test built from Ė, Ē, ď and ę.
 */
package y.G.I;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The shuffle layouter moves overlapping nodes apart, keeping at least its minimum distance. */
public class ShuffleLayouterTest {

  @Test
  public void overlappingNodesAreMovedApart() {
    RA graph = new RA();
    V[] node = new V[6];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      // The first argument cycles 30, 40, 50 with i % 3.
      graph.ā(node[i], 30 + 10 * (i % 3), 30);
      // Scattered seeds: node 1 gets 37 and 53, node 2 gets 74 and 16, and node 3 gets 11 and 69.
      graph.Ă(node[i], 37 * i % 100, 53 * i % 90);
      if (i > 0) {
        graph.ā(node[i - 1], node[i]);
      }
    }

    new J().Ă(graph);

    for (int i = 0; i < node.length; i++) {
      for (int j = i + 1; j < node.length; j++) {
        V a = node[i], b = node[j];
        // A pair passes when one box ends at or before the other begins on either axis, so
        // touching boxes count as apart.
        assertTrue("nodes " + i + " and " + j + " overlap",
            graph.Ė(a) + graph.Ē(a) <= graph.Ė(b) || graph.Ė(b) + graph.Ē(b) <= graph.Ė(a)
                || graph.ď(a) + graph.ę(a) <= graph.ď(b) || graph.ď(b) + graph.ę(b) <= graph.ď(a));
      }
    }
  }
}
