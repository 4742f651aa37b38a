/*
 * Turns an oriented rectangle into BorderLine profiles for each of its four sides. A rectangle
 * whose up vector lies along an axis, or whose width or height is zero, gets one flat segment
 * taken from its bounding box. Otherwise ExtremePoints finds the corners with the smallest and
 * largest x and y, and each border is built from two sloped segments that meet at one extreme
 * corner. Borders over x store slopes as dy/dx, while borders over y store dx/dy through
 * inverseSlope; 0 and Double.MAX_VALUE stand for flat and vertical.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Provides computation of border lines for oriented rectangles.
 */
class RectangleBorderLines {
  // tolerance for comparing coordinates
  private static final double INVALID_SLOPE_EPSILON = 1e-3;

  private RectangleBorderLines() {
  }

  /**
   * Spans x from the leftmost to the rightmost corner and bends at the corner with the smallest y.
   * The flat value is the larger y of the two side corners.
   */
  static final BorderLine topBorder(YOrientedRectangle r) {
    BorderLine line;
    if (isAxisParallel(r)) {
      YRectangle bb = r.getBoundingBox();

      return new BorderLine(bb.getX(), bb.getX() + bb.getWidth(), bb.getY());
    }

    // rectangle is arbitrarily oriented, compute general border line
    ExtremePoints ep = new ExtremePoints(r);
    YPoint left = ep.getLeftPoint();
    YPoint right = ep.getRightPoint();
    YPoint bottom = ep.getBottomPoint();

    line = new BorderLine(left.x, right.x, Math.max(left.y, right.y));
    // two sloped segments meeting at the extreme corner
    line.setSloped(left.x, bottom.x, left.y, slopeBetween(left, bottom));
    line.setSloped(bottom.x, right.x, bottom.y, slopeBetween(bottom, right));
    return line;
  }

  /**
   * Spans y from the smallest-y corner to the largest-y corner and bends at the smallest-x corner.
   * The axis-parallel case uses the bounding box's minimum x.
   */
  static final BorderLine rightBorder(YOrientedRectangle r) {
    BorderLine line;
    if (isAxisParallel(r)) {
      YRectangle bb = r.getBoundingBox();

      return new BorderLine(bb.getY(), bb.getY() + bb.getHeight(), bb.getX());
    }
    // rectangle is arbitrarily oriented, compute general border line
    ExtremePoints ep = new ExtremePoints(r);
    YPoint left = ep.getLeftPoint();
    YPoint top = ep.getTopPoint();
    YPoint bottom = ep.getBottomPoint();

    line = new BorderLine(bottom.y, top.y, Math.max(bottom.x, top.x));
    // two sloped segments meeting at the extreme corner
    line.setSloped(bottom.y, left.y, bottom.x, inverseSlope(slopeBetween(bottom, left)));
    line.setSloped(left.y, top.y, left.x, inverseSlope(slopeBetween(left, top)));
    return line;
  }

  /**
   * Mirror of rightBorder: it bends at the largest-x corner, and the axis-parallel case uses the
   * bounding box's maximum x.
   */
  static final BorderLine leftBorder(YOrientedRectangle r) {
    BorderLine line;
    if (isAxisParallel(r)) {
      YRectangle bb = r.getBoundingBox();

      return new BorderLine(bb.getY(), bb.getY() + bb.getHeight(), bb.getX() + bb.getWidth());
    }

    // rectangle is arbitrarily oriented, compute general border line
    ExtremePoints ep = new ExtremePoints(r);
    YPoint right = ep.getRightPoint();
    YPoint top = ep.getTopPoint();
    YPoint bottom = ep.getBottomPoint();

    line = new BorderLine(bottom.y, top.y, Math.min(bottom.x, top.x));
    // two sloped segments meeting at the extreme corner
    line.setSloped(bottom.y, right.y, bottom.x, inverseSlope(slopeBetween(bottom, right)));
    line.setSloped(right.y, top.y, right.x, inverseSlope(slopeBetween(right, top)));
    return line;
  }

  /**
   * Swaps the two sentinels, so a horizontal pair becomes vertical along y and a vertical pair
   * becomes flat; any other slope is inverted.
   */
  private static double inverseSlope(double v) {
    if (v == 0) return Double.MAX_VALUE;
    if (v == Double.MAX_VALUE) return 0.0;
    return 1 / v;
  }

  /**
   * Spans x and bends at the corner with the largest y. The flat value is the smaller y of the two
   * side corners.
   */
  static final BorderLine bottomBorder(YOrientedRectangle r) {
    BorderLine line;
    if (isAxisParallel(r)) {
      YRectangle bb = r.getBoundingBox();

      return new BorderLine(bb.getX(), bb.getX() + bb.getWidth(), bb.getY() + bb.getHeight());
    }

    // rectangle is arbitrarily oriented, compute general border line
    ExtremePoints ep = new ExtremePoints(r);
    YPoint left = ep.getLeftPoint();
    YPoint right = ep.getRightPoint();
    YPoint top = ep.getTopPoint();

    line = new BorderLine(left.x, right.x, Math.min(left.y, right.y));
    // two sloped segments meeting at the extreme corner
    line.setSloped(left.x, top.x, left.y, slopeBetween(left, top));
    line.setSloped(top.x, right.x, top.y, slopeBetween(top, right));
    return line;
  }

  /**
   * An exact zero width or height also takes the bounding-box path. The up-vector test uses the
   * 1e-3 tolerance.
   */
  private static boolean isAxisParallel(YOrientedRectangle r) {
    if (hasAxisAlignedUpVector(r))
      return true;

    // if the up vector is not axis aligned, the rectangle can still be axis aligned
    // if it is degenerate
    return r.getHeight() == 0 || r.getWidth() == 0;
  }

  /**
   * Nearly equal y returns 0 before x is checked, so corners close in both coordinates count as
   * flat. Nearly equal x returns Double.MAX_VALUE as a vertical marker instead of dividing by a
   * tiny number.
   */
  private static double slopeBetween(YPoint a, YPoint b) {
    if (approximatelyEqual(a.y, b.y)) return 0.0;
    if (approximatelyEqual(a.x, b.x)) return Double.MAX_VALUE;
    return (b.y - a.y) / (b.x - a.x);
  }

  private static boolean approximatelyEqual(double a, double b) {
    return Math.abs(a - b) < INVALID_SLOPE_EPSILON;
  }

  /**
   * True when the up vector is within 1e-3 of (0, 1), (0, -1), (1, 0) or (-1, 0).
   */
  private static boolean hasAxisAlignedUpVector(YOrientedRectangle r) {
    double nx = r.getUpX();
    double ny = r.getUpY();
    return (approximatelyEqual(nx, 0) && (approximatelyEqual(ny, 1) || approximatelyEqual(ny, -1))) || (approximatelyEqual(ny, 0) && (approximatelyEqual(nx, 1) || approximatelyEqual(nx, -1)));
  }

  /**
   * Picks the corners with extreme coordinates from the corner array returned by
   * YOrientedRectangle.calcPoints.
   */
  private static class ExtremePoints {
    private YPoint topPoint;
    private YPoint rightPoint;
    private YPoint bottomPoint;
    private YPoint leftPoint;


    ExtremePoints(YOrientedRectangle r) {
      YPoint[] cs = YOrientedRectangle.calcPoints(r);
      topPoint = cs[0];
      rightPoint = cs[0];
      bottomPoint = cs[0];
      leftPoint = cs[0];

      // The comparisons are strict, so on a tie the earlier corner wins. A rotated square with
      // corners (0,1), (1,0), (0,-1), (-1,0) gives top (0,1), right (1,0), bottom (0,-1) and left
      // (-1,0).
      for (int i = 1; i < cs.length; i++) {
        YPoint p = cs[i];
        if (p.y > topPoint.y) {
          topPoint = p;
        }
        if (p.y < bottomPoint.y) {
          bottomPoint = p;
        }
        if (p.x < leftPoint.x) {
          leftPoint = p;
        }
        if (p.x > rightPoint.x) {
          rightPoint = p;
        }
      }
    }

    public YPoint getBottomPoint() {
      return bottomPoint;
    }

    public YPoint getTopPoint() {
      return topPoint;
    }

    public YPoint getLeftPoint() {
      return leftPoint;
    }

    public YPoint getRightPoint() {
      return rightPoint;
    }
  }
}
