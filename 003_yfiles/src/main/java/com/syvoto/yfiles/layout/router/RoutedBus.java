package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Rectangle2D;

/**
 * A candidate bus lane, under the name the bus lane code uses; it is an {@link eb}: a segment together
 * with the free area it was found in, whether that area was constructed outside the graph bounds, and the
 * node that stands for the lane once it was created.
 */
class RoutedBus extends eb {
  /**
   * Creates a lane for the segment found in the given free area.
   * @param segment the segment
   * @param constructed whether the area was constructed outside the graph bounds
   * @param bounds the area; if <code>null</code>, the bounds of the segment are used
   */
  RoutedBus(Segment segment, boolean constructed, Rectangle2D bounds) {
    // A null bounds is passed on unchanged.
    super(segment, constructed, bounds);
  }

  /**
   * Creates a lane inside the graph bounds; its area is the bounds of the segment.
   */
  RoutedBus(Segment segment) {
    super(segment);
  }

  /**
   * Returns whether the area of the lane was constructed outside the graph bounds.
   */
  boolean isConstructed() {
    // These accessors only rename base-class getters and hold no state of their own, so both names
    // always give the same value.
    return isOutside();
  }

  /**
   * Returns the free area the lane was found in.
   */
  Rectangle2D getBounds() {
    return getRectangle();
  }

  /**
   * Returns the length of the lane.
   */
  double getSpan() {
    return getLength();
  }
}
