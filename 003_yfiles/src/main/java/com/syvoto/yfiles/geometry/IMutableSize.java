package com.syvoto.yfiles.geometry;

/**
 * A size whose width and height can be changed.
 */
public interface IMutableSize extends ISize, __ {
  /**
   * Sets the width.
   */
  void setWidth(double width);

  /**
   * Sets the height.
   */
  void setHeight(double height);

  /**
   * Same as {@link #setWidth(double)}.
   */
  default void ĥ(double width) {
    // Implementations supply setWidth and setHeight; these aliases only forward to them.
    setWidth(width);
  }

  /**
   * Same as {@link #setHeight(double)}.
   */
  default void Ĥ(double height) {
    setHeight(height);
  }
}
