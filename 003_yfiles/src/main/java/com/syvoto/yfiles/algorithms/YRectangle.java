package com.syvoto.yfiles.algorithms;

/**
 * An immutable axis-parallel rectangle given by its upper left corner, its width and its height.
 * It is a {@link YDimension} with a location.
 */
public class YRectangle extends YDimension implements IPlaneObject {
  /**
   * The x-coordinate of the upper left corner.
   */
  public final double x;
  /**
   * The y-coordinate of the upper left corner.
   */
  public final double y;

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public YRectangle(double x, double y, double width, double height) {
    super(width, height);
    this.x = x;
    this.y = y;
  }

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public YRectangle(YPoint location, YDimension size) {
    this(location.x, location.y, size.width, size.height);
  }

  public final double getX() {
    return x;
  }

  public final double getY() {
    return y;
  }

  /**
   * Returns the upper left corner.
   */
  public YPoint getLocation() {
    return new YPoint(x, y);
  }

  /**
   * Returns the size.
   */
  public YDimension getSize() {
    return new YDimension(width, height);
  }

  /**
   * Returns the center.
   */
  public YPoint getCenter() {
    return new YPoint(x + width * 0.5, y + height * 0.5);
  }

  /**
   * Returns this rectangle.
   */
  @Override
  public YRectangle getBoundingBox() {
    return this;
  }

  /**
   * Tells whether the point lies in the rectangle (borders included).
   */
  public boolean contains(double px, double py) {
    return contains(x, y, width, height, px, py, true);
  }

  /**
   * Tells whether the point lies in the rectangle (borders included).
   */
  public boolean contains(YPoint p) {
    return contains(p.x, p.y);
  }

  /**
   * Tells whether the given rectangle lies completely in this rectangle (borders included).
   */
  public boolean contains(YRectangle r) {
    // For an axis-parallel rectangle, containing two opposite corners means containing all of it.
    return contains(r.x, r.y) && contains(r.x + r.width, r.y + r.height);
  }

  /**
   * Returns the manhattan distance between the borders of this and the given rectangle (0 for
   * rectangles that intersect).
   */
  public double getManhattanDistance(YRectangle r) {
    // dx is the gap along x, or 0 if the x-ranges overlap. Example: (0, 0, 10, 10) and (13, 14, 5,
    // 5) give dx = 3 and dy = 4, so the Manhattan distance is 7 and the Euclidean distance is 5.
    double dx = Math.max(0, Math.max(r.x - (x + width), x - (r.x + r.width)));
    double dy = Math.max(0, Math.max(r.y - (y + height), y - (r.y + r.height)));
    return dx + dy;
  }

  /**
   * Returns the euclidean distance between the borders of this and the given rectangle (0 for
   * rectangles that intersect).
   */
  public double getEuclideanDistance(YRectangle r) {
    double dx = Math.max(0, Math.max(r.x - (x + width), x - (r.x + r.width)));
    double dy = Math.max(0, Math.max(r.y - (y + height), y - (r.y + r.height)));
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Tells whether the point (px, py) lies in the rectangle (x, y, w, h), borders included.
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py) {
    return contains(x, y, w, h, px, py, true);
  }

  /**
   * Tells whether the point (px, py) lies in the rectangle (x, y, w, h). With
   * <code>closed</code> the borders belong to the rectangle, otherwise they do not.
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py, boolean closed) {
    if (closed) {
      // y grows downward, so y is the top border and y + h is the bottom one.
      return px >= x && py >= y && px <= x + w && py <= y + h;
    }
    return px > x && py > y && px < x + w && py < y + h;
  }

  /**
   * Tells whether the two rectangles have a common point (touching borders count).
   */
  public static boolean intersects(YRectangle r1, YRectangle r2) {
    // The comparisons use <=, so rectangles that only share a border or a corner count as
    // intersecting.
    return r1.x <= r2.x + r2.width && r2.x <= r1.x + r1.width
        && r1.y <= r2.y + r2.height && r2.y <= r1.y + r1.height;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YRectangle)) {
      return false;
    }
    YRectangle r = (YRectangle) o;
    return x == r.x && y == r.y && width == r.width && height == r.height;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 maps -0.0 to 0.0, keeping the hash consistent with equals.
    long bits = Double.doubleToLongBits(x + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(y + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(width + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(height + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "X: " + x + " Y: " + y + " width: " + width + " height: " + height;
  }
}
