package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Distances between label boxes, points and rectangles.
 */
final class LabelGeometry {
  private LabelGeometry() {
  }

  /**
   * Returns the distance between the point and the box; 0 if the box contains the point.
   */
  static double pointDistance(YOrientedRectangle box, YPoint point) {
    if (YOrientedRectangle.contains(box, point.x, point.y, 0)) {
      return 0;
    }
    return distanceToOutline(YOrientedRectangle.calcPoints(box), point.x, point.y);
  }

  /**
   * Returns the distance between the rectangle and the box; 0 if they intersect.
   */
  static double boxDistance(YRectangle rect, YOrientedRectangle box) {
    if (YOrientedRectangle.intersects(box, rect, 0)) {
      return 0;
    }
    final YPoint[] boxCorners = YOrientedRectangle.calcPoints(box);
    final YPoint[] rectCorners = {
        new YPoint(rect.getX(), rect.getY()),
        new YPoint(rect.getX() + rect.getWidth(), rect.getY()),
        new YPoint(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()),
        new YPoint(rect.getX(), rect.getY() + rect.getHeight())};
    // Two convex shapes that do not intersect are closest at a corner of one of them.
    double min = Double.MAX_VALUE;
    for (YPoint p : boxCorners) {
      // Both directions are needed, since the closest corner may belong to either shape.
      min = Math.min(min, distanceToOutline(rectCorners, p.x, p.y));
    }
    for (YPoint p : rectCorners) {
      min = Math.min(min, distanceToOutline(boxCorners, p.x, p.y));
    }
    return min;
  }

  /**
   * Returns the distance between the point and the closed polygon through the given corners.
   */
  private static double distanceToOutline(YPoint[] corners, double px, double py) {
    // An empty corner array gives Double.MAX_VALUE.
    double min = Double.MAX_VALUE;
    for (int i = 0; i < corners.length; i++) {
      final YPoint a = corners[i];
      // The modulo closes the polygon: the last corner joins the first.
      final YPoint b = corners[(i + 1) % corners.length];
      min = Math.min(min, segmentDistance(px, py, a.x, a.y, b.x, b.y));
    }
    return min;
  }

  /**
   * Returns the distance between the point (px, py) and the segment from (ax, ay) to (bx, by).
   */
  private static double segmentDistance(double px, double py, double ax, double ay, double bx, double by) {
    final double dx = bx - ax;
    final double dy = by - ay;
    final double lengthSquared = dx * dx + dy * dy;
    // t places the projection of the point along the segment; a segment of length 0 uses its start
    // point.
    double t = lengthSquared > 0 ? ((px - ax) * dx + (py - ay) * dy) / lengthSquared : 0;
    // Clamping keeps the nearest point on the segment: a=(0,0), b=(10,0), p=(13,4) give t 1.3,
    // clamped to 1, and a distance of 5.
    t = Math.max(0, Math.min(1, t));
    final double cx = ax + t * dx - px;
    final double cy = ay + t * dy - py;
    return Math.sqrt(cx * cx + cy * cy);
  }
}
