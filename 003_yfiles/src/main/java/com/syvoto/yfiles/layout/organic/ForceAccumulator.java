package com.syvoto.yfiles.layout.organic;

/**
 * Collects the force a {@link ForceCalculator} computes for a node.
 */
class ForceAccumulator extends ForceResult implements ic
{
  /**
   * Sets the collected force to zero.
   */
  public void reset() {
    // Reset before each rule, so a result never contains the force of an earlier rule.
    x = 0;
    y = 0;
    z = 0;
  }

  /**
   * Adds the given force.
   */
  public void add(double dx, double dy, double dz) {
    x += dx;
    y += dy;
    z += dz;
  }

  /**
   * Replaces the collected force by the given one.
   */
  public void set(double dx, double dy, double dz) {
    // Unlike add, this discards the force collected so far.
    x = dx;
    y = dy;
    z = dz;
  }

  /**
   * Multiplies the collected force by the given factor.
   */
  public void scale(double factor) {
    x *= factor;
    y *= factor;
    z *= factor;
  }

  /**
   * Returns the length of the accumulated force.
   */
  @Override
  public double f() {
    return getLength();
  }
}
