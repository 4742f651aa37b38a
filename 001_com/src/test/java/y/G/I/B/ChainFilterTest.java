/*
 * Joins two nodes through four degree 2 middle nodes and checks that the filters, run with chain
 * style 2 and tracing on, still make a chain edge.
 */
package y.G.I.B;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The chain filter replaces degree 2 nodes between the same two nodes by one chain. */
public class ChainFilterTest {

  @Test
  public void traceModeStillBuildsTheFirstChain() {
    RA graph = new RA();
    V a = graph.ć();
    V b = graph.ć();
    for (int i = 0; i < 4; i++) {
      V middle = graph.ć();
      graph.ā(a, middle);
      graph.ā(middle, b);
    }
    y.G.I.E config = new y.G.I.E();
    config.setChainStyle((byte) 2);
    FilterManager filters = new FilterManager(config);

    FilterManager.trace = true;
    try {
      filters.apply(graph);
    } finally {
      FilterManager.trace = false;
    }

    assertTrue(filters.hasChainEdge());
  }
}
