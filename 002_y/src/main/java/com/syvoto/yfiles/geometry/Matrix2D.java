/*
 * Holds a 2D affine transform as six doubles and applies it to points, either returning a new
 * PointD or writing the result back into a settable target. The translate, scale, rotate and
 * multiply methods each combine a second transform into this one in place; TransformMode chooses
 * the side. PREPEND gives this × other, so other acts on points first. APPEND gives other × this,
 * so other acts last. A cached identity flag lets transform skip all arithmetic, so every method
 * that changes an entry must also refresh that flag.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.n;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;

/**
 * This class represents a two-dimensional affine transformation matrix.
 */
public final class Matrix2D implements com.syvoto.yfiles.utils.M, Cloneable {
  /**
   * A point (x, y) maps to (m00·x + m01·y + tx, m10·x + m11·y + ty); the defaults give the
   * identity.
   */
  private double m00 = 1, m01, m10, m11 = 1, tx, ty;
  /**
   * Must match the six entries at all times, because both transform methods return their input
   * untouched while it is true.
   */
  private boolean identity = true;

  public Matrix2D() {
  }

  /**
   * Arguments run row by row, then translation, the same order that toArray returns.
   */
  public Matrix2D(double m00, double m01, double m10, double m11, double tx, double ty) {
    this.m00 = m00;
    this.m01 = m01;
    this.m10 = m10;
    this.m11 = m11;
    this.tx = tx;
    this.ty = ty;
    this.updateIdentity();
  }

  @HA
  @Deprecated
  public final double getM00() {
    return this.m00;
  }

  final double getM01() {
    return this.m01;
  }

  final double getM10() {
    return this.m10;
  }

  @HA
  @Deprecated
  public final double getM11() {
    return this.m11;
  }

  @HA
  @Deprecated
  public final double getTx() {
    return this.tx;
  }

  @HA
  @Deprecated
  public final double getTy() {
    return this.ty;
  }

  @Nonnull
  public final double[] toArray() {
    // Because the order matches the six-argument constructor, the array can rebuild an equal
    // matrix; it is not the AffineTransform constructor order.
    return new double[]{this.m00, this.m01, this.m10, this.m11, this.tx, this.ty};
  }

  @Nonnull
  public final PointD transform(@Nonnull PointD point) {
    // For the identity the same instance comes back, not a copy.
    if (this.identity) {
      return point;
    } else {
      double x = point.x;
      double y = point.y;
      double newX = this.m00 * x + this.m01 * y + this.tx;
      double newY = this.m10 * x + this.m11 * y + this.ty;

      return new PointD(newX, newY);
    }
  }

  @Nonnull
  public final <T extends B> T transform(@Nonnull T target) {
    if (this.identity) {
      return target;
    } else {
      // Both coordinates are read before either setter runs, so the new x does not leak into the
      // computation of y.
      double x = target.getX();
      double y = target.getY();
      target.setX(this.m00 * x + this.m01 * y + this.tx);
      target.setY(this.m10 * x + this.m11 * y + this.ty);
      return target;
    }
  }

  public final void translate(@Nonnull PointD offset) {
    this.translate(offset, TransformMode.PREPEND);
  }

  /**
   * APPEND adds the offset to the translation as is. PREPEND first maps it through the linear
   * part. With m00 = m11 = 2 and offset (3, 4), APPEND adds (3, 4) and PREPEND adds (6, 8).
   */
  public final void translate(@Nonnull PointD offset, @Nonnull TransformMode mode) {
    if (mode == TransformMode.APPEND) {
      this.tx += offset.x;
      this.ty += offset.y;
    } else {
      this.tx += offset.x * this.m00 + offset.y * this.m01;
      this.ty += offset.x * this.m10 + offset.y * this.m11;
    }

    this.updateIdentity();
  }

  /**
   * The flag can be set directly because every entry now holds its identity value.
   */
  public final void setToIdentity() {
    this.m11 = 1;
    this.m00 = 1;
    this.ty = 0;
    this.tx = 0;
    this.m10 = 0;
    this.m01 = 0;
    this.identity = true;
  }

  public final void setTransform(double m00, double m01, double m10, double m11, double tx, double ty) {
    this.m00 = m00;
    this.m01 = m01;
    this.m10 = m10;
    this.m11 = m11;
    this.tx = tx;
    this.ty = ty;
    this.updateIdentity();
  }

  @Override
  @Nonnull
  public final Matrix2D clone() {
    try {
      // Object.clone copies all six entries and the identity flag; the class implements Cloneable,
      // so the catch is not reached in normal use.
      return (Matrix2D) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Uses the closed-form 2×2 inverse and sets the new translation to −inverse·t. The identity is
   * its own inverse, so it is skipped.
   */
  public final void invert() {
    if (!this.identity) {
      double a = this.m00;
      double b = this.m10;
      double c = this.m01;
      double d = this.m11;
      double e = this.tx;
      double f = this.ty;
      double det = a * d - b * c;
      // The test is for exact zero; a singular matrix is left unchanged without any signal to the
      // caller.
      if (det == 0) {
        return;
      }

      this.m00 = d / det;
      this.m01 = -c / det;
      this.m10 = -b / det;
      this.m11 = a / det;
      this.tx = (f * c - e * d) / det;
      this.ty = (e * b - f * a) / det;
    }
  }

  public final void assign(@Nonnull Matrix2D other) {
    this.m00 = other.m00;
    this.m01 = other.m01;
    this.m10 = other.m10;
    this.m11 = other.m11;
    this.tx = other.tx;
    this.ty = other.ty;
    this.updateIdentity();
  }

  public final void scale(double sx, double sy) {
    this.scale(sx, sy, TransformMode.PREPEND);
  }

  public final void scale(double sx, double sy, @Nonnull TransformMode mode) {
    // APPEND scales the rows, translation included. PREPEND scales the columns and leaves the
    // translation alone. For example, tx = 5 with sx = 2 becomes 10 only under APPEND.
    if (mode == TransformMode.APPEND) {
      this.m00 *= sx;
      this.m10 *= sy;
      this.tx *= sx;
      this.m01 *= sx;
      this.m11 *= sy;
      this.ty *= sy;
    } else {
      this.m00 *= sx;
      this.m10 *= sx;
      this.m01 *= sy;
      this.m11 *= sy;
    }

    this.updateIdentity();
  }

  @Nonnull
  public static final Matrix2D rotation(double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // Entries are [[cos, −sin], [sin, cos]] with no translation.
    return new Matrix2D(cos, -sin, sin, cos, 0.0D, 0.0D);
  }

  public final void rotate(double angle, @Nonnull PointD center) {
    this.rotate(angle, center, TransformMode.PREPEND);
  }

  /**
   * PREPEND builds this·T(c)·R·T(−c), so points are shifted so that center sits at the origin,
   * rotated, then shifted back. APPEND adds the same three steps on the other side, in reverse
   * order.
   */
  public final void rotate(double angle, @Nonnull PointD center, @Nonnull TransformMode mode) {
    if (mode == TransformMode.PREPEND) {
      this.translate(center, TransformMode.PREPEND);
      this.rotate(angle, TransformMode.PREPEND);
      this.translate(PointD.negate(center), TransformMode.PREPEND);
    } else {
      this.translate(PointD.negate(center), TransformMode.APPEND);
      this.rotate(angle, TransformMode.APPEND);
      this.translate(center, TransformMode.APPEND);
    }

    this.updateIdentity();
  }

  public final void rotate(double angle) {
    this.rotate(angle, TransformMode.PREPEND);
  }

  public final void rotate(double angle, @Nonnull TransformMode mode) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    double newTx;
    double newTy;
    // PREPEND multiplies by the rotation on the right, which mixes the columns and leaves tx and
    // ty alone. APPEND multiplies on the left, which mixes the rows and rotates the translation as
    // well.
    if (mode == TransformMode.PREPEND) {
      newTx = this.m00 * cos + this.m01 * sin;
      newTy = this.m00 * -sin + this.m01 * cos;
      double newM10 = this.m10 * cos + this.m11 * sin;
      double newM11 = this.m10 * -sin + this.m11 * cos;
      this.m00 = newTx;
      this.m01 = newTy;
      this.m10 = newM10;
      this.m11 = newM11;
    } else {
      newTx = this.m00 * cos + this.m10 * -sin;
      newTy = this.m01 * cos + this.m11 * -sin;
      double newM10 = this.m00 * sin + this.m10 * cos;
      double newM11 = this.m01 * sin + this.m11 * cos;
      this.m00 = newTx;
      this.m01 = newTy;
      this.m10 = newM10;
      this.m11 = newM11;
      newTx = this.tx * cos + -sin * this.ty;
      newTy = this.tx * sin + cos * this.ty;
      this.tx = newTx;
      this.ty = newTy;
    }

    this.updateIdentity();
  }

  public final void multiply(@Nonnull Matrix2D other, @Nonnull TransformMode mode) {
    double newTx;
    double newTy;
    // Every new entry reads old values, so all of them go into temporaries before any field is
    // overwritten.
    if (mode == TransformMode.PREPEND) {
      double s00 = this.m00 * other.m00 + this.m01 * other.m10;
      double s01 = this.m00 * other.m01 + this.m01 * other.m11;
      double s10 = this.m10 * other.m00 + this.m11 * other.m10;
      double s11 = this.m10 * other.m01 + this.m11 * other.m11;
      newTx = this.m00 * other.tx + this.m01 * other.ty + this.tx;
      newTy = this.m10 * other.tx + this.m11 * other.ty + this.ty;
      this.m00 = s00;
      this.m01 = s01;
      this.m10 = s10;
      this.m11 = s11;
      this.tx = newTx;
      this.ty = newTy;
    } else {
      double s00 = other.m00 * this.m00 + other.m01 * this.m10;
      double s01 = other.m00 * this.m01 + other.m01 * this.m11;
      double s10 = other.m10 * this.m00 + other.m11 * this.m10;
      double s11 = other.m10 * this.m01 + other.m11 * this.m11;
      newTx = other.m00 * this.tx + other.m01 * this.ty + other.tx;
      newTy = other.m10 * this.tx + other.m11 * this.ty + other.ty;
      this.m00 = s00;
      this.m01 = s01;
      this.m10 = s10;
      this.m11 = s11;
      this.tx = newTx;
      this.ty = newTy;
    }

    this.updateIdentity();
  }

  private void updateIdentity() {
    // Compares exactly, so a tiny rounding residue leaves the flag false and points take the
    // general path.
    this.identity = this.tx == 0.0D && this.m00 == 1.0D && this.ty == 0.0D && this.m11 == 1.0D && this.m01 == 0.0D && this.m10 == 0.0D;
  }

  /**
   * Comparing entries with == means a NaN entry never matches, while 0.0 and −0.0 count as equal.
   */
  public final boolean isEqual(Matrix2D other) {
    return other != null && (n.ā(other, this) || (this.m00 == other.m00
        && this.m01 == other.m01 && this.m10 == other.m10 && this.m11 == other.m11 && this.tx == other.tx && this.ty == other.ty));
  }

  @Override
  public boolean equals(Object obj) {
    // Any object that is not a Matrix2D becomes null, which isEqual rejects.
    Matrix2D other = obj instanceof Matrix2D ? (Matrix2D) obj : null;
    return this.isEqual(other);
  }

  @Override
  public int hashCode() {
    // Folds the six entries in their declared order, with 29 as the multiplier.
    int hashCode = com.syvoto.yfiles.utils.V.ă(this.m00);
    hashCode = hashCode * 29 + com.syvoto.yfiles.utils.V.ă(this.m01);
    hashCode = hashCode * 29 + com.syvoto.yfiles.utils.V.ă(this.m10);
    hashCode = hashCode * 29 + com.syvoto.yfiles.utils.V.ă(this.m11);
    hashCode = hashCode * 29 + com.syvoto.yfiles.utils.V.ă(this.tx);
    hashCode = hashCode * 29 + com.syvoto.yfiles.utils.V.ă(this.ty);
    return hashCode;
  }

  public static Matrix2D fromAffineTransform(AffineTransform transform) {
    // ScaleX, ShearX, ShearY and ScaleY become m00, m01, m10 and m11.
    return new Matrix2D(
        transform.getScaleX(),
        transform.getShearX(),
        transform.getShearY(),
        transform.getScaleY(),
        transform.getTranslateX(),
        transform.getTranslateY()
    );
  }

  public AffineTransform toAffineTransform() {
    // AffineTransform takes its entries column by column, so m10 comes before m01 here, unlike
    // this class's constructor.
    return new AffineTransform(m00, m10, m01, m11, tx, ty);
  }
}
