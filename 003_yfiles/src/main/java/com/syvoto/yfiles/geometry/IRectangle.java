package com.syvoto.yfiles.geometry;

/**
 * An axis-parallel rectangle, given by the coordinates of its upper left corner, its width and its
 * height. A rectangle with a negative width or height is empty.
 */
public interface IRectangle extends IPoint, ISize, N {
  /**
   * Tells whether the rectangle is empty (negative width or height).
   */
  default boolean isEmpty() {
    // A width or height of 0 still counts as non-empty; only a negative value makes it empty.
    return getWidth() < 0 || getHeight() < 0;
  }

  /**
   * Returns the upper left corner.
   */
  default PointD getTopLeft() {
    return new PointD(getX(), getY());
  }

  /**
   * Returns the center of the rectangle.
   */
  default PointD getCenter() {
    // x 10 and width 4 give center x 12.
    return new PointD(getX() + getWidth() * 0.5, getY() + getHeight() * 0.5);
  }
}
