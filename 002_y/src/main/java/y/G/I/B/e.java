package y.G.I.B;

/**
 * Keys of the data maps through which the proxy layouts of this package report the proxy nodes
 * they create, and the control flag of the package.
 */
final class e {
  private e() {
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
