package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.annotation.Nonnull;

/**
 * Helpers for affine transformations.
 */
@Deprecated
@Internal
public final class TransformExtensions {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private TransformExtensions() {
  }

  /**
   * Returns the point transformed with the transformation.
   */
  @Nonnull
  public static final PointD transform(@Nonnull AffineTransform transform, @Nonnull PointD point) {
    // The null destination makes AffineTransform allocate a new Point2D, so the caller's point is
    // never changed.
    Point2D result = transform.transform(new Point2D.Double(point.x, point.y), null);
    return new PointD(result.getX(), result.getY());
  }

  /**
   * Returns the inverse of the transformation.
   * @throws IllegalArgumentException if the transformation cannot be inverted
   */
  @Nonnull
  public static final AffineTransform newInverse(@Nonnull AffineTransform transform) {
    try {
      return transform.createInverse();
    } catch (NoninvertibleTransformException e) {
      // This turns the checked exception into an unchecked one and keeps the cause. It happens for
      // a transform with zero determinant, for example a scale of 0.
      throw new IllegalArgumentException("The transformation cannot be inverted.", e);
    }
  }
}
