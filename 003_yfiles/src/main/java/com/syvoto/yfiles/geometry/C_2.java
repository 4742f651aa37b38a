package com.syvoto.yfiles.geometry;

/**
 * A mutable point as the view code names it; it is a {@link MutablePoint}.
 */
public class C_2 extends MutablePoint {
  /**
   * Creates a point at the origin.
   */
  public C_2() {
    super();
  }

  /**
   * Creates a point at the given coordinates.
   */
  public C_2(double x, double y) {
    super(x, y);
  }

  /**
   * Moves the point by the delta, see {@link MutablePoint#moveBy(PointD)}.
   */
  public final void ĭ(PointD delta) {
    // This is a final alias of moveBy, so a subclass that overrides moveBy changes this as well.
    moveBy(delta);
  }
}
