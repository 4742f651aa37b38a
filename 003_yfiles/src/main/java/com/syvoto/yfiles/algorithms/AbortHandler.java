package com.syvoto.yfiles.algorithms;

/**
 * Lets a running algorithm be stopped or cancelled. The algorithm calls {@link #check()} at safe
 * points: once {@link #cancel()} was called, the check throws an {@link AlgorithmAbortedException};
 * once {@link #stop()} was called, the check returns <code>true</code> and the algorithm should
 * finish quickly with the result it has. The handler for a graph is registered under
 * {@link #ABORT_HANDLER_DPKEY}.
 */
public class AbortHandler {
  /**
   * The key under which the abort handler of a graph is registered.
   */
  public static final GraphDpKey<AbortHandler> ABORT_HANDLER_DPKEY =
      new GraphDpKey<AbortHandler>(AbortHandler.class, AbortHandler.class, "AbortHandlerDpKey");

  /**
   * The fields are volatile so that a cancel or stop from another thread is seen by the next check
   * on the algorithm thread.
   */
  private volatile boolean cancelled;
  private volatile boolean stopped;

  /**
   * Creates a handler that is not cancelled.
   */
  public AbortHandler() {
  }

  /**
   * Asks the algorithm to terminate immediately; its next {@link #check()} throws.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Asks the algorithm to finish early; its next {@link #check()} returns <code>true</code>.
   */
  public void stop() {
    stopped = true;
  }

  /**
   * Tells whether {@link #cancel()} was called.
   */
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Throws an {@link AlgorithmAbortedException} if the algorithm was cancelled.
   * @return whether the algorithm was asked to stop early
   */
  public boolean check() {
    // Cancel takes precedence: once cancelled, the check throws even if stop was also called.
    if (cancelled) {
      throw new AlgorithmAbortedException("The algorithm was cancelled.");
    }
    return stopped;
  }

  /**
   * Returns the handler registered at the graph, or a new handler that is never cancelled if there
   * is none.
   */
  public static AbortHandler getFromGraph(Graph graph) {
    IDataProvider dp = graph.getDataProvider(ABORT_HANDLER_DPKEY);
    Object handler = dp != null ? dp.get(graph) : null;
    // A handler made here is not registered at the graph. Cancelling it reaches no other caller,
    // and a later call returns another new handler.
    return handler instanceof AbortHandler ? (AbortHandler) handler : new AbortHandler();
  }

  /**
   * Registers the handler of <code>source</code> at <code>target</code> too, so that both graphs
   * are cancelled together. Nothing happens if <code>source</code> has no handler.
   */
  public static void copyHandler(Graph source, Graph target) {
    IDataProvider dp = source.getDataProvider(ABORT_HANDLER_DPKEY);
    if (dp != null && dp.get(source) instanceof AbortHandler) {
      // The constant provider hands out the same instance, so cancelling or stopping it affects
      // both graphs.
      target.addDataProvider(ABORT_HANDLER_DPKEY, DataProviders.createConstantDataProvider(dp.get(source)));
    }
  }

  /**
   * Tells whether the algorithm on the graph was asked to stop early or was cancelled, without
   * throwing.
   */
  public static boolean check(Graph graph) {
    AbortHandler handler = getFromGraph(graph);
    // The fields are read directly so that a cancel is reported as true instead of thrown.
    return handler.stopped || handler.cancelled;
  }
}
