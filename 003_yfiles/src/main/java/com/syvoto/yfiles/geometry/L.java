package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * Static helpers for points as the view code names them; each delegates to {@link Points}.
 */
public final class L {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private L() {
  }

  /**
   * Returns the current coordinates of the point, see {@link Points#toPointD(V)}.
   */
  @Nonnull
  public static final PointD ā(@Nonnull V point) {
    // Several helpers here share one name; only the parameter types select which Points method
    // runs.
    return Points.toPointD(point);
  }

  /**
   * Tells whether a coordinate is NaN, see {@link Points#isNaN(PointD)}.
   */
  public static final boolean ā(@Nonnull PointD point) {
    return Points.isNaN(point);
  }

  /**
   * Returns the distance of the two points, see {@link Points#distance(V, V)}.
   */
  public static final double ā(@Nonnull V p, @Nonnull V q) {
    return Points.distance(p, q);
  }

  /**
   * Moves the point to the location, see {@link Points#setCoordinates(B_2, PointD)}.
   */
  public static final void ā(@Nonnull B_2 point, @Nonnull PointD location) {
    Points.setCoordinates(point, location);
  }

  /**
   * Moves the point to the coordinates, see {@link Points#setCoordinates(B_2, double, double)}.
   */
  public static final void ā(@Nonnull B_2 point, double x, double y) {
    // Takes plain coordinates, so callers need not build a PointD first.
    Points.setCoordinates(point, x, y);
  }

  /**
   * Moves the point to the location of the other, see {@link Points#setCoordinates(B_2, V)}.
   */
  public static final void ā(@Nonnull B_2 point, @Nonnull V location) {
    Points.setCoordinates(point, location);
  }
}
