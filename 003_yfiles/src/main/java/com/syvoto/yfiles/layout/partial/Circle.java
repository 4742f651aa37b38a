package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.AffineLine;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A circle given by its center and radius.
 */
class Circle implements Comparable
{
  /**
   * Creates a new instance of Circle around the origin with the given radius.
   *
   * @param radius the radius of the circle
   */
  public Circle(final double radius)
  {
    center = YPoint.ORIGIN;
    this.radius = radius;
  }

  /**
   * Creates a new instance of Circle with the given <code>radius</code> through the
   * points <code>center</code> and <code>a</code>.
   * @param center A point on the new Circle.
   * @param a A point on the new Circle.
   * @param radius The radius of the new Circle.
   */
  public Circle(@Nonnull final YPoint center, @Nonnull final YPoint a, final double radius) {
    // Builds the circle of the given radius through both points: its center lies on the
    // perpendicular bisector, offset from the chord midpoint by sqrt(r² − d²), d being half the
    // chord. Points (0,0) and (2,0) with radius √2 give d=1, offset 1, and center (1,1) or (1,−1)
    // depending on which way orthoNormal turns. A radius below d makes the root NaN.
    YVector mid_vec = new YVector(a, center);
    mid_vec.scale(0.5d);
    YPoint mid_point = YVector.add(center, mid_vec);
    YVector arc_vec = YVector.orthoNormal(mid_vec);
    double dist = mid_vec.length();
    arc_vec.scale(Math.sqrt(radius * radius - dist * dist));

    this.center = YVector.add(mid_point, arc_vec);
    this.radius = radius;
  }

  /**
   * Creates a new instance of Circle through the three points given by the specified <code>a</code>,
   * <code>b</code>, and <code>c</code>.
   * @param a a Circle point.
   * @param b a Circle point.
   * @param c a Circle point.
   */
  public Circle(@Nonnull final YPoint a, @Nonnull final YPoint b, @Nonnull final YPoint c) {
    // Circumcenter of the three points. Example (0,0), (2,0), (0,2): px=8, py=8, div=8, so the
    // center is (1,1) and the radius √2.
    final double x1 = a.getX();
    final double y1 = a.getY();
    final double x2 = b.getX();
    final double y2 = b.getY();
    final double x3 = c.getX();
    final double y3 = c.getY();
    final double xc1 = (x1 * x1 + y1 * y1);
    final double xc2 = (x2 * x2 + y2 * y2);
    final double xc3 = (x3 * x3 + y3 * y3);

    final double px = (xc1 * (y2 - y3) + xc2 * (y3 - y1) + xc3 * (y1 - y2));
    final double py = -(xc1 * (x2 - x3) + xc2 * (x3 - x1) + xc3 * (x1 - x2));
    final double div = (2 * ((x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1)));
    // Only an exact zero is rejected; nearly collinear points give a far-off center and a huge
    // radius.
    if (div == 0)
    {
      throw new IllegalArgumentException("Points are collinear");
    }
    this.center = new YPoint(px / div , py / div);
    this.radius = YPoint.distance(center, a);
  }

  /**
   * Creates a new instance of Circle with the specified <code>center</code> and the specified
   * <code>radius</code>.
   * @param center The center for the new Circle.
   * @param radius The radius for the new Circle.
   */
  public Circle(@Nonnull final YPoint center, final double radius) {
    this.center = center;
    this.radius = radius;
  }

  /**
   * Returns the center point of this Circle.
   * @return the center point.
   */
  @Nonnull
  public YPoint getCenter() {
    return center;
  }

  /**
   * Returns the radius of this Circle.
   * @return the radius.
   */
  public final double getRadius() {
    return radius;
  }

  /**
   * Computes the intersection points with a horizontal line. The number of points may vary.
   *
   * @param isX the horizontal (y=) line
   * @return an YPoint array with all points, null if there are none
   */
  @Nullable
  public YPoint[] intersectHorizontal(final double isX)
  {
    // isX is the y of the line. This solves x² + ip·x + iq = 0 and takes x = −ip/2 ± √tp. Center
    // (0,0), radius 5, line y=3: iq=−16, tp=16, giving points (−4,3) and (4,3), smaller x first.
    double ip = -2 * center.getX();
    double iq = (center.getX() * center.getX()) + (isX * isX) -
        (2 * center.getY() * isX) + (center.getY() * center.getY()) - (radius * radius);
    double tp = ip * ip / 4 - iq;
    if (tp < 0)
      return null;
    // An exact zero discriminant means tangency and yields a single point.
    if (tp == 0)
      return new YPoint[] {new YPoint(-ip / 2, isX)};

    double disc = Math.sqrt(tp);
    return new YPoint[] {
      new YPoint(-ip / 2 - disc, isX),
      new YPoint(-ip / 2 + disc, isX)
    };
  }

  /**
   * Computes the intersection points with a vertical line. The number of points may vary.
   *
   * @param isY the vertical (x=) line
   * @return an YPoint array with all points, null if there are none
   */
  @Nullable
  public YPoint[] intersectVertical(final double isY)
  {
    // Same as intersectHorizontal with the axes swapped; isY is the x of the line, and points come
    // in increasing y.
    double ip = -2 * center.getY();
    double iq = (center.getY() * center.getY()) + (isY * isY) -
        (2 * center.getX() * isY) + (center.getX() * center.getX()) - (radius * radius);
    double tp = ip * ip / 4 - iq;
    if (tp < 0)
      return null;
    if (tp == 0)
      return new YPoint[] {new YPoint(isY, -ip / 2)};

    double disc = Math.sqrt(tp);
    return new YPoint[] {
      new YPoint(isY, -ip / 2 - disc),
      new YPoint(isY, -ip / 2 + disc)
    };
  }


  /**
   * Computes the intersection points with a line. The number of points may vary.
   *
   * @param line the line to intersect
   * @return a YPoint array with all points, null if there are none
   */
  @Nullable
  public YPoint[] intersectLine(@Nonnull final AffineLine line)
  {
    // The line is read as A·x + B·y + C = 0, held here as mit=A, a=B, b=C.
    double mit = line.getA();
    double a = line.getB();
    double b = line.getC();
    double x = this.center.getX();
    double y = this.center.getY();
    // With A zero the line is y = −C/B, and the quadratic is solved in x.
    if (line.getA() == 0)
    {
      double c = -(b / a);
      double ip = -2 * x;
      double iq = (b / a + y) * (b / a + y) - (radius * radius) + (x * x);
      double tp = ip * ip / 4 - iq;
      if (tp < 0)
        return null;
      if (tp == 0)
        return new YPoint[] {new YPoint(-ip / 2, c)};

      double disc = Math.sqrt(tp);
      return new YPoint[] {
                       new YPoint(-ip / 2 - disc, c),
                       new YPoint(-ip / 2 + disc, c)
                         };
    }
    else
    {
      // Otherwise x = (−B·y − C)/A is substituted, and the quadratic in y is divided by 1 + B²/A²
      // to make it monic; points come in increasing y.
      double ip = ((2 * a * b + 2 * a * mit * x) / (mit * mit) - 2 * y) / (1 + a * a / (mit * mit));
      double iq = (b * b / (mit * mit) + (2 * b * x) / mit + (x * x) + (y * y) - (radius * radius)) / (1 + a * a / (mit * mit));
      double tp = ip * ip / 4 - iq;
      if (tp < 0)
        return null;
      if (tp == 0)
      {
        return new YPoint[] {new YPoint((-a * (-ip / 2) - b) / mit, -ip / 2)};
      }

      double disc = Math.sqrt(tp);
      return new YPoint[] {
                        new YPoint((-a * (-ip / 2 - disc) - b) / mit, -ip / 2 - disc),
                        new YPoint((-a * (-ip / 2 + disc) - b) / mit, -ip / 2 + disc),
                         };
    }
  }

  /**
   * Computes the intersection points with the border of the rectangle given by its
   * top left corner and size.
   *
   * @return a YPoint array with all points, null if there are none
   */
  @Nullable
  public YPoint[] intersectRectangle(@Nonnull final YPoint tl, @Nonnull final YDimension size)
  {
    YPoint[] ps1;
    ArrayList points = new ArrayList(2);
    ArrayList ps = new ArrayList(4);

    // Top and bottom crossings are kept only within the rectangle's x-range, left and right ones
    // only within its y-range; results keep that order.
    ps1 = intersectHorizontal(tl.getY());
    if (ps1 != null)
    {
      for (int i = 0; i < ps1.length; i++)
        ps.add(ps1[i]);
    }
    ps1 = intersectHorizontal(tl.getY() + size.getHeight());
    if (ps1 != null)
    {
      for (int i = 0; i < ps1.length; i++)
        ps.add(ps1[i]);
    }

    for (final Object p1 : ps) {
      YPoint p = (YPoint) p1;
      if (p.getX() >= tl.getX() && p.getX() <= tl.getX() + size.getWidth()) {
        points.add(p);
      }
    }

    ps = new ArrayList(4);
    ps1 = intersectVertical(tl.getX());
    if (ps1 != null)
    {
      for (int i = 0; i < ps1.length; i++)
        ps.add(ps1[i]);
    }
    ps1 = intersectVertical(tl.getX() + size.getWidth());
    if (ps1 != null)
    {
      for (int i = 0; i < ps1.length; i++)
        ps.add(ps1[i]);
    }

    for (final Object p1 : ps) {
      YPoint p = (YPoint) p1;
      if (p.getY() >= tl.getY() && p.getY() <= tl.getY() + size.getHeight()) {
        points.add(p);
      }
    }

    if (points.size() == 0) {
      return null;
    }

    YPoint[] points_array = new YPoint[points.size()];
    // Two hits are ordered by their angle from the x-axis about the origin, shifted by the angle
    // of the rectangle's center, using YVector.addAngle.
    if (points.size() == 2) {
      YPoint p1 = (YPoint)points.get(0);
      YPoint p2 = (YPoint)points.get(1);

      YVector north = new YVector(1, 0);
      YVector center = new YVector(tl.getX() + size.getWidth() / 2, tl.getY() + size.getHeight() / 2);
      YVector first = new YVector(p1.getX(), p1.getY());
      YVector second = new YVector(p2.getX(), p2.getY());

      double centerAngle = YVector.angle(north, center);
      double firstAngle = YVector.angle(north, first);
      double secondAngle = YVector.angle(north, second);

      if (YVector.addAngle(firstAngle, -centerAngle) < YVector.addAngle(secondAngle, -centerAngle)) {
        points_array[0] = p1;
        points_array[1] = p2;
      }
      else {
        points_array[0] = p2;
        points_array[1] = p1;
      }

    }
    else {
      for (int i = 0; i < points.size(); i++) {
        points_array[i] = (YPoint)points.get(i);
      }
    }
    return points_array;
  }

  @Override
  public boolean equals(@Nullable final Object o)
  {

    if (this == o)
      return true;
    if (!(o instanceof Circle))
      return false;

    final Circle circle = (Circle) o;

    // Exact double comparison with no tolerance.
    if (circle.radius != radius)
      return false;
    if (!circle.center.equals(center))
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    long tmp = Double.doubleToLongBits(radius);
    int result = center.hashCode();
    // Folds the low 32 bits of the radius's bit pattern into the center's hash.
    result ^= (int) tmp;
    return result;
  }

  /**
   * Compares two circles lexicographically by their center(x, y) and their radii
   * @param o - circles which compare with
   * @return - {@code -1, 0 or 1} - this circle's base object is less, equal to or greater than the specified object.
   */
  @Override
  public int compareTo(@Nonnull final Object o) {
    // Orders by center x, then center y, then radius, all ascending; a non-Circle argument fails
    // the cast.
    Circle p = (Circle)o;
    if (center.x < p.center.x) {
      return -1;
    }
    if (center.x > p.center.x) {
      return 1;
    }
    if (center.y < p.center.y) {
      return -1;
    }
    if (center.y > p.center.y) {
      return 1;
    }
    if (radius > p.radius) {
      return 1;
    }
    if (radius < p.radius) {
      return -1;
    }
    return 0;
  }

  @Nonnull
  public final YPoint center;
  public final double radius;
}
