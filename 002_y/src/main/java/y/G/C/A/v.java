package y.G.C.A;

/**
 * Marks the edges of a scope (see {@link _A#ĵ(byte)}) as selected edges, so that a router run in
 * scope 2 routes the same edges: in scope 0 every edge, in scope 2 the edges the edge provider
 * marks, in scope 4 the edges at a node the node provider marks.
 */
class v extends y.E.D_2 {
  private final byte scope;
  private final y.A.L selectedNodes;
  private final y.A.L selectedEdges;

  v(final byte scope, final y.A.L selectedNodes, final y.A.L selectedEdges) {
    this.scope = scope;
    this.selectedNodes = selectedNodes;
    this.selectedEdges = selectedEdges;
  }

  public Object Ą(final Object edge) {
    return Boolean.valueOf(Ă(edge));
  }

  public boolean Ă(final Object edge) {
    if (scope == 2) {
      // In scope 2 a missing edge set selects no edge.
      return selectedEdges != null && selectedEdges.Ă(edge);
    }
    if (scope == 4) {
      final y.A.J e = (y.A.J) edge;
      // An edge counts when either of its end nodes is marked.
      return selectedNodes != null && (selectedNodes.Ă(e.source()) || selectedNodes.Ă(e.target()));
    }
    // Every scope other than 2 and 4, not only 0, selects all edges.
    return true;
  }
}
