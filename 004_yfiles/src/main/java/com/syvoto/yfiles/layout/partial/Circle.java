/*
 * Models a circle by its centre and radius, both final, and finds where it meets horizontal,
 * vertical and general lines and the sides of an axis-aligned rectangle. A circle can be built
 * around the origin, from a centre and radius, through two points with a given radius, or through
 * three points. Each line test solves a quadratic and returns null, one point or two points by the
 * sign of its discriminant. intersectRectangle reuses the horizontal and vertical tests, clips
 * their hits to the rectangle's sides and orders a pair of hits. Equality, hashing and ordering
 * all use centre and radius.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.AffineLine;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;

import java.util.ArrayList;
import java.util.Iterator;

class Circle implements Comparable
{
  public final YPoint center;
  public final double radius;

  public Circle(double radius) {
    center = YPoint.ORIGIN;
    this.radius = radius;
  }

  /**
   * The centre lies on the perpendicular bisector of a and b. ab is half the chord, c is its
   * midpoint, and h is a unit normal scaled to sqrt(radius² − halfChord²), so a and b both end up
   * at distance radius. Example: a=(0,0), b=(6,0), radius 5 gives halfChord 3, offset 4 and centre
   * (3,4) or (3,−4), depending on the side orthoNormal picks. A radius shorter than half the chord
   * makes the square root NaN.
   */
  public Circle(YPoint a, YPoint b, double radius) {
    YVector ab = new YVector(b,a);
    ab.scale(0.5);

    YPoint c = YVector.add(a,ab);
    YVector h = YVector.orthoNormal(ab);
    double x = ab.length();
    h.scale(Math.sqrt(radius*radius - x*x));
    center = YVector.add(c,h);
    this.radius = radius;
  }

  /**
   * Closed-form circumcentre of the triangle abc. Example: a=(0,0), b=(2,0), c=(0,2) gives xNom=8,
   * yNom=8 and denom=8, so the centre is (1,1) and the radius √2.
   */
  public Circle(final YPoint a, final YPoint b, final YPoint c) {
    final double x1 = a.getX();
    final double y1 = a.getY();
    final double x2 = b.getX();
    final double y2 = b.getY();
    final double x3 = c.getX();
    final double y3 = c.getY();
    final double xNom = (x1*x1+y1*y1) * (y2-y3) + (x2*x2+y2*y2) * (y3-y1) + (x3*x3+y3*y3) * (y1-y2);
    final double yNom = -(x1*x1+y1*y1) * (x2-x3) - (x2*x2+y2*y2) * (x3-x1) - (x3*x3+y3*y3) * (x1-x2);
    final double denom = 2 * ((x2-x1) * (y3-y1) - (x3-x1) * (y2-y1));

    // denom is twice the cross product of b−a and c−a, so it is zero exactly when the three points
    // are collinear or coincide.
    if(denom == 0) {
      throw new IllegalArgumentException("Points are collinear");  
    }

    center = new YPoint(xNom / denom, yNom / denom);
    radius = YPoint.distance(center, a);
  }

  public Circle(final YPoint center, final double radius) {
    this.center = center;
    this.radius = radius;
  }

  public YPoint getCenter() {
    return center;
  }

  public final double getRadius() {
    return radius;
  }

  /**
   * Substituting y into (x−cx)²+(y−cy)²=r² gives x²+b·x+c=0, with roots −b/2 ± sqrt(b²/4−c).
   * Example: centre origin, r=5, y=3 gives b=0, c=−16 and discriminant 16, so the hits are (−4,3)
   * and (4,3).
   */
  public YPoint[] intersectHorizontalLine(final double y) {
    final double b = -2 * center.getX();
    final double c = center.getX() * center.getX() + y*y -2 * center.getY() * y + center.getY() * center.getY() - radius * radius;
    final double discriminant = b*b/4 - c;
    if(discriminant<0) {
      return null;
    }

    // A tangent yields one point only when the discriminant is exactly 0 in floating point.
    if(discriminant==0) {
      return new YPoint[]{
        new YPoint(-b/2, y)
      };
    }

    // Two hits, ordered by increasing x.
    final double factor = Math.sqrt(discriminant);
    return new YPoint[]{
      new YPoint(-b/2 - factor, y),
      new YPoint(-b/2 + factor, y)
    };
  }

  /**
   * The same quadratic with x fixed, solved for y; two hits come back ordered by increasing y.
   */
  public YPoint[] intersectVerticalLine(final double x) {
    final double b = -2 * center.getY();
    final double c = center.getY() * center.getY() + x*x - 2 * center.getX() * x + center.getX() * center.getX() - radius * radius;
    final double discriminant = b*b/4 - c;
    if(discriminant<0) {
      return null;
    }

    if(discriminant==0) {
      return new YPoint[]{
        new YPoint(x, - b/2)
      };
    }

    final double factor = Math.sqrt(discriminant);
    return new YPoint[]{
      new YPoint(x, -b/2 - factor),
      new YPoint(x, -b/2 + factor)
    };
  }

  /**
   * The line is read as a·x + b·y + c = 0 using its three coefficients.
   */
  public YPoint[] intersectLine(final AffineLine line) {

    final double a = line.getA();
    final double b = line.getB();
    final double c = line.getC();
    final double xm = center.getX();
    final double ym = center.getY();

    // With a = 0 the line is horizontal at y = −c/b, and (c/b+ym)² equals (y−ym)².
    if(line.getA() == 0) { //line y=...
      final double y = -c / b;
      final double b2 = -2 * xm;
      final double c2 = (c / b + ym) * (c / b + ym) - radius * radius + xm * xm;

      final double discriminant2 = b2*b2/4 - c2;
      if(discriminant2<0) {
        return null;
      }

      if(discriminant2==0) {
        return new YPoint[]{
          new YPoint(-b2/2, y)
        };
      }

      final double factor2 = Math.sqrt(discriminant2);
      return new YPoint[]{
        new YPoint(-b2/2 - factor2, y),
        new YPoint(-b2/2 + factor2, y)
      };

    } else {

      // Substituting x = (−b·y − c)/a into the circle equation gives a quadratic in y with leading
      // coefficient 1+b²/a². b1 is already divided by that coefficient, and c1 is divided on the
      // discriminant line, so y = −b1/2 ± sqrt(discriminant). Example: x−y=0 (a=1, b=−1, c=0),
      // centre origin, r=√2 gives b1=0, c1=−2, discriminant 1, so the hits are (−1,−1) and (1,1).
      final double b1 = ((2*b*c+2*b*a*xm)/(a*a) - 2 * ym)/(1+(b*b)/(a*a));
      final double c1 = (c*c)/(a*a) + (2*c*xm)/a + xm*xm + ym*ym - radius*radius;

      final double discriminant = b1*b1/4 - c1/(1+(b*b)/(a*a));
      if(discriminant<0) {
        return null;
      }

      if(discriminant==0) {
        final double y3 = -b1/2;
        final double x3 = (-b*y3 - c)/a;
        return new YPoint[]{
          new YPoint(x3, y3)
        };
      }

      final double factor = Math.sqrt(discriminant);
      final double y1 = -b1/2 - factor;
      final double x1 = (-b*y1 - c)/a;
      final double y2 = -b1/2 + factor;
      final double x2 = (-b*y2 - c)/a;      
      return new YPoint[]{
        new YPoint(x1, y1),
        new YPoint(x2, y2)
      };
    }
  }

  /**
   * sequence is anti clock wise starting at midPoint
   */
  public YPoint[] intersectRectangle(YPoint upperLeft, YDimension dim) {

    // Keeps hits on the top and bottom edge lines that fall within the x range, then hits on the
    // left and right edge lines within the y range. A hit exactly on a corner passes both filters
    // and is collected twice.
    ArrayList candidates1 = new ArrayList(2);

    ArrayList sectionsHorizontal = new ArrayList(4);
    YPoint[] temp = intersectHorizontalLine(upperLeft.getY());
    if(temp!=null)
      for (int i = 0; i < temp.length; i++) {
        sectionsHorizontal.add(temp[i]);
      }
    temp = intersectHorizontalLine(upperLeft.getY() + dim.getHeight());
    if(temp!=null)
      for (int i = 0; i < temp.length; i++) {
        sectionsHorizontal.add(temp[i]);
      }

    for(Iterator iter = sectionsHorizontal.iterator(); iter.hasNext();) {
      YPoint element = (YPoint)iter.next();
      if(element.getX() >= upperLeft.getX() && element.getX() <= upperLeft.getX()+dim.getWidth()) {
        candidates1.add(element);
      }
    }
    
    ArrayList sectionsVertical = new ArrayList(4);
    temp = intersectVerticalLine(upperLeft.getX());
    if(temp!=null)
      for (int i = 0; i < temp.length; i++) {
        sectionsVertical.add(temp[i]);
      }
    temp = intersectVerticalLine(upperLeft.getX() + dim.getWidth());
    if(temp!=null)
      for (int i = 0; i < temp.length; i++) {
        sectionsVertical.add(temp[i]);
      }

    for(Iterator iter = sectionsVertical.iterator(); iter.hasNext();) {
      YPoint element = (YPoint)iter.next();
      if(element.getY() >= upperLeft.getY() && element.getY() <= upperLeft.getY()+dim.getHeight()) {
        candidates1.add(element);
      }
    }

    // Null when no side is touched, for example when one shape lies wholly inside the other.
    if(candidates1.size() == 0) {
      return null;
    }

    YPoint[] candidates2 = new YPoint[candidates1.size()];
    // Only a pair is reordered. Each point's position-vector angle about the coordinate origin is
    // shifted by minus the angle of the rectangle centre's position vector, and the smaller result
    // goes first. Any other count keeps collection order: top, bottom, left, right.
    if(candidates1.size() == 2) {

      YPoint p1 = (YPoint)candidates1.get(0);
      YPoint p2 = (YPoint)candidates1.get(1);

      YVector refAngle = new YVector(1,0);
      YVector midRect = new YVector(upperLeft.getX() + dim.getWidth()/2, upperLeft.getY() + dim.getHeight()/2);
      YVector v1 = new YVector(p1.getX(), p1.getY());
      YVector v2 = new YVector(p2.getX(), p2.getY());

      double angleMidRect = YVector.angle(refAngle, midRect);
      double angle2 = YVector.angle(refAngle, v1);
      double angle3 = YVector.angle(refAngle, v2);
      angle2 = YVector.addAngle(angle2, -angleMidRect);
      angle3 = YVector.addAngle(angle3, -angleMidRect);
      if(angle2 < angle3) {
        candidates2[0] = p1;
        candidates2[1] = p2;
      } else {
        candidates2[0] = p2;
        candidates2[1] = p1;
      }
    } else {
      for (int i = 0; i < candidates1.size(); i++) {
        candidates2[i] = (YPoint)candidates1.get(i);
      }
    }

    return candidates2; 
  }

  @Override
  public boolean equals(Object arg0) {

    if(this == arg0)
      return true;
    if(!(arg0 instanceof Circle))
      return false;

    Circle circle = (Circle) arg0;
    // Radii are compared with exact double equality.
    return circle.radius == radius && circle.center.equals(center);
  }

  @Override
  public int hashCode() {
    // The cast keeps the low 32 bits of the radius bit pattern.
    return center.hashCode() ^ (int) Double.doubleToLongBits(radius);
  }

  /**
   * Orders by centre x, then centre y, then radius. Any argument that is not a Circle throws
   * ClassCastException at the cast.
   */
  @Override
  public int compareTo(Object arg0) {
    Circle circle = (Circle) arg0;
    if(center.x < circle.center.x)
      return -1;
    if(center.x > circle.center.x)
      return 1;
    if(center.y < circle.center.y)
      return -1;
    if(center.y > circle.center.y)
      return 1;
    if(radius > circle.radius)
      return 1;
    if(radius < circle.radius)
      return -1;

    return 0;
  }
}
