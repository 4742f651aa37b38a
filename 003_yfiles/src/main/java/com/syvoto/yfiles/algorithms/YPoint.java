package com.syvoto.yfiles.algorithms;

/**
 * An immutable point in the plane with double precision coordinates. Points are ordered by their
 * x-coordinate and then by their y-coordinate.
 */
public class YPoint implements Comparable<Object> {
  /**
   * The point (0, 0).
   */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  /**
   * The x-coordinate.
   */
  public final double x;

  /**
   * The y-coordinate.
   */
  public final double y;

  /**
   * Creates the point (0, 0).
   */
  public YPoint() {
    this(0, 0);
  }

  /**
   * Creates a point with the given coordinates.
   */
  public YPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Returns the x-coordinate.
   */
  public final double getX() {
    return x;
  }

  /**
   * Returns the y-coordinate.
   */
  public final double getY() {
    return y;
  }

  /**
   * Returns the euclidean distance to the given point.
   */
  public double distanceTo(YPoint p) {
    return distance(x, y, p.x, p.y);
  }

  /**
   * Returns the euclidean distance to the point with the given coordinates.
   */
  public double distanceTo(double px, double py) {
    return distance(x, y, px, py);
  }

  /**
   * Returns a new point moved by the given offsets.
   */
  public YPoint moveBy(double dx, double dy) {
    return new YPoint(x + dx, y + dy);
  }

  /**
   * Returns the euclidean distance between two points.
   */
  public static double distance(YPoint p1, YPoint p2) {
    return distance(p1.x, p1.y, p2.x, p2.y);
  }

  /**
   * Returns the euclidean distance between the points (x1, y1) and (x2, y2).
   */
  public static double distance(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the point that lies in the middle between the two points.
   */
  public static YPoint midPoint(YPoint p1, YPoint p2) {
    // The coordinates are averaged separately.
    return new YPoint((p1.x + p2.x) * 0.5, (p1.y + p2.y) * 0.5);
  }

  /**
   * Returns the point whose coordinates are the sums of the coordinates of the two points.
   */
  public static YPoint add(YPoint p1, YPoint p2) {
    return new YPoint(p1.x + p2.x, p1.y + p2.y);
  }

  /**
   * Returns the point with x- and y-coordinate exchanged.
   */
  public static YPoint swap(YPoint p) {
    return new YPoint(p.y, p.x);
  }

  /**
   * Compares by x-coordinate first and then by y-coordinate.
   */
  @Override
  public int compareTo(Object o) {
    // An argument that is not a YPoint makes this cast throw ClassCastException.
    YPoint p = (YPoint) o;
    if (x < p.x) {
      return -1;
    }
    if (x > p.x) {
      return 1;
    }
    return y < p.y ? -1 : (y > p.y ? 1 : 0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YPoint)) {
      return false;
    }
    YPoint p = (YPoint) o;
    return x == p.x && y == p.y;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 maps -0.0 to 0.0, keeping the hash consistent with the == comparison in equals.
    long bits = Double.doubleToLongBits(x + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(y + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "X: " + x + " Y: " + y;
  }
}
