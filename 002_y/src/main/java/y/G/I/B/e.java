package y.G.I.B;

/**
 * Keys of the data maps through which the proxy layouts of this package report the proxy nodes
 * they create, and the control flag of the package. An instance reads the proxy marks of a graph.
 */
public final class e {
  private final y.A.L marks;

  /** Reads the proxy marks from the given map (registered under {@link #Ĉ}); null marks none. */
  public e(y.A.L marks) {
    this.marks = marks;
  }

  /** Returns whether the node is marked as a proxy node. */
  public boolean ā(y.A.V node) {
    // Without a map, no node counts as a proxy.
    return marks != null && marks.Ă(node);
  }

  /** Control flag of this package; its code behaves normally while it is false. */
  static boolean Ć;

  /**
   * Key of a node map that receives, for every proxy node, the source data of the node it stands
   * for.
   */
  static final Object ą = "y.G.I.B.e.PROXY_NODE_SOURCE";

  /** Key of a node map in which every proxy node is marked with true. */
  static final Object Ĉ = "y.G.I.B.e.PROXY_NODE_MARK";
}
