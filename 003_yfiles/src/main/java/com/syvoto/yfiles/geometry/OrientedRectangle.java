package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * A mutable rectangle that may be rotated, see {@link IOrientedRectangle}.
 */
public class OrientedRectangle implements IMutableOrientedRectangle, ICloneable {
  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  private double upX;
  private double upY;

  /**
   * Creates an empty, unrotated rectangle at the origin (width and height -1).
   */
  public OrientedRectangle() {
    // Width and height -1 make it empty; up (0, -1) points towards smaller y, the unrotated
    // orientation.
    this(0, 0, -1, -1, 0, -1);
  }

  /**
   * Creates an unrotated rectangle with the given anchor (lower left corner) and size.
   */
  public OrientedRectangle(double anchorX, double anchorY, double width, double height) {
    this(anchorX, anchorY, width, height, 0, -1);
  }

  /**
   * Creates a rectangle with the given anchor, size and up vector.
   */
  public OrientedRectangle(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    // Values are stored as given; the up vector is not normalized and the size is not checked
    // here.
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
    this.upX = upX;
    this.upY = upY;
  }

  /**
   * Creates a rectangle with the current values of the given one.
   */
  public OrientedRectangle(@Nonnull IOrientedRectangle rectangle) {
    this(rectangle.getAnchorX(), rectangle.getAnchorY(), rectangle.getWidth(), rectangle.getHeight(),
        rectangle.getUpX(), rectangle.getUpY());
  }

  /**
   * Creates an unrotated rectangle that covers the given axis-parallel rectangle.
   */
  public OrientedRectangle(@Nonnull IRectangle rectangle) {
    // The anchor is the lower left corner, at y + height: rectangle (10, 20, 30, 40) gives anchor
    // (10, 60).
    this(rectangle.getX(), rectangle.getY() + rectangle.getHeight(), rectangle.getWidth(), rectangle.getHeight(), 0, -1);
  }

  @Override
  public final double getAnchorX() {
    return anchorX;
  }

  @Override
  public final void setAnchorX(double x) {
    this.anchorX = x;
  }

  @Override
  public final double getAnchorY() {
    return anchorY;
  }

  @Override
  public final void setAnchorY(double y) {
    this.anchorY = y;
  }

  @Override
  public final double getWidth() {
    return width;
  }

  @Override
  public final void setWidth(double width) {
    this.width = width;
  }

  @Override
  public final double getHeight() {
    return height;
  }

  @Override
  public final void setHeight(double height) {
    this.height = height;
  }

  @Override
  public final double getUpX() {
    return upX;
  }

  @Override
  public final double getUpY() {
    return upY;
  }

  @Override
  public final void setUpVector(double upX, double upY) {
    this.upX = upX;
    this.upY = upY;
  }

  /**
   * Returns the angle (radians) by which the up vector is rotated against (0, -1), clockwise on the
   * screen.
   */
  public final double getAngle() {
    // atan2(upX, -upY) is 0 for up (0, -1) and π/2 for up (1, 0).
    double a = Math.atan2(upX, -upY);
    // Moves negative results up by 2π so the angle lies in [0, 2π): up (-1, 0) gives 3π/2, not
    // -π/2.
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /**
   * Rotates the rectangle around its anchor so that its up vector has the given angle (see
   * {@link #getAngle()}).
   */
  public final void setAngle(double angle) {
    // sin and cos always give a unit vector; anchor and size stay, so the rectangle turns around
    // its anchor.
    this.upX = Math.sin(angle);
    this.upY = -Math.cos(angle);
  }

  /**
   * Copies anchor, size and up vector of the given rectangle into this one.
   */
  public final void reshape(@Nonnull IOrientedRectangle rectangle) {
    this.anchorX = rectangle.getAnchorX();
    this.anchorY = rectangle.getAnchorY();
    this.width = rectangle.getWidth();
    this.height = rectangle.getHeight();
    this.upX = rectangle.getUpX();
    this.upY = rectangle.getUpY();
  }

  @Override
  @Nonnull
  public OrientedRectangle clone() {
    return new OrientedRectangle(this);
  }

  @Override
  public String toString() {
    return "OrientedRectangle[Anchor: " + anchorX + ", " + anchorY + " Size: " + width + " x " + height
        + " Up: " + upX + ", " + upY + "]";
  }
}
