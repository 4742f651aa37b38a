package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A straight line segment of the bus routing, given by its first point (x1, y1) and its second
 * point (x2, y2). The points are kept in the order given.
 */
class bb {
  private final double x1;
  private final double y1;
  private final double x2;
  private final double y2;

  /**
   * Creates the segment from (x1, y1) to (x2, y2).
   */
  bb(double x1, double y1, double x2, double y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  /**
   * Creates the segment between the two points.
   */
  bb(YPoint first, YPoint second) {
    // Only the coordinates are kept, not the point objects.
    this(first.getX(), first.getY(), second.getX(), second.getY());
  }

  /**
   * Returns the x coordinate of the first point.
   */
  double getX1() {
    return x1;
  }

  /**
   * Returns the y coordinate of the first point.
   */
  double getY1() {
    return y1;
  }

  /**
   * Returns the x coordinate of the second point.
   */
  double getX2() {
    return x2;
  }

  /**
   * Returns the y coordinate of the second point.
   */
  double getY2() {
    return y2;
  }

  /**
   * Same as {@link #getX1()}.
   */
  double c() {
    return x1;
  }

  /**
   * Same as {@link #getY1()}.
   */
  double h() {
    return y1;
  }

  /**
   * Same as {@link #getX2()}.
   */
  double b() {
    return x2;
  }

  /**
   * Same as {@link #getY2()}.
   */
  double e() {
    return y2;
  }

  /**
   * Returns the first point.
   */
  YPoint getFirstPoint() {
    // A new point is built on each call from the stored coordinates.
    return new YPoint(x1, y1);
  }

  /**
   * Returns the second point.
   */
  YPoint getSecondPoint() {
    return new YPoint(x2, y2);
  }

  /**
   * Same as {@link #getFirstPoint()}.
   */
  YPoint f() {
    return getFirstPoint();
  }

  /**
   * Same as {@link #getSecondPoint()}.
   */
  YPoint g() {
    return getSecondPoint();
  }

  /**
   * Checks whether the bounding boxes of this segment and the other one intersect; touching
   * boxes count as intersecting.
   */
  boolean b(bb other) {
    // Each axis compares the minimum of one segment with the maximum of the other, both ways, so
    // point order does not matter. Example: x ranges 0..10 and 10..20 give 0 <= 20 and 10 <= 10,
    // so touching boxes count.
    return Math.min(x1, x2) <= Math.max(other.x1, other.x2)
        && Math.min(other.x1, other.x2) <= Math.max(x1, x2)
        && Math.min(y1, y2) <= Math.max(other.y1, other.y2)
        && Math.min(other.y1, other.y2) <= Math.max(y1, y2);
  }
}
