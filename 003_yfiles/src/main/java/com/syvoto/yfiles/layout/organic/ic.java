package com.syvoto.yfiles.layout.organic;

/**
 * The accumulator a rule writes its force into, under the short names of the obfuscated rules;
 * every {@link ForceAccumulator} is one.
 */
interface ic extends ge {
  /**
   * Returns the length of the force.
   */
  double f();

  /**
   * Sets the force.
   */
  void set(double dx, double dy, double dz);
}
