package y.G.C;

/**
 * A straight segment of a bus from (x1, y1) to (x2, y2).
 */
class j {
  private final double x1;
  private final double y1;
  private final double x2;
  private final double y2;

  j(double x1, double y1, double x2, double y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  double Ă() {
    return x1;
  }

  double ć() {
    return y1;
  }

  double ā() {
    return x2;
  }

  double Ą() {
    return y2;
  }

  /**
   * The start point (x1, y1).
   */
  y.I.O ă() {
    // A new point is built on every call, so changing it does not alter the segment.
    return new y.I.O(x1, y1);
  }

  /**
   * The end point (x2, y2).
   */
  y.I.O ą() {
    return new y.I.O(x2, y2);
  }

  public String toString() {
    // Prints, for example, "[0.0, 1.0] -> [2.0, 1.0]".
    return "[" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
  }
}
