/*
 * Describes an immutable candidate end of an edge at a node: an offset from the node center that
 * matters only when the candidate is fixed, a direction bit mask, and a cost. The factories build
 * free or fixed candidates, or convert from a port constraint w. Ą(byte) maps the direction bits
 * into the top-to-bottom frame of a layout core. Ą() converts back to a w.
 */
package y.G;

/**
 * A place where an edge may end at a node. A fixed candidate names the exact end point (as an
 * offset from the node center); a free one only the allowed directions. Directions are bits:
 * 1 north, 2 south, 4 east, 8 west; 255 allows every direction. Each candidate has a cost, so a
 * router can prefer the cheaper ones. Instances never change.
 */
public final class Q_2 {
  /** Key of the data provider that gives each edge the candidates at its source. */
  public static final Object Ą = "y.G.Q_2.SOURCE_PORT_CANDIDATES";

  /** Key of the data provider that gives each edge the candidates at its target. */
  public static final Object č = "y.G.Q_2.TARGET_PORT_CANDIDATES";

  private final double x;
  private final double y;
  private final int direction;
  private final double cost;
  private final boolean fixed;

  private Q_2(double x, double y, int direction, double cost, boolean fixed) {
    this.x = x;
    this.y = y;
    this.direction = direction;
    this.cost = cost;
    this.fixed = fixed;
  }

  /** Returns a free candidate for the given directions, with cost 0. */
  public static Q_2 Ă(int direction) {
    return ā(direction, 0.0);
  }

  /** Returns a free candidate for the given directions and cost. */
  public static Q_2 ā(int direction, double cost) {
    // Free candidates get offset (0, 0), which Ă() and ą() then return.
    return new Q_2(0, 0, direction, cost, false);
  }

  /** Returns a fixed candidate at the given offset from the node center, with cost 0. */
  public static Q_2 ā(double x, double y, int direction) {
    return ā(x, y, direction, 0.0);
  }

  /** Returns a fixed candidate at the given offset from the node center. */
  public static Q_2 ā(double x, double y, int direction, double cost) {
    return new Q_2(x, y, direction, cost, true);
  }

  /**
   * Returns the candidate that matches the given port constraint: a free candidate for its side,
   * or for every direction when it allows any side.
   */
  public static Q_2 ā(w constraint) {
    // When ਝ() holds, the mask is 255. Otherwise getSide() is taken as the mask as it stands.
    return Ă(constraint.ਝ() ? 255 : constraint.getSide());
  }

  /** Returns whether this candidate is fixed. */
  public boolean isFixed() {
    return fixed;
  }

  /** Returns whether this candidate allows the given direction bits. */
  public boolean ā(int dir) {
    // True when any bit is shared. A mask of 5 allows a query of 6 (5 & 6 = 4) but not one of 10
    // (5 & 10 = 0).
    return (direction & dir) != 0;
  }

  /** Returns the x offset of the end point from the node center. */
  public double Ă() {
    return x;
  }

  /** Returns the y offset of the end point from the node center. */
  public double ą() {
    return y;
  }

  /** Returns the direction bits. */
  public int getDirection() {
    return direction;
  }

  /**
   * Returns the direction bits as seen by a layout core that works top to bottom, when the layout
   * is turned into the given orientation (0 top to bottom, 1 left to right, 2 bottom to top, 3
   * right to left) afterwards, as the orientation stage ({@link CA}) does.
   */
  public int Ą(byte orientation) {
    // Orientation 0 and the mask 255 return at once. So an unknown orientation throws only for
    // other masks.
    if (orientation == 0 || direction == 255) {
      return direction;
    }
    // the sides in the order north, south, east, west, and where each one lies in the core
    int[] sides = {1, 2, 4, 8};
    int[] core;
    switch (orientation) {
      case 1:
        // core[i] is where sides[i] lands. For orientation 1, north becomes east and east becomes
        // south.
        core = new int[] {4, 8, 2, 1};
        break;
      case 2:
        core = new int[] {2, 1, 4, 8};
        break;
      case 3:
        core = new int[] {8, 4, 1, 2};
        break;
      default:
        throw new IllegalArgumentException("Invalid layout orientation value: " + orientation);
    }
    // Bits above the four sides are kept unchanged. Example: direction 5 (north and east) with
    // orientation 2 gives 2 | 4 = 6.
    int result = direction & ~15;
    for (int i = 0; i < sides.length; i++) {
      if ((direction & sides[i]) != 0) {
        result |= core[i];
      }
    }
    return result;
  }

  /** Returns the cost. */
  public double getCost() {
    return cost;
  }

  /**
   * Returns the port constraint that matches this candidate: strong for a fixed candidate, weak
   * otherwise, for its direction bits (any side when it allows every direction).
   */
  public w Ą() {
    // 255 becomes side 0 for w.ă. Any other mask is cast to a byte, and fixed picks the strength.
    return w.ă(direction == 255 ? (byte) 0 : (byte) direction, fixed);
  }

  public String toString() {
    return "Q_2[" + (fixed ? "fixed at (" + x + ", " + y + "), " : "free, ") + "dir=" + direction
        + ", cost=" + cost + "]";
  }
}
