/*
 * Computes Euclidean distances between axis-aligned rectangles, oriented rectangles, line segments
 * and points, and returns 0 when the shapes intersect or one contains the other. An oriented
 * rectangle whose up vector is exactly an axis unit vector is turned into a plain rectangle and
 * measured with the cheap per-axis gap formula. Any other oriented rectangle is turned into its
 * four corner points and measured edge by edge. Every polygon and segment case comes down to
 * pointSegmentDistance, which takes its coordinates as x1, x2, y1, y2 rather than as point pairs.
 * The class holds no state and offers only static methods.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Helper class containing some util functions to compute geometry distances.
 */
final class GeometryDistances {

  /**
   * Tolerance passed to YOrientedRectangle.intersects and contains on the paths for rectangles
   * that are not axis-aligned.
   */
  private static final double EPSILON = 0.001;

  // This class should not be instantiated. It contains only static utility methods.
  private GeometryDistances() {
  }

  /**
   * Determines whether the oriented rectangle specified is axis aligned.
   */
  private static boolean isAxisAligned(YOrientedRectangle r) {
    // The up vector is compared with exact equality, so only the four unit directions count. A
    // vector off by rounding, such as (1e-17, -1), takes the general corner-point path in the
    // callers.
    return (r.getUpX() == 0 && r.getUpY() == -1)
        || (r.getUpX() == 0 && r.getUpY() == 1)
        || (r.getUpX() == -1 && r.getUpY() == 0)
        || (r.getUpX() == 1 && r.getUpY() == 0);
  }

  /**
   * Determines the axis aligned rectangle representing the oriented rectangle specified,
   * or <code>null</code> if it is not axis aligned.
   */
  private static YRectangle toAxisRectangle(YOrientedRectangle orientedRectangle) {
    boolean boolvar = AbstractRotatableNodePlacer.isInitialized();

    // With up (0,-1) the anchor is the lower-left corner and the box extends upward. For example,
    // anchor (10,20), width 4 and height 2 give x 10, y 18, width 4, height 2.
    if (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == -1) {
      if (!boolvar) {
        return new YRectangle(
            orientedRectangle.getAnchorX(),
            orientedRectangle.getAnchorY() - orientedRectangle.getHeight(),
            orientedRectangle.getWidth(),
            orientedRectangle.getHeight());
      }
    }
    if (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == 1) {
      if (!boolvar) {
        return new YRectangle(
            orientedRectangle.getAnchorX() - orientedRectangle.getWidth(),
            orientedRectangle.getAnchorY(),
            orientedRectangle.getWidth(),
            orientedRectangle.getHeight());
      }
    }
    // A sideways up vector swaps the roles of width and height, so the axis box is height wide and
    // width tall.
    if (orientedRectangle.getUpX() == 1 && orientedRectangle.getUpY() == 0) {
      if (!boolvar) {
        return new YRectangle(orientedRectangle.getAnchorX(),
            orientedRectangle.getAnchorY(),
            orientedRectangle.getHeight(),
            orientedRectangle.getWidth());
      }
    }
    if (orientedRectangle.getUpX() == -1 && orientedRectangle.getUpY() == 0) {
      if (!boolvar) {
        return new YRectangle(orientedRectangle.getAnchorX() - orientedRectangle.getHeight(),
            orientedRectangle.getAnchorY() - orientedRectangle.getWidth(),
            orientedRectangle.getHeight(),
            orientedRectangle.getWidth());
      }
    }
    return null;
  }

  /**
   * Returns the distance between a rectangle and an oriented rectangle, or <code>0</code>
   * when they intersect.
   *
   * @param rectangle The axis aligned rectangle.
   * @param orientedRectangle     The oriented rectangle.
   * @return The distance.
   */
  static final double distance(YRectangle rectangle, YOrientedRectangle orientedRectangle) {
    // The axis-aligned case reuses the rectangle gap formula, whose intersection test has no
    // tolerance, unlike the EPSILON test below.
    if (isAxisAligned(orientedRectangle)) {
      return rectangleDistance(rectangle, toAxisRectangle(orientedRectangle));
    }
    // This test must run before the polygon measure, because rectanglePolygonDistance only
    // compares edges and would report a positive distance when one shape lies wholly inside the
    // other.
    if (YOrientedRectangle.intersects(orientedRectangle, rectangle, EPSILON)) {
      return 0;
    }
    return rectanglePolygonDistance(rectangle, YOrientedRectangle.calcPoints(orientedRectangle));
  }

  /**
   * Returns the distance between two rectangles, or <code>0</code> when they intersect.
   *
   * @param a The first rectangle.
   * @param b     The second rectangle.
   * @return The distance.
   */
  static final double rectangleDistance(YRectangle a, YRectangle b) {
    if (YRectangle.intersects(a, b)) {
      return 0;
    }
    // Each axis gap is 0 when the intervals overlap, so boxes side by side give a purely
    // horizontal or vertical distance and diagonal ones give the corner-to-corner distance. For
    // example, a=(0,0,10,10) and b=(13,14,5,5) give dx 3 and dy 4, so the result is 5.
    double dx = axisGap(a, b, false);
    double dy = axisGap(a, b, true);
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the distance between an oriented rectangle and a line segment.
   *
   * @param r The oriented rectangle.
   * @param s  The segment.
   * @return The distance.
   */
  static final double orientedRectangleSegmentDistance(YOrientedRectangle r, LineSegment s) {
    // The edges are taken as consecutive corners plus the closing pair 3 to 0, which relies on
    // calcPoints listing the corners in order around the shape.
    YPoint[] points = YOrientedRectangle.calcPoints(r);
    return Math.min(
        Math.min(Math.min(
            segmentDistance(new LineSegment(points[0], points[1]), s),
            segmentDistance(new LineSegment(points[1], points[2]), s)),
            segmentDistance(new LineSegment(points[2], points[3]), s)),
        segmentDistance(new LineSegment(points[3], points[0]), s));
  }

  /**
   * Dimensional restriction: Closest distance between the intervals that two rectangles
   * cover on the x axis or on the y axis.
   *
   * @param forX whether to use the x axis.
   * @return Closest distance between two 1D intervals.
   */
  private static double axisGap(YRectangle a, YRectangle b, boolean forX) {
    double aExam = forX ? a.getX() : a.getY();
    double eExam = forX ? a.getX() + a.getWidth() : a.getY() + a.getHeight();
    double bExam = forX ? b.getX() : b.getY();
    double fExam = forX ? b.getX() + b.getWidth() : b.getY() + b.getHeight();
    return intervalGap(aExam, eExam, bExam, fExam);
  }

  /**
   * Returns the gap between [aExam,eExam] and [bExam,fExam], or 0 when they overlap or touch. When
   * b lies left of a the result is negative: a=[0,10] and b=[-8,-3] give -3, which
   * rectangleDistance squares, so the sign drops out.
   */
  private static double intervalGap(double aExam, double eExam, double bExam, double fExam) {
    if (fExam < aExam) {
      return (fExam - aExam);
    }
    if (eExam < bExam) {
      return bExam - eExam;
    } else {
      return 0;
    }
  }

  /**
   * Measures the distance between segment (aExam,bExam)-(cExam,dExam) and segment
   * (eExam,fExam)-(gExam,hExam) as the least endpoint-to-segment distance. There is no
   * intersection test, so crossing segments give a positive value and callers must rule out
   * overlap first.
   */
  private static double crossAxisGap(double aExam, double bExam, double cExam, double dExam,
                                     double eExam, double fExam, double gExam, double hExam) {
    return Math.min(
        Math.min(
            Math.min(
                pointSegmentDistance(aExam, cExam, bExam, dExam, eExam, fExam),
                pointSegmentDistance(aExam, cExam, bExam, dExam, gExam, hExam)),
            pointSegmentDistance(eExam, gExam, fExam, hExam, aExam, bExam)),
        pointSegmentDistance(eExam, gExam, fExam, hExam, cExam, dExam));
  }

  private static double segmentDistance(LineSegment a, LineSegment b) {
    // Without this check, crossing segments such as an X would get a positive endpoint distance.
    // Once the segments are disjoint, the closest pair always involves an endpoint, so four
    // endpoint checks suffice.
    if (LineSegment.getIntersection(a, b) != null) {
      return 0;
    }
    return Math.min(
        Math.min(
            Math.min(segmentPointDistance(a, b.getFirstEndPoint()),
                segmentPointDistance(a, b.getSecondEndPoint())),
            segmentPointDistance(b, a.getFirstEndPoint())),
        segmentPointDistance(b, a.getSecondEndPoint()));
  }

  private static double rectanglePolygonDistance(YRectangle rectangle, YPoint[] points) {
    // Starting at Double.MAX_VALUE lets the first edge's distance replace it; an empty point array
    // returns MAX_VALUE.
    double result = Double.MAX_VALUE;
    double x1 = rectangle.x;
    double x2 = rectangle.x + rectangle.getWidth();
    boolean boolVar = AbstractRotatableNodePlacer.needsInitialization();
    double y1 = rectangle.y;
    double y2 = rectangle.y + rectangle.getHeight();
    // The modulo index pairs the last corner with the first to close the polygon. Each polygon
    // edge is measured against the rectangle's left, right, top and bottom sides.
    for (int i = 0; i < points.length; i++) {
      final YPoint a = points[i];
      final YPoint b = points[(i + 1) % points.length];

      result = Math.min(result, Math.min(
          Math.min(
              Math.min(
                  crossAxisGap(a.x, a.y, b.x, b.y, x1, y1, x1, y2),
                  crossAxisGap(a.x, a.y, b.x, b.y, x2, y1, x2, y2)),
              crossAxisGap(a.x, a.y, b.x, b.y, x1, y1, x2, y1)),
          crossAxisGap(a.x, a.y, b.x, b.y, x1, y2, x2, y2)));
      if (!boolVar) {
        return result;
      }
    }
    return result;
  }

  static final double distanceToPoint(YOrientedRectangle originalPort, YPoint point) {
    double result;
    boolean boolVar = AbstractRotatableNodePlacer.needsInitialization();

    if (isAxisAligned(originalPort)) {
      return rectanglePointDistance(toAxisRectangle(originalPort), point);
    }
    // Points inside the rotated box, or within EPSILON of it, count as distance 0. The edge loop
    // alone would instead give the distance to the nearest edge.
    if (YOrientedRectangle.contains(originalPort, point, EPSILON)) {
      return 0;
    }
    final YPoint[] points = YOrientedRectangle.calcPoints(originalPort);
    result = Double.MAX_VALUE;
    for (int i = 0; i < points.length; i++) {
      final YPoint a = points[i];
      final YPoint b = points[(i + 1) % points.length];
      // Arguments are passed in pointSegmentDistance's x1, x2, y1, y2 order, not as point pairs.
      result = Math.min(result, pointSegmentDistance(a.x, b.x, a.y, b.y, point.x,
          point.y));
      if (!boolVar) {
        return result;
      }
    }
    return result;
  }

  private static double rectanglePointDistance(YRectangle r, YPoint point) {
    // Interior points return 0 at once. Otherwise the four sides are measured: left and right as
    // vertical segments, then top and bottom.
    if (r.contains(point)) {
      return 0;
    }
    return Math.min(
        Math.min(
            Math.min(
                Math.min(Double.MAX_VALUE,
                    pointSegmentDistance(r.x, r.x, r.y, r.y + r.getHeight(), point.x, point.y)),
                pointSegmentDistance(r.x + r.getWidth(), r.x + r.getWidth(), r.y, r.y + r.getHeight(), point.x,
                    point.y)),
            pointSegmentDistance(r.x, r.x + r.getWidth(), r.y, r.y, point.x, point.y)),
        pointSegmentDistance(r.x, r.x + r.getWidth(), r.y + r.getHeight(), r.y + r.getHeight(), point.x,
            point.y));
  }

  /**
   * Gets the distance of the point (pointX, pointY) to the segment from (x1, y1) to (x2, y2).
   */
  final static double pointSegmentDistance(double x1, double x2, double y1, double y2, double pointX,
                                           double pointY) {
    // For a zero-length segment both components are 0, so every dot product below is 0. The result
    // then falls through to the plain distance to (x1,y1) without dividing by zero.
    double vx = x2 - x1;
    double vy = y2 - y1;
    double result;
    boolean boolVar = AbstractRotatableNodePlacer.needsInitialization();

    pointX -= x1;
    pointY -= y1;
    // The point is now relative to (x1,y1). A non-positive dot product means it projects before
    // the start, so the distance is simply to the start point and nothing is subtracted.
    if ((pointX * vx + pointY * vy) > 0) {
      pointX -= vx;
      pointY -= vy;
      if ((pointX * vx + pointY * vy) > 0) {
        boolean boolVar2 = boolVar;
        double tmp = (pointX * vx + pointY * vy);
        result = boolVar2
            ? 0
            : tmp * tmp / (vx * vx + vy * vy);
      } else {
        // Between the ends, tmp is the projection onto v measured from the end point, and
        // subtracting tmp squared over the squared length leaves the perpendicular distance. For
        // example, segment (0,0)-(10,0) and point (4,3) give (-6,3), tmp -60, result 36, a = 45 -
        // 36 = 9, distance 3.
        double tmp = (pointX * vx + pointY * vy);
        result = tmp * tmp / (vx * vx + vy * vy);
      }
    } else {
      result = 0;
    }
    double a = (pointX * pointX + pointY * pointY) - result;
    // Rounding can make the difference slightly negative for points on the line, so it is clamped
    // to 0 before Math.sqrt, which would return NaN.
    if (a < 0) {
      return 0;
    } else {
      return Math.sqrt(a);
    }
  }

  static final double segmentPointDistance(LineSegment edge, YPoint point) {
    // Adapts a LineSegment to the interleaved x1, x2, y1, y2 parameter order.
    return pointSegmentDistance(edge.getFirstEndPoint().x, edge.getSecondEndPoint().x, edge.getFirstEndPoint().y,
        edge.getSecondEndPoint().y, point.getX(), point.getY());
  }
}
