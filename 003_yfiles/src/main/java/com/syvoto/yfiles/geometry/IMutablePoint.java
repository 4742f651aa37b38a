package com.syvoto.yfiles.geometry;

/**
 * A point whose coordinates can be changed.
 */
public interface IMutablePoint extends IPoint {
  /**
   * Sets the x-coordinate.
   */
  void setX(double x);

  /**
   * Sets the y-coordinate.
   */
  void setY(double y);
}
