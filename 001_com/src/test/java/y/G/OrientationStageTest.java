/*
 * Builds a four-node diamond, runs it through CA built with byte 1 around y.G.K.V, and then checks
 * the spacing along Ė and Đ and that node 0's Ē is unchanged.
 */
package y.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.J;
import y.A.V;

/** A top-to-bottom core run inside the orientation stage gives a drawing that flows left to right. */
public class OrientationStageTest {

  @Test
  public void leftToRightTurnsTheLayersIntoColumns() {
    RA graph = new RA();
    V[] node = new V[4];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 40, 20);
    }
    J[] edge = {graph.ā(node[0], node[1]), graph.ā(node[0], node[2]), graph.ā(node[1], node[3]),
        graph.ā(node[2], node[3])};

    CA stage = new CA((byte) 1);
    stage.ć(new y.G.K.V());
    stage.Ă(graph);

    for (J e : edge) {
      // 40 is the first argument each node got, so every target must start at least that far along
      // Ė from its source.
      assertTrue(graph.Ė(e.target()) >= graph.Ė(e.source()) + 40);
    }
    // The branch nodes 1 and 2 share Ĕ and differ in Đ by at least 20.
    assertEquals(graph.Ĕ(node[1]), graph.Ĕ(node[2]), 1e-6);
    assertTrue(Math.abs(graph.Đ(node[1]) - graph.Đ(node[2])) >= 20);
    // Ē of node 0 still equals 40 afterwards.
    assertEquals(40, graph.Ē(node[0]), 1e-6);
  }
}
