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
    return Ă(constraint.ਝ() ? 255 : constraint.ਜ());
  }

  /** Returns whether this candidate is fixed. */
  public boolean ā() {
    return fixed;
  }

  /** Returns whether this candidate allows the given direction bits. */
  public boolean ā(int dir) {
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
  public int ă() {
    return direction;
  }

  /** Returns the cost. */
  public double Ć() {
    return cost;
  }

  /**
   * Returns the port constraint that matches this candidate: strong for a fixed candidate, weak
   * otherwise, for its direction bits (any side when it allows every direction).
   */
  public w Ą() {
    return w.ă(direction == 255 ? (byte) 0 : (byte) direction, fixed);
  }

  public String toString() {
    return "Q_2[" + (fixed ? "fixed at (" + x + ", " + y + "), " : "free, ") + "dir=" + direction
        + ", cost=" + cost + "]";
  }
}
