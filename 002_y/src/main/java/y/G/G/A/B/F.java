package y.G.G.A.B;

/**
 * An algorithm that finds the edges to take out of a graph so that the rest can be laid out as a
 * planar subgraph. It runs either on the layout data ({@link A_2}) or on a routing helper; an
 * implementation overrides one of the two, and the other one is passed on to it.
 */
public interface F {
  /**
   * Returns the edges that the last run took out of the graph.
   */
  y.A.A_2 č();

  /**
   * Runs on the graph of the layout data; unless overridden, this runs {@link #ā(RoutingHelper)}.
   */
  default void ā(final A_2 data) {
    // The two defaults call each other. An implementation that overrides neither recurses until
    // the stack overflows.
    ā((RoutingHelper) data);
  }

  /**
   * Runs on the graph of the helper; unless overridden, this runs {@link #ā(A_2)} on layout data
   * that shares the helper's graph, cluster tree and router.
   */
  default void ā(final RoutingHelper helper) {
    // Layout data is passed on as it is, with no wrapper.
    if (helper instanceof A_2) {
      ā((A_2) helper);
      return;
    }
    // The temporary data shares the helper's graph and cluster tree, so changes to the graph stay
    // visible to the caller.
    final A_2 data = new A_2((y.G.mA) helper.getGraph(), helper.getNodeInfo());
    data.ā(helper.getRouter());
    ā(data);
    // The states the temporary data kept during the run are cleared once the run is over.
    data.clearStates();
  }
}
