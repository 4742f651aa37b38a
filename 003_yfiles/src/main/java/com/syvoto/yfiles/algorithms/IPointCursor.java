package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of points.
 */
public interface IPointCursor extends ICursor {
  /**
   * Returns the point the cursor currently points to.
   */
  YPoint point();
}
