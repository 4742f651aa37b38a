package y.F;

import y.A.E;
import y.A.J;
import y.A.V;

/**
 * Tests of graph properties.
 */
public class y_2 {
  private y_2() {
  }

  /** Returns whether the graph has no directed cycle (self-loops count as cycles). */
  public static boolean Ă(E graph) {
    int n = graph.Ĝ();
    int[] inDegree = new int[n];
    V[] nodes = graph.ğ();
    // The degrees are copied so that the graph is not changed; the decrements below use w.index(),
    // so nodes[i] must have index i.
    for (int i = 0; i < n; i++) {
      inDegree[i] = nodes[i].inDegree();
    }
    y.A.W queue = new y.A.W();
    for (int i = 0; i < n; i++) {
      if (inDegree[i] == 0) {
        queue.add(nodes[i]);
      }
    }
    int visited = 0;
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      visited++;
      // A node with a self-loop has in-degree at least 1 from itself and is never queued.
      for (J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        V w = e.target();
        if (--inDegree[w.index()] == 0) {
          queue.add(w);
        }
      }
    }
    // Nodes on a cycle, or behind one, never reach in-degree 0: for a->b, b->c, c->b only a is
    // visited, and 1 is not 3.
    return visited == n;
  }

  /** Returns whether the graph has a directed cycle. */
  public static boolean Č(E graph) {
    return !Ă(graph);
  }

  /** Returns whether the graph is connected (edge directions ignored); an empty graph counts as connected. */
  public static boolean ĉ(E graph) {
    return U.ą(graph);
  }
}
