/*
 * Keeps an axis-aligned piece of a line as an o range along the line, plus the coordinate of that
 * line and its orientation. To measure gaps, it turns the piece into a pair of x and y ranges,
 * where the fixed coordinate becomes a single-point range. Merging and the box-border test build
 * on the same fields, and the border test allows a tolerance of 1e-6.
 */
package y.G.C.A;

/**
 * A horizontal or vertical piece of a line: a range of values along the line and the location of
 * the line (its y value for a horizontal interval, its x value for a vertical one).
 */
class i {
  /**
   * Holds the values along the line; o always stores min <= max, so callers may give the ends in
   * either order.
   */
  private final o range;
  private final double location;
  private final boolean vertical;

  /**
   * Creates the interval from <code>from</code> to <code>to</code> on the line at
   * <code>location</code>.
   */
  i(double from, double to, double location, boolean vertical) {
    this(new o(from, to), location, vertical);
  }

  i(o range, double location, boolean vertical) {
    this.range = range;
    this.location = location;
    this.vertical = vertical;
  }

  o getRange() {
    return range;
  }

  double Ă() {
    return range.getMin();
  }

  double ĉ() {
    return range.getMax();
  }

  /**
   * The size of the range.
   */
  double Ĉ() {
    return range.ă();
  }

  /**
   * The location of the line the interval lies on.
   */
  double getLocation() {
    return location;
  }

  boolean isVertical() {
    return vertical;
  }

  /**
   * Whether both intervals have the same range (the location is not compared).
   */
  boolean Ă(i other) {
    // Compares exactly, with no tolerance, unlike ą(i).
    return other != null && range.getMin() == other.range.getMin() && range.getMax() == other.range.getMax();
  }

  /**
   * Whether the range of the other piece lies within the range of this one, widened by 1e-6 on
   * both ends.
   */
  boolean ą(i other) {
    return other != null && other.range.ā(range);
  }

  /**
   * The distance between the two pieces: the gap along x plus the gap along y, 0 when they touch
   * or cross.
   */
  double ć(i other) {
    // Example: horizontal [0,2] at y 5 against vertical [7,9] at x 4 gives x ranges [0,2] and
    // [4,4] (gap 2) and y ranges [5,5] and [7,9] (gap 2), so the result is 4.
    return xRange().Ć(other.xRange()) + yRange().Ć(other.yRange());
  }

  private o xRange() {
    // A vertical piece occupies one x value, so its x extent collapses to a point range.
    return vertical ? new o(location, location) : range;
  }

  private o yRange() {
    return vertical ? range : new o(location, location);
  }

  /**
   * Merges two pieces: the result covers the ranges of both and lies on the line of the first.
   */
  static i Ă(i first, i second) {
    // The location and orientation of the second piece are not used.
    return new i(o.Ă(first.range, second.range), first.location, first.vertical);
  }

  /**
   * True when the piece lies on the border of the given box: a vertical piece on its left or
   * right side, a horizontal piece on its top or bottom side, within the extent of that side.
   */
  static boolean Ă(y.I.M box, i piece) {
    // The same tolerance is used for matching the side and for the extent check. With a box at x 0
    // and width 10, a vertical piece at x 10.0000005 counts as being on the right side.
    final double eps = 1e-6;
    final double minX = box.getX();
    final double minY = box.getY();
    final double maxX = minX + box.ƿ();
    final double maxY = minY + box.ǀ();
    if (piece.vertical) {
      return (Math.abs(piece.location - minX) < eps || Math.abs(piece.location - maxX) < eps)
          && piece.range.getMin() >= minY - eps && piece.range.getMax() <= maxY + eps;
    }
    return (Math.abs(piece.location - minY) < eps || Math.abs(piece.location - maxY) < eps)
        && piece.range.getMin() >= minX - eps && piece.range.getMax() <= maxX + eps;
  }

  public String toString() {
    return (vertical ? "vertical " : "horizontal ") + range + " at " + location;
  }
}
