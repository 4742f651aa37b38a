package com.syvoto.yfiles.geometry;

/**
 * A size whose width and height can be changed.
 */
public interface IMutableSize extends ISize {
  /**
   * Sets the width.
   */
  void setWidth(double width);

  /**
   * Sets the height.
   */
  void setHeight(double height);
}
