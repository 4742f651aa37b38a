package y.G.K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** A graph is series-parallel if parallel merges and series bridges reduce it to a single edge. */
public class SeriesParallelDecompositionTest {

  @Test
  public void diamondIsSeriesParallelAndBridgeIsNot() {
    RA graph = new RA();
    V s = graph.ć();
    V a = graph.ć();
    V b = graph.ć();
    V t = graph.ć();
    graph.ā(s, a);
    graph.ā(s, b);
    graph.ā(a, t);
    graph.ā(b, t);

    RA decomposition = new RA();
    assertTrue(A_2.ā(graph, decomposition, null));
    // four edges, two series and one parallel composition
    assertEquals(7, decomposition.Ĝ());
    assertEquals(6, decomposition.ė());

    // a-b links the two branches, which makes the graph no longer series-parallel.
    graph.ā(a, b);
    assertFalse(A_2.ā(graph, decomposition, null));
    // A failed check leaves the decomposition empty even though it was filled before.
    assertEquals(0, decomposition.Ĝ());
  }
}
