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
 * Utility class for routines regarding the geometric
 * intersection of labels within view coordinates.
 *
 * 
 */
class LabelOverlapGeometry {
  private LabelOverlapGeometry() {
  }

  private static final double TOLERANCE = 1.0e-3;

  private static final class Box {
    double left;
    double top;
    double width;
    double height;

    public Box(double left, double top, double width, double height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
    }
  }
;

  /**
   * One shared instance is reused by fillScratchBox; any reader must take its values before the
   * next fill.
   */
  private static final Box scratchBox = new Box(0, 0, 0, 0);
  
  // we fill scratch box with coordinates suitable for axis aligned rectangle algorithms
  private static void fillScratchBox(YOrientedRectangle rect) {
    // Only the four exact up vectors are handled, matching isAxisAligned; any other up vector
    // leaves the box with the previous values.
    if (rect.getUpX() == 0 && rect.getUpY() == -1) {
      scratchBox.left = rect.getAnchorX();
      scratchBox.top = rect.getAnchorY()-rect.getHeight();
      scratchBox.height =rect.getHeight();
      scratchBox.width =rect.getWidth();
    }
    if (rect.getUpX() == 0 && rect.getUpY() == 1) {
      scratchBox.left = rect.getAnchorX()-rect.getWidth();
      scratchBox.top =  rect.getAnchorY();
      scratchBox.height =rect.getHeight();
      scratchBox.width =rect.getWidth();
    }
    // For horizontal up vectors the rectangle is turned a quarter, so its width becomes the box
    // height and its height the box width.
    if (rect.getUpX() == 1 && rect.getUpY() == 0) {
      scratchBox.left = rect.getAnchorX();
      scratchBox.top =  rect.getAnchorY();
      scratchBox.height =rect.getWidth();
      scratchBox.width =rect.getHeight();
    }
    if (rect.getUpX() == -1 && rect.getUpY() == 0) {
      scratchBox.left = rect.getAnchorX()-rect.getHeight();
      scratchBox.top =  rect.getAnchorY()-rect.getWidth();
      scratchBox.height =rect.getWidth();
      scratchBox.width =rect.getHeight();
    }
  }

  private static boolean isAxisAligned(YOrientedRectangle rect) {
    return
      (rect.getUpX() == 0 && rect.getUpY() == -1) ||
      (rect.getUpX() == 0 && rect.getUpY() == 1) ||
      (rect.getUpX() == -1 && rect.getUpY() == 0) ||
      (rect.getUpX() == 1 && rect.getUpY() == 0);
  }
  
  /**
   * Computes the amount of overlap between this rectangle and the given rectangle.
   * The amount is computed as the relative overlap area, i.e.,
   * <p/>
   * <p style="text-align:center;">
   * (r1 &amp;&amp; r2).area / min(r1.area, r2.area)
   * </p>
   * <p/>
   * If the rectangles are exactly the same geometrically, the overlap is 1.
   *
   */
  static final double overlapRatio(YOrientedRectangle pThis, YOrientedRectangle r) {
    //special case : axis-aligned rectangles
    if (isAxisAligned(pThis) && isAxisAligned(r)) {
      // The Box is one static buffer shared by every call, so its fields are copied into locals
      // here before the second fillScratchBox call overwrites them.
      fillScratchBox(pThis);
      double x1 = scratchBox.left;
      double y1 = scratchBox.top;
      double w1 = scratchBox.width;
      double h1 = scratchBox.height;

      fillScratchBox(r);
      return rectOverlapRatio(x1, y1, w1, h1, scratchBox.left, scratchBox.top, scratchBox.width, scratchBox.height);
    } else {
      // Containment within TOLERANCE or equality returns 1 directly, so the polygon path only runs
      // for partial overlaps.
      if (YOrientedRectangle.contains(pThis, r, TOLERANCE) || YOrientedRectangle.contains(r, pThis, TOLERANCE) || r.equals(pThis)) {
        return 1;
      } else {
        YPoint[] ip = intersectionPoints(pThis, r);
        // Null means no edge crossings and no contained corners, which means no overlap.
        if (ip == null) {
          return 0;
        }
        // This is the shoelace formula over the points in angular order. For the square
        // (0,0),(2,0),(2,2),(0,2) the sum is -8, so the area is 4.
        double a = 0;
        for (int i = 0; i < ip.length; i++) {
          int next = (i + 1) % ip.length;
          a += (ip[i].x + ip[next].x) * (ip[next].y - ip[i].y);
        }
        a = Math.abs(a * 0.5);
        // The larger of the two ratios divides by the smaller area. A 4-unit overlap of a 4-unit
        // and a 16-unit rectangle gives 1.0, not 0.25.
        return Math.max(a / (pThis.getWidth() * pThis.getHeight()), a / (r.getWidth() * r.getHeight()));
      }
    }
  }

  static final double overlapRatio(YOrientedRectangle pThis, YRectangle r) {
    return overlapRatio(pThis, new YOrientedRectangle(r));
  }
  
  private static double rectOverlapRatio(double x11, double y11, double w11, double h11, double x21, double y21, double w21, double h21) {
    // The containment test uses two opposite corners, so either box lying fully inside the other
    // gives 1.
    if ((YRectangle.contains(x11, y11, w11, h11, x21, y21, false) && YRectangle.contains(x11, y11, w11, h11, x21 + w21, y21 + h21, false)) ||
        (YRectangle.contains(x21, y21, w21, h21, x11, y11, false) && YRectangle.contains(x21, y21, w21, h21, x11 + w11, y11 + h11, false))||
        (x11 == x21 && y11 == y21 && w11 == w21 && h11 == h21)) {
      return 1.0;
    }
    else if (rectsIntersect(x11, y11, w11, h11, x21, y21, w21, h21)) {
      double x = Math.max(x11, x21);
      double y = Math.max(y11, y21);
      double b = Math.min(x11+w11, x21+w21);
      double h = Math.min(y11+h11, y21+h21);

      double ov = (b-x)*(h - y);
      // For boxes (0,0,4,4) and (2,2,4,4), ov is 2*2=4, and the result is max(4/16, 4/16) = 0.25.
      return Math.max(ov / (w11 * h11), ov / (w21 * h21));
    } else {
      return 0.0;
    }
  }
  
  private static boolean rectsIntersect(double x11, double y11, double w11, double h11, double x21, double y21, double w21, double h21) {
    // The comparisons are strict, so boxes that only touch along an edge count as disjoint and
    // give 0.
    return x11 + w11 > x21 && y11 + h11 > y21 && x11 < x21+w21 && y11 < y21+h21;
  }
  
  /**
   * Computes the intersection points of the borderlines of both rectangles.
   * Furthermore this method also returns the corners of each rectangle
   * which are contained within the other rectangle.
   * The points are sorted by their angle around their centroid.
   * @param r the rectangle whose corners are to be tested for containment
   * and whose borderline is to be intersected with this rectangle's borderline
   * @return the calculated points. <code>null</code> if there are none.
   */
  private static YPoint[] intersectionPoints(YOrientedRectangle pThis, YOrientedRectangle r) {
    double[] pointsThis = YOrientedRectangle.calcPointsInDouble(pThis);
    double[] pointsR = YOrientedRectangle.calcPointsInDouble(r);
    YList ips = new YList();
    // Each of the four edges runs from corner i to corner i+1, and modulo 8 closes the last edge
    // back to the first corner.
    for (int i = 0; i < 7; i += 2) {
      double x1 = pointsThis[i];
      double y1 = pointsThis[i + 1];
      double x2 = pointsThis[(i + 2) % 8];
      double y2 = pointsThis[(i + 3) % 8];
      for (int j = 0; j < 7; j += 2) {
        YPoint p = lineIntersection(x1, y1, x2, y2, pointsR[j], pointsR[j + 1], pointsR[(j + 2) % 8], pointsR[(j + 3) % 8]);
        if (p != null) {
          ips.add(p);
        }
      }
    }
    // Corners lying inside the other rectangle complete the overlap polygon. Crossings alone would
    // miss the overlap of a corner pushed into an edge.
    for (int i = 0; i < 7; i += 2) {
      if (YOrientedRectangle.contains(pThis, pointsR[i], pointsR[i + 1], TOLERANCE)) {
        ips.add(new YPoint(pointsR[i], pointsR[i + 1]));
      }
      if (YOrientedRectangle.contains(r, pointsThis[i], pointsThis[i + 1], TOLERANCE)) {
        ips.add(new YPoint(pointsThis[i], pointsThis[i + 1]));
      }
    }
    if (ips.isEmpty()) {
      return null;
    }
    YPoint[] result = new YPoint[ips.size()];
    int cnt = 0;
    for(ICursor c = ips.cursor();c.ok();c.next())
    {
        result[cnt++] = (YPoint)c.current();
    }
    ;
    // The shoelace sum in overlapRatio needs the points ordered around the polygon. Sorting by
    // angle works because the overlap of two rectangles is convex.
    Comparators.sort(result, new AngleComparator(result)); // sorted by angle around their centroid
    return result;
  }

  private static class AngleComparator implements  Comparator<Object>
  {
    private YPoint centroid;

    AngleComparator(YPoint[] points) {
      // centroid as the average of the points
      double x=0, y=0;
      for (int i = 0; i < points.length; i++) {
        x += points[i].x;
        y += points[i].y;
      }
      centroid = new YPoint(x/points.length, y/points.length);
    }

    public int compare(Object o, Object o1) 
    {
      YPoint lhs =(YPoint) o;
      YPoint rhs = (YPoint)o1;
      
      // vectors from the points to the centroid
      double dx_lhs = centroid.x - lhs.x;
      double dy_lhs = centroid.y - lhs.y;
      double dx_rhs = centroid.x - rhs.x;
      double dy_rhs = centroid.y - rhs.y;
      // cosine of the angle to the negative y-axis; a cosine of 1 means 0 degrees and -1 means 180 degrees
      double cos_lhs = -dy_lhs / Math.sqrt(dx_lhs * dx_lhs + dy_lhs * dy_lhs);
      double cos_rhs = -dy_rhs / Math.sqrt(dx_rhs * dx_rhs + dy_rhs * dy_rhs);
      
      double angle_lhs = Math.acos(cos_lhs);
      double angle_rhs = Math.acos(cos_rhs);
      
      // The angle is measured from the upward direction (0,-1). Vectors on the non-left side are
      // mirrored to 360 degrees minus the angle, giving one full turn from 0 up to 2*PI.
      if (!isLeftTurn(0, -1, dx_lhs, dy_lhs)) {
        angle_lhs = 2 * Math.PI - angle_lhs; // vectors with dx <= 0 get angles of 180 degrees and more
      }
      if (!isLeftTurn(0, -1, dx_rhs, dy_rhs)) {
        angle_rhs = 2 * Math.PI - angle_rhs; // vectors with dx <= 0 get angles of 180 degrees and more
      }
      
      if (angle_lhs < angle_rhs) {
        return -1;
      }
      if (angle_lhs > angle_rhs) {
        return 1;
      }
      return 0;
    }
  }
  /**
   * Determines whether the vector (x2,y2) is left of the vector (x1,y1).
   * Please note that vectors at 0 degrees or 180 degrees are not left nor right of another, in which
   * case false is returned.
   *
   */
  public final static boolean isLeftTurn(final double x1, final double y1, final double x2, final double y2) {
    // This is the z component of the 2D cross product. Collinear vectors give 0 and so return
    // false.
    return x1 * y2 - y1 * x2 > 0;
  }

  static final double segmentOverlapRatio(YOrientedRectangle pThis, LineSegment seg) {
    if (isAxisAligned(pThis)) {
      fillScratchBox(pThis);

      return boxSegmentRatio(scratchBox.left, scratchBox.top, scratchBox.width, scratchBox.height, seg.getFirstEndPoint().x,seg.getFirstEndPoint().y,seg.getSecondEndPoint().x,seg.getSecondEndPoint().y);
    }else {
      // special case : does not intersect or will have a predefined overlap amount of 0
      if (!YOrientedRectangle.intersects(pThis, seg, TOLERANCE)) {
        return 0;
      }

      // special rectangles with area = 0: tested segment lays inside
      double width = pThis.getWidth();
      double height = pThis.getHeight();

      // A degenerate rectangle that the segment intersects counts as full overlap. This also
      // avoids dividing by a zero diagonal below.
      if(width == 0 && height == 0)
        return 1.0;
      else
      {
        YPoint c = pThis.getCenter();
        // The anchor is a corner, so this is the half diagonal, the largest distance any inner
        // point can have from the center.
        double maxDistCenter = distance(c.x,c.y, pThis.getAnchorX(), pThis.getAnchorY());
        double diagonal = Math.sqrt(width*width+height*height);

        // the line segment
        double y1 = seg.getFirstEndPoint().y;
        double x1 = seg.getFirstEndPoint().x;
        double x2 = seg.getSecondEndPoint().x;
        double y2 = seg.getSecondEndPoint().y;
	      // cornerBuffer is a shared static array that is filled here and read immediately by
	      // segmentBoxIntersections.
	      computeCorners(pThis,cornerBuffer);
        YPoint[] inters = segmentBoxIntersections(cornerBuffer, x1, y1, x2, y2);
        double startx;
        double starty;
        double endx;
        double endy;
        if(inters == null)
        {
          startx = x1;
          starty = y1;
          endx = x2;
          endy = y2;
        }
        else
        {
          // One crossing means one segment end lies inside, so the clipped piece runs from that
          // end to the crossing.
          if(inters.length == 1)
          {
            // exactly one point is in the rect
            boolean startInside = YOrientedRectangle.contains(pThis,x1,y1,TOLERANCE);
            startx = startInside ? x1 : x2;
            starty = startInside ? y1 : y2;
            endx = inters[0].x;
            endy = inters[0].y;
          }
          else
          {
            // both points of the segment are not in the rect
            startx = inters[0].x;
            starty = inters[0].y;
            endx = inters[1].x;
            endy = inters[1].y;
          }
        }
        // The length of the clipped piece relative to the diagonal. A piece as long as the
        // diagonal gives 1.
        double percentSize = distance(startx,starty,endx,endy)/diagonal;

        // the lower the distance to the center the better
        double percentDist = SegmentGeometry.pointDistance(startx, endx, starty, endy, c.getX(), c.getY());

        // correlates the percentDist percentage to the percentSize.
        return (3*(1-percentDist/maxDistCenter) + 1*percentSize) / (3 + 1);
      }
    }
  }

  private static void computeCorners(YOrientedRectangle rect, double[] rv)
  {
    double upx = rect.getUpX();
    double upy = rect.getUpY();
    double h = rect.getHeight();
    double w = rect.getWidth();

    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();

    // Corners run anchor, anchor plus up times height, then offset by width along the
    // perpendicular (-upy, upx), so consecutive entries form the edges.
    double x1 = ax + upx * h;
    double y1 = ay + upy * h;
    double x2 = ax + upx * h - upy * w;
    double y2 = ay + upy * h + upx * w;
    double x3 = ax - upy * w;
    double y3 = ay + upx * w;

    rv[0] = ax;rv[1]=ay;
    rv[2]=x1;rv[3]=y1;
    rv[4]=x2;rv[5]=y2;
    rv[6]=x3;rv[7]=y3;
  }

  /**
   * Corners run counterclockwise in order, so consecutive pairs form the four edges as
   * segmentBoxIntersections expects.
   */
  private static void computeBoxCorners(double x, double y, double w, double h, double[] rv)
  {
    rv[0] = x;rv[1]=y;
    rv[2] = x;rv[3]=y+h;
    rv[4] = x+w;rv[5]=y+h;
    rv[6] = x+w;rv[7]=y;
  }

  private static final double[] cornerBuffer = new double[8];

  /**
   * This mirrors the oriented path in segmentOverlapRatio but uses axis-aligned box tests.
   */
  private static double boxSegmentRatio(double x, double y, double w, double h, double sx1, double sy1, double sx2, double sy2)
  {
    boolean intersectsSegment =LineSegment.boxIntersectsSegment(x,y,x+w,y+h,sx1,sy1,sx2,sy2);
    if (!intersectsSegment) {
      return 0;
    }

    // special rectangles with area = 0: tested segment lays inside
    double width = w;
    double height = h;

    if(height==0 && width==0)
        return 1.0;
    else
      {
        double centerx = x + width*0.5;
        double centery = y + height*0.5;
        double maxDistCenter = distance(centerx,centery, x, y);
        double diagonal = Math.sqrt(width*width+height*height);

        computeBoxCorners(x, y, w,h, cornerBuffer);
        YPoint[] inters = segmentBoxIntersections(cornerBuffer, sx1, sy1, sx2, sy2);
        double startx;
        double starty;
        double endx;
        double endy;
        if(inters == null)
        {
          startx = sx1;
          starty = sy1;
          endx = sx2;
          endy = sy2;
        }
        else
        {
          if(inters.length == 1)
          {
            // exactly one point is in the rect
            boolean startInside = YRectangle.contains(x,y,w,h,sx1,sy1,false);
            startx = startInside ? sx1 : sx2;
            starty = startInside ? sy1 : sy2;
            endx = inters[0].x;
            endy = inters[0].y;
          }
          else
          {
            // both points of the segment are not in the rect
            startx = inters[0].x;
            starty = inters[0].y;
            endx = inters[1].x;
            endy = inters[1].y;
          }
        }
        double percentSize = distance(startx,starty,endx,endy)/diagonal;

        // the lower the distance to the center the better
        double percentDist = SegmentGeometry.pointDistance(startx, endx, starty, endy, centerx, centery);

        // correlates the percentDist percentage to the percentSize.
        return (3*(1-percentDist/maxDistCenter) + 1*percentSize) / (3 + 1);
      }
      
  }
  
  private static double distance(double x1, double y1, double x2, double y2)
  {
    double dx = x1-x2;
    double dy = y1-y2;
    return Math.sqrt(dx*dx+dy*dy);    
  }

  private static YPoint[] segmentBoxIntersections(double[] boxCorners, double x1, double y1, double x2, double y2)
  {

    YList ips = new YList();
    // Despite the name, this is used as a half side length: each corner is tested with a 0.02-wide
    // box around it.
    double maxDistSquare = 0.01;


    // Each crossing or near corner is collected at most once per edge. Stopping at two matches the
    // at most two points a segment shares with a convex box.
    for (int i = 0; i < boxCorners.length; i += 2) {
      double ax = boxCorners[i];
      double ay = boxCorners[i + 1];
      int next = (i+2) % boxCorners.length;
      double bx = boxCorners[next];
      double by = boxCorners[next+1];

      YPoint p = lineIntersection(ax, ay, bx, by, x1, y1, x2, y2);
      if (p != null) {
        ips.add(p);
      }
      //otherwise include the corner if it is on or very close to the path
      else if(LineSegment.boxIntersectsSegment(ax-maxDistSquare,ay-maxDistSquare,ax-maxDistSquare+2*maxDistSquare,ay-maxDistSquare+2*maxDistSquare, x1, y1, x2, y2))
      {
        ips.add(new YPoint(ax,ay));
      }

      // there are at most 2 points thus we can break here immediately
      if(ips.size() == 2)
      {
        break;
      }
    }
    if(ips.isEmpty())
      return null;

    YPoint[] result = new YPoint[ips.size()];
    int cnt = 0;
    for(ICursor c = ips.cursor();c.ok();c.next())
      {
          result[cnt++] = (YPoint)c.current();
      }
    ;
    return result;
  }



  private static YPoint lineIntersection(final double ax1, final double ay1, final double ax2, final double ay2, final double bx1, final double by1, final double bx2, final double by2){
    double x1 = ax1;
    double y1 = ay1;
    double x2 = ax2;
    double y2 = ay2;
    double x3 = bx1;
    double y3 = by1;
    double x4 = bx2;
    double y4 = by2;

    double m, b, x, y;
    // Edges closer to vertical than 1e-8 count as vertical, which keeps the slope finite in the
    // general branch.
    boolean A_is_vert = Math.abs(x1 - x2) < 1e-8;
    boolean B_is_vert = Math.abs(x3 - x4) < 1e-8;

    // Swapping makes the vertical segment, if any, the first one. After this, x1 is the fixed x of
    // the vertical line in the code below.
    if (B_is_vert) {
      double dummy;
                dummy = x1;
      x1 =  x3; x3 =   dummy;
                dummy =  y1;
      y1 =  y3; y3 =   dummy;
                dummy =  x2;
      x2 =  x4; x4 =   dummy;
                dummy =  y2;
      y2 =  y4; y4 =   dummy;
      ;
    }

    if (!B_is_vert && !A_is_vert) {

      double ma = slope(x1, y1, x2, y2);
      double mb = slope(x3, y3, x4, y4);

      // Parallel lines, including identical ones, report no intersection.
      if (ma == mb) {
        return null;
      }

      double ba = intercept(x1, y1, x2, y2, ma);
      double bb = intercept(x3, y3, x4, y4,mb);

      x = (bb - ba) / (ma - mb);

      // check x bounds
      if (!isBetween(x1, x2, x) || !isBetween(x3, x4, x)) {
        return null;
      }
      return new YPoint(x, ma * x + ba);
    }

    if (!isBetween(x3, x4, x1)) {
      return null;
    }

    m = slope(x3, y3, x4, y4);

    // If both segments are vertical, m is about plus or minus Double.MAX_VALUE and the intercept
    // is NaN, so null is returned there.
    if (Double.isInfinite(m) || Double.isNaN(m)){
      return null;
    }

    b = intercept(x3, y3, x4, y4, m);
    if (Double.isInfinite(b)|| Double.isNaN(b)){
      return null;
    }

    y = b + m * x1;

    if (!isBetween2(y1, y2, y)){
      return null;
    }

    return new YPoint(x1, m * x1 + b);
  };

  private static boolean isBetween(double a, double b, double c){
    if (a< b) {
      // The test is strict on both ends with a 1e-8 margin, so c equal to either bound gives
      // false, and a range narrower than 2e-8 never contains anything.
      return c > a + 1e-8 && c < b - 1e-8;
    } else {
      return c > b + 1e-8 && c < a - 1e-8;
    }
  };

  private static boolean isBetween2(double a, double b, double c){
      if (a< b) {
      return c > a + 1e-8 && c < b - 1e-8;
    } else {
      return c > b + 1e-8 && c < a - 1e-8;
    }
  }

  /*
      slope
  */
  private static double slope(double x1, double y1, double x2, double y2){

    if (x1 == x2) {
      // in canvas coordinates larger, means 'down',
      // so we have down = > 0
      if (y1 < y2){
        // A vertical segment gets plus or minus Double.MAX_VALUE instead of infinity, with the
        // sign taken from the direction in y.
        return Double.MAX_VALUE;
      }
      return -Double.MAX_VALUE;
    } else {
      return (y2-y1)/(x2-x1);
    }
  };

  /*
      intercept
  */
  private static double intercept(double x1, double y1, double x2, double y2,double m){
    double x = x1;
    double y = y1;
    double xx = x2;
    double yy = y2;

    if (x == xx){
      return Double.NaN;
    }

    return y - x * m;
  };
  
}
