package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * A point on a path together with the direction of the path at that point.
 */
public class Tangent {
  /**
   * Stored as passed; the getters hand back these same references, not copies. The vector is not
   * scaled here, so its length is whatever the caller gave.
   */
  private final PointD point;
  private final PointD vector;

  /**
   * Creates a tangent at the point with the given direction vector.
   */
  public Tangent(@Nonnull PointD point, @Nonnull PointD vector) {
    this.point = point;
    this.vector = vector;
  }

  /**
   * Returns the point on the path.
   */
  @Nonnull
  public final PointD getPoint() {
    return point;
  }

  /**
   * Returns the direction of the path at the point.
   */
  @Nonnull
  public final PointD getVector() {
    return vector;
  }

  /**
   * Returns the point on the path, the same as {@link #getPoint()}.
   */
  @Nonnull
  public final PointD ऐ() {
    return getPoint();
  }

  /**
   * Returns the direction of the path at the point, the same as {@link #getVector()}.
   */
  @Nonnull
  public final PointD ऑ() {
    return getVector();
  }

  @Override
  public String toString() {
    return "Tangent[" + point + ", " + vector + "]";
  }
}
