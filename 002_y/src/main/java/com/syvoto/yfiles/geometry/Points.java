/*
 * Static helpers that copy x/y values between point-like types, build a PointD, measure
 * straight-line distance and test for NaN coordinates.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.HA;

import javax.annotation.Nonnull;

@HA
@Deprecated
public final class Points {
  private Points() {
  }

  public static final void setCoordinates(@Nonnull B_2 b, @Nonnull PointD point) {
    b.setX(point.x);
    b.setY(point.y);
  }

  public static final void setCoordinates(@Nonnull B_2 b, double x, double y) {
    b.setX(x);
    b.setY(y);
  }

  public static final void setCoordinates(@Nonnull B_2 b, @Nonnull V v) {
    b.setX(v.getX());
    b.setY(v.getY());
  }

  @Nonnull
  public static final PointD toPointD(@Nonnull V p) {
    return new PointD(p.getX(), p.getY());
  }

  /**
   * Euclidean distance: from (0, 0) to (3, 4) the differences are 3 and 4, giving √25 = 5.
   */
  public static final double distance(@Nonnull V p, @Nonnull V q) {
    double dx, dy;
    dx = p.getX() - q.getX();
    dy = p.getY() - q.getY();
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Don't use.
   */
  @HA
  @Deprecated
  public static final boolean isNaN(@Nonnull PointD point) {
    // True when either coordinate is NaN.
    return Double.isNaN(point.x) || Double.isNaN(point.y);
  }
}
