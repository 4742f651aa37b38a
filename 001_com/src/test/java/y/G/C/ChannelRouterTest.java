/*
 * Builds four nodes and two edges, runs a channel router with threshold 2, and checks that the
 * first and last point read for each edge lie within its source and target nodes.
 */
package y.G.C;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.RA;
import y.I.O;

/** With a threshold below 4 the channel router still ends and routes the edges to their nodes. */
public class ChannelRouterTest {

  @Test(timeout = 60000)
  public void smallThresholdStillRoutes() {
    RA graph = new RA();
    V[] node = new V[4];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 40, 30);
      // The arguments 150 * (i % 2) and 150 * (i / 2) give (0, 0), (150, 0), (0, 150) and (150,
      // 150) for i from 0 to 3.
      graph.Ą(node[i], 150 * (i % 2), 150 * (i / 2));
    }
    J[] edge = {graph.ā(node[0], node[3]), graph.ā(node[1], node[2])};

    ChannelRouter router = new ChannelRouter(new Z());
    router.setThreshold(2);
    router.Ă(graph);

    for (J e : edge) {
      // first keeps the first element of the sequence and last ends as the final one, giving the
      // two ends of the edge's points.
      O first = null;
      O last = null;
      for (Object p : graph.č(e)) {
        last = (O) p;
        if (first == null) {
          first = last;
        }
      }
      assertTrue(NodeAvoidingRouterTest.inside(graph, e.source(), first.ā, first.Ą, -0.5));
      assertTrue(NodeAvoidingRouterTest.inside(graph, e.target(), last.ā, last.Ą, -0.5));
    }
  }
}
