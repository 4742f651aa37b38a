package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Comparator;

/**
 * The integer grid geometry under the names the obfuscated embedder uses. It is a
 * {@link GridGeometry}.
 */
class zc extends GridGeometry {
  /**
   * Returns the grid point nearest to the given point.
   */
  y b(double x, double y) {
    return toGridPoint(x, y);
  }

  /**
   * Returns the grid point nearest to the given point.
   */
  y b(YPoint p) {
    return toGridPoint(p);
  }

  /**
   * Returns the point of the grid point.
   */
  YPoint c(y p) {
    return toPoint((GridPoint) p);
  }

  /**
   * Returns the segment from <code>source</code> to <code>target</code>.
   */
  GridSegment b(y source, y target) {
    return createSegment((GridPoint) source, (GridPoint) target);
  }

  /**
   * Returns whether the way from a over b to c turns clockwise at b.
   */
  boolean c(y a, y b, y c) {
    return isClockwise((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the way from a over b to c turns counterclockwise at b.
   */
  boolean e(y a, y b, y c) {
    return isCounterClockwise((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the way from a over b to c goes on straight at b.
   */
  boolean b(y a, y b, y c) {
    return isSameDirection((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the point lies inside the polygon or on its border.
   */
  boolean b(y[] polygon, y p) {
    return isInside(toGridPoints(polygon), (GridPoint) p);
  }

  /**
   * Returns the grid points of the given points.
   */
  static GridPoint[] toGridPoints(y[] points) {
    GridPoint[] result = new GridPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      result[i] = (GridPoint) points[i];
    }
    return result;
  }

  /**
   * Returns the x coordinate of the point of the grid point (see {@link #c(y)}), as
   * {@link #b(double, double)} takes it.
   */
  double d(y p) {
    return toPoint((GridPoint) p).getX();
  }

  /**
   * Returns the y coordinate of the point of the grid point (see {@link #c(y)}), as
   * {@link #b(double, double)} takes it.
   */
  double b(y p) {
    return toPoint((GridPoint) p).getY();
  }

  /**
   * Returns on which side of the line from a to b the point p lies: 1 left of it
   * (counterclockwise), -1 right of it, 0 on the line. A grid point stands for the unit square
   * around it, so the line counts as passing through p when it crosses that square; this keeps the
   * crossing points of segments, which are rounded to the grid, on both segments.
   */
  int d(y a, y b, y p) {
    GridPoint pa = (GridPoint) a;
    GridPoint pb = (GridPoint) b;
    // Each grid point is read as a GridPoint, so every argument must be one; a different y throws
    // ClassCastException.
    GridPoint pp = (GridPoint) p;
    long dx = pb.getX() - pa.getX();
    long dy = pb.getY() - pa.getY();
    // Twice the signed area of the triangle a, b, p, in long. Example: a=(0,0), b=(4,0), p=(1,1)
    // gives cross = 4*1 - 0*1 = 4.
    long cross = dx * (pp.getY() - pa.getY()) - dy * (pp.getX() - pa.getX());
    // The distance of p from the line is |cross| / |ab|. The unit square around p reaches (|dx| +
    // |dy|) / (2 * |ab|) across the line, which gives this test without roots. Example: 2*4 = 8 >
    // 4 + 0, so (1,1) is left of the x axis and the result is 1.
    if (2 * Math.abs(cross) <= Math.abs(dx) + Math.abs(dy)) {
      return 0;
    }
    return Long.signum(cross);
  }

  /**
   * Returns on which side of the segment the point lies, as {@link #d(y, y, y)}.
   */
  int b(mb segment, y p) {
    return d(segment.b(), segment.d(), p);
  }

  /**
   * Returns the order of the points along the sweep: by x, then by y.
   */
  Comparator<Object> e() {
    // Points are ordered by x, then by y: (1,5) comes before (2,0), and (2,0) before (2,3).
    return (o1, o2) -> {
      GridPoint p1 = (GridPoint) o1;
      GridPoint p2 = (GridPoint) o2;
      int c = Long.compare(p1.getX(), p2.getX());
      return c != 0 ? c : Long.compare(p1.getY(), p2.getY());
    };
  }

  /**
   * Returns the order of segments that run away from the sweep line (from their start point
   * towards their end point, in the order of {@link #e()}): by their direction, the one turning
   * counterclockwise from the other comes later; segments of the same direction are ordered by
   * their start points and then by their end points.
   */
  Comparator<Object> b() {
    final Comparator<Object> points = e();
    return (o1, o2) -> {
      mb s1 = (mb) o1;
      mb s2 = (mb) o2;
      GridPoint a1 = (GridPoint) s1.b();
      GridPoint b1 = (GridPoint) s1.d();
      GridPoint a2 = (GridPoint) s2.b();
      GridPoint b2 = (GridPoint) s2.d();
      // This is the cross product of the two directions. It is positive when s2 turns
      // counterclockwise from s1, and s1 then sorts first. Example: (1,0) against (0,1) gives 1,
      // so the result is -1.
      long cross = (b1.getX() - a1.getX()) * (b2.getY() - a2.getY())
          - (b1.getY() - a1.getY()) * (b2.getX() - a2.getX());
      // Both segments must point forward in the order of e(). Then cross is 0 only for segments of
      // the same direction.
      if (cross != 0) {
        return cross > 0 ? -1 : 1;
      }
      int c = points.compare(a1, a2);
      return c != 0 ? c : points.compare(b1, b2);
    };
  }
}
