package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;

/**
 * Geometric helpers for routing and testing curved edge paths.
 */
class SplineRoutingSupport {
  private SplineRoutingSupport() {
  }

  /**
   * Returns the distance between the segment (p1, p2) and the segment (p3, p4). Segments that cross
   * have distance 0; otherwise the distance is the smallest distance of an end point to the other
   * segment.
   */
  static double d(final double p1x, final double p1y, final double p2x, final double p2y,
                  final double p3x, final double p3y, final double p4x, final double p4y) {
    // Crossing segments are handled first, because their end points can be far from the other
    // segment though the distance is 0.
    if (Geom.linesIntersect(p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y)) {
      return 0;
    }
    final double d1 = Math.min(Geom.distanceToLineSegment(p1x, p1y, p3x, p3y, p4x, p4y),
        Geom.distanceToLineSegment(p2x, p2y, p3x, p3y, p4x, p4y));
    // Both directions are needed: for (0,0)-(10,0) and (5,2)-(5,8), the first segment's ends are
    // about 5.4 away from the second, but (5,2) is 2 from the first.
    final double d2 = Math.min(Geom.distanceToLineSegment(p3x, p3y, p1x, p1y, p2x, p2y),
        Geom.distanceToLineSegment(p4x, p4y, p1x, p1y, p2x, p2y));
    return Math.min(d1, d2);
  }
}
