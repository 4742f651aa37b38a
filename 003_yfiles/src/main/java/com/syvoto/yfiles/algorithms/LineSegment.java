package com.syvoto.yfiles.algorithms;

/**
 * An immutable straight line segment between two end points.
 */
public class LineSegment implements IPlaneObject {
  private static final double EPS = 1.0E-9;

  private final YPoint p1;
  private final YPoint p2;

  /**
   * Creates a segment from <code>p1</code> to <code>p2</code>.
   */
  public LineSegment(YPoint p1, YPoint p2) {
    this.p1 = p1;
    this.p2 = p2;
  }

  /**
   * Returns the first end point.
   */
  public YPoint getFirstEndPoint() {
    return p1;
  }

  /**
   * Returns the second end point.
   */
  public YPoint getSecondEndPoint() {
    return p2;
  }

  /**
   * Returns the x-distance from the first to the second end point.
   */
  public double getDeltaX() {
    return p2.x - p1.x;
  }

  /**
   * Returns the y-distance from the first to the second end point.
   */
  public double getDeltaY() {
    return p2.y - p1.y;
  }

  /**
   * Returns the length of the segment.
   */
  public double length() {
    return YPoint.distance(p1, p2);
  }

  /**
   * Tells whether both end points have the same x-coordinate.
   */
  public boolean isVertical() {
    return p1.x == p2.x;
  }

  /**
   * Tells whether both end points have the same y-coordinate.
   */
  public boolean isHorizontal() {
    return p1.y == p2.y;
  }

  /**
   * Returns the slope <code>deltaY / deltaX</code>; infinite for vertical segments.
   */
  public double getSlope() {
    // A vertical segment gives an infinite slope; a segment with equal end points gives NaN (0 /
    // 0).
    return getDeltaY() / getDeltaX();
  }

  /**
   * Returns the vector from the first to the second end point.
   */
  public YVector toYVector() {
    return new YVector(p2, p1);
  }

  @Override
  public YRectangle getBoundingBox() {
    double minX = Math.min(p1.x, p2.x);
    double minY = Math.min(p1.y, p2.y);
    // Taking the absolute extents makes the box valid for either order of end points; a horizontal
    // segment gets height 0.
    return new YRectangle(minX, minY, Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
  }

  /**
   * Tells whether the point lies on the segment.
   */
  public boolean contains(YPoint p) {
    // The cross product is 0 when p lies on the line through p1 and p2. Its magnitude equals the
    // distance of p from the line times the segment length.
    double cross = (p2.x - p1.x) * (p.y - p1.y) - (p2.y - p1.y) * (p.x - p1.x);
    double len = length();
    // The tolerance is scaled by the length, so for segments of length 1 or more this tests a
    // distance of at most EPS from the line.
    if (Math.abs(cross) > EPS * Math.max(1.0, len)) {
      return false;
    }
    // The point is on the line; now it must lie within the extent of the segment, with EPS slack.
    return p.x >= Math.min(p1.x, p2.x) - EPS && p.x <= Math.max(p1.x, p2.x) + EPS
        && p.y >= Math.min(p1.y, p2.y) - EPS && p.y <= Math.max(p1.y, p2.y) + EPS;
  }

  /**
   * Tells whether the point lies on the segment; same as {@link #contains(YPoint)}.
   */
  public boolean intersects(YPoint p) {
    return contains(p);
  }

  /**
   * Tells whether the segment has a point in common with the rectangle.
   */
  public boolean intersects(YRectangle r) {
    // The rectangle's x and y are used as its minimum corner, which assumes a non-negative width
    // and height.
    return boxIntersectsSegment(r.x, r.y, r.x + r.width, r.y + r.height, p1.x, p1.y, p2.x, p2.y);
  }

  /**
   * Tells whether the segment crosses or touches the other segment.
   */
  public boolean intersects(LineSegment s) {
    return getIntersection(this, s) != null;
  }

  /**
   * Tells whether the segment (sx1, sy1)-(sx2, sy2) has a point in common with the box whose
   * corners are (bx1, by1) (minimum) and (bx2, by2) (maximum).
   */
  public static boolean boxIntersectsSegment(double bx1, double by1, double bx2, double by2,
                                             double sx1, double sy1, double sx2, double sy2) {
    // clip the parameter range [0, 1] of the segment against the four slabs of the box
    double t0 = 0;
    double t1 = 1;
    double dx = sx2 - sx1;
    double dy = sy2 - sy1;
    // Point P(t) = S1 + t * D is inside the box when p[i] * t <= q[i] for the left, right, bottom
    // and top side.
    double[] p = {-dx, dx, -dy, dy};
    // Example: the segment (0,0)-(2,0) and the box [1,3] x [-1,1] give t0 = 0.5 from the left
    // side; t1 stays 1, so the result is true.
    double[] q = {sx1 - bx1, bx2 - sx1, sy1 - by1, by2 - sy1};
    for (int i = 0; i < 4; i++) {
      // The segment is parallel to this side and lies wholly outside it when q < 0.
      if (p[i] == 0) {
        if (q[i] < 0) {
          return false;
        }
      } else {
        double t = q[i] / p[i];
        // A negative p means entering through this side, which raises the start t0. A positive p
        // means leaving, which lowers the end t1.
        if (p[i] < 0) {
          if (t > t1) {
            return false;
          }
          if (t > t0) {
            t0 = t;
          }
        } else {
          if (t < t0) {
            return false;
          }
          if (t < t1) {
            t1 = t;
          }
        }
      }
    }
    // A zero-length segment makes every p 0, so the result is true exactly when its point lies in
    // the box.
    return t0 <= t1;
  }

  /**
   * Returns the point where the two segments cross or touch, or <code>null</code> if they have no
   * point in common. For overlapping collinear segments one of the common points is returned.
   */
  public static YPoint getIntersection(LineSegment s1, LineSegment s2) {
    double rx = s1.p2.x - s1.p1.x;
    double ry = s1.p2.y - s1.p1.y;
    double sx = s2.p2.x - s2.p1.x;
    double sy = s2.p2.y - s2.p1.y;
    double qpx = s2.p1.x - s1.p1.x;
    double qpy = s2.p1.y - s1.p1.y;
    // This is the cross product of the two directions; it is 0 for parallel segments.
    double denom = rx * sy - ry * sx;
    if (Math.abs(denom) < EPS) {
      // parallel: they meet only if collinear and overlapping
      if (Math.abs(qpx * ry - qpy * rx) > EPS) {
        return null;
      }
      // When collinear segments overlap, an end of s2 lies in s1, or else s1 lies within s2 and so
      // does s1.p1.
      if (s1.contains(s2.p1)) {
        return s2.p1;
      }
      if (s1.contains(s2.p2)) {
        return s2.p2;
      }
      if (s2.contains(s1.p1)) {
        return s1.p1;
      }
      return null;
    }
    // t is the parameter along s1 and u the parameter along s2. Example: for (0,0)-(2,2) and
    // (0,2)-(2,0), denom = -8 and t = u = 0.5, which gives (1,1).
    double t = (qpx * sy - qpy * sx) / denom;
    double u = (qpx * ry - qpy * rx) / denom;
    // The EPS slack lets segments that touch at an end point count despite rounding.
    if (t < -EPS || t > 1 + EPS || u < -EPS || u > 1 + EPS) {
      return null;
    }
    return new YPoint(s1.p1.x + t * rx, s1.p1.y + t * ry);
  }

  @Override
  public String toString() {
    return "[" + p1 + " -> " + p2 + "]";
  }
}
