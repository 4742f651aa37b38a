package com.syvoto.yfiles.geometry;

import java.awt.geom.Point2D;

/**
 * A point in two-dimensional space, given by its x- and y-coordinate.
 */
public interface IPoint extends V {
  /**
   * Returns the x-coordinate.
   */
  double getX();

  /**
   * Returns the y-coordinate.
   */
  double getY();

  /**
   * Returns the current coordinates of this point as an immutable {@link PointD}.
   */
  default PointD toPointD() {
    // Reads both coordinates once, so the returned value keeps them when this point changes later.
    return new PointD(getX(), getY());
  }

  /**
   * Returns the current coordinates of this point as a {@link Point2D}.
   */
  default Point2D toPoint2D() {
    return new Point2D.Double(getX(), getY());
  }

  /**
   * Same as {@link #getX()}.
   */
  default double ڊ() {
    return getX();
  }

  /**
   * Same as {@link #getY()}.
   */
  default double ڈ() {
    return getY();
  }
}
