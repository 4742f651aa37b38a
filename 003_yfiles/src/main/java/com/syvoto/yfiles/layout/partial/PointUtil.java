package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Comparisons of points.
 */
final class PointUtil {
  // coordinates closer than this count as equal
  private static final double EPSILON = 1.0E-6;

  private PointUtil() {
  }

  /**
   * Returns whether the two points lie at the same place.
   */
  static boolean isSamePoint(YPoint p1, YPoint p2) {
    // The comparison is strict, so coordinates exactly EPSILON apart are not the same.
    return Math.abs(p1.getX() - p2.getX()) < EPSILON && Math.abs(p1.getY() - p2.getY()) < EPSILON;
  }
}
