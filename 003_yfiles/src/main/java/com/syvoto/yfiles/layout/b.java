/*
 * Measures the gap between label boxes. The first b returns 0 if a corner of either shape lies
 * inside the other; otherwise it returns the smallest distance between any side of the oriented
 * box and any side of the rectangle, using segmentDistance. The second b gives the gap between two
 * axis-parallel rectangles.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Distance helpers for label boxes.
 */
final class b {

  private b() {
  }

  /**
   * Returns the distance between the rectangle and the (rotated) box; 0 if they overlap.
   */
  static double b(YRectangle rect, YOrientedRectangle box) {
    YPoint[] corners = YOrientedRectangle.calcPoints(box);
    double x0 = rect.getX();
    double y0 = rect.getY();
    double x1 = x0 + rect.getWidth();
    double y1 = y0 + rect.getHeight();
    for (YPoint c : corners) {
      if (c.x >= x0 && c.x <= x1 && c.y >= y0 && c.y <= y1) {
        return 0;
      }
    }
    // Corners go in order around the rectangle, so consecutive entries, wrapping at the end, form
    // its four sides.
    YPoint[] rectCorners = {new YPoint(x0, y0), new YPoint(x1, y0), new YPoint(x1, y1), new YPoint(x0, y1)};
    for (YPoint c : rectCorners) {
      if (YOrientedRectangle.contains(box, c, 0)) {
        return 0;
      }
    }
    // Shapes that cross without containing a corner still reach 0 here, because segmentDistance
    // returns 0 for crossing sides.
    double min = Double.MAX_VALUE;
    for (int i = 0; i < corners.length; i++) {
      YPoint p = corners[i];
      YPoint q = corners[(i + 1) % corners.length];
      for (int k = 0; k < 4; k++) {
        YPoint r = rectCorners[k];
        YPoint s = rectCorners[(k + 1) % 4];
        min = Math.min(min, segmentDistance(p, q, r, s));
      }
    }
    return min;
  }

  /**
   * Returns the distance between the two rectangles; 0 if they overlap or touch.
   */
  static double b(YRectangle r1, YRectangle r2) {
    // dx is the horizontal gap, or 0 when the x ranges overlap; for r1 at x 0..10 and r2 at
    // 13..20, dx = max(0, max(0-20, 13-10)) = 3.
    double dx = Math.max(0, Math.max(r1.getX() - (r2.getX() + r2.getWidth()), r2.getX() - (r1.getX() + r1.getWidth())));
    double dy = Math.max(0, Math.max(r1.getY() - (r2.getY() + r2.getHeight()), r2.getY() - (r1.getY() + r1.getHeight())));
    return Math.sqrt(dx * dx + dy * dy);
  }

  private static double segmentDistance(YPoint p, YPoint q, YPoint r, YPoint s) {
    if (intersect(p, q, r, s)) {
      return 0;
    }
    // Segments that do not cross are nearest at an endpoint of one of them, so four
    // endpoint-to-segment distances suffice.
    return Math.min(Math.min(pointDistance(p, r, s), pointDistance(q, r, s)),
        Math.min(pointDistance(r, p, q), pointDistance(s, p, q)));
  }

  private static boolean intersect(YPoint p, YPoint q, YPoint r, YPoint s) {
    double d1 = cross(r, s, p);
    double d2 = cross(r, s, q);
    double d3 = cross(p, q, r);
    double d4 = cross(p, q, s);
    // Strict signs mean touching or collinear segments count as not crossing; the endpoint
    // distances then yield 0.
    return d1 * d2 < 0 && d3 * d4 < 0;
  }

  private static double cross(YPoint a, YPoint b, YPoint c) {
    return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
  }

  private static double pointDistance(YPoint p, YPoint a, YPoint b) {
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    double len = dx * dx + dy * dy;
    // t projects p onto a-b, clamped to [0,1] to stay on the segment; a zero-length segment falls
    // back to a.
    double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len));
    return YPoint.distance(p.x, p.y, a.x + t * dx, a.y + t * dy);
  }
}
