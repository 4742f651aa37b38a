package com.syvoto.yfiles.layout.organic;

/**
 * A vector of the organic layout: a position or a force with x, y and z components.
 */
class ForceResult implements ge
{
  double x;
  double y;
  double z;

  ForceResult() {
  }

  ForceResult(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  /**
   * Returns the length of the vector.
   */
  public double getLength() {
    // For a planar vector z is 0 and drops out; (3, 4, 0) has length 5.
    return Math.sqrt(x * x + y * y + z * z);
  }
}
