package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/// <summary>
/// Methods extension class for interface <see cref="T:yWorks.Geometry.IMutablePoint" />.
/// </summary>
@Internal
@Deprecated
public final class PointExtensions {
  private PointExtensions() {
  }

  /// <summary>
  /// Sets the coordinates of the point to the given values.
  /// </summary>
  /// <param name="position">The new coordinates of the point.</param>
  public static final void relocate(@Nonnull IMutablePoint point, @Nonnull PointD position) {
    // x is set before y, so an observer of the mutable point can see the new x with the old y
    // between the two calls.
    point.setX(position.x);
    point.setY(position.y);
  }

  /// <summary>
  /// Sets the coordinates of the point to the given values. 
  /// </summary>
  /// <param name="x">The new x coordinate of the point</param>
  /// <param name="y">The new y coordinate of the point</param>
  public static final void relocate(@Nonnull IMutablePoint point, double x, double y) {
    point.setX(x);
    point.setY(y);
  }

  /**
   * Sets the coordinates of this point to the coordinates of the given point.
   */
  public static final void relocate(@Nonnull IMutablePoint point, @Nonnull IPoint source) {
    // Both coordinates are read from source one at a time; if source is the same object as point,
    // the result is unchanged.
    point.setX(source.getX());
    point.setY(source.getY());
  }

  /// <summary>
  /// Converts this point instance to a point of type <see cref="T:yWorks.Geometry.PointD" />.
  /// </summary>
  /// <returns>A <see cref="T:yWorks.Geometry.PointD" /> equivalent of the current point.</returns>
  @Nonnull
  public static final PointD toPointD(@Nonnull IPoint point) {
    return new PointD(point.getX(), point.getY());
  }

  /// <summary>
  /// Length of the distance between two points.
  /// </summary>
  /// <param name="point1">A point.</param>
  /// <param name="point2">A point.</param>
  /// <returns>double The length, measured in the same unit as the points coordinates.</returns>
  public static final double distanceTo(@Nonnull IPoint point1, @Nonnull IPoint point2) {
    double dx = point1.getX() - point2.getX();
    double dy = point1.getY() - point2.getY();
    return Math.sqrt((dx*dx) + (dy*dy));
  }

  @Deprecated
  @Internal
  public static final boolean isAnyNaN(@Nonnull PointD sourcePoint) {
    // A true result means at least one coordinate is NaN, and such points break the comparisons in
    // PointD, because NaN is never equal to itself.
    return Double.isNaN(sourcePoint.x) || Double.isNaN(sourcePoint.y);
  }

}
