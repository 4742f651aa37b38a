package com.syvoto.yfiles.geometry;

/**
 * A size whose width and height can be changed, as the view code names it; {@link IMutableSize}
 * extends it.
 */
public interface __ extends Z {
  /**
   * Sets the width.
   */
  void ĥ(double width);

  /**
   * Sets the height.
   */
  void Ĥ(double height);

  /**
   * Same as {@link #ĥ(double)}.
   */
  default void setWidth(double width) {
    // This forwards to ĥ, so overriding ĥ also covers setWidth. The same holds for Ĥ and
    // setHeight.
    ĥ(width);
  }

  /**
   * Same as {@link #Ĥ(double)}.
   */
  default void setHeight(double height) {
    Ĥ(height);
  }
}
