/*
 * Builds five nodes linked by six index pairs, runs V only after its ā accepts the graph, and then
 * checks the ď order along each link and the placement of the two middle branch nodes.
 */
package y.G.K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.G.RA;

/** A series-parallel graph is drawn top to bottom: every edge points down, parallel branches side by side. */
public class SeriesParallelLayouterTest {

  @Test
  public void edgesPointDownAndBranchesStandApart() {
    RA graph = new RA();
    y.A.V[] node = new y.A.V[5];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      graph.Ă(node[i], 37 * i % 100, 53 * i % 90);
    }
    // Pairs 0-1, 0-2, 1-3 and 2-3 form a diamond, 3-4 follows it in series, and 0-4 runs parallel
    // to that whole chain.
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {0, 4}};
    J[] edge = new J[edges.length];
    for (int i = 0; i < edges.length; i++) {
      edge[i] = graph.ā(node[edges[i][0]], node[edges[i][1]]);
    }

    V layout = new V();
    assertTrue(layout.ā(graph));
    layout.Ă(graph);

    for (J e : edge) {
      // 30 is the same second argument given to every node, so each target must sit at least that
      // far below its source.
      assertTrue(graph.ď(e.target()) >= graph.ď(e.source()) + 30);
    }
    // Nodes 1 and 2 are the two diamond branches: they share ď and lie at least 30 apart in Ĕ.
    assertEquals(graph.ď(node[1]), graph.ď(node[2]), 0.001);
    assertTrue(Math.abs(graph.Ĕ(node[1]) - graph.Ĕ(node[2])) >= 30);
  }
}
