package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * A point on a path together with the direction of the path there, as the view code names it; it
 * is a {@link Tangent}.
 */
public class a extends Tangent {
  /**
   * Creates a tangent at the point with the given direction vector.
   */
  public a(@Nonnull PointD point, @Nonnull PointD vector) {
    // This adds no state of its own; it holds the same point and vector as a Tangent.
    super(point, vector);
  }
}
