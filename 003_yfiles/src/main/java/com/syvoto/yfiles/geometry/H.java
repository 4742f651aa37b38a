package com.syvoto.yfiles.geometry;

/**
 * A rectangle that may be rotated, as the view code names it; {@link IOrientedRectangle} extends
 * it. The anchor is the lower left corner in the rectangle's own orientation, the up vector points
 * from the anchor along the height.
 */
public interface H extends Z {
  /**
   * Returns the x-coordinate of the anchor.
   */
  double getAnchorX();

  /**
   * Returns the y-coordinate of the anchor.
   */
  double getAnchorY();

  /**
   * Returns the x-component of the up vector.
   */
  double getUpX();

  /**
   * Returns the y-component of the up vector.
   */
  double getUpY();

  /**
   * Same as {@link #getAnchorX()}.
   */
  default double ڼ() {
    // These aliases forward to the named getters, so implementations only have to provide
    // getAnchorX, getAnchorY, getUpX and getUpY.
    return getAnchorX();
  }

  /**
   * Same as {@link #getAnchorY()}.
   */
  default double ڷ() {
    return getAnchorY();
  }

  /**
   * Same as {@link #getUpX()}.
   */
  default double ڻ() {
    return getUpX();
  }

  /**
   * Same as {@link #getUpY()}.
   */
  default double ۂ() {
    return getUpY();
  }
}
