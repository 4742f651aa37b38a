package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers for rectangles as the view code names them; each delegates to
 * {@link GeometryUtils}.
 */
public final class b {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private b() {
  }

  /**
   * Returns the location and size of the rectangle, see {@link GeometryUtils#getBounds(N)}.
   */
  @Nonnull
  public static final RectD Ć(@Nonnull N rect) {
    return GeometryUtils.getBounds(rect);
  }

  /**
   * Returns the upper left corner, see {@link GeometryUtils#getLocation(N)}.
   */
  @Nonnull
  public static final PointD Ą(@Nonnull N rect) {
    return GeometryUtils.getLocation(rect);
  }

  /**
   * Returns the upper right corner, see {@link GeometryUtils#getTopRight(N)}.
   */
  @Nonnull
  public static final PointD ą(@Nonnull N rect) {
    return GeometryUtils.getTopRight(rect);
  }

  /**
   * Returns the lower left corner, see {@link GeometryUtils#getBottomLeft(N)}.
   */
  @Nonnull
  public static final PointD ĉ(@Nonnull N rect) {
    return GeometryUtils.getBottomLeft(rect);
  }

  /**
   * Returns the lower right corner, see {@link GeometryUtils#getBottomRight(N)}.
   */
  @Nonnull
  public static final PointD Ċ(@Nonnull N rect) {
    return GeometryUtils.getBottomRight(rect);
  }

  /**
   * Returns the center, see {@link GeometryUtils#getCenter(N)}.
   */
  @Nonnull
  public static final PointD ć(@Nonnull N rect) {
    return GeometryUtils.getCenter(rect);
  }

  /**
   * Returns the maximal x-coordinate, see {@link GeometryUtils#getMaxX(N)}.
   */
  public static final double Ă(@Nonnull N rect) {
    return GeometryUtils.getMaxX(rect);
  }

  /**
   * Returns the maximal y-coordinate, see {@link GeometryUtils#getMaxY(N)}.
   */
  public static final double ā(@Nonnull N rect) {
    // ā is overloaded for max y, containment, the segment test, union and the setters. The
    // argument types alone choose which helper runs.
    return GeometryUtils.getMaxY(rect);
  }

  /**
   * Tells whether the rectangle is empty (negative width or height), see
   * {@link GeometryUtils#hasNegativeSize(N)}.
   */
  public static final boolean ă(@Nonnull N rect) {
    return GeometryUtils.hasNegativeSize(rect);
  }

  /**
   * Returns the size, see {@link GeometryUtils#getSize(N)}.
   */
  @Nonnull
  public static final SizeD ċ(@Nonnull N rect) {
    return GeometryUtils.getSize(rect);
  }

  /**
   * Tells whether the point lies inside or on the border of the rectangle, see
   * {@link GeometryUtils#contains(N, PointD)}.
   */
  public static final boolean ā(@Nonnull N rect, @Nonnull PointD point) {
    return GeometryUtils.contains(rect, point);
  }

  /**
   * Tells whether the point lies inside or on the border of the rectangle, see
   * {@link GeometryUtils#contains(N, V)}.
   */
  public static final boolean ā(@Nonnull N rect, @Nonnull V point) {
    return GeometryUtils.contains(rect, point);
  }

  /**
   * Tells whether the point lies inside the rectangle enlarged by the margin, see
   * {@link GeometryUtils#containsPointWithMargin(double, double, double, double, double, double, double)}.
   */
  public static final boolean ā(double x, double y, double width, double height, double px, double py, double margin) {
    // The order is the rectangle's x, y, width and height, then the point, then the margin. All
    // are doubles, so the compiler cannot catch swapped arguments.
    return GeometryUtils.containsPointWithMargin(x, y, width, height, px, py, margin);
  }

  /**
   * Tells whether the line segment intersects the rectangle, see
   * {@link GeometryUtils#intersectsSegment(double, double, double, double, double, double, double, double)}.
   */
  public static final boolean ā(double x, double y, double width, double height, double x1, double y1, double x2, double y2) {
    // The rectangle comes first, then the segment's two end points. The eight doubles in a row
    // mean a swapped pair goes unnoticed by the compiler.
    return GeometryUtils.intersectsSegment(x, y, width, height, x1, y1, x2, y2);
  }

  /**
   * Tells whether the two rectangles intersect, see
   * {@link GeometryUtils#intersects(double, double, double, double, double, double, double, double)}.
   */
  public static final boolean Ă(double x, double y, double width, double height, double tx, double ty, double tWidth, double tHeight) {
    // This is named Ă, not ā, because ā already takes eight doubles for the segment test, and the
    // two signatures would clash.
    return GeometryUtils.intersects(x, y, width, height, tx, ty, tWidth, tHeight);
  }

  /**
   * Copies the union of the two rectangles into the target, see {@link GeometryUtils#union(Y, N, N)}.
   */
  public static final void ā(@Nullable Y target, @Nonnull N first, @Nonnull N second) {
    // The target may be null, as its annotation allows, and is passed on unchecked.
    GeometryUtils.union(target, first, second);
  }

  /**
   * Sets location and size of the rectangle, see {@link GeometryUtils#setBounds(Y, RectD)}.
   */
  public static final void ā(@Nonnull Y rect, @Nonnull RectD bounds) {
    GeometryUtils.setBounds(rect, bounds);
  }

  /**
   * Sets the size of the rectangle, keeping its location, see {@link GeometryUtils#setSize(Y, SizeD)}.
   */
  public static final void ā(@Nonnull Y rect, @Nonnull SizeD size) {
    // Only the size changes and the location is kept, unlike the RectD overload above, which sets
    // both.
    GeometryUtils.setSize(rect, size);
  }
}
