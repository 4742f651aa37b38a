package com.syvoto.yfiles.geometry;

/**
 * A size, given by its width and height, as the view code names it; {@link ISize} extends it.
 */
public interface Z {
  /**
   * Returns the width.
   */
  double ڛ();

  /**
   * Returns the height.
   */
  double ڜ();

  /**
   * Same as {@link #ڛ()}.
   */
  default double getWidth() {
    return ڛ();
  }

  /**
   * Same as {@link #ڜ()}.
   */
  default double getHeight() {
    return ڜ();
  }

  /**
   * Returns the current width and height as a {@link SizeD}.
   */
  default SizeD ښ() {
    // A new SizeD is built from the current values on each call, so later changes to this size do
    // not show in it.
    return new SizeD(ڛ(), ڜ());
  }
}
