package y.J;

/**
 * A {@link tB} that walks the edges at the group node: when the group has been added it calls
 * {@link #Ă(y.A.J, y.A.V)} for each edge that passes the filter {@link #ā(y.A.J, gA)}, and when
 * the group is about to be removed it calls {@link #ā(y.A.J, y.A.V)} for each such edge and then
 * {@link #ā(y.A.V)}. Subclasses record what they need of an edge in the first hook and apply it in
 * the second; this base takes no action of its own in the hooks.
 */
public class n implements tB {
  public void onNodeAdded(y.A.V group) {
    gA graph = graphOf(group);
    // A group outside a gA gets no edge calls when added. When it is removed its edges are
    // skipped, but ā(group) still runs.
    if (graph == null) {
      return;
    }
    for (y.A.X edges = group.edges(); edges.ă(); edges.Ă()) {
      y.A.J edge = edges.ċ();
      if (ā(edge, graph)) {
        Ă(edge, group);
      }
    }
  }

  public void onNodeRemoved(y.A.V group) {
    gA graph = graphOf(group);
    if (graph != null) {
      for (y.A.X edges = group.edges(); edges.ă(); edges.Ă()) {
        y.A.J edge = edges.ċ();
        if (ā(edge, graph)) {
          ā(edge, group);
        }
      }
    }
    ā(group);
  }

  private static gA graphOf(y.A.V node) {
    return node.getGraph() instanceof gA ? (gA) node.getGraph() : null;
  }

  /** Returns whether the edge is looked after; this base looks after every edge. */
  protected boolean ā(y.A.J edge, gA graph) {
    // Null edges are the only ones left out.
    return edge != null;
  }

  /** Called for each edge at the group once the group has been added; no action by default. */
  protected void Ă(y.A.J edge, y.A.V group) {
  }

  /** Called for each edge at the group before the group is removed; no action by default. */
  protected void ā(y.A.J edge, y.A.V group) {
  }

  /** Called when the group has been dealt with and is about to be removed; no action by default. */
  public void ā(y.A.V group) {
  }
}
