package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A line segment between two points, under the name the bus lane code uses; it is a {@link bb}.
 */
class Segment extends bb {
  /**
   * Creates the segment from (x1, y1) to (x2, y2).
   */
  Segment(double x1, double y1, double x2, double y2) {
    super(x1, y1, x2, y2);
  }

  /**
   * Creates the segment between the two points.
   */
  Segment(YPoint first, YPoint second) {
    // Only forwards to the base constructor; the subclass adds no state.
    super(first, second);
  }
}
