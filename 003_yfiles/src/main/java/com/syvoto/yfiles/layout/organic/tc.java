/*
 * Pulls a node's center back towards the origin once it lies outside radius. The typed calculate
 * does the work, and the ForceCalculator version forwards to it with casts.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * A rule that keeps the nodes within a circle around the origin: a node whose center lies farther
 * out than the radius is pulled towards the origin, the more the farther it is out, reaching a
 * force of 1 at the tolerance beyond the radius. Nodes inside the circle feel no force.
 */
class tc implements ForceCalculator {
  private double radius;
  private double tolerance = 1;

  tc() {
  }

  /**
   * Sets the radius of the circle.
   */
  void setRadius(double radius) {
    this.radius = radius;
  }

  /**
   * Sets the distance beyond the radius at which the force reaches 1.
   */
  void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  /**
   * Computes the force on the node into the accumulator and returns it.
   */
  public ge calculate(cd node, lb context, ic fa) {
    final double x = node.getCenterX();
    final double y = node.getCenterY();
    final double distance = Math.sqrt(x * x + y * y);
    // The zero test keeps the divisions below from dividing by zero when radius is negative.
    if (distance <= radius || distance == 0) {
      fa.set(0, 0, 0);
    } else {
      // Grows linearly without limit: radius 100 and tolerance 10 give strength 2 for a node at
      // (0, 120), so the force is (0, -2, 0); tolerance is floored at 1.0E-6.
      final double strength = (distance - radius) / Math.max(tolerance, 1.0E-6);
      fa.set(-x / distance * strength, -y / distance * strength, 0);
    }
    return fa;
  }

  @Override
  public ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
    // The arguments must be instances of cd, lb and ic, or the casts throw ClassCastException; the
    // accumulator itself is returned.
    calculate((cd) v, (lb) ctx, (ic) acc);
    return acc;
  }
}
