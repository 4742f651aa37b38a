package com.syvoto.yfiles.algorithms;

/**
 * A mutable vector in the plane. {@link #norm()} and {@link #scale(double)} change the vector,
 * {@link #rotate(double)} returns a new one.
 */
public class YVector {
  private double dx;
  private double dy;

  /**
   * Creates the vector (dx, dy).
   */
  public YVector(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /**
   * Creates the vector that leads from <code>p2</code> to <code>p1</code>; for a
   * <code>null</code> <code>p2</code> the vector from the origin to <code>p1</code>.
   */
  public YVector(YPoint p1, YPoint p2) {
    // The result points from p2 towards p1.
    this(p2 == null ? p1.x : p1.x - p2.x, p2 == null ? p1.y : p1.y - p2.y);
  }

  /**
   * Creates the vector from the origin to the point.
   */
  public YVector(YPoint p) {
    this(p.x, p.y);
  }

  /**
   * Creates a copy of the given vector.
   */
  public YVector(YVector v) {
    this(v.dx, v.dy);
  }

  public final double getX() {
    return dx;
  }

  public final double getY() {
    return dy;
  }

  /**
   * Returns the euclidean length.
   */
  public double length() {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Scales this vector to length 1; the zero vector stays as it is.
   */
  public void norm() {
    double l = length();
    // The zero vector is left as it is instead of dividing by 0.
    if (l > 0) {
      dx /= l;
      dy /= l;
    }
  }

  /**
   * Multiplies this vector with the factor.
   */
  public void scale(double factor) {
    dx *= factor;
    dy *= factor;
  }

  /**
   * Returns this vector rotated by the angle (radians, mathematically positive in a coordinate
   * system whose y-axis points down, i.e. clockwise on the screen).
   */
  public YVector rotate(double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // This is the standard rotation matrix. In a y-down system a positive angle turns clockwise on
    // the screen. Example: (1, 0) rotated by PI/2 gives (0, 1).
    return new YVector(dx * cos - dy * sin, dx * sin + dy * cos);
  }

  /**
   * Returns the unit vector orthogonal to the given vector, rotated by a quarter turn in the
   * direction of {@link #rotate(double)}.
   */
  public static YVector orthoNormal(YVector v) {
    // (-dy, dx) is the vector turned by a quarter in the rotate direction. A zero input stays zero
    // because norm leaves it unchanged.
    YVector result = new YVector(-v.dy, v.dx);
    result.norm();
    return result;
  }

  /**
   * Returns the scalar product of the two vectors.
   */
  public static double scalarProduct(YVector v1, YVector v2) {
    return v1.dx * v2.dx + v1.dy * v2.dy;
  }

  /**
   * Returns the angle in <code>[0, 2*PI)</code> by which <code>v1</code> has to be rotated (in
   * the direction of {@link #rotate(double)}) to point in the direction of <code>v2</code>.
   */
  public static double angle(YVector v1, YVector v2) {
    // The difference of two atan2 values lies in (-2*PI, 2*PI) and is brought into [0, 2*PI) by
    // addAngle.
    double a = Math.atan2(v2.dy, v2.dx) - Math.atan2(v1.dy, v1.dx);
    return addAngle(a, 0);
  }

  /**
   * Returns the sum of the two angles, normalized to <code>[0, 2*PI)</code>.
   */
  public static double addAngle(double angle1, double angle2) {
    // Java's % keeps the sign of the dividend, so a negative sum stays negative and must be
    // shifted up.
    double a = (angle1 + angle2) % (2 * Math.PI);
    if (a < 0) {
      a += 2 * Math.PI;
    }
    // Adding 2*PI to a tiny negative value can round to exactly 2*PI. Such a value is mapped to 0
    // to keep the result below 2*PI.
    return a >= 2 * Math.PI ? 0 : a;
  }

  /**
   * Returns the point the vector leads to from the given point.
   */
  public static YPoint add(YPoint p, YVector v) {
    return new YPoint(p.x + v.dx, p.y + v.dy);
  }

  /**
   * Returns the sum of the two vectors.
   */
  public static YVector add(YVector v1, YVector v2) {
    return new YVector(v1.dx + v2.dx, v1.dy + v2.dy);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YVector)) {
      return false;
    }
    YVector v = (YVector) o;
    return dx == v.dx && dy == v.dy;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 maps -0.0 to 0.0, keeping the hash consistent with equals.
    long bits = Double.doubleToLongBits(dx + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(dy + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "dx: " + dx + " dy: " + dy;
  }
}
