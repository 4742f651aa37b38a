package com.syvoto.yfiles.layout.labeling;

/**
 * Distance computations used when the overlap of label boxes with segments is rated.
 */
class BoxDistances
{
  // This class is completely static.
  private BoxDistances()
  {
  }

  /**
   * Returns the distance of the point <code>(px, py)</code> to the segment from
   * <code>(x0, y0)</code> to <code>(x1, y1)</code>: the distance to the nearest point of the
   * segment, which is an end point if the foot of the perpendicular lies outside the segment.
   * Note the order of the arguments: first both x-coordinates, then both y-coordinates.
   */
  static double pointToSegmentDistance(double x0, double x1, double y0, double y1, double px, double py)
  {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double lengthSquared = dx * dx + dy * dy;
    // position of the foot of the perpendicular along the segment, 0 at (x0, y0) and 1 at (x1, y1)
    double t = lengthSquared > 0 ? ((px - x0) * dx + (py - y0) * dy) / lengthSquared : 0;
    // Clamping moves the foot to the nearer end: for (0,0)-(10,0) and the point (14,3), t is 1.4,
    // clamped to 1, giving the distance 5 to (10,0).
    if (t < 0) {
      t = 0;
    } else if (t > 1) {
      t = 1;
    }
    double ex = x0 + t * dx - px;
    double ey = y0 + t * dy - py;
    return Math.sqrt(ex * ex + ey * ey);
  }
}
