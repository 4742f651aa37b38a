package com.syvoto.yfiles.geometry;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;

/**
 * Static helpers for affine transformations as the view code names them; each delegates to
 * {@link TransformExtensions}.
 */
public final class X {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private X() {
  }

  /**
   * Returns the point transformed with the transformation, see
   * {@link TransformExtensions#transform(AffineTransform, PointD)}.
   */
  @Nonnull
  public static final PointD ā(@Nonnull AffineTransform transform, @Nonnull PointD point) {
    // This is a plain forward, so both names behave identically.
    return TransformExtensions.transform(transform, point);
  }

  /**
   * Returns the inverse of the transformation, see {@link TransformExtensions#newInverse(AffineTransform)}.
   */
  @Nonnull
  public static final AffineTransform ā(@Nonnull AffineTransform transform) {
    // Like newInverse, this throws IllegalArgumentException for a transform that cannot be
    // inverted.
    return TransformExtensions.newInverse(transform);
  }
}
