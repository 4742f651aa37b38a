/*
 * Builds two nodes joined by one edge and wraps a Z in a partition layouter. It checks that ā on
 * the layouter returns true and that ҫ returns that same Z.
 */
package y.G.C;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The can-layout check of a partition layouter with a core asks that core and keeps it. */
public class PartitionLayouterTest {

  @Test
  public void canLayoutAsksTheCore() {
    RA graph = new RA();
    V a = graph.ć();
    V b = graph.ć();
    graph.ā(a, 40, 30);
    graph.ā(b, 40, 30);
    graph.Ą(b, 150, 0);
    graph.ā(a, b);

    Z core = new Z();
    PartitionLayouter layouter = new PartitionLayouter(core);
    assertTrue(layouter.ā(graph));
    assertSame(core, layouter.ҫ());
  }
}
