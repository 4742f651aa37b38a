package com.syvoto.yfiles.geometry;

/**
 * A rectangle that may be rotated. It is given by its anchor (the lower left corner as seen in the
 * rectangle's own orientation), its size and its up vector, the unit vector that points from the
 * anchor along the height. The up vector (0, -1) describes an unrotated rectangle.
 */
public interface IOrientedRectangle extends ISize, H {
  /**
   * An empty, unrotated rectangle at the origin (width and height -1).
   */
  IOrientedRectangle EMPTY = new OrientedRectangle();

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
   * Returns the anchor.
   */
  default PointD getAnchor() {
    return new PointD(getAnchorX(), getAnchorY());
  }

  /**
   * Returns the center of the rectangle.
   */
  default PointD getCenter() {
    // Right is (-upY, upX). Example: anchor (0, 0), up (0, -1), width 4 and height 2 give the
    // center (2, -1).
    return new PointD(getAnchorX() + 0.5 * getHeight() * getUpX() - 0.5 * getWidth() * getUpY(),
        getAnchorY() + 0.5 * getHeight() * getUpY() + 0.5 * getWidth() * getUpX());
  }

  /**
   * Tells whether the rectangle is empty (negative width or height).
   */
  default boolean isEmpty() {
    // A width or height of exactly 0 does not count as empty.
    return getWidth() < 0 || getHeight() < 0;
  }

  /**
   * Returns the smallest axis-parallel rectangle that contains this rectangle, as
   * {@link OrientedRectangleExtensions#getBounds(IOrientedRectangle)} does.
   */
  default RectD ہ() {
    // This is an alias only; the bounds are computed afresh on every call.
    return OrientedRectangleExtensions.getBounds(this);
  }
}
