package com.syvoto.yfiles.geometry;

/**
 * An axis-parallel rectangle as the view code names it: its upper left corner is the point, its
 * extent the size. {@link IRectangle} extends it.
 */
public interface N extends V, Z {
  /**
   * Returns the upper left corner.
   */
  default PointD getTopLeft() {
    return new PointD(ڊ(), ڈ());
  }

  /**
   * Returns the lower right corner.
   */
  default PointD getBottomRight() {
    // Corner plus extent: corner (10, 20) with size 5 x 8 gives (15, 28).
    return new PointD(ڊ() + ڛ(), ڈ() + ڜ());
  }

  /**
   * Returns the current location and size as a {@link RectD}.
   */
  default RectD ڴ() {
    return new RectD(ڊ(), ڈ(), ڛ(), ڜ());
  }
}
