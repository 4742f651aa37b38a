package y.G;

/**
 * Runs a layout algorithm on a copy ({@link g}) of a graph, so the graph is changed only when the
 * algorithm has finished, or not at all. The graph has to be given as an {@link mA}, which serves
 * both as the view of its data ({@link y.A.B_2}) and as its layout ({@link X}).
 */
public class gA {
  private final y_2 core;

  public gA(final y_2 core) {
    this.core = core;
  }

  /**
   * Lays out a copy of the graph and then writes the geometry of the copy back to the graph.
   */
  public void ċ(final y.A.B_2 helper, final X graph) {
    final g copy = new g(graphOf(helper, graph));
    // If the core throws, Į is never reached and the graph stays unchanged.
    core.Ă(copy);
    copy.Į();
  }

  /**
   * Lays out a copy of the graph and returns the layout of the copy; the graph stays as it is.
   */
  public X Ċ(final y.A.B_2 helper, final X graph) {
    final g copy = new g(graphOf(helper, graph));
    core.Ă(copy);
    // The copy is returned without writing its geometry back.
    return copy;
  }

  private static mA graphOf(final y.A.B_2 helper, final X graph) {
    // The helper is used when it is an mA and the graph is the same object or missing. Otherwise
    // the graph itself has to be an mA.
    if (helper instanceof mA && (graph == helper || graph == null)) {
      return (mA) helper;
    }
    if (graph instanceof mA) {
      return (mA) graph;
    }
    throw new IllegalArgumentException("The graph has to be given as a layout graph (mA)");
  }
}
