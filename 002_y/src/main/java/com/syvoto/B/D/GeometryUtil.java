package com.syvoto.B.D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Static helpers for the arc, circle and angle math behind shape paths; all tolerance checks use
 * EPSILON.
 */
class GeometryUtil {

  static final double EPSILON = 1e-5;
  static final double TWO_PI = 2 * Math.PI;

  private GeometryUtil() {}

  /**
   * Absolute rather than relative tolerance, so values far from 1e-5 in magnitude compare too
   * strictly or too loosely.
   */
  static boolean approxEqual(double a, double b)
  {
    return Math.abs(a - b) < EPSILON;
  }

  static boolean pointsEqual(Point2D p, Point2D q)
  {
    return approxEqual(p.getX(), q.getX()) && approxEqual(p.getY(), q.getY());
  }

  /**
   * Returns the intersection of the two lines { (x, y) + sx * (dx, dy) } and { (qx, qy) + sy * (ex, ey) }.
   *
   * dx * ey - dy * ex may not be 0.
   */
  public static Point2D.Double lineIntersection(
      double x, double y, double dx, double dy, double qx, double qy, double ex, double ey)
  {
    // (x, y) + sx * (dx, dy) == (qx, qy) + sy * (ex, ey)
    // ->
    // sx * (dx, dy) == (qx, qy) + sy * (ex, ey) - (x, y)
    // sx * (dx, dy) == (qx - x, qy - y) + sy * (ex, ey)
    // sx * dx == qx - x + sy * ex
    // sx * dy == qy - y + sy * ey

    // |dx -ex| * |sx| == |qx - x|
    // |dy -ey|   |sy|    |qy - y|

    final double det = ey * dx - ex * dy;
    // Exact zero test only: nearly parallel lines pass and give a far-away point from dividing by
    // a tiny det.
    if (det == 0) {
      throw new IllegalArgumentException("#NUM! Lines don't intersect.");
    }

    // Solves only for sy by Cramer's rule; sx is not needed because the point is taken on the
    // second line.
    final double sy = (dx * (y - qy) - dy * (x - qx)) / det;
    return new Point2D.Double(qx + ex * sy, qy + ey * sy);
  }

  /**
   * Returns an iterator over the unit circle mapped by the affine transform that sends the origin
   * to (x1, y1) and the unit axes to the offsets of (x2, y2) and (x3, y3) from it.
   */
  public static PathIterator unitCirclePath(double x1, double y1, double x2, double y2, double x3, double y3)
  {
    // Linear part only; the translation is applied afterwards so the origin maps exactly to (x1,
    // y1).
    final AffineTransform bounds = new AffineTransform(x2 - x1, y2 - y1, x3 - x1, y3 - y1, 0, 0);
    bounds.preConcatenate(AffineTransform.getTranslateInstance(x1, y1));
    // The circle spans -1..1, so the points x2/y2 and x3/y3 become the ends of the two mapped
    // radii.
    final Ellipse2D.Double unitCircle = new Ellipse2D.Double(-1, -1, 2, 2);
    return unitCircle.getPathIterator(bounds);
  }

  /**
   * Maps into [-PI, PI); PI itself becomes -PI. NaN or infinite input never leaves the loops.
   */
  public static double normalizeAngle(double angle)
  {
    while (angle < -Math.PI) {
      angle += TWO_PI;
    }
    while (Math.PI <= angle) {
      angle -= TWO_PI;
    }
    return angle;
  }

  /**
   * In strict mode collinear points raise IllegalArgumentException instead of falling back to a
   * line.
   */
  public static class ArcPaths {

    private final boolean strict;

    public ArcPaths(boolean strict) {
      this.strict = strict;
    }

    /**
     * Same as {@link #arcPath(double, double, double, double, double, double, double, double)} except
     * that the articulation point is derived from the chord between start and end point and the given
     * angle.
     */
    public PathIterator arcPath(
        double sx, double sy, double tx, double ty, double theta)
    {
      final y.I.O midPt = new y.I.O(0.5 * (sx + tx), 0.5 * (sy + ty));
      // The chord is normalized to unit length, so the articulation point always lies one unit
      // from the midpoint.
      final y.I.H chord = y.I.H.ă(new y.I.H(tx - sx, ty - sy));
      chord.ā(-theta);
      final double a2x = midPt.ā() + chord.ā();
      final double a2y = midPt.Ă() + chord.Ă();
      return arcPath(sx, sy, tx, ty, a2x, a2y, 0.0, 1.0);
    }

    /**
     * Returns an iterator that spans an arc defined by start (sx, sy), end (tx, ty) and articulation
     * (ax, ay) point. If theta is not 0, the points are rotated by -theta before the arc is computed and
     * the resulting arc is rotated back. If sxInv is not 1, the x coordinates are divided by sxInv and
     * the resulting arc is stretched back horizontally.
     * If the points are collinear, a straight line is returned unless this instance is strict.
     */
    public PathIterator arcPath(
        double sx, double sy, double tx, double ty, double ax, double ay, double theta, double sxInv)
    {
      // Rotation and scaling are skipped when within EPSILON of identity, not only at exact
      // values.
      final boolean rotate = !approxEqual(theta, 0.0);
      final boolean unitScale = approxEqual(sxInv, 1.0);
      Point2D s = new Point2D.Double(sx, sy);
      Point2D t = new Point2D.Double(tx, ty);
      Point2D a = new Point2D.Double(ax, ay);
      final AffineTransform invTrans = AffineTransform.getRotateInstance(-theta);
      if (rotate) {
        // The points are rotated in place; transforming a point into itself is allowed by
        // AffineTransform.
        invTrans.transform(s, s);
        invTrans.transform(t, t);
        invTrans.transform(a, a);
      }
      if (!unitScale) {
        s.setLocation(s.getX() / sxInv, s.getY());
        t.setLocation(t.getX() / sxInv, t.getY());
        a.setLocation(a.getX() / sxInv, a.getY());
      }
      final Point2D z;
      try {
        // Throws for collinear points and also when start equals end, since the chord bisector
        // then has no direction.
        z = circumcenter(s, t, a);
      } catch (IllegalArgumentException x) {
        if (strict) {
          throw x;
        }
        // Uses the unrotated, unscaled input coordinates, so the line joins the original start and
        // end points.
        return new Line2D.Double(sx, sy, tx, ty).getPathIterator(null);
      }
      // The radius is measured in the scaled space; the horizontal radius is restored below with
      // sxInv.
      final double radius = z.distance(s);
      final double sTheta = angleBetween(z, s);
      final double eTheta = angleBetween(z, t);
      final double aTheta = angleBetween(z, a);
      // choose the sweep direction whose range contains the articulation point
      double extent = eTheta - sTheta;
      // Example: s at 10°, e at 80°, a at 200°: a is outside 10..80, so the extent becomes 70 -
      // 360 = -290°.
      if (extent > 0) {
        if (aTheta < sTheta || aTheta > eTheta) {
          extent -= TWO_PI;
        }
      } else {
        if (aTheta > sTheta || aTheta < eTheta) {
          extent += TWO_PI;
        }
      }
      final double s2 = unitScale ? radius : sxInv * radius;
      final double zx = unitScale ? z.getX() : sxInv * z.getX();
      // The bounds are stretched back by sxInv only horizontally, turning the circle into an
      // ellipse in the original space.
      final Shape arc = new Arc2D.Double(
          zx - s2, z.getY() - radius, 2 * s2, 2 * radius,
          sTheta * 180.0 / Math.PI, extent * 180.0 / Math.PI, Arc2D.OPEN);
      final AffineTransform trans = rotate ? AffineTransform.getRotateInstance(theta) : null;
      return arc.getPathIterator(trans);
    }

    private static double angleBetween(Point2D p, Point2D q)
    {
      // Negated atan2 flips the y axis so that angles grow in Arc2D's direction.
      return normalizeAngleNonNegative(-StrictMath.atan2(-p.getY() + q.getY(), -p.getX() + q.getX()));
    }

    private static Point2D circumcenter(Point2D a, Point2D b, Point2D c)
        throws IllegalArgumentException
    {
      final Point2D mpAB = new Point2D.Double((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
      final Point2D bisAB = new Point2D.Double(b.getX() - a.getX(), b.getY() - a.getY());
      // Rotating the chord by 90° gives the direction of its perpendicular bisector through the
      // midpoint.
      final Point2D perpAB = new Point2D.Double(bisAB.getY(), -bisAB.getX());

      final Point2D mpAC = new Point2D.Double((a.getX() + c.getX()) / 2, (a.getY() + c.getY()) / 2);
      final Point2D bisAC = new Point2D.Double(c.getX() - a.getX(), c.getY() - a.getY());
      final Point2D perpAC = new Point2D.Double(bisAC.getY(), -bisAC.getX());

      return lineIntersection(mpAB.getX(), mpAB.getY(), perpAB.getX(), perpAB.getY(), mpAC.getX(), mpAC.getY(), perpAC.getX(), perpAC.getY());
    }

    /**
     * Maps into [0, 2PI]; exactly 2PI is kept, unlike the half-open ā.
     */
    private static double normalizeAngleNonNegative(double angle)
    {
      while (angle < 0) {
        angle += TWO_PI;
      }
      while (angle > TWO_PI) {
        angle -= TWO_PI;
      }
      return angle;
    }

  }

}
