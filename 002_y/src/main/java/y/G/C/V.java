package y.G.C;

/**
 * Keys shared by the stages of the bus routing pipeline.
 */
final class V {
  /**
   * Marks the nodes that stand for a single point of a bus (for example a bend or an end of a bus
   * segment) rather than for a real node; the sweep treats them as boxes of size 1x1 around their
   * center.
   */
  static final Object ᆲ = "y.G.C.V.POINT_NODES";

  private V() {
  }
}
