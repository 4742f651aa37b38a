package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Exact geometry on an integer grid: coordinates are rounded to the nearest grid point, and all
 * tests on grid points are computed without rounding errors. The y axis points down, as in a
 * drawing, so a clockwise turn is a turn to the right on the screen.
 */
class GridGeometry {
  /**
   * The grid points per unit of the drawing along the x and the y axis. A fine grid keeps the
   * crossings of segments, which are rounded to it, in the order in which a sweep by x, then y
   * meets them; a grid finer in x than in y makes all but nearly vertical segments flat on it, so
   * that a segment does not meet several grid points of one column in the opposite order.
   */
  private static final int X_STEPS_PER_UNIT = 4096;
  /**
   * Example: the point (1.5, 2.25) becomes the grid point (6144, 2304).
   */
  private static final int Y_STEPS_PER_UNIT = 1024;

  /**
   * Returns the grid point nearest to the given coordinates.
   */
  public GridPoint toGridPoint(double x, double y) {
    // Math.round rounds halves upward, also for negative values: -0.5 grid steps becomes 0.
    return new GridPoint(Math.round(x * X_STEPS_PER_UNIT), Math.round(y * Y_STEPS_PER_UNIT));
  }

  /**
   * Returns the grid point nearest to the given point.
   */
  public GridPoint toGridPoint(YPoint p) {
    return toGridPoint(p.getX(), p.getY());
  }

  /**
   * Returns the point of the grid point.
   */
  public YPoint toPoint(GridPoint p) {
    // A round trip through toGridPoint can move a point by up to half a grid step: 1/8192 in x,
    // 1/2048 in y.
    return new YPoint(p.getX() / (double) X_STEPS_PER_UNIT, p.getY() / (double) Y_STEPS_PER_UNIT);
  }

  /**
   * Creates the segment from <code>source</code> to <code>target</code>.
   */
  public GridSegment createSegment(GridPoint source, GridPoint target) {
    return new GridSegment(source, target);
  }

  /**
   * Returns the cross product of the vectors from a to b and from b to c; positive for a clockwise
   * turn at b.
   */
  private static long turn(GridPoint a, GridPoint b, GridPoint c) {
    long dx1 = b.getX() - a.getX();
    long dy1 = b.getY() - a.getY();
    long dx2 = c.getX() - b.getX();
    long dy2 = c.getY() - b.getY();
    // Example: a=(0,0), b=(1,0), c=(1,1) gives 1*1 - 0*0 = 1: right, then down on the screen, a
    // clockwise turn.
    return dx1 * dy2 - dy1 * dx2;
  }

  /**
   * Returns whether the way from a over b to c turns clockwise at b.
   */
  public boolean isClockwise(GridPoint a, GridPoint b, GridPoint c) {
    return turn(a, b, c) > 0;
  }

  /**
   * Returns whether the way from a over b to c turns counterclockwise at b.
   */
  public boolean isCounterClockwise(GridPoint a, GridPoint b, GridPoint c) {
    return turn(a, b, c) < 0;
  }

  /**
   * Returns whether the way from a over b to c goes on straight at b, without turning and without
   * going back.
   */
  public boolean isSameDirection(GridPoint a, GridPoint b, GridPoint c) {
    long dot = (b.getX() - a.getX()) * (c.getX() - b.getX()) + (b.getY() - a.getY()) * (c.getY() - b.getY());
    // The dot product rules out going back, since c behind b on the same line gives a negative
    // value; a repeated point gives 0 and counts as straight.
    return turn(a, b, c) == 0 && dot >= 0;
  }

  /**
   * Returns whether the point lies inside the polygon or on its border.
   */
  public boolean isInside(GridPoint[] polygon, GridPoint p) {
    // An empty polygon has no border and contains no point.
    boolean inside = false;
    int n = polygon.length;
    for (int i = 0, j = n - 1; i < n; j = i++) {
      GridPoint a = polygon[j];
      GridPoint b = polygon[i];
      // on the border
      long cross = (b.getX() - a.getX()) * (p.getY() - a.getY()) - (b.getY() - a.getY()) * (p.getX() - a.getX());
      if (cross == 0
          && Math.min(a.getX(), b.getX()) <= p.getX() && p.getX() <= Math.max(a.getX(), b.getX())
          && Math.min(a.getY(), b.getY()) <= p.getY() && p.getY() <= Math.max(a.getY(), b.getY())) {
        return true;
      }
      // Counts crossings of a ray from p toward larger x; the half-open test on y counts a vertex
      // shared by two border edges once.
      if ((a.getY() > p.getY()) != (b.getY() > p.getY())) {
        // x coordinate of the border at height p.y, compared exactly
        long num = (b.getX() - a.getX()) * (p.getY() - a.getY());
        long den = b.getY() - a.getY();
        long lhs = (p.getX() - a.getX()) * den;
        // Multiplying by den instead of dividing keeps the test exact, and the comparison flips
        // for negative den. Example: a=(0,0), b=(4,4), p=(1,2) gives num 8, den 4, lhs 4 < 8, so
        // the border lies right of p.
        if (den > 0 ? lhs < num : lhs > num) {
          inside = !inside;
        }
      }
    }
    return inside;
  }
}
