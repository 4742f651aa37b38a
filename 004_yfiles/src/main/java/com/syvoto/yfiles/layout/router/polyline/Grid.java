package com.syvoto.yfiles.layout.router.polyline;

/**
 * Equidistant grid lines that segments are placed on: the vertical lines lie at
 * <code>originX + k * spacing</code>, the horizontal lines at <code>originY + k * spacing</code>.
 * Where a method takes a boolean axis flag, <code>true</code> means x coordinates (the
 * locations of vertical segments) and <code>false</code> y coordinates.
 */
public class Grid {
  /**
   * Tolerance for rounding errors. In firstLine, lastLine and onLine it is measured in units of
   * spacing; in coerceToLine it is in coordinates.
   */
  private static final double EPSILON = 1e-6;

  private final double originX;
  private final double originY;
  private final double spacing;

  public Grid(double originX, double originY, double spacing) {
    // Line indices are found by dividing by the spacing, so a zero or negative spacing cannot be
    // accepted.
    if (spacing <= 0) {
      throw new IllegalArgumentException("Grid spacing must be positive: " + spacing);
    }
    this.originX = originX;
    this.originY = originY;
    this.spacing = spacing;
  }

  public double getOriginX() {
    return originX;
  }

  public double getOriginY() {
    return originY;
  }

  public double getSpacing() {
    return spacing;
  }

  private double origin(boolean x) {
    return x ? originX : originY;
  }

  private int firstLine(Interval range, boolean x) {
    // Gives the lowest line at or above the range minimum. The tolerance keeps a line the minimum
    // misses only by rounding. Example: origin 0, spacing 10, min 20.0000001 gives
    // ceil(1.999999...) = 2.
    return (int) Math.ceil((range.getMin() - origin(x)) / spacing - EPSILON);
  }

  private int lastLine(Interval range, boolean x) {
    // Gives the highest line at or below the range maximum, with the same tolerance mirrored.
    return (int) Math.floor((range.getMax() - origin(x)) / spacing + EPSILON);
  }

  private double line(int index, boolean x) {
    return origin(x) + index * spacing;
  }

  /**
   * Tells whether a grid line lies within the range.
   */
  public boolean canSnapToGrid(Interval range, boolean x) {
    // Example: origin 0, spacing 10, range [12, 18] gives first 2 and last 1, so no line fits.
    return firstLine(range, x) <= lastLine(range, x);
  }

  /**
   * Same as {@link #canSnapToGrid(Interval, boolean)}.
   */
  public boolean b(Interval range, boolean x) {
    return canSnapToGrid(range, x);
  }

  /**
   * Tells whether both ends of the range lie on grid lines.
   */
  public boolean isAligned(Interval range, boolean x) {
    return onLine(range.getMin(), x) && onLine(range.getMax(), x);
  }

  private boolean onLine(double value, boolean x) {
    double steps = (value - origin(x)) / spacing;
    // The value lies on a line when it is within EPSILON spacings of a whole number of steps.
    return Math.abs(steps - Math.rint(steps)) < EPSILON;
  }

  /**
   * Returns the part of the range from its first to its last grid line, or the range itself if
   * no grid line lies within it.
   */
  public Interval snapToGrid(Interval range, boolean x) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    if (first > last) {
      return range;
    }
    return new Interval(line(first, x), line(last, x));
  }

  /**
   * Returns the index of a grid line within the range: the first one for mode 0, the last one
   * for mode 1, and the one nearest to the center of the range otherwise. If no grid line lies
   * within the range, the index of the line nearest to its center is returned.
   */
  public int getLineIndex(Interval range, boolean x, int mode) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    // This is computed before the empty check because it is also the result when no line fits.
    int center = (int) Math.rint((range.getCenter() - origin(x)) / spacing);
    if (first > last) {
      return center;
    }
    if (mode == 0) {
      return first;
    }
    if (mode == 1) {
      return last;
    }
    return Math.max(first, Math.min(last, center));
  }

  /**
   * Same as {@link #getLineIndex(Interval, boolean, int)}.
   */
  public int b(Interval range, boolean x, int mode) {
    return getLineIndex(range, x, mode);
  }

  /**
   * Returns the location of the grid line with the given index if it lies within the range,
   * otherwise the grid line within the range nearest to the point, or, without such a line, the
   * point moved into the range.
   */
  public double coerceToLine(double point, Interval range, boolean x, int lineIndex) {
    double location = line(lineIndex, x);
    // Accepts a line lying at most EPSILON outside the range, measured in coordinates.
    if (location >= range.getMin() - EPSILON && location <= range.getMax() + EPSILON) {
      return location;
    }
    return b(point, range, x);
  }

  /**
   * Same as {@link #coerceToLine(double, Interval, boolean, int)}.
   */
  public double b(double point, Interval range, boolean x, int lineIndex) {
    return coerceToLine(point, range, x, lineIndex);
  }

  /**
   * Returns the grid line within the range nearest to the point, or, if no grid line lies within
   * the range, the point moved into the range.
   */
  public double b(double point, Interval range, boolean x) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    if (first > last) {
      return range.getClosest(point);
    }
    // The line nearest the point is clamped into [first, last], so the result always stays in the
    // range.
    int nearest = (int) Math.rint((point - origin(x)) / spacing);
    return line(Math.max(first, Math.min(last, nearest)), x);
  }
}
