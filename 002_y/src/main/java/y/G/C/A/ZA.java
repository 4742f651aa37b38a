package y.G.C.A;

/**
 * Fixes the edges of the scope of a router for a route that is started outside of a running
 * route: the marks of the scope are copied into an edge map of the graph, which is registered in
 * place of the providers of the scope, so that later changes of those providers do not change the
 * edges that are routed. {@link #ā(y.G.mA)} disposes the map again.
 */
class ZA {
  private y.A.M marks;

  /**
   * Creates the binder for the given router.
   */
  ZA(final _A router) {
  }

  /**
   * Copies for each edge of the graph whether the given selection marks it into a new edge map of
   * the graph and returns that map; null if the graph has no edges.
   */
  y.A.L Ă(final y.G.mA graph, final _A router, final y.A.L selection) {
    // A map left by an earlier call is disposed first, so repeated calls leave at most one map
    // alive.
    ā(graph);
    // With no edges no map is made, and a later ā(graph) does nothing.
    if (graph.Ċ() == 0) {
      return null;
    }
    marks = graph.ġ();
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final y.A.J edge = it.ċ();
      marks.ā(edge, selection.Ă(edge));
    }
    return marks;
  }

  /**
   * Disposes the edge map made by {@link #Ă(y.G.mA, _A, y.A.L)}, if any.
   */
  void ā(final y.G.mA graph) {
    if (marks != null) {
      graph.ā(marks);
      // Cleared so that a second ā(graph) does not dispose the same map again.
      marks = null;
    }
  }
}
