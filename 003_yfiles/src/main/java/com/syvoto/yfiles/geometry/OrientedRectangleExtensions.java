package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Helpers for oriented rectangles.
 */
@Deprecated
@Internal
public final class OrientedRectangleExtensions {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private OrientedRectangleExtensions() {
  }

  /**
   * Returns the up vector.
   */
  @Nonnull
  public static final PointD getUp(@Nonnull IOrientedRectangle rect) {
    return new PointD(rect.getUpX(), rect.getUpY());
  }

  /**
   * Returns the center of the rectangle.
   */
  @Nonnull
  public static final PointD getCenter(@Nonnull IOrientedRectangle rect) {
    return rect.getCenter();
  }

  /**
   * Returns the size of the rectangle.
   */
  @Nonnull
  public static final SizeD toSizeD(@Nonnull IOrientedRectangle rect) {
    return new SizeD(rect.getWidth(), rect.getHeight());
  }

  /**
   * Returns the smallest axis-parallel rectangle that contains the oriented rectangle, or
   * {@link RectD#EMPTY} for an empty one.
   */
  @Nonnull
  public static final RectD getBounds(@Nonnull IOrientedRectangle rect) {
    // Empty input gives EMPTY instead of a box built from negative extents.
    if (rect.isEmpty()) {
      return RectD.EMPTY;
    }
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    // corners: anchor, anchor + h * up, that + w * right, anchor + w * right (right = (-uy, ux))
    double[] xs = {ax, ax + h * ux, ax + h * ux - w * uy, ax - w * uy};
    double[] ys = {ay, ay + h * uy, ay + h * uy + w * ux, ay + w * ux};
    // Minimum and maximum over all four corners cover any rotation; up (1, 0) with w 4, h 2 at the
    // origin gives (0, 0, 2, 4).
    double minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
    double maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
    double minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
    double maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Tells whether the point lies in the rectangle enlarged by <code>epsilon</code> on each side.
   */
  public static final boolean contains(@Nonnull IOrientedRectangle rect, @Nonnull PointD point, double epsilon) {
    // Explicit check, because a negative height plus a positive epsilon could still accept points.
    if (rect.isEmpty()) {
      return false;
    }
    double dx = point.x - rect.getAnchorX();
    double dy = point.y - rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    // coordinates of the point along the up vector and along the right vector (-uy, ux)
    double u = dx * ux + dy * uy;
    double v = -dx * uy + dy * ux;
    // u and v are distances only for a unit up vector; epsilon widens every side alike.
    return u >= -epsilon && u <= rect.getHeight() + epsilon && v >= -epsilon && v <= rect.getWidth() + epsilon;
  }

  /**
   * Moves the rectangle so that its anchor is at the given point.
   */
  public static final void setAnchor(@Nonnull IMutableOrientedRectangle rect, @Nonnull PointD anchor) {
    rect.setAnchorX(anchor.x);
    rect.setAnchorY(anchor.y);
  }

  /**
   * Moves the rectangle so that its center is at the given point.
   */
  public static final void setCenter(@Nonnull IMutableOrientedRectangle rect, @Nonnull PointD center) {
    // Reads the current center before any setter runs; moving center (5, 5) to (8, 5) shifts the
    // anchor by 3 along x.
    PointD c = rect.getCenter();
    rect.setAnchorX(rect.getAnchorX() + center.x - c.x);
    rect.setAnchorY(rect.getAnchorY() + center.y - c.y);
  }

  /**
   * Sets the up vector (which has to be normalized); the anchor stays where it is.
   */
  public static final void setUpVector(@Nonnull IMutableOrientedRectangle rect, @Nonnull PointD up) {
    // No normalization here; the anchor stays, so the rectangle turns around it.
    rect.setUpVector(up.x, up.y);
  }
}
