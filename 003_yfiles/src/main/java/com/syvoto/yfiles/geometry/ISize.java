package com.syvoto.yfiles.geometry;

/**
 * A size, given by its width and height.
 */
public interface ISize extends Z {
  /**
   * Returns the width.
   */
  double getWidth();

  /**
   * Returns the height.
   */
  double getHeight();

  /**
   * Returns the current values of this size as an immutable {@link SizeD}.
   */
  default SizeD toSizeD() {
    // Takes the current width and height; later changes to this size do not reach the returned
    // value.
    return new SizeD(getWidth(), getHeight());
  }

  /**
   * Same as {@link #getWidth()}.
   */
  default double ڛ() {
    return getWidth();
  }

  /**
   * Same as {@link #getHeight()}.
   */
  default double ڜ() {
    return getHeight();
  }
}
