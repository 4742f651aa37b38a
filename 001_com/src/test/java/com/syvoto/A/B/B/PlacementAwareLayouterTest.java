package com.syvoto.A.B.B;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.A.b;
import y.I.O;
import y.J.gA;

/** The hierarchic layout module routes orthogonally with the hierarchic layouter y.G.Q.p. */
public class PlacementAwareLayouterTest {

  /**
   * Edges that bend in the gap between two layers keep the layouter's minimum first (10) and last
   * (15) segment lengths.
   */
  @Test
  public void orthogonalRoutesKeepMinimumFirstAndLastSegments() {
    gA graph = new gA();
    V root = graph.ā(0, 0, 40, 30, "root");
    J[] edge = {graph.ā(root, graph.ā(0, 100, 40, 30, "left")),
        graph.ā(root, graph.ā(100, 100, 40, 30, "right"))};

    PlacementAwareLayouter layouter = new PlacementAwareLayouter();
    // Orthogonal routing is switched on so that the edges bend; each path below must have more
    // than two points.
    layouter.ă().ă("ORTHOGONAL_ROUTING", Boolean.TRUE);
    layouter.ă(graph);

    for (J e : edge) {
      b path = graph.č(e);
      assertTrue(path.size() > 2);
      O start = (O) path.get(0);
      O end = (O) path.get(path.size() - 1);
      // Segments are measured as y differences only, so the check relies on the children lying
      // below the root. The 1e-6 slack absorbs rounding.
      assertTrue(((O) path.get(1)).y - start.y >= 10 - 1e-6);
      assertTrue(end.y - ((O) path.get(path.size() - 2)).y >= 15 - 1e-6);
    }
  }
}
