package y.G.C.A;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.C.NodeAvoidingRouterTest;
import y.G.RA;
import y.I.O;

/**
 * The polyline router routes the edges of a small graph: each edge runs around the nodes that lie
 * between its ends, with horizontal and vertical segments, and still ends at its nodes.
 */
public class PolylineRouterTest {

  @Test
  public void edgesGoAroundNodesInTheirWay() {
    RA graph = new RA();
    V[] node = new V[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 40, 30);
      // This lays out a 3x3 grid of 40x30 boxes with a pitch of 150.
      graph.Ą(node[i], 150 * (i % 3), 150 * (i / 3));
    }
    // Each pair has a grid node on the straight line between its ends: 0-8 passes 4, 0-2 passes 1,
    // and 3-5 passes 4.
    J[] edge = {graph.ā(node[0], node[8]), graph.ā(node[0], node[2]), graph.ā(node[3], node[5])};

    new _A().Ă(graph);

    for (J e : edge) {
      O previous = null;
      for (Object p : graph.č(e)) {
        O point = (O) p;
        if (previous != null) {
          // Coordinates are compared exactly, so any rounding drift counts as a slanted segment.
          assertTrue(e + " has a slanted segment",
              previous.ā == point.ā || previous.Ą == point.Ą);
          for (V v : node) {
            if (v != e.source() && v != e.target()) {
              assertFalse(e + " crosses " + v, NodeAvoidingRouterTest.crosses(graph, v, previous, point));
            }
          }
        } else {
          // A margin of -0.5 grows the box by 0.5, so an end point on the node border still
          // counts.
          assertTrue(NodeAvoidingRouterTest.inside(graph, e.source(), point.ā, point.Ą, -0.5));
        }
        previous = point;
      }
      assertTrue(NodeAvoidingRouterTest.inside(graph, e.target(), previous.ā, previous.Ą, -0.5));
    }
  }
}
