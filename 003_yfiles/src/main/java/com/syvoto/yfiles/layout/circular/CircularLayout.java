package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The circular layout's key for custom node groups and its angle helper, as its stages use them.
 */
public class CircularLayout {
  /**
   * Data provider key for the id of the custom group of each node; nodes with the same id are placed
   * together, a node with <code>null</code> belongs to no custom group.
   */
  public static final NodeDpKey<Object> CUSTOM_GROUPS_DPKEY =
      new NodeDpKey<Object>(Object.class, CircularLayout.class, "CircularLayout", "CustomGroupsDpKey");

  /**
   * Returns the given angle in radians, normalized to the range from 0 (inclusive) to 2&pi; (exclusive).
   */
  static double normalizeAngle(double angle) {
    double twoPi = 2 * Math.PI;
    // Java's % keeps the sign of the dividend, so a negative remainder needs 2π added; for example
    // -π/2 gives 3π/2.
    double result = angle % twoPi;
    return result < 0 ? result + twoPi : result;
  }

  /**
   * Same as {@link #normalizeAngle(double)}.
   */
  static double ib(double angle) {
    return normalizeAngle(angle);
  }
}
