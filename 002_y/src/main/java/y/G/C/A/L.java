/*
 * Bundles what one routing run shares and starts its clock. The constructor stores the graph, the
 * router and the state and records the start time, so the time left counts from when this object
 * is made. Port candidates are built lazily for each edge and cached for the run, and the results
 * object is created once, together with this object.
 */
package y.G.C.A;

/**
 * The data a routing run shares with its phases and penalties: the graph, the router with its
 * settings, the routing state and the time left.
 */
class L {
  private final y.G.mA graph;
  private final _A router;
  private final h state;
  private final long startTime;
  /**
   * Cache for ā(J), keyed by edge. Entries are only ever added, so each edge keeps one vA for as
   * long as this object lives.
   */
  private final java.util.Map portCandidates = new java.util.HashMap();
  private final eA results = new eA();

  /**
   * Creates the data of a run that starts now.
   */
  L(final y.G.mA graph, final _A router, final h state) {
    this.graph = graph;
    this.router = router;
    this.state = state;
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Returns the graph that is routed.
   */
  y.G.mA getGraph() {
    return graph;
  }

  /**
   * Returns the router, which holds the settings of the run.
   */
  _A getRouter() {
    return router;
  }

  /**
   * Returns the routing state of the run.
   */
  h getState() {
    return state;
  }

  /**
   * Returns the milliseconds left of the router's maximum duration, counted from the start of the
   * run; 0 once the time is used up.
   */
  long Ą() {
    final long duration = System.currentTimeMillis() - startTime;
    // Example: a maximum of 1000 ms with 1200 ms elapsed gives max(0, -200) = 0.
    return Math.max(0L, router.getMaximumDuration() - duration);
  }

  /**
   * Returns the provider that marks the group nodes of the graph; without one no node is marked.
   */
  y.A.L ą() {
    final y.A.L groupNodes = graph.Ă(y.G.S.D_2.ā);
    return groupNodes != null ? groupNodes : new y.E.D_2() {
    };
  }

  /**
   * Returns the paths found in the run and their path data.
   */
  eA getResults() {
    return results;
  }

  /**
   * Returns the port candidates of the edge, created on first request from the state and kept
   * for the rest of the run.
   */
  vA ā(final y.A.J e) {
    vA candidates = (vA) portCandidates.get(e);
    if (candidates == null) {
      candidates = new vA(state, e);
      portCandidates.put(e, candidates);
    }
    return candidates;
  }
}
