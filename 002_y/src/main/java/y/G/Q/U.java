package y.G.Q;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.K;

/**
 * Helpers for layerings of the nodes of a graph.
 */
public class U {
  private U() {
  }

  /**
   * Reverses every edge that runs from a higher to a lower layer of the given layering, so that
   * all edges point downwards or stay within a layer, and returns the reversed edges.
   */
  public static A_2 ā(E graph, K layers) {
    A_2 reversed = new A_2();
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      J e = edges[i];
      // Edges inside one layer keep their direction; only edges from a strictly higher layer
      // number to a lower one are reversed.
      if (layers.ā(e.source()) > layers.ā(e.target())) {
        graph.Ą(e);
        reversed.add(e);
      }
    }
    return reversed;
  }
}
