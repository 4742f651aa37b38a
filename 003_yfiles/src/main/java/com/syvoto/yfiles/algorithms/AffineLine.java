package com.syvoto.yfiles.algorithms;

/**
 * A straight line in the plane, given by the equation <code>a * x + b * y + c = 0</code>.
 */
public class AffineLine {
  private final double a;
  private final double b;
  private final double c;

  /**
   * Creates the line through the two (different) points.
   */
  public AffineLine(YPoint p1, YPoint p2) {
    // (a, b) is perpendicular to p1 to p2. For example, (0, 0) and (1, 1) give a = 1, b = -1, c =
    // 0, that is x - y = 0. Equal points give all zeros.
    this.a = p2.y - p1.y;
    this.b = p1.x - p2.x;
    this.c = -(a * p1.x + b * p1.y);
  }

  public double getA() {
    return a;
  }

  public double getB() {
    return b;
  }

  public double getC() {
    return c;
  }

  @Override
  public String toString() {
    return a + " * x + " + b + " * y + " + c + " = 0";
  }
}
