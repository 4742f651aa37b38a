package com.syvoto.yfiles.geometry;

/**
 * A point whose coordinates can be changed.
 */
public interface IMutablePoint extends IPoint, B_2 {
  /**
   * Sets the x-coordinate.
   */
  void setX(double x);

  /**
   * Sets the y-coordinate.
   */
  void setY(double y);

  /**
   * Same as {@link #setX(double)}.
   */
  default void ģ(double x) {
    // These defaults override the ones in B_2 in the opposite direction, so implementations supply
    // only setX and setY.
    setX(x);
  }

  /**
   * Same as {@link #setY(double)}.
   */
  default void Ģ(double y) {
    setY(y);
  }
}
