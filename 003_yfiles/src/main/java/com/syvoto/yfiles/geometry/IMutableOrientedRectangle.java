package com.syvoto.yfiles.geometry;

/**
 * An oriented rectangle whose anchor, size and up vector can be changed.
 */
public interface IMutableOrientedRectangle extends IOrientedRectangle, IMutableSize, E {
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
}
