package y.J;

/**
 * Helpers for the selection of a graph ({@link gA}).
 */
public class Z {
  private Z() {
  }

  /**
   * Returns a data provider that tells for the nodes and edges of the graph whether they are
   * selected (Boolean values); other objects read as not selected.
   */
  public static y.A.L Ą(final gA graph) {
    // The provider asks the graph on every query, so it follows later changes of the selection.
    return new y.E.D_2() {
      public Object Ą(final Object dataHolder) {
        if (dataHolder instanceof y.A.V) {
          return Boolean.valueOf(graph.ģ((y.A.V) dataHolder));
        }
        if (dataHolder instanceof y.A.J) {
          return Boolean.valueOf(graph.ě((y.A.J) dataHolder));
        }
        // Any other object, null included, gives FALSE rather than null.
        return Boolean.FALSE;
      }
    };
  }

  /** Selects the node. */
  public static void Ă(final gA graph, final y.A.V node) {
    graph.ā(node, true);
  }

  /**
   * Listens to a graph and to its events and calls {@link #ā(gA)} for each of them, for example
   * to follow changes of the selection.
   */
  public abstract static class D_2 implements d, y.A.Z {
    public void ā(final FB event) {
      ā(event.ă());
    }

    public void ā(final y.A.C_2 event) {
      // Events whose source is not a gA are ignored.
      if (event.Ă() instanceof gA) {
        ā((gA) event.Ă());
      }
    }

    /** Called with the graph after each event. */
    protected abstract void ā(gA graph);
  }
}
