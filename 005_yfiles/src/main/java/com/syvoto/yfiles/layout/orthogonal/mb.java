package com.syvoto.yfiles.layout.orthogonal;

/**
 * A straight segment between two grid points as the sweep line of
 * {@link SweepLineSegmentIntersection} sees it. Every {@link GridSegment} is one.
 */
interface mb {
  /**
   * Returns the point the segment starts at.
   */
  y b();

  /**
   * Returns the point the segment ends at.
   */
  y d();

  /**
   * Returns whether the point lies on the segment, its end points included.
   */
  boolean b(y p);

  /**
   * Returns the grid point nearest to where this segment and the other one cross, or
   * <code>null</code> if they are parallel or do not cross.
   */
  y c(mb other);
}
