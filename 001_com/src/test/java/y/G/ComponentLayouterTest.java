/*
 * Calls node with x 200, 0 and 50 and widths 100, 100 and 120, runs M_2 with the given style, and
 * checks the final x of c against those of b and a.
 */
package y.G;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;

/** Keeping the sketch, components are only pushed right until they overlap none of the others. */
public class ComponentLayouterTest {

  @Test
  public void aPushedComponentOverlapsNoEarlierOne() {
    RA graph = new RA();
    V a = node(graph, 200, 100);
    V b = node(graph, 0, 100);
    V c = node(graph, 50, 120);

    M_2 stage = new M_2();
    stage.setStyle((byte) 0x21);
    stage.Ă(graph);

    // c overlapped b only; pushed past b it reached a, so it has to go past a as well
    assertTrue(graph.Ę(c).getX() >= graph.Ę(b).getX() + 100);
    assertTrue(graph.Ę(c).getX() >= graph.Ę(a).getX() + 100);
  }

  private static V node(RA graph, double x, double width) {
    V v = graph.ć();
    graph.ā(v, width, 30);
    graph.Ă(v, x, 0);
    return v;
  }
}
