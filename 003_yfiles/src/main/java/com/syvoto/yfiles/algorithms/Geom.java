package com.syvoto.yfiles.algorithms;

import java.awt.geom.Line2D;

/**
 * Geometric helper functions.
 */
public final class Geom {
  /**
   * This is an absolute tolerance, so tiny cross products count as collinear whatever the scale of
   * the coordinates.
   */
  private static final double EPS = 1.0E-10;

  private Geom() {
  }

  /**
   * Returns the orientation of the point triple: 1 if <code>r</code> lies to the left of the
   * directed line from <code>p</code> to <code>q</code> (a counterclockwise turn in a coordinate
   * system whose y-axis points up), -1 if it lies to the right, 0 if the points are collinear.
   */
  public static int orientation(double px, double py, double qx, double qy, double rx, double ry) {
    // Example: p=(0,0), q=(1,0), r=(0,1) gives 1*1 - 0*0 = 1, so the result is 1 (left).
    double cross = (qx - px) * (ry - py) - (qy - py) * (rx - px);
    return cross > EPS ? 1 : (cross < -EPS ? -1 : 0);
  }

  /**
   * Tells whether the path from <code>p</code> over <code>q</code> to <code>r</code> turns left
   * (see {@link #orientation}).
   */
  public static boolean leftTurn(YPoint p, YPoint q, YPoint r) {
    return orientation(p.x, p.y, q.x, q.y, r.x, r.y) > 0;
  }

  /**
   * Tells whether the path from <code>p</code> over <code>q</code> to <code>r</code> turns right
   * (see {@link #orientation}).
   */
  public static boolean rightTurn(YPoint p, YPoint q, YPoint r) {
    return orientation(p.x, p.y, q.x, q.y, r.x, r.y) < 0;
  }

  /**
   * Tells whether the three points lie on a common line.
   */
  public static boolean collinear(YPoint p, YPoint q, YPoint r) {
    return orientation(p.x, p.y, q.x, q.y, r.x, r.y) == 0;
  }

  /**
   * Converts an angle from degrees to radians.
   */
  public static double toRadians(double angleInDegrees) {
    return angleInDegrees * Math.PI / 180.0;
  }

  /**
   * Converts an angle from radians to degrees.
   */
  public static double toDegrees(double angleInRadians) {
    return angleInRadians * 180.0 / Math.PI;
  }

  /**
   * Returns the distance of the point (px, py) to the line segment from (x1, y1) to (x2, y2).
   */
  public static double distanceToLineSegment(double px, double py, double x1, double y1, double x2, double y2) {
    // Line2D takes the segment first and the point last.
    return Line2D.ptSegDist(x1, y1, x2, y2, px, py);
  }

  /**
   * Tells whether the segment (x1, y1)-(x2, y2) and the segment (x3, y3)-(x4, y4) cross or touch.
   */
  public static boolean linesIntersect(double x1, double y1, double x2, double y2,
                                       double x3, double y3, double x4, double y4) {
    // Line2D counts touching endpoints and overlapping collinear segments as intersecting.
    return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  /**
   * Returns the point where the line through (x1, y1) and (x2, y2) meets the line through (x3, y3)
   * and (x4, y4), or <code>null</code> if the lines are parallel.
   */
  public static YPoint calcIntersection(double x1, double y1, double x2, double y2,
                                        double x3, double y3, double x4, double y4) {
    double dx1 = x2 - x1;
    double dy1 = y2 - y1;
    double dx2 = x4 - x3;
    double dy2 = y4 - y3;
    // The cross product of the directions is near zero for parallel or coincident lines and also
    // for a zero-length direction.
    double denom = dx1 * dy2 - dy1 * dx2;
    if (Math.abs(denom) < EPS) {
      return null;
    }
    // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denom=-8, t=-4/-8=0.5 and the point (1,1). t
    // may lie outside 0..1, so the point can be beyond the segments.
    double t = ((x3 - x1) * dy2 - (y3 - y1) * dx2) / denom;
    return new YPoint(x1 + t * dx1, y1 + t * dy1);
  }

  /**
   * Returns the point where the line through <code>p1</code> in direction <code>v1</code> meets
   * the line through <code>p2</code> in direction <code>v2</code>, or <code>null</code> if the
   * lines are parallel.
   */
  public static YPoint calcIntersection(YPoint p1, YVector v1, YPoint p2, YVector v2) {
    return calcIntersection(p1.x, p1.y, p1.x + v1.getX(), p1.y + v1.getY(),
        p2.x, p2.y, p2.x + v2.getX(), p2.y + v2.getY());
  }

  /**
   * Stores the smallest rectangle that contains <code>r1</code> and <code>r2</code> in
   * <code>dest</code> (which may be one of them). A rectangle with negative width or height is
   * empty and ignored.
   */
  public static void calcUnion(java.awt.geom.Rectangle2D r1, java.awt.geom.Rectangle2D r2,
                               java.awt.geom.Rectangle2D dest) {
    // If both rectangles are empty, dest gets r2. A width or height of zero counts as non-empty.
    if (r1.getWidth() < 0 || r1.getHeight() < 0) {
      dest.setFrame(r2.getX(), r2.getY(), r2.getWidth(), r2.getHeight());
    } else if (r2.getWidth() < 0 || r2.getHeight() < 0) {
      dest.setFrame(r1.getX(), r1.getY(), r1.getWidth(), r1.getHeight());
    } else {
      // Every value is read before setFrame, so dest may be r1 or r2.
      double minX = Math.min(r1.getX(), r2.getX());
      double minY = Math.min(r1.getY(), r2.getY());
      double maxX = Math.max(r1.getX() + r1.getWidth(), r2.getX() + r2.getWidth());
      double maxY = Math.max(r1.getY() + r1.getHeight(), r2.getY() + r2.getHeight());
      dest.setFrame(minX, minY, maxX - minX, maxY - minY);
    }
  }

  /**
   * Returns the convex hull of the {@link YPoint}s of the list as a cyclic list of points.
   */
  public static YList calcConvexHull(YList points) {
    return ConvexHull.convexHull(points);
  }
}
