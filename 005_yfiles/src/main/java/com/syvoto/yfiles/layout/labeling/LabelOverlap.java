/*
 * Scores how much labels, modelled as oriented rectangles, overlap each other or a line segment,
 * where 0 means no contact. overlapRatio takes a fast box path when both up vectors lie exactly on
 * an axis. Otherwise it collects edge crossings and contained corners into a polygon, sorts them
 * by angle around their centroid, and takes the area with the shoelace formula. segmentOverlap
 * clips the segment to the rectangle and blends how central and how long the clipped piece is. The
 * static tmpBounds and cornerBuffer are scratch objects shared by every call, so each fill must be
 * read before the next one overwrites it.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.Comparator;

/**
 * Provides methods for calculating the overlap of two <code>YOrientedRectangle</code>s
 * and of a <code>YOrientedRectangle</code> and a line segment.
 */
class LabelOverlap
{
  // This class is completely static.
  private LabelOverlap()
  {
  }

  // Tolerance for containment and intersection tests
  private static final double TOLERANCE = 1e-3;

  // Epsilon for comparisons of coordinates
  private static final double SMALL_EPSILON = 1e-8;

  /**
   * Weight of the centrality term in the segment score. The score divides by the sum of both
   * weights, so the result stays in the same range as its terms.
   */
  private static final int DIM;

  /**
   * Weight of the length term in the segment score. It also sets the loop bounds 8 - UNIT = 7, so
   * the corner loops visit offsets 0, 2, 4 and 6, which are the four corners.
   */
  private static final int UNIT;

  static 
  {
    DIM = 3;
    UNIT = 1;
  }

  /**
   * Writes the box covered by an axis-aligned rectangle into tmpBounds as min x, min y, width and
   * height. For a horizontal up vector the label's width becomes the box height. Example: with up
   * (0,-1), anchor (0,10), width 4 and height 2, the box is x 0, y 8, width 4, height 2. If the up
   * vector matches none of the four exact cases, tmpBounds keeps its previous values, so callers
   * check isAxisAligned first.
   */
  private static void loadAxisBox(final YOrientedRectangle rectX)
  {
    if (rectX.getUpX() == 0 && rectX.getUpY() == -1)
    {
      tmpBounds.x = rectX.getAnchorX();
      tmpBounds.y = (rectX.getAnchorY() - rectX.getHeight());
      tmpBounds.height = rectX.getHeight();
      tmpBounds.width = rectX.getWidth();
    }
    if (rectX.getUpX() == 0 && rectX.getUpY() == 1)
    {
      tmpBounds.x = (rectX.getAnchorX() - rectX.getWidth());
      tmpBounds.y = rectX.getAnchorY();
      tmpBounds.height = rectX.getHeight();
      tmpBounds.width = rectX.getWidth();
    }
    if (rectX.getUpX() == 1 && rectX.getUpY() == 0)
    {
      tmpBounds.x = rectX.getAnchorX();
      tmpBounds.y = rectX.getAnchorY();
      tmpBounds.height = rectX.getWidth();
      tmpBounds.width = rectX.getHeight();
    }
    if (rectX.getUpX() == -1 && rectX.getUpY() == 0)
    {
      tmpBounds.x = (rectX.getAnchorX() - rectX.getHeight());
      tmpBounds.y = (rectX.getAnchorY() - rectX.getWidth());
      tmpBounds.height = rectX.getWidth();
      tmpBounds.width = rectX.getHeight();
    }
  }


  /**
   * Uses exact equality, so an up vector that is only nearly axis-aligned goes down the general
   * polygon path.
   */
  private static boolean isAxisAligned(final YOrientedRectangle rectX)
  {
    return ((rectX.getUpX() == 0 && rectX.getUpY() == -1) || (rectX.getUpX() == 0 && rectX.getUpY() == 1) || (rectX.getUpX() == -1 && rectX.getUpY() == 0) || (rectX.getUpX() == 1 && rectX.getUpY() == 0));
  }

  /**
   * Returns the intersection area divided by the smaller rectangle's area, which is the larger of
   * the two ratios. It returns 1 when either rectangle contains the other or they are equal, and 0
   * when they are disjoint.
   */
  static final double overlapRatio(final YOrientedRectangle r1, final YOrientedRectangle r2)
  {
    //If both rectangle are axis-aligned, compute intersection easily
    if (isAxisAligned(r1) && isAxisAligned(r2))
    {
      loadAxisBox(r1);
      // The values are copied out because the second loadAxisBox call overwrites the shared
      // tmpBounds.
      double minx = tmpBounds.x;
      double miny = tmpBounds.y;
      double widthx = tmpBounds.width;
      double heighty = tmpBounds.height;
      loadAxisBox(r2);
      return overlapOfBoxes(minx, miny, widthx, heighty, tmpBounds.x, tmpBounds.y, tmpBounds.width, tmpBounds.height);
    }
    else if (YOrientedRectangle.contains(r1, r2, TOLERANCE)
        || YOrientedRectangle.contains(r2, r1, TOLERANCE)
        || r2.equals(r1))
    {
      return 1;
    }
    else
    {
      // The polygon is null only when no crossing and no contained corner was found.
      YPoint[] polygon = intersectionPolygon(r1, r2);
      if (polygon != null)
      {
        // if there's an intersection, compute its area
        double area = 0;
        // Shoelace sum. For the square (0,0),(1,0),(1,1),(0,1) the terms are 0, 2, 0 and 0, so the
        // area is 2 * 0.5 = 1. This depends on the points being in cyclic order, which
        // intersectionPolygon provides.
        for (int i = 0; i < polygon.length; i++)
        {
          int j = (i + 1) % polygon.length;
          area += (polygon[i].x + polygon[j].x) * (polygon[j].y - polygon[i].y);
        }
        area = Math.abs(area * 0.5);
        double overlap1 = area / (r1.getWidth() * r1.getHeight());
        double overlap2 = area / (r2.getWidth() * r2.getHeight());
        return Math.max(overlap1, overlap2);
      }
      return 0;
    }
  }


  static final double overlapRatioWithRect(final YOrientedRectangle r1, final YRectangle rect)
  {
    return overlapRatio(r1, new YOrientedRectangle(rect));
  }

  /**
   * Axis-aligned counterpart of overlapRatio on explicit coordinates. Example: boxes 10x10 at
   * (0,0) and 20x20 at (5,5) overlap in a 5x5 square. The result is max(25/100, 25/400) = 0.25.
   */
  private static double overlapOfBoxes(double minix, double miniy, double widthi,
                                       double heighti, double minjx, double minjy,
                                       double widthj, double heightj)
  {
    // if one rectangle includes the other, one can be considered as contained in the other
    if (YRectangle.contains(minix, miniy, widthi, heighti, minjx, minjy, false) &&
        YRectangle.contains(minix, miniy, widthi, heighti, minjx + widthj, minjy + heightj, false) ||
        YRectangle.contains(minjx, minjy, widthj, heightj, minix, miniy, false) &&
        YRectangle.contains(minjx, minjy, widthj, heightj, minix + widthi, miniy + heighti, false) ||
        minix == minjx && miniy == minjy && widthi == widthj && heighti == heightj)
    {
      // Containment is tested on the min and max corners of one box against the other.
      return 1d;
    }
    else
    {
      if (boxesIntersect(minix, miniy, widthi, heighti, minjx, minjy, widthj, heightj))
      {
        double minx = Math.max(minix, minjx);
        double miny = Math.max(miniy, minjy);
        double maxx = Math.min(minix + widthi, minjx + widthj);
        double maxy = Math.min(miniy + heighti, minjy + heightj);
        double overlap = (maxx - minx) * (maxy - miny);
        return Math.max(overlap / (widthi * heighti), overlap / (widthj * heightj));
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * Uses strict comparisons, so boxes that only share an edge do not intersect and score 0.
   */
  private static boolean boxesIntersect(double minix, double miniy, double widthi,
                                        double heighti, double minjx, double minjy,
                                        double widthj, double heightj)
  {
    return minix + widthi > minjx && miniy + heighti > minjy &&
        minix < minjx + widthj && miniy < minjy + heightj;
  }

  /**
   * Builds the vertices of the convex region two rectangles share. These are the crossings of each
   * of r1's four sides with each of r2's four sides, plus the corners of each rectangle lying
   * inside the other. The coordinate arrays are read as four x,y pairs, and side n runs from pair
   * n to the next pair, wrapping at 8.
   */
  private static YPoint[] intersectionPolygon(final YOrientedRectangle r1, final YOrientedRectangle r2)
  {
    final double[] c1 = YOrientedRectangle.calcPointsInDouble(r1);
    final double[] c2 = YOrientedRectangle.calcPointsInDouble(r2);

    YList corners = new YList();

    // find the intersection points of r1 and r2 by testing each
    // of the four sides of r1 against each of the four sides of r2
    for (int n = 0; n < 8 - UNIT; n += 2)
    {
      double Ax = c1[n];
      double Ay = c1[n + 1];
      double Bx = c1[(n + 2) % 8];
      double By = c1[(n + 3) % 8];

      for (int m = 0; m < 8 - UNIT; m += 2)
      {
        double Cx = c2[m];
        double Cy = c2[m + 1];
        double Dx = c2[(m + 2) % 8];
        double Dy = c2[(m + 3) % 8];

        // lineIntersection excludes segment ends, so corners that touch the other rectangle are
        // picked up by the containment loop below instead.
        YPoint c = lineIntersection(Ax, Ay, Bx, By, Cx, Cy, Dx, Dy);
        if (c != null)
        {
          corners.add(c);
        }
      }
    }

    // add the corners of r2 that are contained in r1
    for(int i = 0; i < 8 - UNIT; i += 2)
    {
      if (YOrientedRectangle.contains(r1, c2[i], c2[i + 1], TOLERANCE))
      {
        corners.add(new YPoint(c2[i], c2[i + 1]));
      }

      // add the corners of r1 that are contained in r2
      if (YOrientedRectangle.contains(r2, c1[i], c1[i + 1], TOLERANCE))
      {
        corners.add(new YPoint(c1[i], c1[i + 1]));
      }
    }

    if(corners.isEmpty())
    {
      return null;
    }
    else
    {
      YPoint[] result = new YPoint[corners.size()];
      int i = 0;
      for (ICursor c = corners.cursor(); c.ok(); c.next())
      {
        result[i++] = (YPoint) c.current();
      }
      //sort the points by their angle around the centroid
      Comparators.sort(result, new PointAngleComparator(result));
      return result;
    }
  }

  /**
   * Orders points by an angle in [0, 2π) taken from the direction (0,-1), computed on the vector
   * centroid minus point. Points at equal angles compare as 0.
   */
  private static class PointAngleComparator implements Comparator<Object>
  {
    private YPoint centroid;

    PointAngleComparator(YPoint[] points)
    {
      //get the centroid
      double sx = 0, sy = 0;
      for (int i = 0; i < points.length; i++)
      {
        sx += points[i].x;
        sy += points[i].y;
      }
      // The centroid is the plain mean of all points. It lies inside the convex region, so every
      // point has a distinct direction from it.
      this.centroid = new YPoint(sx / points.length, sy / points.length);
    }

    @Override
      public int compare(final Object o, final Object o1)
    {
      YPoint p = (YPoint)o;
      YPoint q = (YPoint)o1;

      //vectors from the centroid to p and q, respectively
      double pdx = centroid.x - p.x;
      double pdy = centroid.y - p.y;
      double qdx = centroid.x - q.x;
      double qdy = centroid.y - q.y;

      //cosines of the angles between the direction (0,-1) and the vectors
      double pcos = -pdy / Math.sqrt(pdx * pdx + pdy * pdy);
      double qcos = -qdy / Math.sqrt(qdx * qdx + qdy * qdy);
      //angles between the direction (0,-1) and the vectors
      double pangle = Math.acos(pcos);
      double qangle = Math.acos(qcos);
      // acos only yields 0 to π. isCounterClockwise(0,-1,dx,dy) reduces to dx > 0, so for dx <= 0
      // the angle is mirrored to 2π minus itself. Example: for p one unit right of the centroid,
      // dx = -1 and the angle is π/2, which becomes 3π/2.
      if (!isCounterClockwise(0, -1, pdx, pdy))
      {
        //the angle is > PI
        pangle = 2*Math.PI - pangle;
      }
      if (!isCounterClockwise(0, -1, qdx, qdy))
      {
        qangle = 2*Math.PI - qangle;
      }

      if (pangle < qangle)
      {
        return -1;
      }
      else if (pangle > qangle)
      {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Sign of the z component of the 2D cross product of a and b. It is true only for a strictly
   * positive value, so collinear vectors return false.
   */
  public static final boolean isCounterClockwise(double ax, double ay, double bx, double by)
  {
    double z;
    z = (ax * by) - (ay * bx);   // cross product
    return z > 0;
  }

  /**
   * Scores a segment against a rectangle as (3·(1 − centrality) + 1·size) / 4. Size is the clipped
   * length divided by the diagonal, and centrality is the distance from the center to the clipped
   * piece divided by half the diagonal. Example: in a 4x3 rectangle, a segment through the center
   * parallel to the width has size 4/5 = 0.8 and centrality 0, giving (3 + 0.8) / 4 = 0.95.
   */
  static final double segmentOverlap(final YOrientedRectangle rect, final LineSegment l)
  {
    if(isAxisAligned(rect))
    {
      loadAxisBox(rect);
      return segmentBoxRatio(tmpBounds.x, tmpBounds.y,
          tmpBounds.width, tmpBounds.height, l.getFirstEndPoint().x, l.getFirstEndPoint().y,
          l.getSecondEndPoint().x, l.getSecondEndPoint().y);
    }
    else
    {
      if(YOrientedRectangle.intersects(rect, l, TOLERANCE))
      {
        double rectWidth = rect.getWidth();
        double rectHeight = rect.getHeight();
        // A rectangle with zero width and height that the segment touches scores 1. This also
        // keeps the diagonal and radius below from being 0.
        if(rectHeight == 0 && rectWidth == 0)
        {
          return 1d;
        }
        else
        {
          YPoint center = rect.getCenter();
          // The anchor is a corner, so this distance is half the diagonal.
          double rectRadius = distance(center.x, center.y, rect.getAnchorX(), rect.getAnchorY());
          double rectDiagonal = Math.sqrt(rectWidth * rectWidth  + rectHeight * rectHeight);

          double y0 = l.getFirstEndPoint().y;
          double x0 = l.getFirstEndPoint().x;
          double y1 = l.getSecondEndPoint().y;
          double x1 = l.getSecondEndPoint().x;
          computeCorners(rect, cornerBuffer);
          YPoint[] inter = segmentBoxIntersections(cornerBuffer, x0, y0, x1, y1);

          double x0p, y0p, x1p, y1p;
          // With no boundary crossing, the segment that intersects the rectangle is taken whole.
          if(inter == null)
          {
            x0p = x0;
            y0p = y0;
            x1p = x1;
            y1p = y1;
          }
          else if(inter.length == 1)
          {
            //determine the start point
            boolean zeroin = YOrientedRectangle.contains(rect, x0, y0, TOLERANCE);
            x0p = zeroin ? x0 : x1;
            y0p = zeroin ? y0 : y1;
            x1p = inter[0].x;
            y1p = inter[0].y;
          }
          else
          {
            x0p = inter[0].x;
            y0p = inter[0].y;
            x1p = inter[1].x;
            y1p = inter[1].y;
          }

          //we have the relevant segment
          double segmentLength = distance(x0p, y0p, x1p, y1p);
          double segmentSize = segmentLength / rectDiagonal;
          // The x coordinates of both ends are passed before the y coordinates.
          double segmentCentrality =
              BoxDistances.pointToSegmentDistance(x0p, x1p, y0p, y1p, center.getX(), center.getY()) / rectRadius;
          return (DIM*(1- segmentCentrality) + UNIT*segmentSize) / (DIM+UNIT);
        }
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * Fills c with the corners in the order anchor, anchor + up·h, anchor + up·h + side·w, anchor +
   * side·w, where side is (−upY, upX). Example: up (0,-1), anchor (0,10), w 4, h 2 gives (0,10),
   * (0,8), (4,8), (4,10).
   */
  private static void computeCorners(final YOrientedRectangle rect, final double[] c)
  {

    double vx = rect.getUpX();
    double vy = rect.getUpY();

    double height = rect.getHeight();
    double width = rect.getWidth();

    //anchor point
    double zeroX = rect.getAnchorX();
    double zeroY = rect.getAnchorY();

    double oneX = zeroX + vx * height;
    double oneY = zeroY + vy * height;

    double twoX = zeroX + vx * height - vy * width;
    double twoY = zeroY + vy * height + vx * width;

    double threeX = zeroX - vy * width;
    double threeY = zeroY + vx * width;

    c[0] = zeroX;
    c[1] = zeroY;
    c[2] = oneX;
    c[3] = oneY;
    c[4] = twoX;
    c[5] = twoY;
    c[6] = threeX;
    c[7] = threeY;
  }

  /**
   * Corners are stored so that consecutive pairs, wrapping at the end, form the four sides, as
   * segmentBoxIntersections expects.
   */
  private static void axisBoxCorners(double x, double y,
                                     double w, double h, double[] c)
  {
    c[0] = x;
    c[1] = y;
    c[2] = x;
    c[3] = y + h;
    c[4] = x + w;
    c[5] = y + h;
    c[6] = x + w;
    c[7] = y;
  }

  //same as segmentOverlap for axis aligned rectangles given by explicit coordinates
  private static double segmentBoxRatio(double minx, double miny, double width, double height, 
      double x0, double y0, double x1, double y1)
  {
    if (!LineSegment.boxIntersectsSegment(minx, miny, minx + width, miny + height,
        x0, y0, x1, y1))
    {
      return 0;
    }
    else
    {
      if (height == 0 && width == 0)
      {
        return 1d;
      }
      else
      {
        double centerX = minx + width * 0.5;
        double centerY = miny + height * 0.5;
        double rectRadius = distance(centerX, centerY, minx, miny);
        double rectDiagonal = Math.sqrt(width * width + height * height);

        double x0p, y0p, x1p, y1p;

        axisBoxCorners(minx, miny, width, height, cornerBuffer);
        YPoint[] inter = segmentBoxIntersections(cornerBuffer, x0, y0, x1, y1);
        if (inter == null)
        {
          x0p = x0;
          y0p = y0;
          x1p = x1;
          y1p = y1;
        }
        else if (inter.length == 1)
        {
          //determine the start point
          boolean zeroin = YRectangle.contains(minx, miny, width, height, x0, y0, false);
          x0p = zeroin ? x0 : x1;
          y0p = zeroin ? y0 : y1;
          x1p = inter[0].x;
          y1p = inter[0].y;
        }
        else
        {
          x0p = inter[0].x;
          y0p = inter[0].y;
          x1p = inter[1].x;
          y1p = inter[1].y;
        }

        //we have the relevant segment
        double segmentLength = distance(x0p, y0p, x1p, y1p);
        double segmentSize = segmentLength / rectDiagonal;
        double segmentCentrality = BoxDistances.pointToSegmentDistance(x0p, x1p, y0p,
            y1p, centerX, centerY) / rectRadius;
        return (DIM * (1 - segmentCentrality) + UNIT * segmentSize) / (DIM + UNIT);
      }
    }
  }

  //Utility when working with explicit coordinates, instead of points or directions
  private static double distance(double x1, double y1, double x2, double y2)
  {
    double dx = x1 - x2;
    double dy = y1 - y2;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns up to two points where the segment meets the boundary given by c, or null if there are
   * none. Scanning stops as soon as two points are found.
   */
  private static YPoint[] segmentBoxIntersections(double[] c,
                                                  double x0, double y0, double x1, double y1)
  {
    YList cons = new YList();

    final double eps = 0.01d; //fixed tolerance, not scaled to the problem size

    for(int i = 0; i < c.length; i += 2)
    {
      double x2 = c[i];
      double y2 = c[i + 1];
      double x3 = c[(i + 2) % c.length];
      double y3 = c[(i + 3) % c.length];

      YPoint isec = lineIntersection(x2, y2, x3, y3, x0, y0, x1, y1);
      if (isec != null)
      {
        cons.add(isec);
      }
      else
      {
        //make sure that vertices which lie exactly on a line are not missed
        if (LineSegment.boxIntersectsSegment(x2 - eps, y2 - eps, x2 - eps + 2*eps, y2 - eps + 2*eps,
            x0, y0, x1, y1))
        {
          //the corner lies on the segment
          cons.add(new YPoint(x2, y2));
        }
      }
      if(cons.size() == 2)
      {
        break;
      }
    }

    if(cons.isEmpty())
    {
      return null;
    }
    else
    {
      YPoint[] result = new YPoint[cons.size()];
      int i = 0;
      for (ICursor c1 = cons.cursor(); c1.ok(); c1.next())
      {
        result[i++] = (YPoint) c1.current();
      }
      return result;
    }

  }

  /**
   * Intersects the open segments (bx1,by1)-(bx2,by2) and (h1,o1)-(h2,o2). It returns null for
   * touches at endpoints, for parallel edges and for pairs that are both vertical. Example:
   * (0,0)-(2,2) and (0,2)-(2,0) have slopes 1 and −1 and intercepts 0 and 2, so sx = 2/2 = 1, sy =
   * 1.
   */
  private static YPoint lineIntersection(double bx1, double by1,
                                         double bx2, double by2, double h1, double o1, double h2, double o2)
  {
    // Are the edges 1 and 2 vertical?
    boolean verticalEdge1 = Math.abs(bx1 - bx2) < SMALL_EPSILON;
    boolean verticalEdge2 = Math.abs(h1 - h2) < SMALL_EPSILON;
    // If edge 2 is vertical, swap the edges so that edge 1 is the vertical one
    if (verticalEdge2)
    {
      //swap
      double tmp = bx1;
      bx1 = h1;
      h1 = tmp;
      tmp = by1;
      by1 = o1;
      o1 = tmp;
      tmp = bx2;
      bx2 = h2;
      h2 = tmp;
      tmp = by2;
      by2 = o2;
      o2 = tmp;
    }
    // If both edges are vertical, after the swap h1 and h2 differ by less than SMALL_EPSILON, so
    // liesBetween cannot hold and null is returned.
    if (verticalEdge2 || verticalEdge1)
    {
      // At least one is an (almost) vertical line.
      if (!liesBetween(h1, h2, bx1))
      {
        return null;
      }
      else
      {
        double m2 = slope(h1, o1, h2, o2);
        if (Double.isInfinite(m2) || Double.isNaN(m2))
        {
          return null;
        }
        double offset2 = intercept(h1, o1, h2, o2, m2);
        if (Double.isInfinite(offset2) || Double.isNaN(offset2))
        {
          return null;
        }
        double sx = bx1;
        double sy = sx * m2 + offset2;
        // The crossing y must lie strictly inside the vertical edge's y range, shrunk by
        // SMALL_EPSILON.
        if (!isStrictlyBetween(by1, by2, sy))
        {
          return null;
        }
        //Its a crossing!
        return new YPoint(sx, sy);
      }
    }
    else
    {
      double m1 = slope(bx1, by1, bx2, by2);
      double m2 = slope(h1, o1, h2, o2);
      if (m1 == m2)
      {
        //parallel (or collinear) edges yield no intersection point
        return null;
      }
      else
      {
        double offset1 = intercept(bx1, by1, bx2, by2, m1);
        // No vertical lines. Solve equations.
        double sx = (intercept(h1, o1, h2, o2, m2) - offset1) / (m1 - m2);
        // Checking x against both ranges is enough, because sy is derived from the line through
        // the first edge.
        if (liesBetween(bx1, bx2, sx) && liesBetween(h1, h2, sx))
        {
          double sy = sx * m1 + offset1;
          return new YPoint(sx, sy);
        }
        else
        {
          return null;
        }
      }
    }
  }

  /**
   * True when the candidate lies in the open interval between the two bounds, in either order,
   * shrunk by SMALL_EPSILON at each end.
   */
  private static boolean liesBetween(double pos1, double pos2, double candidate)
  {
    return pos1 < pos2 ?
        candidate > pos1 + SMALL_EPSILON && candidate < pos2 - SMALL_EPSILON :
          candidate > pos2 + SMALL_EPSILON && candidate < pos1 - SMALL_EPSILON;
  }

  private static boolean isStrictlyBetween(double c1, double c2, double k)
  {
    return c1 < c2 ? k > c1 + SMALL_EPSILON && k < c2 - SMALL_EPSILON :
      k > c2 + SMALL_EPSILON && k < c1 - SMALL_EPSILON;
  }

  /**
   * For an exactly vertical edge, this returns the largest finite double with the sign of the y
   * direction instead of dividing by zero.
   */
  private static double slope(double bx1, double by1, double bx2, double by2)
  {
    // Check for vertical line
    if (bx1 == bx2)
    {
      //some very big number with sign...
      if (by1 < by2)
      {
        return Double.MAX_VALUE;
      }
      else
      {
        return -Double.MAX_VALUE;
      }
    }
    else
    {
      return (by2 - by1) / (bx2 - bx1);
    }
  }

  /**
   * Gives the y intercept b of y = m·x + b through the first point. It is NaN for an exactly
   * vertical edge.
   */
  private static double intercept(double bx1, double by1,
                                  double bx2, double by2, double m)
  {
    // Check for vertical line
    if (bx1 == bx2)
    {
      //the intercept is undefined for a vertical line
      return Double.NaN;
    }
    else
    {
      return by1 - bx1 * m;
    }
  }


  /**
   * Mutable holder for a box. Its single shared instance, tmpBounds, is filled by loadAxisBox.
   */
  private final static class RectBounds 
  {
    double x;
    double y;
    double width;
    double height;

    public RectBounds(double x, double y, double width, double height)
    {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }
  }

  private static final RectBounds tmpBounds = new RectBounds(0,0,0,0);

  /**
   * Holds eight corner coordinates. It is written by computeCorners or axisBoxCorners and then
   * read at once by segmentBoxIntersections.
   */
  private static final double[] cornerBuffer = new double[8];
}
