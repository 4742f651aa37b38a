package y.G.C;

/**
 * A nested sight patch of the fine segment mode.
 */
class F extends DA {
  /**
   * Carries the same corners and links as DA; only the type differs.
   */
  F(double minX, double minY, double maxX, double maxY, boolean vertical) {
    super(minX, minY, maxX, maxY, vertical);
  }
}
