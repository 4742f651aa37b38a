package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * Static helpers for oriented rectangles as the view code names them, the counterpart of
 * {@link OrientedRectangleExtensions} for {@link H} and {@link E}.
 */
public final class J {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private J() {
  }

  /**
   * Returns the up vector.
   */
  @Nonnull
  public static final PointD ā(@Nonnull H rect) {
    return new PointD(rect.getUpX(), rect.getUpY());
  }

  /**
   * Returns the center of the rectangle.
   */
  @Nonnull
  public static final PointD Ć(@Nonnull H rect) {
    double w = rect.getWidth();
    double h = rect.getHeight();
    // Center = anchor + h/2 * up + w/2 * right with right = (-upY, upX); anchor (0, 10), size 4 x
    // 10, up (0, -1) gives (2, 5).
    return new PointD(rect.getAnchorX() + 0.5 * h * rect.getUpX() - 0.5 * w * rect.getUpY(),
        rect.getAnchorY() + 0.5 * h * rect.getUpY() + 0.5 * w * rect.getUpX());
  }

  /**
   * Returns the upper left corner as seen in the rectangle's own orientation: the anchor moved by
   * the height along the up vector.
   */
  @Nonnull
  public static final PointD ć(@Nonnull H rect) {
    double h = rect.getHeight();
    // With those same values the result is (0, 0): the anchor moved by the full height along the
    // up vector.
    return new PointD(rect.getAnchorX() + h * rect.getUpX(), rect.getAnchorY() + h * rect.getUpY());
  }

  /**
   * Returns the width and height.
   */
  @Nonnull
  public static final SizeD ă(@Nonnull H rect) {
    return new SizeD(rect.getWidth(), rect.getHeight());
  }

  /**
   * Returns the smallest axis-parallel rectangle that contains the rectangle; {@link RectD#EMPTY}
   * for an empty one.
   */
  @Nonnull
  public static final RectD Ą(@Nonnull H rect) {
    double w = rect.getWidth();
    double h = rect.getHeight();
    // Empty input returns EMPTY; the corner formula would otherwise still produce a box.
    if (w < 0 || h < 0) {
      return RectD.EMPTY;
    }
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    // corners: anchor, anchor + h * up, that + w * right, anchor + w * right (right = (-uy, ux))
    double[] xs = {ax, ax + h * ux, ax + h * ux - w * uy, ax - w * uy};
    double[] ys = {ay, ay + h * uy, ay + h * uy + w * ux, ay + w * ux};
    // Minimum and maximum over all four corners work for any rotation; unrotated, up (0, -1), the
    // result is (ax, ay - h, w, h).
    double minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
    double maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
    double minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
    double maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Tells whether the point lies in the rectangle enlarged by <code>epsilon</code> on each side;
   * an empty rectangle contains no point.
   */
  public static final boolean ā(@Nonnull H rect, @Nonnull PointD point, double epsilon) {
    // Checked first, since with a negative height a positive epsilon could still let points pass.
    if (rect.getWidth() < 0 || rect.getHeight() < 0) {
      return false;
    }
    double dx = point.x - rect.getAnchorX();
    double dy = point.y - rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    // coordinates of the point along the up vector and along the right vector (-uy, ux)
    double u = dx * ux + dy * uy;
    double v = -dx * uy + dy * ux;
    // u and v are distances only when the up vector has unit length.
    return u >= -epsilon && u <= rect.getHeight() + epsilon && v >= -epsilon && v <= rect.getWidth() + epsilon;
  }

  /**
   * Tells whether the point hits the rectangle with the hit tolerance <code>epsilon</code>, see
   * {@link #ā(H, PointD, double)}.
   */
  public static final boolean Ă(@Nonnull H rect, @Nonnull PointD point, double epsilon) {
    return ā(rect, point, epsilon);
  }

  /**
   * Moves the rectangle so that its center is at the given point.
   */
  public static final void ă(@Nonnull E rect, @Nonnull PointD center) {
    PointD c = Ć(rect);
    // Shifts the anchor by the offset from the current to the wanted center; size and up vector
    // stay.
    rect.setAnchorX(rect.getAnchorX() + center.x - c.x);
    rect.setAnchorY(rect.getAnchorY() + center.y - c.y);
  }

  /**
   * Sets the up vector (which has to be normalized); the anchor stays where it is.
   */
  public static final void Ă(@Nonnull E rect, @Nonnull PointD up) {
    rect.setUpVector(up.x, up.y);
  }
}
