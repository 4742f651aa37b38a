/*
 * Models a cubic Bezier curve by its four control points and answers geometric questions about it:
 * its bounding box, whether it crosses or comes near segments, other curves and plain or oriented
 * rectangles, and a polyline that approximates it. The intersection tests recursively halve curves
 * by de Casteljau subdivision. They discard pairs whose padded control-point boxes are disjoint,
 * and they stop when a piece is flat enough or the depth budget runs out, then compare straight
 * chords. A curve marked flipped is treated as the straight segment between its two end points in
 * every intersection test. The bounding box is computed lazily from the curve's axis extrema and
 * cached.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a cubic Bezier curve by four control points. 
 */ 
class CubicBezier {
  /**
   * Widens the accepted parameter range [0,1] by 0.01 on each side, so derivative roots that land
   * just outside an end through rounding are still sampled: r = -0.005 is kept, r = -0.02 is
   * dropped.
   */
  private static final double tolerance = 01.0E-02d;
  /**
   * Serves two roles: the padding added to each side of the control-point boxes in the
   * intersection tests, and the factor in the flatness test that decides when a piece may be
   * replaced by its chord.
   */
  private static final double flatness = 0.990d;
  /**
   * Because recursion checks depth-- < 0, a start value of 10 allows 11 halvings before the budget
   * is spent, so one curve splits into at most 2^11 pieces.
   */
  private static final int maxDepth = 10;
  private final YPoint[] controlPoints;
  /**
   * When true, the intersection methods use only controlPoints[0] and controlPoints[3] as a
   * straight segment and ignore the two inner points.
   */
  private boolean flipped;
  /**
   * Stays null until getBounds first runs and is never cleared afterwards, so later changes to the
   * control points are not reflected in it.
   */
  private YRectangle bounds;
  
  /**
   * Index 0 and index 3 are the end points the curve passes through, while indices 1 and 2 only
   * pull the curve toward them.
   */
  CubicBezier(YPoint srcPort, YPoint sourceTangentPoint, YPoint targetTangentPoint, YPoint targetPort) {
    this(new YPoint[]{srcPort, sourceTangentPoint, targetTangentPoint, targetPort});
  }
  
  /**
   * Keeps the given array itself, which must hold at least four points because indices 0 to 3 are
   * read everywhere.
   */
  CubicBezier(YPoint[] cp) {
    controlPoints = cp;
  }
  
  YPoint getControlPoint(int i) {
    return controlPoints[i];
  }
  
  boolean isFlipped() {
    return flipped;
  }
  
  void setFlipped(boolean f) {
    flipped = f;
  }
  
  /**
   * Evaluates the Bernstein form (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. At t = 0.5
   * the weights are 0.125, 0.375, 0.375 and 0.125, so P0=(0,0), P1=(0,2), P2=(2,2), P3=(2,0) gives
   * (1, 1.5).
   */
  private YPoint pointAt(double t) {
    double tc = 1-t;
    double tcc = tc*tc*tc;
    double t1 = 3*tc*tc;
    double t2 = 3*tc;
    double tt = t*t*t;
    
    double x = controlPoints[0].x*tcc + controlPoints[1].x*t1*t + controlPoints[2].x*t2*t*t + controlPoints[3].x*tt;
    double y = controlPoints[0].y*tcc + controlPoints[1].y*t1*t + controlPoints[2].y*t2*t*t + controlPoints[3].y*tt;
    
    return new YPoint(x,y);
  }
  
  /**
   * Bounds the curve itself rather than its control polygon. The extreme coordinates of a cubic
   * lie at the end points or where dx/dt or dy/dt is zero, so only those points are measured.
   */
  YRectangle getBounds() {
    if(bounds == null) {
      List sample = collectSamplePoints();
      // The end points are added because collectSamplePoints contributes only stationary points,
      // yet the extremes are often at t = 0 or t = 1.
      sample.add(controlPoints[0]);
      sample.add(controlPoints[3]);
      
      double minx = Double.MAX_VALUE;
      double miny = Double.MAX_VALUE;
      // The negated MAX_VALUE is used as the starting maximum because Double.MIN_VALUE is the
      // smallest positive double, not the most negative one.
      double maxx = -Double.MAX_VALUE;
      double maxy = -Double.MAX_VALUE;
      
      for (Iterator iterator = sample.iterator(); iterator.hasNext();) {
        YPoint point = (YPoint) iterator.next();
        minx = Math.min(minx, point.getX());
        miny = Math.min(miny, point.getY());
        maxx = Math.max(maxx, point.getX());
        maxy = Math.max(maxy, point.getY());
      }
      
      bounds = new YRectangle(minx, miny, maxx - minx, maxy - miny);
    }
    return bounds;
  }
  
  /**
   * Each coordinate's derivative is a quadratic Bezier with coefficients 3(P1-P0), 3(P2-P1) and
   * 3(P3-P2), and its roots are the parameters where that coordinate peaks. Up to two roots per
   * axis are kept, so at most four points are returned.
   */
  private List<Object> collectSamplePoints() {
    List<Object> result = new ArrayList<Object>(4);
    double r;
    
    // parameters for derivative of x(t)
    double ax = 3*(controlPoints[1].getX() - controlPoints[0].getX());
    double bx = 3*(controlPoints[2].getX() - controlPoints[1].getX());
    double cx = 3*(controlPoints[3].getX() - controlPoints[2].getX());
    
    // parameters for derivative of y(t)
    double ay = 3*(controlPoints[1].getY() - controlPoints[0].getY());
    double by = 3*(controlPoints[2].getY() - controlPoints[1].getY());
    double cy = 3*(controlPoints[3].getY() - controlPoints[2].getY());
    
    // find t for which dx is zero
    double[] tvaluesX = derivativeRoots(ax, bx, cx);
    if (tvaluesX != null) {
      for (int i = 0; i < tvaluesX.length; i++) {
        r = tvaluesX[i];
        // A negative discriminant in derivativeRoots yields NaN roots, which mean that axis has no
        // stationary point.
        if (Double.isNaN(r))
          continue;
        if (0 <= r + tolerance && r - tolerance <= 1)
          result.add(pointAt(r));
      }
    }
    
    // find t for which dy is zero
    double[] tvaluesY = derivativeRoots(ay, by, cy);
    if (tvaluesY != null) {
      for (int i = 0; i < tvaluesY.length; i++) {
        r = tvaluesY[i];
        if (Double.isNaN(r))
          continue;
        if (0 <= r + tolerance && r - tolerance <= 1)
          result.add(pointAt(r));
      }
    }
    return result;
  }
  
  /**
   * Solves a(1-t)^2 + 2b(1-t)t + c t^2 = 0, which expands to (a-2b+c)t^2 + 2(b-a)t + a = 0, giving
   * t = (a - b ± sqrt(b^2 - ac)) / (a-2b+c). Example: a=3, b=-3, c=3 gives a denominator of 12, a
   * discriminant of 0, and t = 0.5 twice.
   */
  private static double[] derivativeRoots(final double a, final double b, final double c) {
    double denominator = a - 2*b + c;
    // With a zero leading term the equation is linear, and the root is a/(2(a-b)), rewritten using
    // a = 2b-c. For a=3, b=0, c=-3 that gives t = 0.5. When b == c, a equals both, so the
    // derivative is constant and null signals no isolated root.
    if (denominator == 0)
      return b == c ? null : new double[]{(2*b - c)/(2*(b - c))};
    
    double sqrt = - Math.sqrt(b*b - a*c);
    return new double[] {
        - ((sqrt + b - a)/denominator),
        - ((b - sqrt - a)/denominator)};
  }
  
  /**
   * A positive offset turns the test into "within offset of the segment", while zero requires an
   * actual crossing; see segmentsWithinTolerance.
   */
  boolean intersectsSegment(YPoint v, YPoint w, double offset) {
    if (isFlipped())
      return segmentsWithinTolerance(controlPoints[0].x, controlPoints[0].y,
                                     controlPoints[3].x, controlPoints[3].y,
                                     v.x, v.y, w.x, w.y, offset);
    return curveIntersectsSegment(controlPoints[0].x, controlPoints[0].y, controlPoints[1].x, controlPoints[1].y,
                                  controlPoints[2].x, controlPoints[2].y, controlPoints[3].x, controlPoints[3].y,
                                  v.x, v.y, w.x, w.y, maxDepth, flatness, offset);
  }
  
  /**
   * Chooses among four cases: both curves flipped means segment against segment, one flipped means
   * the other curve is tested against its chord, and neither flipped means full
   * curve-against-curve subdivision.
   */
  boolean intersects(CubicBezier other, double offset) {
    if (other.isFlipped() && this.isFlipped()) {
      return segmentsWithinTolerance(other.controlPoints[0].x, other.controlPoints[0].y,
                                     other.controlPoints[3].x, other.controlPoints[3].y,
                                     this.controlPoints[0].x, this.controlPoints[0].y,
                                     this.controlPoints[3].x, this.controlPoints[3].y,
                                     offset);
    }
    if (other.isFlipped())
      return this.intersectsSegment(other.controlPoints[0], other.controlPoints[3], offset);
    if (this.isFlipped())
      return other.intersectsSegment(this.controlPoints[0], this.controlPoints[3], offset);
    YPoint[] o = other.controlPoints;
    return curvesIntersect(this.controlPoints[0].x, this.controlPoints[0].y, this.controlPoints[1].x, this.controlPoints[1].y,
                           this.controlPoints[2].x, this.controlPoints[2].y, this.controlPoints[3].x, this.controlPoints[3].y,
                           o[0].x, o[0].y, o[1].x, o[1].y, o[2].x, o[2].y, o[3].x, o[3].y,
                           0,1,maxDepth, flatness, offset);
  }
  
  /**
   * Compares both control-point boxes, padded by flatness plus offset, and returns false when they
   * are disjoint. It then tries to reduce a flat curve to its chord and test it against the other
   * curve, and otherwise recurses on all four pairings of halves.
   */
  private static boolean curvesIntersect(final double v1x0, final double v1y0, final double v1x1, final double v1y1,
                                         final double v1x2, final double v1y2, final double v1x3, final double v1y3,
                                         final double v2x0, final double v2y0, final double v2x1, final double v2y1,
                                         final double v2x2, final double v2y2, final double v2x3, final double v2y3,
                                         final double low, final double high,
                                         int depth, final double flatness, final double offset) {
      double minx = Math.min(Math.min(v1x2, v1x3), Math.min(v1x0, v1x1)) - flatness - offset;
      double maxx = Math.max(Math.max(v1x2, v1x3), Math.max(v1x0, v1x1)) + flatness + offset;
      double miny = Math.min(Math.min(v1y2, v1y3), Math.min(v1y0, v1y1)) - flatness - offset;
      double maxy = Math.max(Math.max(v1y2, v1y3), Math.max(v1y0, v1y1)) + flatness + offset;
      double minx2 = Math.min(Math.min(v2x2, v2x3), Math.min(v2x0, v2x1)) - flatness - offset;
      double maxx2 = Math.max(Math.max(v2x2, v2x3), Math.max(v2x0, v2x1)) + flatness + offset;
      double miny2 = Math.min(Math.min(v2y2, v2y3), Math.min(v2y0, v2y1)) - flatness - offset;
      double maxy2 = Math.max(Math.max(v2y2, v2y3), Math.max(v2y0, v2y1)) + flatness + offset;
      
      if (!YRectangle.intersects( new YRectangle(minx, miny, maxx - minx, maxy - miny),
          new YRectangle(minx2, miny2, maxx2 - minx2, maxy2 - miny2))) {
        return false;
      }
    
    // When the budget is spent, only the chords are compared, and the offset is no longer applied.
    if (depth-- < 0) {
      return Geom.linesIntersect(v1x0, v1y0, v1x3, v1y3, v2x0, v2y0, v2x3, v2y3);
    }
    
    // De Casteljau split at t = 0.5. For P0=(0,0), P1=(0,2), P2=(2,2), P3=(2,0) the midpoints are
    // (0,1), (1,2) and (2,1), then (0.5,1.5) and (1.5,1.5), and finally the on-curve point
    // (1,1.5). That point ends the left half and starts the right half.
    double v1x01 = (v1x0 + v1x1) * 0.5;
    double v1y01 = (v1y0 + v1y1) * 0.5;
    double v1x12 = (v1x1 + v1x2) * 0.5;
    double v1y12 = (v1y1 + v1y2) * 0.5;
    double v1x23 = (v1x2 + v1x3) * 0.5;
    double v1y23 = (v1y2 + v1y3) * 0.5;
    double v1x012 = (v1x01 + v1x12) * 0.5;
    double v1y012 = (v1y01 + v1y12) * 0.5;
    double v1x123 = (v1x12 + v1x23) * 0.5;
    double v1y123 = (v1y12 + v1y23) * 0.5;
    double v1x0123 = (v1x012 + v1x123) * 0.5;
    double v1y0123 = (v1y012 + v1y123) * 0.5;
    
    double dx = v1x3 - v1x0;
    double dy = v1y3 - v1y0;
    // Each cross product equals an inner control point's distance from the chord line times the
    // chord length L. The test (d1+d2)^2 < k*L^2 therefore means the summed distances are below
    // sqrt(k). Example: P0=(0,0), P1=(3,0.2), P2=(7,0.2), P3=(10,0) gives d1 = d2 = 2 and 16 <
    // 0.297*100, so the piece is flat.
    double d1 = Math.abs((v1x1 - v1x3) * dy - (v1y1 - v1y3) * dx);
    double d2 = Math.abs((v1x2 - v1x3) * dy - (v1y2 - v1y3) * dx);
    // A zero-length chord makes both sides zero, so the strict comparison fails and such a piece
    // keeps subdividing.
    if ((d1 + d2) * (d1 + d2) < flatness * .3 * (dx * dx + dy * dy)) {
      // curve1 is small enough
      return curveIntersectsSegment(v2x0, v2y0, v2x1, v2y1, v2x2, v2y2, v2x3, v2y3,
                                    v1x0, v1y0, v1x3, v1y3, depth, flatness, offset);
    }
    double v2x01 = (v2x0 + v2x1) * 0.5;
    double v2y01 = (v2y0 + v2y1) * 0.5;
    double v2x12 = (v2x1 + v2x2) * 0.5;
    double v2y12 = (v2y1 + v2y2) * 0.5;
    double v2x23 = (v2x2 + v2x3) * 0.5;
    double v2y23 = (v2y2 + v2y3) * 0.5;
    double v2x012 = (v2x01 + v2x12) * 0.5;
    double v2y012 = (v2y01 + v2y12) * 0.5;
    double v2x123 = (v2x12 + v2x23) * 0.5;
    double v2y123 = (v2y12 + v2y23) * 0.5;
    double v2x0123 = (v2x012 + v2x123) * 0.5;
    double v2y0123 = (v2y012 + v2y123) * 0.5;
    
    dx = v2x3 - v2x0;
    dy = v2y3 - v2y0;
    d1 = Math.abs((v2x1 - v2x3) * dy - (v2y1 - v2y3) * dx);
    d2 = Math.abs((v2x2 - v2x3) * dy - (v2y2 - v2y3) * dx);
    if ((d1 + d2) * (d1 + d2) < flatness *.3* (dx * dx + dy * dy)) {
      // curve2 is small enough
      return curveIntersectsSegment(v1x0, v1y0, v1x1, v1y1, v1x2, v1y2, v1x3, v1y3,
                                    v2x0, v2y0, v2x3, v2y3, depth, flatness, offset);
    }
    double mid = (low + high) * 0.5;
    // Short-circuit evaluation stops at the first pair of halves that reports a hit.
    return (curvesIntersect(v1x0, v1y0, v1x01, v1y01, v1x012, v1y012, v1x0123, v1y0123,
                            v2x0, v2y0, v2x01, v2y01, v2x012, v2y012, v2x0123, v2y0123,
                            low, mid, depth, flatness, offset) ||
            curvesIntersect(v1x0, v1y0, v1x01, v1y01, v1x012, v1y012, v1x0123, v1y0123,
                            v2x0123, v2y0123, v2x123, v2y123, v2x23, v2y23, v2x3, v2y3,
                            low, mid, depth, flatness, offset) ||
            curvesIntersect(v1x0123, v1y0123, v1x123, v1y123, v1x23, v1y23, v1x3, v1y3,
                            v2x0, v2y0, v2x01, v2y01, v2x012, v2y012, v2x0123, v2y0123,
                            mid, high, depth, flatness, offset) ||
            curvesIntersect(v1x0123, v1y0123, v1x123, v1y123, v1x23, v1y23, v1x3, v1y3,
                            v2x0123, v2y0123, v2x123, v2y123, v2x23, v2y23, v2x3, v2y3,
                            mid, high, depth, flatness, offset));
  }
  
  /**
   * Works like curvesIntersect but against a fixed segment. It prunes with the padded control box
   * against the segment, then answers with the chord when the piece is flat or the budget is
   * spent, and otherwise checks both halves.
   */
  private static boolean curveIntersectsSegment(final double v1x0, final double v1y0, final double v1x1, final double v1y1,
                                                final double v1x2, final double v1y2, final double v1x3, final double v1y3,
                                                final double v2x0, final double v2y0, final double v2x3, final double v2y3,
                                                int depth, final double flatness, final double offset) {
    double minx = Math.min(Math.min(v1x2, v1x3), Math.min(v1x0, v1x1)) - flatness - offset;
    double maxx = Math.max(Math.max(v1x2, v1x3), Math.max(v1x0, v1x1)) + flatness + offset;
    double miny = Math.min(Math.min(v1y2, v1y3), Math.min(v1y0, v1y1)) - flatness - offset;
    double maxy = Math.max(Math.max(v1y2, v1y3), Math.max(v1y0, v1y1)) + flatness + offset;
    if(!LineSegment.boxIntersectsSegment(minx, miny, maxx, maxy, 
                             v2x0, v2y0, v2x3, v2y3)) {
      return false;
    }
    
    if (depth-- < 0) {
      return segmentsWithinTolerance(v1x0, v1y0, v1x3, v1y3, v2x0, v2y0, v2x3, v2y3, offset);
    }
    
    double v1x01 = (v1x0 + v1x1) * 0.5;
    double v1y01 = (v1y0 + v1y1) * 0.5;
    double v1x12 = (v1x1 + v1x2) * 0.5;
    double v1y12 = (v1y1 + v1y2) * 0.5;
    double v1x23 = (v1x2 + v1x3) * 0.5;
    double v1y23 = (v1y2 + v1y3) * 0.5;
    double v1x012 = (v1x01 + v1x12) * 0.5;
    double v1y012 = (v1y01 + v1y12) * 0.5;
    double v1x123 = (v1x12 + v1x23) * 0.5;
    double v1y123 = (v1y12 + v1y23) * 0.5;
    double v1x0123 = (v1x012 + v1x123) * 0.5;
    double v1y0123 = (v1y012 + v1y123) * 0.5;
    
    double dx = v1x3 - v1x0;
    double dy = v1y3 - v1y0;
    double d1 = Math.abs((v1x1 - v1x3) * dy - (v1y1 - v1y3) * dx);
    double d2 = Math.abs((v1x2 - v1x3) * dy - (v1y2 - v1y3) * dx);
    if ((d1 + d2) * (d1 + d2) < flatness * .3 * (dx * dx + dy * dy)) {
      // curve1 is small enough
      return segmentsWithinTolerance(v1x0, v1y0, v1x3, v1y3, v2x0, v2y0, v2x3, v2y3, offset);
    }
    
    return curveIntersectsSegment(v1x0, v1y0, v1x01, v1y01, v1x012, v1y012, v1x0123, v1y0123,
                                  v2x0, v2y0, v2x3, v2y3, depth, flatness, offset) ||
           curveIntersectsSegment(v1x0123, v1y0123, v1x123, v1y123, v1x23, v1y23, v1x3, v1y3,
                                  v2x0, v2y0, v2x3, v2y3, depth, flatness, offset);
  }
  
  /**
   * Grows the rectangle by offset on every side, so (10,10) at 20x5 with offset 2 becomes (8,8) at
   * 24x9. The edges are then tested with offset 0, because the margin is already built into the
   * rectangle.
   */
  boolean intersectsRectangle(final YRectangle r, final double offset) {
    double x = r.getX() - offset;
    double y = r.getY() - offset;
    double w = r.getWidth() + 2 * offset;
    double h = r.getHeight() + 2 * offset;
    
    YRectangle thisBounds = getBounds();
    // If both corners of the curve's bounds lie inside the grown rectangle, the whole curve does
    // too, so it counts as intersecting without any edge test.
    if(YRectangle.contains(x, y, w, h, thisBounds.getX(), thisBounds.getY(), false) && 
       YRectangle.contains(x,y,w,h,thisBounds.getX() + thisBounds.getWidth(), thisBounds.getY() + thisBounds.getHeight(), false)) {
      return true;
    }
    
    YPoint a = new YPoint(x, y);
    YPoint b = new YPoint(x + w, y);
    YPoint c = new YPoint(x + w, y + h);
    YPoint d = new YPoint(x, y + h);
    
    return intersectsSegment(a,b, 0) || intersectsSegment(b,c,0) || intersectsSegment(c,d,0) || intersectsSegment(d,a,0);
  }
  
  /**
   * Uses the plain rectangle path when the rectangle is unrotated. Otherwise it accepts a curve
   * whose bounds the oriented rectangle contains within offset, and finally tests the curve
   * against each edge of the rectangle grown by offset.
   */
  boolean intersectsOrientedRectangle(final YOrientedRectangle orientedRectangle, final double offset) {
    if(isAxisAligned(orientedRectangle)) {
      return intersectsRectangle(orientedRectangle.getBoundingBox(), offset);
    }
    
    if(YOrientedRectangle.contains(orientedRectangle, new YOrientedRectangle(getBounds()), offset)) {
      return true;
    }
    
    // The edges are formed from consecutive entries of the corner array, wrapping from index 3
    // back to index 0.
    YPoint[] rectPoints = YOrientedRectangle.calcPoints(
        inflateOrientedRectangle(orientedRectangle, offset));
    
    return intersectsSegment(rectPoints[0], rectPoints[1], 0) ||
           intersectsSegment(rectPoints[1], rectPoints[2], 0) ||
           intersectsSegment(rectPoints[2], rectPoints[3], 0) ||
           intersectsSegment(rectPoints[3], rectPoints[0], 0);
  }
  

  /**
   * Approximates the bezier curve with polyline consisting of straight line segments.
   * @param polyline the points for the approximation will be added to this list
   */
  void flattenInto(YList polyline) {
    // Appends only the midpoints of flat pieces, from start to end. The end points
    // controlPoints[0] and controlPoints[3] are never added, so a caller that needs them must add
    // them itself.
    flattenCurve(controlPoints[0].x, controlPoints[0].y,
                 controlPoints[1].x, controlPoints[1].y,
                 controlPoints[2].x, controlPoints[2].y,
                 controlPoints[3].x, controlPoints[3].y,
                 flatness, maxDepth, polyline);
  }
  
  /**
   * Tests, if two segments represented by four points are within a given tolerance.
   */
  private static boolean segmentsWithinTolerance(final double p1x, final double p1y, final double p2x, final double p2y,
                                                 final double p3x, final double p3y, final double p4x, final double p4y,
                                                 final double tolerance) {
    // This parameter shadows the static tolerance field. A positive value goes through
    // SplineRoutingSupport.d, while zero or a negative value falls back to a strict crossing test.
    if (tolerance > 0) {
      // calculate the distance between the two segments
      return (SplineRoutingSupport.d(p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y) < tolerance);
    }
    return Geom.linesIntersect(p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y);
  }
  
  private static void flattenCurve(final double v1x0, final double v1y0, final double v1x1, final double v1y1,
                                   final double v1x2, final double v1y2, final double v1x3, final double v1y3,
                                   final double flatness,
                                   int depth, YList polyline) {
        
    // A piece that is still not flat when the budget runs out adds no point at all.
    if (depth-- < 0) {
      return;
    }
    
    double v1x01 = (v1x0 + v1x1) * 0.5;
    double v1y01 = (v1y0 + v1y1) * 0.5;
    double v1x12 = (v1x1 + v1x2) * 0.5;
    double v1y12 = (v1y1 + v1y2) * 0.5;
    double v1x23 = (v1x2 + v1x3) * 0.5;
    double v1y23 = (v1y2 + v1y3) * 0.5;
    double v1x012 = (v1x01 + v1x12) * 0.5;
    double v1y012 = (v1y01 + v1y12) * 0.5;
    double v1x123 = (v1x12 + v1x23) * 0.5;
    double v1y123 = (v1y12 + v1y23) * 0.5;
    double v1x0123 = (v1x012 + v1x123) * 0.5;
    double v1y0123 = (v1y012 + v1y123) * 0.5;
    
    double dx = v1x3 - v1x0;
    double dy = v1y3 - v1y0;
    double d1 = Math.abs(((v1x1 - v1x3) * dy - (v1y1 - v1y3) * dx));
    double d2 = Math.abs(((v1x2 - v1x3) * dy - (v1y2 - v1y3) * dx));
    // The threshold uses flatness without the 0.3 factor, so flattening accepts pieces that the
    // intersection tests would still split.
    if ((d1 + d2) * (d1 + d2) < flatness * (dx * dx + dy * dy)) {
      // curve1 is small enough
      polyline.add(new YPoint(v1x0123,v1y0123));
    } else {
      // The first half is recursed before the second, which keeps the appended points in order
      // along the curve.
      flattenCurve(v1x0, v1y0, v1x01, v1y01, v1x012, v1y012, v1x0123, v1y0123, flatness, depth, polyline);
      flattenCurve(v1x0123, v1y0123, v1x123, v1y123, v1x23, v1y23, v1x3, v1y3, flatness, depth, polyline);
    }
  }


  
  /**
   * The copy is set to the grown size and placed on the original center, so each side moves out by
   * amount. For example, 20x10 with amount 3 becomes 26x16 about the same center.
   */
  private static YOrientedRectangle inflateOrientedRectangle(YOrientedRectangle rectangle, double amount) {
    // A zero amount returns the argument itself rather than a copy.
    if (amount == 0) {
      return rectangle;
    }
    
    YOrientedRectangle inflated = new YOrientedRectangle(rectangle);
    inflated.setSize(rectangle.getWidth() + 2*amount, rectangle.getHeight() + 2*amount);
    inflated.setCenter(rectangle.getCenter());
    
    return inflated;
  }
  
  private static boolean isAxisAligned(YOrientedRectangle rectangle) {
    // Exact comparisons mean an up vector such as (1e-12, -1) counts as rotated and takes the
    // general oriented path.
    return (rectangle.getUpX() == 0 && rectangle.getUpY() == -1)
            || (rectangle.getUpX() == 0 && rectangle.getUpY() == 1)
            || (rectangle.getUpX() == -1 && rectangle.getUpY() == 0)
            || (rectangle.getUpX() == 1 && rectangle.getUpY() == 0);
  }
  
  @Override
  public String toString() {
    // Produces the eight coordinates, x then y for each control point in index order, separated by
    // semicolons.
    return controlPoints[0].x + ";" + controlPoints[0].y + ";" +
           controlPoints[1].x + ";" + controlPoints[1].y + ";" +
           controlPoints[2].x + ";" + controlPoints[2].y + ";" +
           controlPoints[3].x + ";" + controlPoints[3].y;
  }
}
