package com.syvoto.yfiles.geometry;

import java.awt.geom.RoundRectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers for the geometry of rounded rectangles, ellipses and lines as the view code
 * names them. A corner radius is clamped to half the width and height.
 */
public final class F {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private F() {
  }

  private static double clampRadius(double width, double height, double radius) {
    // Example: width 40, height 20 and radius 15 give min(15, 10) = 10. A negative radius gives 0.
    return Math.max(0, Math.min(radius, Math.min(width, height) * 0.5));
  }

  /**
   * Tells whether the point lies inside the rectangle with corners rounded by the radius.
   */
  public static final boolean ā(@Nonnull PointD point, @Nonnull N rect, double radius) {
    return ā(point, rect, radius, 0);
  }

  /**
   * Tells whether the point lies inside the rectangle with corners rounded by the radius, or no
   * farther than <code>epsilon</code> outside of it.
   */
  public static final boolean ā(@Nonnull PointD point, @Nonnull N rect, double radius, double epsilon) {
    double w = rect.ڛ();
    double h = rect.ڜ();
    // A negative width or height marks an empty rectangle, which contains no point.
    if (w < 0 || h < 0) {
      return false;
    }
    // A negative epsilon counts as 0, so it never shrinks the rectangle.
    double e = Math.max(0, epsilon);
    // The corner radius grows by e too, so the enlarged outline keeps the distance e from the
    // original corners.
    double r = clampRadius(w, h, radius) + e;
    // RoundRectangle2D takes the arc width and height, which are twice the radius.
    return new RoundRectangle2D.Double(rect.ڊ() - e, rect.ڈ() - e, w + 2 * e, h + 2 * e, 2 * r, 2 * r)
        .contains(point.x, point.y);
  }

  /**
   * Returns where the line from <code>inner</code> to <code>outer</code> first crosses the outline
   * of the rectangle with corners rounded by the radius, or <code>null</code> if it does not.
   */
  @Nullable
  public static final PointD ā(@Nonnull PointD inner, @Nonnull PointD outer, @Nonnull N rect, double radius) {
    if (rect.ڛ() < 0 || rect.ڜ() < 0) {
      return null;
    }
    S outline = S.ă(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ(), clampRadius(rect.ڛ(), rect.ڜ(), radius));
    // A result of infinity or NaN means the line does not cross the outline and becomes null.
    return pointOnLine(inner, outer, outline.findLineIntersection(inner, outer, 0.01));
  }

  /**
   * Tells whether the point lies inside the ellipse that fits into the rectangle, or no farther
   * than <code>epsilon</code> outside of it.
   */
  public static final boolean ā(@Nonnull RectD bounds, @Nonnull PointD point, double epsilon) {
    if (bounds.width < 0 || bounds.height < 0) {
      return false;
    }
    double e = Math.max(0, epsilon);
    double rx = bounds.width * 0.5 + e;
    double ry = bounds.height * 0.5 + e;
    // This is only reached with width or height 0 and epsilon 0; it avoids dividing by zero below.
    if (rx <= 0 || ry <= 0) {
      return false;
    }
    // The coordinates are scaled to a unit circle: a point on the ellipse gives dx² + dy² = 1.
    double dx = (point.x - (bounds.x + bounds.width * 0.5)) / rx;
    double dy = (point.y - (bounds.y + bounds.height * 0.5)) / ry;
    return dx * dx + dy * dy <= 1;
  }

  /**
   * Returns where the line from <code>inner</code> to <code>outer</code> first crosses the ellipse
   * that fits into the rectangle, or <code>null</code> if it does not.
   */
  @Nullable
  public static final PointD ā(@Nonnull RectD bounds, @Nonnull PointD inner, @Nonnull PointD outer) {
    if (bounds.width < 0 || bounds.height < 0) {
      return null;
    }
    S outline = new S(6);
    outline.Ă(bounds, false);
    return pointOnLine(inner, outer, outline.findLineIntersection(inner, outer, 0.01));
  }

  @Nullable
  private static PointD pointOnLine(PointD from, PointD to, double t) {
    if (Double.isInfinite(t) || Double.isNaN(t)) {
      return null;
    }
    // Example: from (0, 0), to (10, 4) and t = 0.5 give (5, 2).
    return new PointD(from.x + t * (to.x - from.x), from.y + t * (to.y - from.y));
  }

  /**
   * Intersects the line through <code>p1</code> and <code>p2</code> with the line through
   * <code>p3</code> and <code>p4</code>.
   * @return the parameter <code>t</code> of the intersection <code>p1 + t * (p2 - p1)</code>, or
   * positive infinity for parallel lines
   */
  public static final double ā(@Nonnull PointD p1, @Nonnull PointD p2, @Nonnull PointD p3, @Nonnull PointD p4) {
    double denom = (p4.y - p3.y) * (p2.x - p1.x) - (p4.x - p3.x) * (p2.y - p1.y);
    // The denominator is also 0 when the lines coincide or a pair of points coincides.
    if (denom == 0) {
      return Double.POSITIVE_INFINITY;
    }
    return ((p4.x - p3.x) * (p1.y - p3.y) - (p4.y - p3.y) * (p1.x - p3.x)) / denom;
  }

  /**
   * Intersects the line through (x1, y1) and (x2, y2) with the line through (x3, y3) and
   * (x4, y4).
   * @return the parameter <code>u</code> of the intersection <code>(x3, y3) + u * ((x4, y4) -
   * (x3, y3))</code> on the second line, or positive infinity for parallel lines
   */
  public static final double Ă(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
    double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
    if (denom == 0) {
      return Double.POSITIVE_INFINITY;
    }
    // The numerator differs from the one in ā, so this gives the parameter on the second line, not
    // the first.
    return ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denom;
  }
}
