package com.syvoto.yfiles.geometry;

/**
 * A point whose coordinates can be changed, as the view code names it; {@link IMutablePoint}
 * extends it.
 */
public interface B_2 extends V {
  /**
   * Sets the x-coordinate.
   */
  void ģ(double x);

  /**
   * Sets the y-coordinate.
   */
  void Ģ(double y);

  /**
   * Same as {@link #ģ(double)}.
   */
  default void setX(double x) {
    // An implementation has to override either this or ģ; IMutablePoint makes setX abstract, so
    // the two defaults never call each other in a loop.
    ģ(x);
  }

  /**
   * Same as {@link #Ģ(double)}.
   */
  default void setY(double y) {
    Ģ(y);
  }
}
