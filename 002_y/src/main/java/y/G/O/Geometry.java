package y.G.O;

import y.I.I;
import y.I.M;
import y.I.N;
import y.I.O;

/**
 * A helper class used to calculate various geometric requirements.
 */
final class Geometry {
  /**
   * Tolerance passed to N.ā in boxDistance and polygonPointDistance.
   */
  private static final double epsilon = 0.001;

  /**
   * No instances!
   */
  private Geometry() {
    super();
  }

  /**
   * Determines whether the given polygon is axis-aligned and thus can be
   * represented by a box.
   *
   * @param polygon the polygon to check.
   * @return <code>true</code> in case this polygon is axis-aligned rectangle
   */
  private static boolean isAxisAligned(final N polygon) {
    // The direction (Ǒ(), ǈ()) must equal one of the four unit axis vectors exactly. A nearly
    // axial direction takes the general polygon path.
    return(polygon.getUpX() == 0 && polygon.getUpY() == -1)
    || (polygon.getUpX() == 0 && polygon.getUpY() == 1)
    || (polygon.getUpX() == -1 && polygon.getUpY() == 0)
    || (polygon.getUpX() == 1 && polygon.getUpY() == 0);
  }

  /**
   * Returns the bounding box of the axis-aligned rectangle.
   *
   * @param polygon the rectangle to query
   * @return the bounding box or <code>null</code> if the rectangle is not axis aligned
   */
  private static M axisBox(final N polygon) {
    double x, y, w, h;
    // The anchor (Ǌ(), Ǐ()) is a different corner for each direction, and the horizontal
    // directions swap ǉ() and Ǎ(). Example: direction (0, -1), anchor (10, 50), ǉ() 30, Ǎ() 20
    // give x 10, y 20, w 20, h 30.
    if (polygon.getUpX() == 0 && polygon.getUpY() == -1) {
      x = polygon.getAnchorX();
      y = polygon.getAnchorY() - polygon.getHeight();
      h = polygon.getHeight();
      w = polygon.getWidth();
    }
    else if (polygon.getUpX() == 0 && polygon.getUpY() == 1) {
      x = polygon.getAnchorX() - polygon.getWidth();
      y = polygon.getAnchorY();
      h = polygon.getHeight();
      w = polygon.getWidth();
    }
    else if (polygon.getUpX() == 1 && polygon.getUpY() == 0) {
      x = polygon.getAnchorX();
      y = polygon.getAnchorY();
      h = polygon.getWidth();
      w = polygon.getHeight();
    }
    else if (polygon.getUpX() == -1 && polygon.getUpY() == 0) {
      x = polygon.getAnchorX() - polygon.getHeight();
      y = polygon.getAnchorY() - polygon.getWidth();
      h = polygon.getWidth();
      w = polygon.getHeight();
    }
    else {
      return null;
    }
    return new M(x, y, w, h);
  }

  /**
   * Returns the distance between the given box and the given polygon.
   * @param box the 2D box
   * @param polygon the N
   * @return the distance
   */
  static double boxDistance(final M box, final N polygon) {
    if (isAxisAligned(polygon)) {
      return box.Ć(axisBox(polygon));
    } else if (N.ā(polygon, box, epsilon)) {
      return 0;
    }

    return boxPolygonDistance(box, N.Ą(polygon));
  }

  /**
   * Returns the distance between the given polygon and the given segment.
   * @param polygon the N
   * @param segment the I
   * @return the distance
   */
  static double polygonSegmentDistance(final N polygon, final I segment) {
    // Expects at least four corners and measures only the edges c0-c1, c1-c2, c2-c3 and c3-c0. A
    // segment lying wholly inside gets the distance to the nearest edge, not 0.
    final O[] c = N.Ą(polygon);

    return Math.min(Math.min(Math.min(segmentSegmentDistance(
        new I(c[0], c[1]), segment),
      segmentSegmentDistance(new I(c[1], c[2]), segment)),
      segmentSegmentDistance(new I(c[2], c[3]), segment)),
      segmentSegmentDistance(new I(c[3], c[0]), segment));
  }

  /**
   * Returns the smallest distance between an end point of one of the segments
   * (a1,a2)-(b1,b2) and (c1,c2)-(d1,d2) and the other segment.
   * @param a1 the x-coordinate of the first point of the first segment
   * @param a2 the y-coordinate of the first point of the first segment
   * @param b1 the x-coordinate of the second point of the first segment
   * @param b2 the y-coordinate of the second point of the first segment
   * @param c1 the x-coordinate of the first point of the second segment
   * @param c2 the y-coordinate of the first point of the second segment
   * @param d1 the x-coordinate of the second point of the second segment
   * @param d2 the y-coordinate of the second point of the second segment
   * @return the distance
   */
  private static double quadSegmentDistance(
    final double a1, final double a2,
    final double b1, final double b2, final double c1,
    final double c2, final double d1, final double d2)
  {
    // pointToSegmentDistance takes both x-coordinates and then both y-coordinates, hence the order
    // a1, b1, a2, b2.
    return Math.min(
      Math.min(Math.min(
          pointToSegmentDistance(a1, b1, a2, b2, c1, c2),
          pointToSegmentDistance(a1, b1, a2, b2, d1, d2)
        ),
        pointToSegmentDistance(c1, d1, c2, d2, a1, a2)),
      pointToSegmentDistance(c1, d1, c2, d2, b1, b2));
  }

  /**
   * Returns the distance between the given segments.
   * @param segment1 the first I
   * @param segment2 the second I
   * @return the distance
   */
  private static double segmentSegmentDistance(final I segment1, final I segment2) {
    // Crossing segments need this check because their endpoint distances are all positive.
    // Example: (0,0)-(2,2) and (0,2)-(2,0) cross, yet each endpoint is √2 from the other segment.
    if (I.Ă(segment1, segment2) != null) {
      return 0;
    }

    return Math.min(Math.min(Math.min(
      segmentPointDistance(segment1, segment2.getSource()),
      segmentPointDistance(segment1, segment2.getTarget())),
      segmentPointDistance(segment2, segment1.getSource())),
      segmentPointDistance(segment2, segment1.getTarget()));
  }

  /**
   * Returns the distance between the given box and the given polygon.
   * @param box the 2D box
   * @param polygon the polygon
   * @return the distance
   */
  private static double boxPolygonDistance(final M box, final O[] polygon) {
    // An empty corner array gives Double.MAX_VALUE.
    double distance = Double.MAX_VALUE;
    // (bx2, by2) is the corner opposite (ʵ, ʷ). Each polygon edge is measured against the sides x
    // = ʵ, x = bx2, y = ʷ and y = by2.
    final double bx2 = box.ʵ + box.ƿ();
    final double by2 = box.ʷ + box.ǀ();
    for (int i = 0; i < polygon.length; i++) {
      final O start = polygon[i];
      // The modulo closes the polygon with the edge from the last corner back to the first.
      final O end = polygon[(i + 1) % polygon.length];

      distance = Math.min(
        Math.min(Math.min(Math.min(distance, quadSegmentDistance(
          start.ā, start.Ą, end.ā, end.Ą, box.ʵ, box.ʷ, box.ʵ, by2)),
          quadSegmentDistance(start.ā, start.Ą, end.ā, end.Ą, bx2, box.ʷ,
            bx2, by2)),
          quadSegmentDistance(start.ā, start.Ą, end.ā, end.Ą, box.ʵ,
            box.ʷ, bx2, box.ʷ)),
          quadSegmentDistance(start.ā, start.Ą, end.ā, end.Ą, box.ʵ, by2,
            bx2, by2));
    }
    return distance;
  }

  /**
   * Returns the distance between the given polygon and point.
   * @param polygon the polygon
   * @param point the point
   * @return the distance
   */
  static double polygonPointDistance(final N polygon, final O point) {
    if (isAxisAligned(polygon)) {
      return boxPointDistance(axisBox(polygon), point);
    }
    else if (N.ā(polygon, point, epsilon)) {
      return 0;
    }

    double distance = Double.MAX_VALUE;
    O[] c = N.Ą(polygon);
    for (int i = 0; i < c.length; i++) {
      O start = c[i];
      O end = c[(i + 1) % c.length];

      distance = Math.min(
        distance,
        pointToSegmentDistance(start.ā, end.ā, start.Ą, end.Ą, point.ā, point.Ą));
    }
    return distance;
  }

  /**
   * Returns the distance between the given point and the given box.
   * @param box the AABB
   * @param p the point
   * @return the distance
   */
  private static double boxPointDistance(final M box, final O p) {
    // A point inside counts as 0, since its side distances would be positive.
    if (box.ą(p)) {
      return 0;
    }
    double min = Double.MAX_VALUE;
    min = Math.min(min, pointToSegmentDistance(box.ʵ, box.ʵ, box.ʷ, box.ʷ
        + box.ǀ(), p.ā, p.Ą));
    min = Math.min(min, pointToSegmentDistance(box.ʵ + box.ƿ(), box.ʵ
        + box.ƿ(), box.ʷ, box.ʷ + box.ǀ(), p.ā, p.Ą));
    min = Math.min(min, pointToSegmentDistance(box.ʵ, box.ʵ + box.ƿ(),
        box.ʷ, box.ʷ, p.ā, p.Ą));
    min = Math.min(min, pointToSegmentDistance(box.ʵ, box.ʵ + box.ƿ(),
        box.ʷ + box.ǀ(), box.ʷ + box.ǀ(), p.ā, p.Ą));
    return min;
  }

  /**
   * Returns the distance between the given point and segment.
   * @param x1 the x-coordinate of the first segment point
   * @param x2 the x-coordinate of the second segment point
   * @param y1 the y-coordinate of the first segment point
   * @param y2 the y-coordinate of the second segment point
   * @param px the x-coordinate of the point
   * @param py the y-coordinate of the point
   * @return the distance
   */
  static double pointToSegmentDistance(
    final double x1, final double x2,
    final double y1, final double y2, final double px,
    final double py)
  {
    // Adjust vectors relative to x1,y1
    // x2, y2 becomes relative vector from x1,y1 to end of segment
    double x_21 = x2 - x1;
    double y_21 = y2 - y1;
    // px,py becomes relative vector from x1,y1 to test point
    double x_p1 = px - x1;
    double y_p1 = py - y1;
    double tmp = 0.0D;
    // A point projecting at or before the first endpoint keeps tmp 0 and gets its distance to that
    // endpoint. A zero-length segment always takes this path, so the division below never divides
    // by zero.
    if (x_p1 * x_21 + y_p1 * y_21 > 0) {
      // The vector now runs from the point to the second endpoint. Past that endpoint tmp stays 0;
      // otherwise the squared projection is subtracted. Example: segment (0,0)-(4,0), point (1,3):
      // tmp 144/16 = 9, 18 - 9 = 9, distance 3.
      x_p1 = x_21 - x_p1;
      y_p1 = y_21 - y_p1;
      tmp = x_p1 * x_21 + y_p1 * y_21;
      if (tmp <= 0) {
        tmp = 0;
      }
      else {
        tmp = tmp * tmp / (x_21 * x_21 + y_21 * y_21);
      }
    }
    double distance = x_p1 * x_p1 + y_p1 * y_p1 - tmp;

    // floating point precision, sometimes distance comes out as 0-epsilon
    if (distance < 0) {
      return 0;
    }
    else {
      return Math.sqrt(distance);
    }
  }

  /**
   * Returns the distance between the given point and segment.
   * @param s the I
   * @param p the point
   * @return the distance
   */
  static double segmentPointDistance(final I s, final O p) {
    // Reorders the endpoints into the x1, x2, y1, y2 argument order.
    return pointToSegmentDistance(
        s.getSource().ā, s.getTarget().ā,
        s.getSource().Ą, s.getTarget().Ą,
        p.ā(), p.Ă());
  }
}
