package com.syvoto.yfiles.geometry;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;

/**
 * A 2D transformation matrix as the view code names it; it is a {@link Matrix2D}.
 */
public class K extends Matrix2D {
  /**
   * Creates the identity matrix, see {@link Matrix2D#Matrix2D()}.
   */
  public K() {
    super();
  }

  /**
   * Creates a matrix with the given elements, see
   * {@link Matrix2D#Matrix2D(double, double, double, double, double, double)}.
   */
  public K(double m11, double m12, double m21, double m22, double offsetX, double offsetY) {
    super(m11, m12, m21, m22, offsetX, offsetY);
  }

  /**
   * Returns a copy of this matrix.
   */
  @Override
  @Nonnull
  public K clone() {
    // The cast assumes super.clone() returns an object of the runtime class; if not, it fails with
    // a ClassCastException.
    return (K) super.clone();
  }

  /**
   * Creates a matrix from the Java 2D transformation, see {@link Matrix2D#fromTransform(AffineTransform)}.
   */
  @Nonnull
  public static final K Č(@Nonnull AffineTransform transform) {
    // The AWT getters fill the element order m11, m12, m21, m22 as scaleX, shearX, shearY, scaleY,
    // then the translation.
    return new K(transform.getScaleX(), transform.getShearX(), transform.getShearY(), transform.getScaleY(),
        transform.getTranslateX(), transform.getTranslateY());
  }

  /**
   * Returns the point transformed with this matrix, see {@link Matrix2D#transform(PointD)}.
   */
  @Nonnull
  public final PointD Ň(@Nonnull PointD point) {
    return transform(point);
  }

  /**
   * Inverts this matrix, see {@link Matrix2D#invert()}.
   */
  public final void ଙ() {
    // Works in place: this matrix changes, and every holder of this instance sees the inverse.
    invert();
  }

  /**
   * Resets this matrix to the identity, see {@link Matrix2D#reset()}.
   */
  public final void ଗ() {
    reset();
  }

  /**
   * Sets the elements, see {@link Matrix2D#set(double, double, double, double, double, double)}.
   */
  public final void ą(double m11, double m12, double m21, double m22, double offsetX, double offsetY) {
    set(m11, m12, m21, m22, offsetX, offsetY);
  }

  /**
   * Tells whether the other matrix has the same elements, see {@link Matrix2D#equals(Matrix2D)}.
   */
  public final boolean ă(Matrix2D other) {
    return equals(other);
  }

  /**
   * Translates by the vector in the given order, see {@link Matrix2D#translate(PointD, MatrixOrder)}.
   */
  public final void ā(@Nonnull PointD vector, @Nonnull MatrixOrder order) {
    // Order matters: translating before or after an existing scale or rotation gives different
    // matrices.
    translate(vector, order);
  }

  /**
   * Scales in the given order, see {@link Matrix2D#scale(double, double, MatrixOrder)}.
   */
  public final void ā(double scaleX, double scaleY, @Nonnull MatrixOrder order) {
    scale(scaleX, scaleY, order);
  }

  /**
   * Scales, see {@link Matrix2D#scale(double, double)}.
   */
  public final void ĕ(double scaleX, double scaleY) {
    scale(scaleX, scaleY);
  }

  /**
   * Rotates by the angle (radians) in the given order, see {@link Matrix2D#rotate(double, MatrixOrder)}.
   */
  public final void ā(double angle, @Nonnull MatrixOrder order) {
    // The angle is in radians, so a quarter turn is Math.PI / 2.
    rotate(angle, order);
  }

  /**
   * Returns the Java 2D transformation with the same elements, see {@link Matrix2D#toTransform()}.
   */
  @Nonnull
  public final AffineTransform ଛ() {
    return toTransform();
  }

  /**
   * Returns the element m11, see {@link Matrix2D#getM11()}.
   */
  public final double ଘ() {
    return getM11();
  }

  /**
   * Returns the element m22, see {@link Matrix2D#getM22()}.
   */
  public final double କ() {
    return getM22();
  }

  /**
   * Returns the x offset, see {@link Matrix2D#getOffsetX()}.
   */
  public final double ଜ() {
    return getOffsetX();
  }

  /**
   * Returns the y offset, see {@link Matrix2D#getOffsetY()}.
   */
  public final double ଓ() {
    return getOffsetY();
  }
}
