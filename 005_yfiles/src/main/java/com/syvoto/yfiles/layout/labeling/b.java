package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Distances between label boxes, points and segments, used to rate label candidates. Each distance
 * is the distance of the nearest points of the two objects, so it is 0 if they touch or overlap.
 */
class b
{
  /**
   * Objects closer than this are taken to touch.
   */
  private static final double EPSILON = 1e-6;

  // This class is completely static.
  private b()
  {
  }

  /**
   * Returns the distance of the point to the segment.
   */
  static double b(LineSegment segment, YPoint point)
  {
    return pointToSegment(segment.getFirstEndPoint(), segment.getSecondEndPoint(), point);
  }

  /**
   * Returns the distance of the point to the box; 0 if the box contains the point.
   */
  static double b(YOrientedRectangle box, YPoint point)
  {
    // Points within EPSILON of the box count as inside and give 0.
    if (YOrientedRectangle.contains(box, point, EPSILON)) {
      return 0;
    }
    // Outside the box the nearest point lies on a side; the modulo joins the last corner back to
    // the first to close the outline.
    YPoint[] corners = YOrientedRectangle.calcPoints(box);
    double min = Double.MAX_VALUE;
    for (int i = 0; i < corners.length; i++) {
      min = Math.min(min, pointToSegment(corners[i], corners[(i + 1) % corners.length], point));
    }
    return min;
  }

  /**
   * Returns the distance of the segment to the box; 0 if the segment meets the box.
   */
  static double b(YOrientedRectangle box, LineSegment segment)
  {
    // Segments within EPSILON of the box count as meeting it.
    if (YOrientedRectangle.intersects(box, segment, EPSILON)) {
      return 0;
    }
    // Apart from each other, the nearest points are an end point of the segment or a corner of the
    // box.
    YPoint s1 = segment.getFirstEndPoint();
    YPoint s2 = segment.getSecondEndPoint();
    // Both end points are measured to the box and each corner to the segment; either kind can give
    // the minimum.
    double min = Math.min(b(box, s1), b(box, s2));
    YPoint[] corners = YOrientedRectangle.calcPoints(box);
    for (int i = 0; i < corners.length; i++) {
      min = Math.min(min, pointToSegment(s1, s2, corners[i]));
    }
    return min;
  }

  /**
   * Returns the distance of the rectangle to the box; 0 if they overlap.
   */
  static double b(YRectangle rectangle, YOrientedRectangle box)
  {
    if (YOrientedRectangle.intersects(box, rectangle, EPSILON)) {
      return 0;
    }
    // Apart from each other, the nearest points lie on a side of one of them and one of them is a
    // corner.
    YOrientedRectangle other = new YOrientedRectangle(rectangle);
    YPoint[] boxCorners = YOrientedRectangle.calcPoints(box);
    YPoint[] rectangleCorners = YOrientedRectangle.calcPoints(other);
    double min = Double.MAX_VALUE;
    // Corners of each are measured against the other; for boxes that do not overlap one of these
    // gives the minimum.
    for (int i = 0; i < boxCorners.length; i++) {
      min = Math.min(min, b(other, boxCorners[i]));
    }
    for (int i = 0; i < rectangleCorners.length; i++) {
      min = Math.min(min, b(box, rectangleCorners[i]));
    }
    return min;
  }

  private static double pointToSegment(YPoint s1, YPoint s2, YPoint p)
  {
    // The coordinates are passed as both x values and then both y values, the order
    // pointToSegmentDistance expects.
    return BoxDistances.pointToSegmentDistance(s1.getX(), s2.getX(), s1.getY(), s2.getY(), p.getX(), p.getY());
  }
}
