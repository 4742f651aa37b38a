package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;

/** 
 Represents a matrix for performing geometric transformations in the plane. 
 <p>
 This matrix represents a homogeneous 3x3 transformation matrix with the third column fixed at (0,0,1) in order to save space. 
 </p>
 @see IPoint
*/
public class Matrix2D implements ICloneable,java.lang.Cloneable {
  // cached this value to prevent multiplications and comparisons in transform
  private boolean identity = true;
  /**
   * A point maps as x' = m11*x + m12*y + offsetX and y' = m21*x + m22*y + offsetY, so m12
   * multiplies y in the x result. Every operation below depends on this layout.
   */
  private double m11 = 1d;
  private double m12 = 0d;
  private double m21 = 0d;
  private double m22 = 1d;
  private double offsetX = 0d;
  private double offsetY = 0d;
  
  /** 
   Instantiate the Matrix2d with the identity matrix
  */
  public Matrix2D() {
  }
  /** 
   Initializes a new instance of the Matrix2D class with the specified elements.
   @param m11 The value to assign to the {@link Matrix2D#m11 m11}.
   @param m12 The value to assign to the {@link Matrix2D#m12 m12}.
   @param m21 The value to assign to the {@link Matrix2D#m21 m21}.
   @param m22 The value to assign to the {@link Matrix2D#m22 m22}.
   @param offsetX The value to assign to the {@link Matrix2D#offsetX offsetX}.
   @param offsetY The value to assign to the {@link Matrix2D#offsetY offsetY}.
  */
  public Matrix2D(double m11,double m12,double m21,double m22,double offsetX,double offsetY) {
    this.m11 = m11;
    this.m12 = m12;
    this.m21 = m21;
    this.m22 = m22;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    // Every mutator must refresh the cached identity flag. Otherwise transform would skip a real
    // matrix or apply a stale one.
    updateIdentityFlag();
  }
  /** 
   Returns the value in the first row, first column of this Matrix2d. This field and the second row, second column are used to perform the scaling operation.
  */
  @Deprecated
  @Internal
  public final double getM11() {
    return m11;
  }
  final double getM12() {
    return m12;
  }
  final double getM21() {
    return m21;
  }
  /** 
   Returns the value in the second row, second column of this Matrix2d. This field and the first row, first column are used to perform the scaling operation.
  */
  @Deprecated
  @Internal
  public final double getM22() {
    return m22;
  }
  /** 
   Returns the x-coordinate of translation for this Matrix2d.
  */
  @Deprecated
  @Internal
  public final double getOffsetX() {
    return offsetX;
  }
  /** 
   Returns the y-coordinate of translation for this Matrix2d.
  */
  @Deprecated
  @Internal
  public final double getOffsetY() {
    return offsetY;
  }
  /** 
   Returns the elements of this Matrix2d.
  */
  @Nonnull
  public final double[] getElements() {
    // Returns a new array in constructor order, so changing it does not affect this matrix.
    return new double[] { m11,m12,m21,m22,offsetX,offsetY };
  }
  /** 
   Transforms the supplied point using the elements of the transformation matrix.
   @param point The PointD object to transform.
   @return The supplied PointD transformed according to this matrix.
  */
  @Nonnull
  public final PointD transform(@Nonnull PointD point) {
    // On identity the same instance is returned, not a copy.
    if (identity) {
      return point;
    }
    double x = point.x;
    double y = point.y;
    double resultX = m11 * x + m12 * y + offsetX;
    double resultY = m21 * x + m22 * y + offsetY;
    return new PointD(resultX,resultY);
  }
  
  /**
   * Transforms an IMutablePoint
   * 
   */
  @Nonnull
  public final <T extends IMutablePoint> T transform(@Nonnull T point) {
      if (identity) return point;
      // Both coordinates are read before either setter runs; setting X first would otherwise feed
      // the new X into the Y result.
      double x = point.getX();
      double y = point.getY();
      point.setX(m11 * x + m12 * y + offsetX);
      point.setY(m21 * x + m22 * y + offsetY);
      return point;
  }
  
  /** 
   Applies a translation to this matrix
  */
  public final void translate(@Nonnull PointD vector) {
    translate(vector, MatrixOrder.PREPEND);
  }
  /** 
   Applies a translation to this matrix
  */
  public final void translate(@Nonnull PointD vector,@Nonnull MatrixOrder order) {
    if (order == MatrixOrder.APPEND) {
      // Appending shifts after the existing transform, so the vector is added unchanged.
      offsetX += vector.x;
      offsetY += vector.y;
    } else {
      // Prepending maps the vector through the linear part first: with m11 = 2 and vector (3, 0),
      // offsetX grows by 6.
      offsetX += vector.x * m11 + vector.y * m12;
      offsetY += vector.x * m21 + vector.y * m22;
    }
    updateIdentityFlag();
  }
  /** 
   Resets the matrix to the identity.
  */
  public final void reset() {
    m11 = 1;
    m21 = m12 = 0;
    m22 = 1;
    offsetX = offsetY = 0;
    // The values are known to be identity, so the flag is set directly.
    identity = true;
  }
  /** 
   Set all matrix elements to the specified values.
  */
  public final void set(double m11,double m12,double m21,double m22,double offsetX,double offsetY) {
    this.m11 = m11;
    this.m12 = m12;
    this.m21 = m21;
    this.m22 = m22;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    updateIdentityFlag();
  }
  /** 
   Returns a clone of this matrix.
  */
  @Override
  @Nonnull
  public Matrix2D clone() {
    try {
      // All fields are primitives, so the shallow copy is independent and keeps the cached flag.
      return (Matrix2D)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
  /** 
   Inverts this matrix and applies it. If the Matrix2D is not invertible the method has no effect.
  */
  public final void invert() {
    // The inverse of [a b; c d] is [d -b; -c a] / det, and the new offset is minus the inverted
    // linear part applied to the old offset. Example: m11 = m22 = 2 and offsetX = 4 give det 4,
    // m11 = 0.5 and offsetX = -2.
    if (identity) return;
    double a = m11;
    double c = m21;
    double b = m12;
    double d = m22;
    double tx = offsetX;
    double ty = offsetY;
    double det = (a * d) - (c * b);
    // A singular matrix is left unchanged and no error is reported.
    if (det == 0) return;
    m11 = d / det;
    m12 = -b / det;
    m21 = -c / det;
    m22 = a / det;
    offsetX = ((ty * b) - (tx * d)) / det;
    offsetY = ((tx * c) - (ty * a)) / det;
  }
  /** 
   Sets this matrix equal to the supplied matrix.
  */
  public final void set(@Nonnull Matrix2D srcMatrix) {
    m11 = srcMatrix.m11;
    m12 = srcMatrix.m12;
    m21 = srcMatrix.m21;
    m22 = srcMatrix.m22;
    offsetX = srcMatrix.offsetX;
    offsetY = srcMatrix.offsetY;
    updateIdentityFlag();
  }
  public final void scale(double scaleX,double scaleY) {
    scale(scaleX, scaleY, MatrixOrder.PREPEND);
  }
  /** 
   Scales the Matrix2D in x and y direction.
  */
  public final void scale(double scaleX,double scaleY,@Nonnull MatrixOrder order) {
    if (order == MatrixOrder.APPEND) {
      // Appending scales the rows, so the existing offset is scaled too.
      m11 *= scaleX;
      m21 *= scaleY;
      m12 *= scaleX;
      m22 *= scaleY;
      offsetY *= scaleY;
      offsetX *= scaleX;
    } else {
      // Prepending scales the columns, so inputs are scaled before the existing transform and the
      // offset stays.
      m11 *= scaleX;
      m21 *= scaleX;
      m12 *= scaleY;
      m22 *= scaleY;
    }
    updateIdentityFlag();
  }
  /** 
   Creates a matrix that represents a rotation by the supplied angle.
   @param angle An angle (expressed radians) to rotate counter-clockwise about the origin.
  */
  @Nonnull
  public static final Matrix2D createRotateInstance(double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // Rotation matrix [cos -sin; sin cos] with no translation.
    return new Matrix2D(cos,-sin,sin,cos,0,0);
  }
  public final void rotate(double angle,@Nonnull PointD center) {
    rotate(angle, center, MatrixOrder.PREPEND);
  }
  /** 
   Rotates the Matrix2D from the given angle around the given center.
   @param angle The angle in radians, counter clockwise around the z axis
   @param center Center position for the rotation.
  */
  public final void rotate(double angle,@Nonnull PointD center,@Nonnull MatrixOrder order) {
    if (order == MatrixOrder.PREPEND) {
      // Prepended steps act on points in reverse call order: points are shifted by -center,
      // rotated, then shifted back, so center stays fixed. The append branch lists the same steps
      // in point order.
      translate(center, MatrixOrder.PREPEND);
      rotate(angle, MatrixOrder.PREPEND);
      translate(PointD.negate(center), MatrixOrder.PREPEND);
    } else {
      translate(PointD.negate(center), MatrixOrder.APPEND);
      rotate(angle, MatrixOrder.APPEND);
      translate(center, MatrixOrder.APPEND);
    }
    updateIdentityFlag();
  }
  public final void rotate(double angle) {
    rotate(angle, MatrixOrder.PREPEND);
  }
  /** 
   Rotates the Matrix2D by the given angle around the origin.
   @param angle The angle in radians, counter clockwise around the z axis
  */
  public final void rotate(double angle,@Nonnull MatrixOrder order) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    if (order == MatrixOrder.PREPEND) {
      // Computes this * R. The rotation acts on input points before the existing transform, so the
      // offset is unchanged.
      double cm11 = m11 * cos + m12 * sin;
      double cm12 = m11 * (-sin) + m12 * cos;
      double cm21 = m21 * cos + m22 * sin;
      double cm22 = m21 * (-sin) + m22 * cos;
      m11 = cm11;
      m12 = cm12;
      m21 = cm21;
      m22 = cm22;
    } else {
      // Computes R * this, which rotates the translation part as well.
      double cm11 = m11 * cos + m21 * (-sin);
      double cm12 = m12 * cos + m22 * (-sin);
      double cm21 = m11 * sin + m21 * cos;
      double cm22 = m12 * sin + m22 * cos;
      m11 = cm11;
      m12 = cm12;
      m21 = cm21;
      m22 = cm22;
      double ctx = offsetX * cos + (-sin) * offsetY;
      double cty = offsetX * sin + cos * offsetY;
      offsetX = ctx;
      offsetY = cty;
    }
    updateIdentityFlag();
  }
  /** 
   Multiplies the given Matrix2D to this matrix.
  */
  public final void multiply(@Nonnull Matrix2D matrix,@Nonnull MatrixOrder order) {
    if (order == MatrixOrder.PREPEND) {
      // Computes this * matrix, so the given matrix is applied to points first.
      double cm11 = m11 * matrix.m11 + m12 * matrix.m21;
      double cm12 = m11 * matrix.m12 + m12 * matrix.m22;
      double cm21 = m21 * matrix.m11 + m22 * matrix.m21;
      double cm22 = m21 * matrix.m12 + m22 * matrix.m22;
      double ctx = m11 * matrix.offsetX + m12 * matrix.offsetY + offsetX;
      double cty = m21 * matrix.offsetX + m22 * matrix.offsetY + offsetY;
      m11 = cm11;
      m12 = cm12;
      m21 = cm21;
      m22 = cm22;
      offsetX = ctx;
      offsetY = cty;
    } else {
      // Computes matrix * this, so the given matrix is applied to the result of this one.
      double cm11 = matrix.m11 * m11 + matrix.m12 * m21;
      double cm12 = matrix.m11 * m12 + matrix.m12 * m22;
      double cm21 = matrix.m21 * m11 + matrix.m22 * m21;
      double cm22 = matrix.m21 * m12 + matrix.m22 * m22;
      double ctx = matrix.m11 * offsetX + matrix.m12 * offsetY + matrix.offsetX;
      double cty = matrix.m21 * offsetX + matrix.m22 * offsetY + matrix.offsetY;
      m11 = cm11;
      m12 = cm12;
      m21 = cm21;
      m22 = cm22;
      offsetX = ctx;
      offsetY = cty;
    }
    updateIdentityFlag();
  }
  private void updateIdentityFlag() {
    // Exact comparison: -0.0 counts as 0.0, and any NaN element clears the flag.
    identity = offsetX == 0.0 && offsetY == 0.0 && m11 == 1.0 && m22 == 1.0 && m12 == 0.0 && m21 == 0.0;
  }
  public final boolean equals(Matrix2D other) {
    if (other == null) return false;
    if (other == this) return true;
    // Uses ==, so 0.0 equals -0.0, and a matrix with a NaN element equals only itself by
    // reference.
    return (this.m11 == other.m11 && this.m12 == other.m12 && this.m21 == other.m21 && this.m22 == other.m22 && this.offsetX == other.offsetX && this.offsetY == other.offsetY);
  }
  @Override
  public boolean equals(Object other) {
    return this.equals(other instanceof Matrix2D ? (Matrix2D)other : null);
  }
  @Override
  public int hashCode() {
    // The cached identity flag is left out because it follows from the six elements.
    int hashCode = NumberExtensions.hashCode(m11);
    hashCode = 29 * hashCode + NumberExtensions.hashCode(m12);
    hashCode = 29 * hashCode + NumberExtensions.hashCode(m21);
    hashCode = 29 * hashCode + NumberExtensions.hashCode(m22);
    hashCode = 29 * hashCode + NumberExtensions.hashCode(offsetX);
    hashCode = 29 * hashCode + NumberExtensions.hashCode(offsetY);
    return hashCode;
  }

  // creates a matrix from an AffineTransform
  public static Matrix2D fromTransform(AffineTransform trafo) {
    // The getters map straight onto this row layout: shearX becomes m12 and shearY becomes m21.
    return new Matrix2D(trafo.getScaleX(), trafo.getShearX(), trafo.getShearY(), trafo.getScaleY(), trafo.getTranslateX(), trafo.getTranslateY());
  }

  // a helper function to produce Graphics2D compatible AffineTransform
  public AffineTransform toTransform() {
    // AffineTransform takes (m00, m10, m01, m11, m02, m12), column by column, so m21 is passed
    // before m12.
    return new AffineTransform(this.m11, this.m21, this.m12, this.m22, this.offsetX, this.offsetY);
  }

}
