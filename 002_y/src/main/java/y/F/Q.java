package y.F;

/**
 * Lets long running algorithms on a graph be stopped. Algorithms ask {@link #ą()} at safe points;
 * a stop is requested by interrupting the thread that runs the algorithm. The handler of a graph
 * is kept as a data provider of the graph, so algorithms working on the same graph share it.
 */
public class Q {
  /**
   * Control flag; the code that reads it takes its normal path while it is false.
   */
  public static boolean ć;

  /** Key of the data provider that holds the handler of a graph. */
  private static final Object KEY = "y.F.Q.ABORT_HANDLER";

  /**
   * Handlers are created only through ą(graph), so a graph holds at most one at a time.
   */
  private Q() {
  }

  /** Returns the handler of the graph, registering a new one when the graph has none yet. */
  public static Q ą(y.A.E graph) {
    y.A.L provider = graph.Ă(KEY);
    // A provider under the key that holds something other than a Q is replaced by a new handler.
    Object handler = provider == null ? null : provider.Ą(graph);
    if (handler instanceof Q) {
      return (Q) handler;
    }
    Q q = new Q();
    // Registering the new handler replaces any data provider the graph had under this key.
    graph.ā(KEY, y.E.I.ā(q));
    return q;
  }

  /** Lets the second graph share the handler of the first one. */
  public static void ā(y.A.E from, y.A.E to) {
    // Any handler the second graph had before is replaced.
    to.ā(KEY, y.E.I.ā(ą(from)));
  }

  /** Returns whether a stop has been requested: the running thread has been interrupted. */
  public boolean ą() {
    // isInterrupted leaves the interrupt flag set, so every later check still sees the stop.
    return Thread.currentThread().isInterrupted();
  }
}
