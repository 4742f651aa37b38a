package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Creates the border lines of an oriented rectangle.
 */
class RectangleBorders {
  private static final double EPSILON = 0.001;

  private RectangleBorders() {
  }

  /**
   * Creates the oriented upper border of the specified rectangle.
   */
  static final BorderLine/*<double>*/ createUpperBorder(YOrientedRectangle r) {
    // For an axis-aligned or flat rectangle, the bounding box border is exact and avoids slopes of
    // zero-length edges.
    if (isDegenerate(r)) {
      YRectangle b = r.getBoundingBox();
      return new BorderLine/*<double>*/(b.getX(), b.getX() + b.getWidth(), b.getY());
    }

    ExtremePoints points = new ExtremePoints(r);
    YPoint left = points.getLeft();
    YPoint right = points.getRight();
    YPoint top = points.getTop();
    // The base value is replaced by the two sloped pieces: left corner to top corner, then top
    // corner to right corner.
    BorderLine borderLine = new BorderLine(left.x, right.x, Math.max(left.y, right.y));
    borderLine.setSloped(left.x, top.x, left.y, computeSlope(left, top));
    borderLine.setSloped(top.x, right.x, top.y, computeSlope(top, right));
    return borderLine;
  }

  /**
   * Creates the oriented left border of the specified rectangle.
   */
  static final BorderLine/*<double>*/ createLeftBorder(YOrientedRectangle r) {
    if (isDegenerate(r)) {
      YRectangle b = r.getBoundingBox();
      return new BorderLine/*<double>*/(b.getY(), b.getY() + b.getHeight(), b.getX());
    }

    ExtremePoints points = new ExtremePoints(r);
    YPoint left = points.getLeft();
    YPoint bottom = points.getBottom();
    YPoint top = points.getTop();
    // The left line runs over y and stores x, so slopes measured as dy/dx are inverted to dx/dy.
    BorderLine borderLine = new BorderLine(top.y, bottom.y, Math.max(top.x, bottom.x));
    borderLine.setSloped(top.y, left.y, top.x, invertSlope(computeSlope(top, left)));
    borderLine.setSloped(left.y, bottom.y, left.x, invertSlope(computeSlope(left, bottom)));
    return borderLine;
  }

  /**
   * Creates the oriented right border of the specified rectangle.
   */
  static final BorderLine/*<double>*/ createRightBorder(YOrientedRectangle r) {
    if (isDegenerate(r)) {
      YRectangle b = r.getBoundingBox();
      return new BorderLine/*<double>*/(b.getY(), b.getY() + b.getHeight(), b.getX() + b.getWidth());
    }

    ExtremePoints points = new ExtremePoints(r);
    YPoint right = points.getRight();
    YPoint bottom = points.getBottom();
    YPoint top = points.getTop();
    BorderLine borderLine = new BorderLine(top.y, bottom.y, Math.min(top.x, bottom.x));
    borderLine.setSloped(top.y, right.y, top.x, invertSlope(computeSlope(top, right)));
    borderLine.setSloped(right.y, bottom.y, right.x, invertSlope(computeSlope(right, bottom)));
    return borderLine;
  }

  /**
   * Returns the inverse's slope.
   */
  private static double invertSlope(double slope) {
    // Double.MAX_VALUE stands for a vertical slope, so inverting maps 0 and MAX_VALUE onto each
    // other instead of dividing by zero.
    return slope == 0 ? Double.MAX_VALUE : slope == Double.MAX_VALUE ? 0 : 1 / slope;
  }

  /**
   * Creates the oriented lower border of the specified rectangle.
   */
  static final BorderLine/*<double>*/ createLowerBorder(YOrientedRectangle r) {
    if (isDegenerate(r)) {
      YRectangle b = r.getBoundingBox();
      return new BorderLine/*<double>*/(b.getX(), b.getX() + b.getWidth(), b.getY() + b.getHeight());
    }

    ExtremePoints points = new ExtremePoints(r);
    YPoint left = points.getLeft();
    YPoint right = points.getRight();
    YPoint bottom = points.getBottom();
    BorderLine borderLine = new BorderLine(left.x, right.x, Math.min(left.y, right.y));
    borderLine.setSloped(left.x, bottom.x, left.y, computeSlope(left, bottom));
    borderLine.setSloped(bottom.x, right.x, bottom.y, computeSlope(bottom, right));
    return borderLine;

  }

  /**
   * Checks if the specified rectangle has either zero width or zero height or is axis aligned.
   */
  private static boolean isDegenerate(YOrientedRectangle rect) {
    if (isAxisAligned(rect)) {
      return true;
    }
    // A rotated rectangle with zero width or height degenerates to a segment and falls back to its
    // bounding box.
    return rect.getHeight() == 0.0d || rect.getWidth() == 0.0d;
  }

  /**
   * Returns the slope between two vertices.
   */
  private static double computeSlope(YPoint source, YPoint target) {
    // The y test comes first, so when both coordinates nearly match, the slope is 0.
    if (approxEqual(source.y, target.y)) {
      return 0.0d;
    } else if (approxEqual(source.x, target.x)) {
      return Double.MAX_VALUE;
    } else {
      return (target.y - source.y) / (target.x - source.x);
    }
  }

  /**
   * Compares the two specified double values while taking the {@link #EPSILON epsilon value} into account.
   */
  private static boolean approxEqual(double d1, double d2) {
    return Math.abs(d1 - d2) < EPSILON;
  }

  /**
   * Checks if the specified rectangle is axis aligned.
   */
  private static boolean isAxisAligned(YOrientedRectangle r) {
    double upX = r.getUpX();
    double upY = r.getUpY();
    // The up vector counts as axis aligned only if it is close to a unit vector along an axis,
    // within 0.001 per component.
    return (approxEqual(upX, 0.0D) && (approxEqual(upY, 1.0d) || approxEqual(upY, -1.0d)))
        || (approxEqual(upY, 0.0D) && (approxEqual(upX, 1.0d) || approxEqual(upX, -1.0d)));
  }

  /**
   * Represents the four extreme points of an oriented rectangle.
   */
  private static class ExtremePoints {
    private YPoint top;
    private YPoint bottom;
    private YPoint left;
    private YPoint right;

    ExtremePoints(YOrientedRectangle rectangle) {
      YPoint[] corners = YOrientedRectangle.calcPoints(rectangle);
      top = corners[0];
      bottom = corners[0];
      left = corners[0];
      right = corners[0];
      for (int i = 1; i < corners.length; i++) {
        YPoint corner = corners[i];
        // When corners tie, the first one found is kept, because the comparisons are strict.
        if (corner.y > bottom.y) {
          bottom = corner;
        }
        if (corner.y < top.y) {
          top = corner;
        }
        if (corner.x < left.x) {
          left = corner;
        }
        if (corner.x > right.x) {
          right = corner;
        }
      }
    }

    public YPoint getTop() {
      return top;
    }

    public YPoint getBottom() {
      return bottom;
    }

    public YPoint getLeft() {
      return left;
    }

    public YPoint getRight() {
      return right;
    }
  }
}
