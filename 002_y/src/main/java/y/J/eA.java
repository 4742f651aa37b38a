package y.J;

/**
 * Tells and sets the side of its node that an end of an edge lies on. The sides are
 * {@link #NORTH}, {@link #SOUTH}, {@link #EAST} and {@link #WEST}; 0 (or any other value) names no
 * side.
 */
public final class eA {
  /** The upper side of the node. */
  public static final byte NORTH = 1;
  /** The lower side of the node. */
  public static final byte SOUTH = 2;
  /** The right side of the node. */
  public static final byte EAST = 4;
  /** The left side of the node. */
  public static final byte WEST = 8;

  private eA() {
  }

  /**
   * Returns the side of its node that the source (or target) end of the edge lies on, judged by
   * the direction of the end point from the node center. If a side is given, the end point is
   * first moved onto that side of the node border (keeping its place along the side, within the
   * node) and that side is returned.
   * @param graph the graph of the edge; not needed, the realizer knows its nodes (may be null)
   */
  public static byte ā(final gA graph, final y_2 realizer, final boolean source, final byte side) {
    // The end point is an offset from the node center, which is why the sides lie at plus or minus
    // half the width and height.
    final LA node = source ? realizer.getSourceRealizer() : realizer.getTargetRealizer();
    final y.I.O offset = source ? realizer.getSourcePoint() : realizer.getTargetPoint();
    if (node == null) {
      // Without a node there is nothing to measure against. The point is left alone and the given
      // side is returned.
      return side;
    }
    final double hw = node.getWidth() / 2;
    final double hh = node.getHeight() / 2;
    double dx = offset.x;
    double dy = offset.y;
    switch (side) {
      case NORTH:
        dy = -hh;
        // This keeps the point within the side. For a node 40 wide, an x offset of 30 becomes 20.
        dx = clamp(dx, hw);
        break;
      case SOUTH:
        dy = hh;
        dx = clamp(dx, hw);
        break;
      case EAST:
        dx = hw;
        dy = clamp(dy, hh);
        break;
      case WEST:
        dx = -hw;
        dy = clamp(dy, hh);
        break;
      default:
        // With no side given, the side is only judged and the end point is not moved.
        return sideOf(dx, dy, hw, hh);
    }
    if (source) {
      realizer.setSourcePoint(new y.I.O(dx, dy));
    } else {
      realizer.setTargetPoint(new y.I.O(dx, dy));
    }
    return side;
  }

  private static double clamp(final double value, final double half) {
    return Math.max(-half, Math.min(half, value));
  }

  /** Returns the side the offset from the center points to, measured against the node's size. */
  private static byte sideOf(final double dx, final double dy, final double hw, final double hh) {
    // A zero size would divide by zero, so the raw offset is compared instead.
    final double rx = hw > 0 ? dx / hw : dx;
    final double ry = hh > 0 ? dy / hh : dy;
    // Ties go to east or west. The offset (10,5) on a 20x10 node gives ratios 1 and 1, so the
    // result is EAST.
    if (Math.abs(rx) >= Math.abs(ry)) {
      return rx >= 0 ? EAST : WEST;
    }
    return ry >= 0 ? SOUTH : NORTH;
  }
}
