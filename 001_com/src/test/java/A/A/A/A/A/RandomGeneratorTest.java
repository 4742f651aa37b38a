/*
 * Runs RandomGenerator on a new, empty graph and checks what it leaves behind: 30 from Ĝ, and
 * every realizer centre on both axes within 40 of the edges of a 10000-wide square.
 */
package A.A.A.A.A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.F;
import y.J.LA;
import y.J.gA;

/** The random generator fills a graph and places its nodes. */
public class RandomGeneratorTest {

  /** Without a view the nodes are spread over a 10000 by 10000 area, as by the planar generator. */
  @Test
  public void placesNodesWithoutView() {
    gA graph = new gA();
    new RandomGenerator().ă(graph);

    assertEquals(30, graph.Ĝ());
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    for (F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      LA realizer = graph.Ģ(nc.ĉ());
      // 40 and 9960 leave a margin of 40 on each side of the 10000-wide area.
      assertTrue(realizer.getCenterX() >= 40 && realizer.getCenterX() <= 9960);
      assertTrue(realizer.getCenterY() >= 40 && realizer.getCenterY() <= 9960);
      minX = Math.min(minX, realizer.getCenterX());
      maxX = Math.max(maxX, realizer.getCenterX());
    }
    // Rules out every node sharing one x position, which the range checks alone would accept.
    assertTrue(maxX > minX);
  }
}
