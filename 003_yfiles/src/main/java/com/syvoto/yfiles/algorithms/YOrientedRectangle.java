package com.syvoto.yfiles.algorithms;

/**
 * A mutable rectangle that may be rotated. It is given by its anchor (the lower left corner as
 * seen in the rectangle's own orientation), its size and its up vector, the unit vector that
 * points from the anchor along the height. The default up vector (0, -1) describes an unrotated
 * rectangle whose anchor is the lower left corner.
 */
public class YOrientedRectangle implements IPlaneObject {
  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  /**
   * The up vector is kept at unit length by every constructor and setter, so that the projections
   * in contains come out in the same units as width and height.
   */
  private double upX;
  private double upY;

  /**
   * Creates an unrotated oriented rectangle that covers the given rectangle.
   */
  public YOrientedRectangle(YRectangle rect) {
    // The anchor is the lower left corner in a y-down system, so it sits at y + height. Example:
    // (10, 20, 30, 40) gives anchor (10, 60) and corners (10, 60), (10, 20), (40, 20), (40, 60).
    this(rect.x, rect.y + rect.height, rect.width, rect.height, 0, -1);
  }

  /**
   * Creates an unrotated oriented rectangle with the given anchor and size.
   */
  public YOrientedRectangle(YPoint anchor, YDimension size) {
    this(anchor.x, anchor.y, size.width, size.height, 0, -1);
  }

  /**
   * Creates an oriented rectangle with the given anchor, size and up vector.
   */
  public YOrientedRectangle(YPoint anchor, YDimension size, YVector upVector) {
    this(anchor.x, anchor.y, size.width, size.height, upVector.getX(), upVector.getY());
  }

  /**
   * Creates an unrotated oriented rectangle with the given anchor and size.
   */
  public YOrientedRectangle(double anchorX, double anchorY, double width, double height) {
    this(anchorX, anchorY, width, height, 0, -1);
  }

  /**
   * Creates an oriented rectangle with the given anchor, size and up vector; the up vector is
   * normalized.
   */
  public YOrientedRectangle(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
    setUpVector(upX, upY);
  }

  /**
   * Creates a copy of the given oriented rectangle.
   */
  public YOrientedRectangle(YOrientedRectangle r) {
    this(r.anchorX, r.anchorY, r.width, r.height, r.upX, r.upY);
  }

  public double getAnchorX() {
    return anchorX;
  }

  public double getAnchorY() {
    return anchorY;
  }

  public YPoint getAnchor() {
    return new YPoint(anchorX, anchorY);
  }

  public void setAnchor(YPoint anchor) {
    setAnchor(anchor.x, anchor.y);
  }

  public void setAnchor(double x, double y) {
    this.anchorX = x;
    this.anchorY = y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public YDimension getSize() {
    return new YDimension(width, height);
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public void setSize(YDimension size) {
    setSize(size.width, size.height);
  }

  public double getUpX() {
    return upX;
  }

  public double getUpY() {
    return upY;
  }

  /**
   * Sets the up vector; it is normalized. The anchor stays where it is.
   */
  public void setUpVector(double x, double y) {
    // A zero vector has no direction, so it falls back to the default (0, -1) instead of dividing
    // by 0.
    double l = Math.sqrt(x * x + y * y);
    if (l > 0) {
      this.upX = x / l;
      this.upY = y / l;
    } else {
      this.upX = 0;
      this.upY = -1;
    }
  }

  /**
   * Returns the rotation angle (radians, clockwise on the screen) of the up vector against the
   * default up vector (0, -1).
   */
  public double getAngle() {
    // atan2(upX, -upY) is 0 for the default up vector and PI/2 for (1, 0). Negative results are
    // shifted into [0, 2*PI). For example, (-1, 0) gives -PI/2, which becomes 3*PI/2.
    double a = Math.atan2(upX, -upY);
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /**
   * Rotates the rectangle around its anchor so that its up vector has the given angle (see
   * {@link #getAngle()}).
   */
  public void setAngle(double angle) {
    // sin and cos already give a unit vector, so no normalization is needed. The anchor is
    // untouched, which makes the anchor the pivot.
    this.upX = Math.sin(angle);
    this.upY = -Math.cos(angle);
  }

  /**
   * Returns the x-coordinate of the smallest axis-parallel box around the rectangle.
   */
  public double getX() {
    // Each call builds the bounding box from all four corners again.
    return getBoundingBox().x;
  }

  /**
   * Returns the y-coordinate of the smallest axis-parallel box around the rectangle.
   */
  public double getY() {
    return getBoundingBox().y;
  }

  /**
   * Returns the center.
   */
  public YPoint getCenter() {
    // The center is anchor + height/2 * up + width/2 * right, where right = (-upY, upX). Example:
    // anchor (10, 60), size 30 x 40 and up (0, -1) give (25, 40).
    return new YPoint(anchorX + 0.5 * height * upX - 0.5 * width * upY,
        anchorY + 0.5 * height * upY + 0.5 * width * upX);
  }

  /**
   * Moves the rectangle so that its center is at the given point.
   */
  public void setCenter(double cx, double cy) {
    // The shift is measured from the center in the current orientation, so size and up vector stay
    // unchanged.
    YPoint c = getCenter();
    anchorX += cx - c.x;
    anchorY += cy - c.y;
  }

  /**
   * Moves the rectangle so that its center is at the given point.
   */
  public void setCenter(YPoint center) {
    setCenter(center.x, center.y);
  }

  /**
   * Copies anchor, size and up vector of the given rectangle into this one.
   */
  public void adoptValues(YOrientedRectangle r) {
    this.anchorX = r.anchorX;
    this.anchorY = r.anchorY;
    this.width = r.width;
    this.height = r.height;
    // These are copied as they are, because the source already holds a unit vector.
    this.upX = r.upX;
    this.upY = r.upY;
  }

  /**
   * Moves the rectangle by the given offsets.
   */
  public void moveBy(double dx, double dy) {
    anchorX += dx;
    anchorY += dy;
  }

  /**
   * Returns a copy of this rectangle moved by the given offsets.
   */
  public YOrientedRectangle getMovedInstance(double dx, double dy) {
    return new YOrientedRectangle(anchorX + dx, anchorY + dy, width, height, upX, upY);
  }

  @Override
  public YRectangle getBoundingBox() {
    double[] p = calcPointsInDouble(this);
    double minX = p[0];
    double maxX = p[0];
    double minY = p[1];
    double maxY = p[1];
    // Corner 0 seeds the extremes, so only corners 1 to 3 are compared.
    for (int i = 2; i < 8; i += 2) {
      minX = Math.min(minX, p[i]);
      maxX = Math.max(maxX, p[i]);
      minY = Math.min(minY, p[i + 1]);
      maxY = Math.max(maxY, p[i + 1]);
    }
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Tells whether the point lies in the rectangle (borders included).
   */
  public boolean contains(YPoint p) {
    return contains(this, p, 0);
  }

  /**
   * Returns the four corners: the anchor, the corner above it (along the up vector), the corner
   * opposite to the anchor and the corner to the right of the anchor.
   */
  public static YPoint[] calcPoints(YOrientedRectangle r) {
    double[] p = calcPointsInDouble(r);
    return new YPoint[]{new YPoint(p[0], p[1]), new YPoint(p[2], p[3]), new YPoint(p[4], p[5]), new YPoint(p[6], p[7])};
  }

  /**
   * Returns the coordinates of the four corners in the order of {@link #calcPoints}, as
   * <code>x0, y0, x1, y1, x2, y2, x3, y3</code>.
   */
  public static double[] calcPointsInDouble(YOrientedRectangle r) {
    // the right vector is the up vector turned by a quarter
    double rightX = -r.upY;
    // For the default up (0, -1) this gives right = (1, 0), so width runs along +x.
    double rightY = r.upX;
    double x1 = r.anchorX + r.height * r.upX;
    double y1 = r.anchorY + r.height * r.upY;
    return new double[]{
        r.anchorX, r.anchorY,
        x1, y1,
        x1 + r.width * rightX, y1 + r.width * rightY,
        r.anchorX + r.width * rightX, r.anchorY + r.width * rightY};
  }

  /**
   * Tells whether the point lies in the rectangle enlarged by <code>eps</code> on each side.
   */
  public static boolean contains(YOrientedRectangle r, YPoint p, double eps) {
    double dx = p.x - r.anchorX;
    double dy = p.y - r.anchorY;
    // coordinates of p in the rectangle's own system: along the up vector and along the right
    double u = dx * r.upX + dy * r.upY;
    double v = -dx * r.upY + dy * r.upX;
    return u >= -eps && u <= r.height + eps && v >= -eps && v <= r.width + eps;
  }

  /**
   * Tells whether the point (px, py) lies in the rectangle enlarged by <code>eps</code> on each
   * side.
   */
  public static boolean contains(YOrientedRectangle r, double px, double py, double eps) {
    return contains(r, new YPoint(px, py), eps);
  }

  /**
   * Tells whether the rectangle <code>inner</code> lies completely in the rectangle
   * <code>outer</code> enlarged by <code>eps</code> on each side.
   */
  public static boolean contains(YOrientedRectangle outer, YOrientedRectangle inner, double eps) {
    for (YPoint p : calcPoints(inner)) {
      if (!contains(outer, p, eps)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tells whether the two rectangles overlap by more than <code>eps</code> (a negative value lets
   * rectangles that are closer than <code>-eps</code> count as intersecting).
   */
  public static boolean intersects(YOrientedRectangle r1, YOrientedRectangle r2, double eps) {
    double[] p1 = calcPointsInDouble(r1);
    double[] p2 = calcPointsInDouble(r2);
    // By the separating axis theorem two rectangles are disjoint exactly when one of the four edge
    // normals separates them. Each rectangle contributes its up and right directions.
    return !separated(p1, p2, r1.upX, r1.upY, eps) && !separated(p1, p2, -r1.upY, r1.upX, eps)
        && !separated(p1, p2, r2.upX, r2.upY, eps) && !separated(p1, p2, -r2.upY, r2.upX, eps);
  }

  /**
   * Tells whether the oriented rectangle and the rectangle overlap by more than <code>eps</code>.
   */
  public static boolean intersects(YOrientedRectangle r1, YRectangle r2, double eps) {
    // The axis-parallel rectangle is converted with its anchor at its lower left corner, so both
    // sides use the same corner order.
    return intersects(r1, new YOrientedRectangle(r2), eps);
  }

  /**
   * Tells whether the segment from <code>s1</code> to <code>s2</code> meets the rectangle
   * enlarged by <code>eps</code> on each side.
   */
  public static boolean intersects(YOrientedRectangle r, YPoint s1, YPoint s2, double eps) {
    double[] p = calcPointsInDouble(r);
    double[] seg = {s1.x, s1.y, s2.x, s2.y};
    // eps is negated, so here a positive eps enlarges instead of shrinking. The third axis is the
    // segment's normal. For a segment of length 0 that axis is zero and is skipped, which leaves a
    // point-in-rectangle test.
    return !separated(p, seg, r.upX, r.upY, -eps) && !separated(p, seg, -r.upY, r.upX, -eps)
        && !separated(p, seg, -(s2.y - s1.y), s2.x - s1.x, -eps);
  }

  /**
   * Tells whether the segment meets the rectangle enlarged by <code>eps</code> on each side.
   */
  public static boolean intersects(YOrientedRectangle r, LineSegment s, double eps) {
    return intersects(r, s.getFirstEndPoint(), s.getSecondEndPoint(), eps);
  }

  /**
   * Separating axis test: tells whether the projections of the two point sets onto the axis
   * overlap by at most <code>eps</code>.
   */
  private static boolean separated(double[] a, double[] b, double axisX, double axisY, double eps) {
    // A zero axis cannot separate anything, so it counts as not separating.
    if (axisX == 0 && axisY == 0) {
      return false;
    }
    // The axis is normalized so that eps is compared in plain length units.
    double l = Math.sqrt(axisX * axisX + axisY * axisY);
    axisX /= l;
    axisY /= l;
    double minA = Double.POSITIVE_INFINITY;
    double maxA = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < a.length; i += 2) {
      double d = a[i] * axisX + a[i + 1] * axisY;
      minA = Math.min(minA, d);
      maxA = Math.max(maxA, d);
    }
    double minB = Double.POSITIVE_INFINITY;
    double maxB = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < b.length; i += 2) {
      double d = b[i] * axisX + b[i + 1] * axisY;
      minB = Math.min(minB, d);
      maxB = Math.max(maxB, d);
    }
    // This is the overlap of the two projection intervals; it is negative when there is a gap.
    // Example: [0, 10] and [12, 15] give 10 - 12 = -2.
    return Math.min(maxA, maxB) - Math.max(minA, minB) <= eps;
  }

  /**
   * Returns the point nearest to the first end point of the segment where the segment meets the
   * border of the rectangle enlarged by <code>eps</code>, or <code>null</code> if it does not meet
   * it.
   */
  public static YPoint intersectionPoint(YOrientedRectangle r, LineSegment s, double eps) {
    YOrientedRectangle box = r;
    if (eps != 0) {
      double rightX = -r.upY;
      double rightY = r.upX;
      // The anchor is moved back by eps along both up and right, and each side grows by 2 * eps,
      // so every border moves outward by eps.
      box = new YOrientedRectangle(r.anchorX - eps * r.upX - eps * rightX, r.anchorY - eps * r.upY - eps * rightY,
          r.width + 2 * eps, r.height + 2 * eps, r.upX, r.upY);
    }
    YPoint[] c = calcPoints(box);
    YPoint start = s.getFirstEndPoint();
    YPoint best = null;
    double bestDist = Double.POSITIVE_INFINITY;
    for (int i = 0; i < 4; i++) {
      // The index (i + 1) % 4 closes the loop with the edge from the last corner back to the
      // anchor.
      YPoint p = LineSegment.getIntersection(s, new LineSegment(c[i], c[(i + 1) % 4]));
      if (p != null) {
        double d = YPoint.distance(start, p);
        if (d < bestDist) {
          bestDist = d;
          best = p;
        }
      }
    }
    return best;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YOrientedRectangle)) {
      return false;
    }
    YOrientedRectangle r = (YOrientedRectangle) o;
    return anchorX == r.anchorX && anchorY == r.anchorY && width == r.width && height == r.height
        && upX == r.upX && upY == r.upY;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, so values that equals treats as equal also hash alike.
    long bits = Double.doubleToLongBits(anchorX + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(anchorY + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(width + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(height + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(upX + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(upY + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "Anchor: " + anchorX + ", " + anchorY + " Size: " + width + " x " + height + " Up: " + upX + ", " + upY;
  }
}
