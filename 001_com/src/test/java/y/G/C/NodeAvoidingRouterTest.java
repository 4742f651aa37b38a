package y.G.C;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.RA;
import y.I.O;

/** A routed edge runs around the nodes that lie between its ends, and still ends at its nodes. */
public class NodeAvoidingRouterTest {

  @Test
  public void edgesGoAroundNodesInTheirWay() {
    RA graph = new RA();
    V[] node = new V[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 40, 30);
      graph.Ą(node[i], 150 * (i % 3), 150 * (i / 3));
    }
    J[] edge = {graph.ā(node[0], node[8]), graph.ā(node[0], node[2]), graph.ā(node[3], node[5])};

    new C_2().Ă(graph);

    for (J e : edge) {
      O previous = null;
      for (Object p : graph.č(e)) {
        O point = (O) p;
        if (previous != null) {
          for (V v : node) {
            if (v != e.source() && v != e.target()) {
              assertFalse(e + " crosses " + v, crosses(graph, v, previous, point));
            }
          }
        } else {
          // A margin of -0.5 grows the box by 0.5, so a first point on the border of the source
          // node passes.
          assertTrue(inside(graph, e.source(), point.ā, point.Ą, -0.5));
        }
        previous = point;
      }
      assertTrue(inside(graph, e.target(), previous.ā, previous.Ą, -0.5));
    }
  }

  /** Whether the segment from a to b passes through the node (sampled, with a margin of 0.5). */
  public static boolean crosses(RA graph, V v, O a, O b) {
    // This samples the 99 inner points t=0.01..0.99. The end points are left out, and an overlap
    // shorter than 1% of the segment can be missed.
    for (int k = 1; k < 100; k++) {
      double t = k / 100.0;
      // A margin of 0.5 shrinks the box, so a segment running along the border is not a crossing.
      if (inside(graph, v, a.ā + t * (b.ā - a.ā), a.Ą + t * (b.Ą - a.Ą), 0.5)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the point lies inside the box of the node shrunk by the margin. */
  public static boolean inside(RA graph, V v, double x, double y, double margin) {
    // The comparisons are strict. For a box with left edge 0 and width 40 and a margin of 0.5, x
    // must lie in (0.5, 39.5).
    return x > graph.Ė(v) + margin && x < graph.Ė(v) + graph.Ē(v) - margin
        && y > graph.ď(v) + margin && y < graph.ď(v) + graph.ę(v) - margin;
  }
}
