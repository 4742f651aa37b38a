package com.syvoto.yfiles.geometry;

/**
 * An oriented rectangle whose anchor, size and up vector can be changed, as the view code names
 * it; {@link IMutableOrientedRectangle} extends it.
 */
public interface E extends H, __ {
  /**
   * Sets the x-coordinate of the anchor.
   */
  void setAnchorX(double x);

  /**
   * Sets the y-coordinate of the anchor.
   */
  void setAnchorY(double y);

  /**
   * Sets the up vector; it has to be normalized.
   */
  void setUpVector(double upX, double upY);

  /**
   * Same as {@link #setUpVector(double, double)}.
   */
  default void Ď(double upX, double upY) {
    // The vector is passed on unchanged, so callers still have to hand in a unit vector.
    setUpVector(upX, upY);
  }
}
