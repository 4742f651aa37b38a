package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of line segments.
 */
public interface ILineSegmentCursor extends ICursor {
  /**
   * Returns the line segment the cursor currently points to.
   */
  LineSegment lineSegment();
}
