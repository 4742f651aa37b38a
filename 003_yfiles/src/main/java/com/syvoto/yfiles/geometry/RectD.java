/*
 * Stores an axis-parallel rectangle as four public final doubles and computes everything else from
 * them on each call: corners, center and extents. Every operation that changes the geometry
 * returns a new RectD, or this. Emptiness (a negative width or height) runs through most
 * operations: enlarging and transforming return an empty rectangle unchanged, add ignores it, and
 * the containment and intersection tests answer false for it. The test against an oriented
 * rectangle projects both sets of corners onto separating axes. findLineIntersection clips a
 * segment against the four border lines. The many short-named methods only forward to the named
 * ones.
 */
package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * An immutable axis-parallel rectangle, given by the coordinates of its upper left corner, its
 * width and its height. A rectangle with a negative width or height is empty.
 */
public final class RectD implements IRectangle {
  /**
   * The empty rectangle: located at the origin, with width and height -1.
   */
  public static final RectD EMPTY = new RectD(0, 0, -1, -1);

  /**
   * The rectangle that covers the whole plane.
   */
  public static final RectD INFINITE = new RectD(-Double.MAX_VALUE, -Double.MAX_VALUE,
      Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   * The x-coordinate of the upper left corner.
   */
  public final double x;
  /**
   * The y-coordinate of the upper left corner.
   */
  public final double y;
  /**
   * The width.
   */
  public final double width;
  /**
   * The height.
   */
  public final double height;

  /**
   * Creates a rectangle at the origin with width and height 0.
   */
  public RectD() {
    // Width and height 0 are not negative, so this rectangle is not empty: it contains the origin,
    // and add treats it as a real rectangle.
    this(0, 0, 0, 0);
  }

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public RectD(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Creates a rectangle with the current values of the given rectangle.
   */
  public RectD(@Nonnull N rectangle) {
    this(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public RectD(@Nonnull PointD location, @Nonnull SizeD size) {
    this(location.x, location.y, size.width, size.height);
  }

  /**
   * Creates the smallest rectangle that contains both points.
   */
  public RectD(@Nonnull PointD p1, @Nonnull PointD p2) {
    // The smaller coordinates become the corner and the absolute differences the size, so the
    // order of the points does not matter; p1 (5,1) and p2 (2,4) give (2,1,3,3).
    this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
  }

  /**
   * Creates a rectangle of the given size whose center is the given point.
   */
  @Nonnull
  public static final RectD fromCenter(@Nonnull PointD center, @Nonnull SizeD size) {
    // Half the size is taken off the center on each axis, so center (10,10) and size (4,6) give
    // (8,7,4,6).
    return new RectD(center.x - size.width * 0.5, center.y - size.height * 0.5, size.width, size.height);
  }

  @Override
  public final double getX() {
    return x;
  }

  @Override
  public final double getY() {
    return y;
  }

  @Override
  public final double getWidth() {
    return width;
  }

  @Override
  public final double getHeight() {
    return height;
  }

  public final double getMinX() {
    return x;
  }

  public final double getMinY() {
    return y;
  }

  /**
   * For an empty rectangle this is smaller than x. For INFINITE it is positive infinity, because
   * -MAX_VALUE plus infinity is infinity.
   */
  public final double getMaxX() {
    return x + width;
  }

  public final double getMaxY() {
    return y + height;
  }

  public final double getCenterX() {
    return x + width * 0.5;
  }

  public final double getCenterY() {
    return y + height * 0.5;
  }

  @Override
  @Nonnull
  public final PointD getCenter() {
    return new PointD(getCenterX(), getCenterY());
  }

  @Override
  @Nonnull
  public final PointD getTopLeft() {
    return new PointD(x, y);
  }

  @Nonnull
  public final PointD getTopRight() {
    return new PointD(x + width, y);
  }

  @Nonnull
  public final PointD getBottomLeft() {
    return new PointD(x, y + height);
  }

  @Nonnull
  public final PointD getBottomRight() {
    return new PointD(x + width, y + height);
  }

  @Nonnull
  public final SizeD getSize() {
    return new SizeD(width, height);
  }

  /**
   * Tells whether the rectangle is empty (negative width or height).
   */
  @Override
  public final boolean isEmpty() {
    // Size 0 does not count as empty. A NaN width or height compares false with 0, so it does not
    // make the rectangle empty either.
    return width < 0 || height < 0;
  }

  /**
   * Same as {@link #getEnlarged(InsetsD)}.
   */
  @Nonnull
  public final RectD ą(@Nonnull InsetsD insets) {
    return getEnlarged(insets);
  }

  /**
   * Same as {@link #contains(PointD, double)}.
   */
  public final boolean ď(@Nonnull PointD point, double epsilon) {
    return contains(point, epsilon);
  }

  /**
   * Same as {@link #isEmpty()}.
   */
  public final boolean ڶ() {
    return isEmpty();
  }

  /**
   * Returns a rectangle that is larger by <code>size</code> on each side. An empty rectangle stays
   * as it is.
   */
  @Nonnull
  public final RectD getEnlarged(double size) {
    return getEnlarged(size, size, size, size);
  }

  /**
   * Returns a rectangle that is larger by <code>horizontal</code> on the left and right and by
   * <code>vertical</code> on the top and bottom. An empty rectangle stays as it is.
   */
  @Nonnull
  public final RectD getEnlarged(double horizontal, double vertical) {
    return getEnlarged(horizontal, vertical, horizontal, vertical);
  }

  /**
   * Returns a rectangle that is larger by the given insets. An empty rectangle stays as it is.
   */
  @Nonnull
  public final RectD getEnlarged(@Nonnull InsetsD insets) {
    return getEnlarged(insets.left, insets.top, insets.right, insets.bottom);
  }

  /**
   * Returns a rectangle that is larger by the given values on the respective sides. An empty
   * rectangle stays as it is.
   */
  @Nonnull
  public final RectD getEnlarged(double left, double top, double right, double bottom) {
    // Without this guard EMPTY enlarged by 2 would become (-2,-2,3,3), a real rectangle. Negative
    // values shrink instead: width 10 with -6 on both sides gives width -2, which is empty.
    if (isEmpty()) {
      return this;
    }
    return new RectD(x - left, y - top, width + left + right, height + top + bottom);
  }

  /**
   * Returns this rectangle moved by the given offset.
   */
  @Nonnull
  public final RectD getTranslated(@Nonnull PointD offset) {
    // The size is kept as it is, so an empty rectangle stays empty after the move.
    return new RectD(x + offset.x, y + offset.y, width, height);
  }

  /**
   * Tells whether the point lies in this rectangle (borders included).
   */
  public final boolean contains(@Nonnull PointD point) {
    return contains(point.x, point.y);
  }

  /**
   * Tells whether the point (px, py) lies in this rectangle (borders included).
   */
  public final boolean contains(double px, double py) {
    // This needs no emptiness check: with a negative width, px >= x and px <= x + width can never
    // both hold.
    return px >= x && py >= y && px <= x + width && py <= y + height;
  }

  /**
   * Tells whether the point lies in this rectangle enlarged by <code>epsilon</code> on each side.
   */
  public final boolean contains(@Nonnull PointD point, double epsilon) {
    return contains(point.x, point.y, epsilon);
  }

  /**
   * Tells whether the point (px, py) lies in this rectangle enlarged by <code>epsilon</code> on
   * each side.
   */
  public final boolean contains(double px, double py, double epsilon) {
    // Unlike the two-argument overload, this one rejects empty rectangles explicitly, because a
    // positive epsilon could otherwise make a slightly negative size contain points. A negative
    // epsilon shrinks the test area.
    return !isEmpty() && px >= x - epsilon && py >= y - epsilon
        && px <= x + width + epsilon && py <= y + height + epsilon;
  }

  /**
   * Tells whether the given rectangle lies completely in this one.
   */
  public final boolean contains(@Nonnull RectD rect) {
    // Both rectangles must be non-empty, so an empty rect is never contained. A rect that touches
    // the borders from inside still counts.
    return !isEmpty() && !rect.isEmpty() && rect.x >= x && rect.y >= y
        && rect.x + rect.width <= x + width && rect.y + rect.height <= y + height;
  }

  /**
   * Tells whether the two rectangles have a common point (touching borders count). Empty
   * rectangles intersect nothing.
   */
  public final boolean intersects(@Nonnull RectD rect) {
    // The comparisons use <=, so (0,0,1,1) and (1,0,1,1) intersect along the line x = 1.
    return !isEmpty() && !rect.isEmpty()
        && rect.x <= x + width && x <= rect.x + rect.width
        && rect.y <= y + height && y <= rect.y + rect.height;
  }

  /**
   * Tells whether the rectangle, enlarged by <code>epsilon</code> on each side, intersects the
   * given rectangle.
   */
  public final boolean intersects(@Nonnull RectD rect, double epsilon) {
    // getEnlarged returns an empty rectangle unchanged, so an empty receiver still yields false
    // whatever epsilon is.
    return getEnlarged(epsilon).intersects(rect);
  }

  /**
   * Same as {@link #intersects(IOrientedRectangle, double)} for an oriented rectangle given in its
   * obfuscated form.
   */
  public final boolean ā(@Nonnull H rect, double epsilon) {
    // An argument that is already an IOrientedRectangle is passed on directly. Otherwise a new
    // OrientedRectangle is built from its anchor, size and up-vector getters.
    return intersects(rect instanceof IOrientedRectangle ? (IOrientedRectangle) rect
        : new OrientedRectangle(rect.getAnchorX(), rect.getAnchorY(), rect.getWidth(), rect.getHeight(), rect.getUpX(), rect.getUpY()),
        epsilon);
  }

  /**
   * Tells whether this rectangle, enlarged by <code>epsilon</code> on each side, has a common
   * point with the given oriented rectangle.
   */
  public final boolean intersects(@Nonnull IOrientedRectangle rect, double epsilon) {
    if (isEmpty() || rect.isEmpty()) {
      return false;
    }
    // The epsilon margin is applied to this axis-parallel rectangle only; the oriented rectangle
    // is used as given.
    RectD r = getEnlarged(epsilon);
    double upX = rect.getUpX();
    double upY = rect.getUpY();
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    // corners of the oriented rectangle: anchor, anchor + h * up, ... + w * right, anchor + w * right
    double[] o = {ax, ay, ax + h * upX, ay + h * upY,
        ax + h * upX - w * upY, ay + h * upY + w * upX, ax - w * upY, ay + w * upX};
    // Corners of the enlarged box are listed clockwise as x,y pairs, in the same 8-entry layout as
    // o, which overlap expects.
    double[] b = {r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height};
    // separating axis test with the axes of both rectangles
    return overlap(o, b, 1, 0) && overlap(o, b, 0, 1) && overlap(o, b, upX, upY) && overlap(o, b, -upY, upX);
  }

  /**
   * Projects the four corners of each shape onto the axis and compares the two intervals. Two
   * convex quadrilaterals are disjoint exactly when some axis separates them, and for rectangles
   * the two edge directions of each suffice. The axes need no normalizing, because both shapes are
   * scaled alike on each axis. As an example of the corner layout, anchor (0,10) with up (0,-1), w
   * 4 and h 2 gives corners (0,10), (0,8), (4,8) and (4,10).
   */
  private static boolean overlap(double[] a, double[] b, double axisX, double axisY) {
    double minA = Double.POSITIVE_INFINITY;
    double maxA = Double.NEGATIVE_INFINITY;
    double minB = Double.POSITIVE_INFINITY;
    double maxB = Double.NEGATIVE_INFINITY;
    // Each array holds exactly four corners as x,y pairs, so i steps over indices 0, 2, 4 and 6.
    for (int i = 0; i < 8; i += 2) {
      double da = a[i] * axisX + a[i + 1] * axisY;
      double db = b[i] * axisX + b[i + 1] * axisY;
      minA = Math.min(minA, da);
      maxA = Math.max(maxA, da);
      minB = Math.min(minB, db);
      maxB = Math.max(maxB, db);
    }
    // The test uses >=, so intervals that only touch count as overlapping, which matches
    // intersects(RectD).
    return maxA >= minB && maxB >= minA;
  }

  /**
   * Returns the point where the line segment from <code>inner</code> to <code>outer</code>
   * crosses the border of this rectangle, or <code>null</code> if it does not.
   */
  public final PointD findLineIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
    // clip the parameter range of the segment against the slabs of the rectangle
    double dx = outer.x - inner.x;
    // Each border line is solved for the segment parameter t, where 0 is inner and 1 is outer. The
    // smallest valid t wins, so the crossing nearest to inner is returned. For rect (0,0,10,10),
    // inner (5,5) and outer (15,5): x = 0 gives t = -0.5 and is skipped, x = 10 gives t = 0.5 at
    // (10,5), and the horizontal borders are skipped because dy is 0.
    double dy = outer.y - inner.y;
    double best = Double.POSITIVE_INFINITY;
    // The second entry is a flag: 0 marks a vertical line x = value, 1 a horizontal line y =
    // value.
    double[][] borders = {{x, 0}, {x + width, 0}, {y, 1}, {y + height, 1}};
    for (double[] border : borders) {
      boolean vertical = border[1] == 0;
      double d = vertical ? dx : dy;
      // A segment parallel to this border never crosses it, and skipping it avoids a division by
      // zero.
      if (d == 0) {
        continue;
      }
      double t = ((vertical ? border[0] - inner.x : border[0] - inner.y)) / d;
      if (t < 0 || t > 1) {
        continue;
      }
      double px = inner.x + t * dx;
      double py = inner.y + t * dy;
      // The 1e-9 tolerance keeps hits on a corner or an edge end, where rounding can put the
      // computed point just outside the rectangle.
      if (px >= x - 1e-9 && px <= x + width + 1e-9 && py >= y - 1e-9 && py <= y + height + 1e-9 && t < best) {
        best = t;
      }
    }
    // The result is null when no border lies between the two points, for example when both lie
    // inside the rectangle.
    return best == Double.POSITIVE_INFINITY ? null : new PointD(inner.x + best * dx, inner.y + best * dy);
  }

  /**
   * Returns the smallest rectangle that contains both rectangles; an empty rectangle is ignored.
   */
  @Nonnull
  public static final RectD add(@Nonnull RectD r1, @Nonnull RectD r2) {
    // If both rectangles are empty, r2 is returned, so the result stays empty.
    if (r1.isEmpty()) {
      return r2;
    }
    if (r2.isEmpty()) {
      return r1;
    }
    double minX = Math.min(r1.x, r2.x);
    double minY = Math.min(r1.y, r2.y);
    double maxX = Math.max(r1.x + r1.width, r2.x + r2.width);
    double maxY = Math.max(r1.y + r1.height, r2.y + r2.height);
    // For (0,0,2,2) and (5,1,1,4): minX 0, minY 0, maxX 6 and maxY 5 give (0,0,6,5).
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the smallest rectangle that contains the rectangle and the point; for an empty
   * rectangle a rectangle of size 0 at the point.
   */
  @Nonnull
  public static final RectD add(@Nonnull RectD rect, @Nonnull PointD point) {
    // A zero-size rectangle is not empty, so adding a point to EMPTY yields (px,py,0,0) rather
    // than EMPTY.
    return add(rect, new RectD(point.x, point.y, 0, 0));
  }

  /**
   * Returns the rectangle enlarged by the given insets; same as {@link #getEnlarged(InsetsD)}.
   */
  @Nonnull
  public static final RectD add(@Nonnull RectD rect, @Nonnull InsetsD insets) {
    return rect.getEnlarged(insets);
  }

  /**
   * Returns the smallest rectangle that contains the corners of this rectangle transformed with the
   * matrix. An empty rectangle stays as it is.
   */
  @Nonnull
  public final RectD getTransformed(@Nonnull Matrix2D matrix) {
    if (isEmpty()) {
      return this;
    }
    // The result starts from EMPTY so the first corner gives a zero-size rectangle, and the next
    // three widen it. All four corners are needed because a rotation can move any of them to an
    // extreme.
    RectD result = EMPTY;
    result = add(result, matrix.transform(getTopLeft()));
    result = add(result, matrix.transform(getTopRight()));
    result = add(result, matrix.transform(getBottomLeft()));
    result = add(result, matrix.transform(getBottomRight()));
    return result;
  }

  /**
   * Same as {@link #add(RectD, RectD)}.
   */
  @Nonnull
  public static final RectD ą(@Nonnull RectD r1, @Nonnull RectD r2) {
    return add(r1, r2);
  }

  /**
   * Same as {@link #fromCenter(PointD, SizeD)}.
   */
  @Nonnull
  public static final RectD ā(@Nonnull PointD center, @Nonnull SizeD size) {
    return fromCenter(center, size);
  }

  /**
   * Same as {@link #add(RectD, PointD)}.
   */
  @Nonnull
  public static final RectD ā(@Nonnull RectD rect, @Nonnull PointD point) {
    return add(rect, point);
  }

  /**
   * Same as {@link #equals(RectD, RectD)}.
   */
  public static final boolean Ą(@Nonnull RectD r1, @Nonnull RectD r2) {
    return equals(r1, r2);
  }

  /**
   * Same as {@link #notEquals(RectD, RectD)}.
   */
  public static final boolean ă(@Nonnull RectD r1, @Nonnull RectD r2) {
    return notEquals(r1, r2);
  }

  /**
   * Same as {@link #getMinX()}.
   */
  public final double ے() {
    return getMinX();
  }

  /**
   * Same as {@link #getMinY()}.
   */
  public final double ۓ() {
    return getMinY();
  }

  /**
   * Same as {@link #getMaxX()}.
   */
  public final double ڵ() {
    return getMaxX();
  }

  /**
   * Same as {@link #getMaxY()}.
   */
  public final double ڲ() {
    return getMaxY();
  }

  /**
   * Same as {@link #intersects(RectD)}.
   */
  public final boolean Ď(@Nonnull RectD rect) {
    return intersects(rect);
  }

  /**
   * Same as {@link #contains(PointD)}.
   */
  public final boolean Į(@Nonnull PointD point) {
    return contains(point);
  }

  /**
   * Same as {@link #getEnlarged(double)}.
   */
  @Nonnull
  public final RectD į(double size) {
    return getEnlarged(size);
  }

  /**
   * Returns a mutable rectangle with the values of the given one.
   */
  @Nonnull
  public static final D_2 č(@Nonnull RectD rect) {
    return new D_2(rect);
  }

  /**
   * Same as {@link #getTransformed(Matrix2D)}.
   */
  @Nonnull
  public final RectD ā(@Nonnull Matrix2D matrix) {
    return getTransformed(matrix);
  }

  /**
   * Same as {@link #getTranslated(PointD)}.
   */
  @Nonnull
  public final RectD Ķ(@Nonnull PointD offset) {
    return getTranslated(offset);
  }

  /**
   * Tells whether the line segment from <code>p1</code> to <code>p2</code> intersects this
   * rectangle, see {@link RectangleExtensions#rectangleIntersectsLine}.
   */
  public final boolean ć(@Nonnull PointD p1, @Nonnull PointD p2) {
    return RectangleExtensions.rectangleIntersectsLine(x, y, width, height, p1.x, p1.y, p2.x, p2.y);
  }

  /**
   * Same as {@link #findLineIntersection(PointD, PointD)}.
   */
  public final PointD Ĉ(@Nonnull PointD inner, @Nonnull PointD outer) {
    return findLineIntersection(inner, outer);
  }

  /**
   * Returns a mutable rectangle with the values of the given one.
   */
  @Nonnull
  public static final MutableRectangle convertToMutableRectangle(@Nonnull RectD rect) {
    return new MutableRectangle(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Tells whether the two rectangles have equal values.
   */
  public static final boolean equals(@Nonnull RectD r1, @Nonnull RectD r2) {
    return r1.equals(r2);
  }

  /**
   * Tells whether the two rectangles differ in any value.
   */
  public static final boolean notEquals(@Nonnull RectD r1, @Nonnull RectD r2) {
    return !r1.equals(r2);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The class must match exactly, so an IRectangle of another class with the same four values is
    // not equal.
    if (obj == null || obj.getClass() != RectD.class) {
      return false;
    }
    RectD r = (RectD) obj;
    // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, so RectD(-0.0,0,0,0)
    // does not equal RectD().
    return Double.compare(x, r.x) == 0 && Double.compare(y, r.y) == 0
        && Double.compare(width, r.width) == 0 && Double.compare(height, r.height) == 0;
  }

  @Override
  public int hashCode() {
    return MutableRectangle.hashOf(x, y, width, height);
  }

  @Override
  public String toString() {
    return "RectD[" + x + ", " + y + ", " + width + ", " + height + "]";
  }
}
