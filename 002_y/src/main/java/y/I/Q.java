package y.I;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import y.A.b;

/**
 * A class with some useful functions for using geometrical objects.
 * <p>
 * The geometrical tests are computed on doubles without any special
 * treatment of rounding errors.
 * It is well-known that testing accurately at doubles is an inherently
 * difficult task. Therefore be careful when using this class!
 * </p>
 */
public final class Q
{
  private Q()
  {
  }

  /**
   * Computes the orientation of three points.
   * 
   * @return <code>0</code> if the points a, b, and c are collinear,
   * <code>+1</code> if they are in a
   * counter-clockwise (left-hand) orientation,
   * and <code>-1</code> if they are in a
   * clockwise (right-hand) orientation.
   */
  public static int orientation(O a, O b, O c)
  {
    return orientation(a.x, a.y, b.x, b.y, c.x, c.y);
  }
  
  /**
   * Computes the orientation of three points.
   * 
   * @return <code>0</code> if the points a, b, and c are collinear,
   * <code>+1</code> if they are in a
   * counter-clockwise (left-hand) orientation,
   * and <code>-1</code> if they are in a
   * clockwise (right-hand) orientation.
   */
  public static int orientation(double ax, double ay, double bx, double by, 
    double cx, double cy)
  {
    // This is the cross product of (c-a) and (b-a). A negative value is mapped to +1, or
    // counter-clockwise. Example: a=(0,0), b=(1,0) and c=(0,1) give -1, so the method returns 1.
    double orientation =  (cx - ax)*(by - ay) - (cy - ay)*(bx - ax);
    return (orientation < 0)? 1 : ((orientation > 0)? -1 : 0);
  }
  
  /**
   * Computes if the orientation of three points is counter-clockwise.
   * 
   * @return <code>true</code> if the three points a, b, and c are in
   * counter-clockwise (left-hand) orientation; otherwise, <code>false</code>.
   */
  public static boolean isLeftTurn(O a, O b, O c)
  {
    return orientation(a, b, c) > 0;
  }

  /**
   * Computes if the orientation of three points is clockwise.
   * 
   * @return <code>true</code> if the three points a, b, and c are in
   * clockwise (right-hand) orientation; otherwise, <code>false</code>.
   */
  public static boolean isRightTurn(O a, O b, O c)
  {
    return orientation(a, b, c) < 0;
  }

  /**
   * Computes if three points are collinear.
   * 
   * @return <code>true</code> if the three points a, b, and c are collinear;
   * otherwise, <code>false</code>.
   */
  public static boolean isCollinear(O a, O b, O c)
  {
    return orientation(a, b, c) == 0;
  }
  
  /**
   * Determines whether a point d lies inside, outside, or on a circle
   * defined by points a, b, and c.
   *
   * @return <code>0</code> if point d lies <em>on</em> the circle defined
   * by the other points a, b, and c; <code>1</code> if d lies <em>inside</em>
   * this 'in-circle' (i.e. the triple of points a, b, and c is oriented
   * counter-clockwise), and <code>-1</code> if point d lies <em>outside</em>
   * (i.e. the triple of points a, b, and c is oriented clockwise).
   */
  public static int inCircle(O a, O b, O c, O d)
  {
    double ax, ay, bx, by, cx, cy, dx, dy;
    ax = a.x;
    ay = a.y;
    
    // All points are translated so that a is the origin, which shrinks the 4x4 determinant to a
    // 3x3 one.
    bx = b.x - ax;
    by = b.y - ay;
    double blift = bx * bx + by * by;
    
    cx = c.x - ax;
    cy = c.y - ay;
    double clift = cx * cx + cy * cy;
    
    double cross_blift = cy * blift - by * clift;
    double cross_clift = bx * clift - cx * blift;
    double cross_cyby = by * cx - bx * cy;
    
    dx = d.x - ax;
    dy = d.y - ay;
    
    double dlift = dx * dx + dy * dy;
    
    // det is the lifted in-circle determinant, expanded along the row of d. Its sign also flips
    // when the orientation of a, b and c flips.
    double det = dx * cross_blift + dy * cross_clift + dlift * cross_cyby;
    
    return (det != 0) ?
        (det > 0)? 1 : -1 : 0;
  }

  /**
   * Creates a view of the specified b.
   * @param graph the b to create the view for.
   */
  public static b createView(b graph) {
    return C_2.ā(graph);
  }

  /**
   * Converts an angle specified in degree to the corresponding value in
   * rad.
   * 
   * @param angle The angle specified in degree.
   * 
   * @return The corresponding angle specified in rad.
   */
  public static double toRadians(double angle)
  {
    // Example: 90 degrees gives 90/180*PI, which is PI/2.
    return angle / 180 * Math.PI;
  }

  /**
   * Converts an angle specified in rad to the corresponding value in
   * degree.
   * 
   * @param angle The angle specified in rad.
   * 
   * @return The corresponding angle specified in degree.
   */
  public static double toDegrees(double angle)
  {
    return angle * 180 / Math.PI;
  }
  
  /**
   * Computes the intersection of two infinite lines defined by the two
   * specified points <code>p</code> and <code>q</code>
   * and their corresponding directions.
   * @param p a point on the first line.
   * @param pd the direction of the first line.
   * @param q a point on the second line.
   * @param qd the direction of the second line.
   * @return the intersection of two infinite lines defined by the two
   * specified points <code>p</code> and <code>q</code>
   * and their corresponding directions.
   * <code>null</code> will be returned if the two lines are parallel.
   * (Note that in this method both lines are assumed to be <em>infinite</em>.
   */
  public static O intersection(O p, H pd, O q, H qd) {
    double px = p.getX();
    double py = p.getY();
    double qx = q.getX();
    double qy = q.getY();
    // The second point of each line is the base point moved by its direction vector, so a zero
    // direction gives a degenerate line and a null result.
    return lineIntersection(px, py, px + pd.ā(), py + pd.Ă(),
                        qx, qy, qx + qd.ā(), qy + qd.Ă());
  }
  
  /**
   * Computes the intersection of two infinite lines defined by the
   * four specified points <code>a</code>, <code>b</code>, <code>c</code>, 
   * and <code>d</code>.
   * @return the intersection of two infinite lines defined by the
   * four specified points <code>a</code>, <code>b</code>, <code>c</code>, 
   * and <code>d</code>.
   * <code>null</code> will be returned if the two lines are parallel.
   * (Note that in this method both lines are assumed to be <em>infinite</em>.
   */
  public static O lineIntersection(O a, O b, O c, O d) {
    return lineIntersection(a.getX(), a.getY(), b.getX(), b.getY(), 
        c.getX(), c.getY(), d.getX(), d.getY());
  }
  
  /**
   * Computes the intersection of two infinite lines defined by the
   * four specified points with coordinates
   * <code>(ax,ay)</code>, <code>(bx,by)</code>, <code>(cx,cy)</code>, 
   * and <code>(dx,dy)</code>.
   * @return the intersection of two infinite lines defined by the
   * four specified points with coordinates
   * <code>(ax,ay)</code>, <code>(bx,by)</code>, <code>(cx,cy)</code>, 
   * and <code>(dx,dy)</code>.
   * <code>null</code> will be returned if the two lines are parallel.
   * (Note that in this method both lines are assumed to be <em>infinite</em>.
   */
  public static O lineIntersection(double ax, double ay, double bx,
                                  double by, double cx, double cy, 
                                  double dx, double dy)
  {
    //Line coefficients of first line:
    //  A1   *x + B1 * y = C1

    double A1 =  by - ay;
    // The line equation is written as A*x + B*y = C. Then (A,B) is a normal of the line through a
    // and b.
    double B1 = ax - bx;

    //And of second line:
    //  A2   *x + B2 * y = C2
    
    double A2 = dy - cy;
    double B2 = cx - dx;
    
    // A zero determinant covers lines that are parallel or identical, and lines given by two equal
    // points. In all these cases the method returns null.
    double det = A1*B2 - A2*B1;                        
    if (det == 0) {
      // there was no intersection...
      return null;
    } else {
      double C1 = A1 *ax + B1 * ay; 
      double C2 = A2 *cx + B2 * cy; 

      // Cramer's rule applied to the two line equations.
      return new O((B2*C1 - B1*C2)/det,
                         (A1*C2 -A2*C1)/det);
    }
  }

  /**
   * Computes if two line segments intersect.
   * Touching segments are considered to intersect.
   */

  public static boolean segmentsIntersect(double p1x, double p1y, 
                                     double p2x, double p2y, 
                                     double p3x, double p3y, 
                                     double p4x, double p4y)
  {
    // The segments meet when each one's endpoints lie on opposite sides of the other, or touch it.
    // A product of 0 allows touching and collinear overlap.
    if (segmentSide(p1x, p1y, p2x, p2y, p3x, p3y) * segmentSide(p1x, p1y, p2x, p2y, p4x, p4y) <= 0) {
      if (segmentSide(p3x, p3y, p4x, p4y, p1x, p1y) * segmentSide(p3x, p3y, p4x, p4y, p2x, p2y) <= 0) {
        return true;
      }
    }
    return false;
  }  
  
  /**
   * Determines on which side of the directed line p1-p2 the point p3 lies,
   * using the cross product of the vectors (p3-p1) and (p2-p1).
   * 
   * If the three points are collinear, the result is
   * 0 if p3 lies on the segment p1-p2,
   * -1 if p3 lies before p1 and
   * 1 if p3 lies beyond p2.
   */
  static int segmentSide(double p1x, double p1y, 
                         double p2x, double p2y, 
                         double p3x, double p3y) {
    double x1 = p2x - p1x;
    double y1 = p2y - p1y;
    double x2 = p3x - p1x;
    double y2 = p3y - p1y;
    // Despite its name, this first value is the cross product. A value of 0 means the three points
    // are collinear.
    double dotProduct = x2 * y1 - y2 * x1;
    if (dotProduct == 0) {
      // the points are colinear or some points are the same.
      dotProduct = x2 * x1 + y2 * y1; // 0 length check.
      // In the collinear case, a positive dot product of (p3-p1) with (p2-p1) means that p3 lies
      // on the p2 side of p1.
      if (dotProduct > 0) {  // dot product > 0 means that p3 != p1 .
        // This is the dot product of (p3-p2) with (p2-p1). A negative value means that p3 has not
        // yet passed p2, so it lies on the segment.
        dotProduct = (x2 - x1) * x1 + (y2 - y1) * y1;
        if (dotProduct < 0) {  // dot product < 0 means that p3 is between p1 and p2.
          dotProduct = 0;
        }
      }
    }
    return (dotProduct < 0) ? -1 : ((dotProduct > 0) ? 1 : 0);
  }  

  /**
   * Computes the closest point on a line segment from a given point.
   * @param xP the x coordinate of the given point.
   * @param yP the y coordinate of the given point.
   * @param xA the x coordinate of the one endpoint of the line segment.
   * @param yA the y coordinate of the one endpoint of the line segment.
   * @param xB the x coordinate of the other endpoint of the line segment.
   * @param yB the y coordinate of the other endpoint of the line segment.
   * @return The closest point on a line segment from a given point.
   */
  public static O closestPointOnSegment( double xP, double yP, double xA, double yA, 
                                        double xB, double yB)
  {
    double dx = xB - xA;
    double dy = yB - yA;

    // r is the projection parameter along A->B, clamped to [0,1] so the result stays on the
    // segment. Example: A=(0,0), B=(10,0) and P=(15,3) give r=1, so the point returned is B.
    double len2 = dx*dx + dy*dy;
    //a segment with both endpoints equal
    double r = len2 == 0 ? 0 :
            Math.min(1,Math.max(0,((xP - xA) * dx + (yP - yA) * dy) / len2));
    
    return new O(xA * (1. - r) + xB * r,
                    yA * (1. - r) + yB * r);
  }
  
  /**
   * Provides the distance of a given point from a line segment.
   * This method leaves the line segment itself unchanged.
   *
   * @param xP the x coordinate of the given point.
   * @param yP the y coordinate of the given point.
   * @param xA the x coordinate of the one endpoint of the line segment.
   * @param yA the y coordinate of the one endpoint of the line segment.
   * @param xB the x coordinate of the other endpoint of the line segment.
   * @param yB the y coordinate of the other endpoint of the line segment.
   * @return  the distance of a given point from a line segment.
  */
  public static double distanceToSegment(double xP, double yP, double xA, double yA, 
                                         double xB, double yB)
  {
    // Degenerate segments are handled by closestPointOnSegment, which returns A, so the result is
    // the distance from P to A.
    return closestPointOnSegment(xP,yP, xA, yA, xB, yB).distance(xP, yP);
  }
    
  
  // Merges two rectangles and stores the result in result.
  public static Rectangle2D union(final Rectangle2D r1, final Rectangle2D r2, Rectangle2D result) {
    // result may be the same object as r1 or r2. A negative width or height marks an empty
    // rectangle.
    if(result == null) {
      result = new Rectangle2D.Double();
    }
    
    // When result is r2, copying r1 into it first would overwrite r2. The other branch therefore
    // merges r1 into r2's values instead.
    if(result != r2) {
      result.setRect(r1);
      if(result.getWidth() < 0 || result.getHeight() < 0) {
        result.setRect(r2);
        if(O.flag == 0) {
          return result;
        }
      }

      if(r2.getWidth() >= 0 && r2.getHeight() >= 0) {
        result.add(r2);
        if(O.flag == 0) {
          return result;
        }
      } else {
        return result;
      }
    }
  
    // The result already holds r2 here. An empty r2 is replaced by r1.
    if(result.getWidth() < 0 || result.getHeight() < 0) {
      result.setRect(r1);
      if(O.flag == 0) {
        return result;
      }
    }

    if(r1.getWidth() >= 0 && r1.getHeight() >= 0) {
      result.add(r1);
    }
    
    return result;
  }

  
  public static Rectangle2D intersection(final Rectangle2D lhs, final Rectangle2D rhs, Rectangle2D result) {
    if(result == null) {
      result = new Rectangle2D.Double(0.0d,0.0d,-1.0d,-1.0d);
    }
    final double x1  = lhs.getX();
    final double x2  = rhs.getX();
    final double y1  = lhs.getY();
    final double y2  = rhs.getY();
    final double w1  = lhs.getWidth();
    final double w2  = rhs.getWidth();
    final double h1  = lhs.getHeight();
    final double h2  = rhs.getHeight();

    // An empty input gives an empty result, using the convention of width and height -1.
    if (w1 < 0 || h1 < 0 || w2 < 0 || h2 < 0) {
      result.setRect(0.0d,0.0d,-1.0d,-1.0d);
      if(O.flag == 0) {
        return result;
      }
    }
    
    double rx1 = Math.max(x1, x2);
    double ry1 = Math.max(y1, y2);
    
    // Disjoint inputs produce a negative width or height, so callers must test for emptiness.
    result.setRect(rx1, ry1,
        Math.min(x1 + w1, x2 + w2) - rx1,
        Math.min(y1 + h1, y2 + h2) - ry1);
    
    return result;
  }


  /**
   * Calculates the bounding box for a rectangle after a transform has been
   * applied and returns the calculation result in <code>dest</code>.
   * Note: This is a conservative approach only, i.e. the returned rectangle
   *  can be larger then the real one.
   */
  public static Rectangle2D transformedBounds(final double dx, final double dy, final double dw, final double dh, final AffineTransform t,
                                              Rectangle2D dest) {
    // aliases
    final double x0 = dx;
    final double y0 = dy;
    final double w0 = dw;
    final double h0 = dh;

    // All four corners are needed because a rotation or shear can make any corner the extreme one.
    final double[] q = new double[8];
    
    // multiply each of the corner points with the transform
    q[0] = x0; q[1] = y0;
    q[2] = x0 + w0; q[3] = y0;
    q[4] = x0; q[5] = y0 + h0;
    q[6] = q[2]; q[7] = q[5];
    // The corners are transformed in place as four (x,y) pairs.
    t.transform(q, 0, q, 0, q.length/2);
    
    // determine the smallest bounding box
    if(dest == null) {
      dest = new Rectangle2D.Double(q[0],q[1], 0.0d,0.0d);
      if(O.flag != 0) {
        dest.setRect(q[0],q[1], 0.0d,0.0d);
      }
    } else {
      dest.setRect(q[0],q[1], 0.0d,0.0d);
    }

    // The box starts at the first corner and grows to include the remaining three.
    for (int i = 2; i < q.length - 1; i += 2) {
      dest.add(q[i], q[i+1]);
      if(O.flag != 0) {
        return dest;
      }
    }
    
    // expand the rectangle a little bit
    dest.setRect(Math.floor(dest.getX()) - 2.0d, Math.floor(dest.getY()) - 2.0d,
        Math.ceil(dest.getWidth()) + 4.0d, Math.ceil(dest.getHeight()) + 4.0d);

    return dest;
  }
  
    
  /** Same as {@link #union(Rectangle2D, Rectangle2D, Rectangle2D)}. */
  public static Rectangle2D ā(final Rectangle2D r1, final Rectangle2D r2, Rectangle2D result) {
    return union(r1, r2, result);
  }

  /** Same as {@link #isLeftTurn(O, O, O)}. */
  public static boolean ā(O a, O b, O c) {
    return isLeftTurn(a, b, c);
  }

  /** Same as {@link #isRightTurn(O, O, O)}. */
  public static boolean Ă(O a, O b, O c) {
    return isRightTurn(a, b, c);
  }

  /** Same as {@link #orientation(double, double, double, double, double, double)}. */
  public static int Ă(double ax, double ay, double bx, double by, double cx, double cy) {
    return orientation(ax, ay, bx, by, cx, cy);
  }

  /** Same as {@link #segmentsIntersect(double, double, double, double, double, double, double, double)}. */
  public static boolean Ă(double p1x, double p1y, double p2x, double p2y,
                          double p3x, double p3y, double p4x, double p4y) {
    return segmentsIntersect(p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y);
  }

  /** Same as {@link #distanceToSegment(double, double, double, double, double, double)}. */
  public static double Ą(double xP, double yP, double xA, double yA, double xB, double yB) {
    return distanceToSegment(xP, yP, xA, yA, xB, yB);
  }

  /** Same as {@link #closestPointOnSegment(double, double, double, double, double, double)}. */
  public static O ā(double xP, double yP, double xA, double yA, double xB, double yB) {
    return closestPointOnSegment(xP, yP, xA, yA, xB, yB);
  }

  /** Same as {@link #transformedBounds(double, double, double, double, AffineTransform, Rectangle2D)}. */
  public static Rectangle2D ā(final double dx, final double dy, final double dw, final double dh,
                              final AffineTransform t, Rectangle2D dest) {
    return transformedBounds(dx, dy, dw, dh, t, dest);
  }
}
