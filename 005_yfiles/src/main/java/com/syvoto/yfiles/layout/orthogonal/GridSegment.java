package com.syvoto.yfiles.layout.orthogonal;

/**
 * A straight segment between two grid points of a {@link GridGeometry}.
 */
final class GridSegment implements nb, mb {
  private final GridPoint source;
  private final GridPoint target;

  GridSegment(GridPoint source, GridPoint target) {
    this.source = source;
    this.target = target;
  }

  public GridPoint getSource() {
    return source;
  }

  /**
   * Same as {@link #getSource()}.
   */
  @Override
  public y b() {
    return source;
  }

  /**
   * Same as {@link #getTarget()}.
   */
  @Override
  public y d() {
    return target;
  }

  @Override
  public boolean b(y p) {
    // As for the sides in zc, the grid point stands for the unit square around it: the segment
    // contains it when it crosses that square within its bounding box.
    GridPoint q = (GridPoint) p;
    long dx = target.getX() - source.getX();
    long dy = target.getY() - source.getY();
    long cross = dx * (q.getY() - source.getY()) - dy * (q.getX() - source.getX());
    // For an axis-parallel segment this allows half a grid step off the line. Example: from (0,0)
    // to (4,0), (2,0) is contained, but (2,1) is not, since 2*4 > 4.
    return 2 * Math.abs(cross) <= Math.abs(dx) + Math.abs(dy)
        && Math.min(source.getX(), target.getX()) <= q.getX() && q.getX() <= Math.max(source.getX(), target.getX())
        && Math.min(source.getY(), target.getY()) <= q.getY() && q.getY() <= Math.max(source.getY(), target.getY());
  }

  @Override
  public y c(mb other) {
    GridPoint p1 = source;
    GridPoint p2 = target;
    GridPoint p3 = (GridPoint) other.b();
    GridPoint p4 = (GridPoint) other.d();
    double d1x = p2.getX() - p1.getX();
    double d1y = p2.getY() - p1.getY();
    double d2x = p4.getX() - p3.getX();
    double d2y = p4.getY() - p3.getY();
    double den = d1x * d2y - d1y * d2x;
    // Parallel or collinear segments give no crossing point, even when they overlap.
    if (den == 0) {
      return null;
    }
    // t runs along this segment and u along the other, each 0 at the source and 1 at the target.
    double t = ((p3.getX() - p1.getX()) * d2y - (p3.getY() - p1.getY()) * d2x) / den;
    double u = ((p3.getX() - p1.getX()) * d1y - (p3.getY() - p1.getY()) * d1x) / den;
    if (t < 0 || t > 1 || u < 0 || u > 1) {
      // the lines cross outside the segments
      return null;
    }
    // The crossing is rounded to the nearest grid point, so it may lie slightly off both segments.
    return new GridPoint(Math.round(p1.getX() + t * d1x), Math.round(p1.getY() + t * d1y));
  }

  public GridPoint getTarget() {
    return target;
  }
}
