package y.G.G.D;

/**
 * Tells which areas around a node labels placed next to it must keep free.
 */
public interface J {
  /**
   * Returns the boxes ({@link y.I.M}) that the labels at the node must not overlap.
   */
  y.A.b ā(y.G.mA graph, y.A.V node);
}
