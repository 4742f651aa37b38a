/*
 * Snaps coordinates to a uniform grid. Each query works on one axis chosen by a boolean, true for
 * x, and reduces a range to grid line indices. firstLine rounds the range's minimum up and
 * lastLine rounds its maximum down, with a tolerance of EPSILON in units of spacing, so a bound
 * that lies on a line within that tolerance counts as on it. An empty index interval (first
 * greater than last) means no line fits, and each query then falls back to the range or the point
 * itself.
 */
package y.G.C.A;

/**
 * A grid of equally spaced lines the edge segments are placed on. The lines run through the
 * origin and lie <code>spacing</code> apart in both directions.
 */
public class TA {
  private static final double EPSILON = 1e-6;

  private final double originX;
  private final double originY;
  private final double spacing;

  /**
   * Creates a grid with the given origin and spacing; the spacing has to be positive.
   */
  public TA(double originX, double originY, double spacing) {
    // Rejecting zero matters because every index computation divides by spacing.
    if (spacing <= 0) {
      throw new IllegalArgumentException("Grid spacing must be positive: " + spacing);
    }
    this.originX = originX;
    this.originY = originY;
    this.spacing = spacing;
  }

  /**
   * The x coordinate of the origin.
   */
  public double getOriginX() {
    return originX;
  }

  /**
   * The y coordinate of the origin.
   */
  public double getOriginY() {
    return originY;
  }

  /**
   * The distance between two grid lines.
   */
  public double getSpacing() {
    return spacing;
  }

  private double origin(boolean x) {
    return x ? originX : originY;
  }

  private int firstLine(o range, boolean x) {
    // Example: origin 0, spacing 10 and range [3, 27] give ceil(0.3 - 1e-6) = 1, and lastLine
    // gives floor(2.7 + 1e-6) = 2, so the lines are 10 and 20.
    return (int) Math.ceil((range.getMin() - origin(x)) / spacing - EPSILON);
  }

  private int lastLine(o range, boolean x) {
    return (int) Math.floor((range.getMax() - origin(x)) / spacing + EPSILON);
  }

  private double line(int index, boolean x) {
    return origin(x) + index * spacing;
  }

  /**
   * Tells whether a grid line lies within the range.
   */
  public boolean ā(o range, boolean x) {
    return firstLine(range, x) <= lastLine(range, x);
  }

  /**
   * Returns the part of the range from its first to its last grid line, or the range itself if
   * no grid line lies within it.
   */
  public o Ă(o range, boolean x) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    if (first > last) {
      return range;
    }
    return new o(line(first, x), line(last, x));
  }

  /**
   * Returns the index of a grid line within the range: the first one for mode 0, the last one
   * for mode 1, and the one nearest to the center of the range otherwise. If no grid line lies
   * within the range, the index of the line nearest to its center is returned.
   */
  public int ā(o range, boolean x, int mode) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    // rint rounds halves to even: with origin 0, spacing 10 and center 15 this gives index 2, not
    // 1.
    int center = (int) Math.rint((range.Ă() - origin(x)) / spacing);
    if (first > last) {
      return center;
    }
    if (mode == 0) {
      return first;
    }
    if (mode == 1) {
      return last;
    }
    // Clamps the nearest index into [first, last], so a center beyond the lines picks the closest
    // line that lies in the range.
    return Math.max(first, Math.min(last, center));
  }

  /**
   * Returns the location of the grid line with the given index if it lies within the range,
   * otherwise the grid line within the range nearest to the point, or, without such a line, the
   * point moved into the range.
   */
  public double ā(double point, o range, boolean x, int lineIndex) {
    double location = line(lineIndex, x);
    // This test widens the range by EPSILON in coordinates, whereas firstLine and lastLine allow
    // EPSILON in units of spacing.
    if (location >= range.getMin() - EPSILON && location <= range.getMax() + EPSILON) {
      return location;
    }
    return ā(point, range, x);
  }

  /**
   * Returns the grid line within the range nearest to the point, or, if no grid line lies within
   * the range, the point moved into the range.
   */
  public double ā(double point, o range, boolean x) {
    int first = firstLine(range, x);
    int last = lastLine(range, x);
    if (first > last) {
      return range.ă(point);
    }
    int nearest = (int) Math.rint((point - origin(x)) / spacing);
    return line(Math.max(first, Math.min(last, nearest)), x);
  }

  /**
   * Tells whether a grid line lies within the range of the given piece of a line.
   */
  public boolean ā(i interval) {
    // A vertical piece tests its range against the lines through originY, and any other piece
    // against the lines through originX.
    return ā(interval.getRange(), !interval.isVertical());
  }

  /**
   * Returns the grid line within the range of the given piece of a line that is nearest to the
   * value, or the value moved into the range if no grid line lies within it.
   */
  public double Ă(double value, i interval) {
    return ā(value, interval.getRange(), !interval.isVertical());
  }

  /**
   * Returns how far the value lies from the grid line {@link #Ă(double, i)} picks for it.
   */
  public double ā(double value, i interval) {
    return Math.abs(value - Ă(value, interval));
  }
}
