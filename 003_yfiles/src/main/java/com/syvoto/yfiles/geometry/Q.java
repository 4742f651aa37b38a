package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * An oriented rectangle as the view code names it; it is an {@link OrientedRectangle}.
 */
public class Q extends OrientedRectangle {
  /**
   * Creates an empty, unrotated rectangle at the origin.
   */
  public Q() {
    super();
  }

  /**
   * Creates an unrotated rectangle with the anchor and size.
   */
  public Q(double anchorX, double anchorY, double width, double height) {
    super(anchorX, anchorY, width, height);
  }

  /**
   * Creates a rectangle with the anchor, size and up vector.
   */
  public Q(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    super(anchorX, anchorY, width, height, upX, upY);
  }

  /**
   * Creates a copy of the given oriented rectangle.
   */
  public Q(@Nonnull H rect) {
    // Reads the six values once; later changes to the given rectangle do not reach this copy.
    super(rect.getAnchorX(), rect.getAnchorY(), rect.getWidth(), rect.getHeight(), rect.getUpX(), rect.getUpY());
  }

  /**
   * Returns the angle of the rotation, see {@link OrientedRectangle#getAngle()}.
   */
  public final double ۊ() {
    return getAngle();
  }

  /**
   * Sets the angle of the rotation, see {@link OrientedRectangle#setAngle(double)}.
   */
  public final void Ĭ(double angle) {
    // Replaces the up vector only, so the rectangle turns around its anchor.
    setAngle(angle);
  }

  /**
   * Sets the x coordinate of the anchor, see {@link OrientedRectangle#setAnchorX(double)}.
   */
  public final void ī(double x) {
    // Moves the rectangle; width, height and up vector stay unchanged.
    setAnchorX(x);
  }

  /**
   * Sets the y coordinate of the anchor, see {@link OrientedRectangle#setAnchorY(double)}.
   */
  public final void Ī(double y) {
    setAnchorY(y);
  }
}
