package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * A node style that draws the node as a rounded plate with a glossy highlight, filled with a paint,
 * optionally outlined with a pen and with a drop shadow.
 */
public class ShinyPlateNodeStyle extends PaintPenNodeStyleBase<ShinyPlateNodeStyleRenderer>
{
  /**
   * Defaults: a corner radius of 5 and a shadow.
   */
  private double radius = 5;

  private boolean shadowDrawingEnabled = true;

  /**
   * Never null: it starts at 5 and the setter rejects null.
   */
  @Nonnull
  private InsetsD insets = new InsetsD(5);

  /**
   * Creates a black plate without outline, with corner radius 5, insets 5 and a shadow.
   */
  public ShinyPlateNodeStyle()
  {
    this(new ShinyPlateNodeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public ShinyPlateNodeStyle( @Nonnull ShinyPlateNodeStyleRenderer renderer )
  {
    // A null pen gives a black plate without an outline.
    super(renderer, Color.BLACK, null);
  }

  /**
   * Gets the radius of the rounded corners.
   */
  public final double getRadius() {
    return radius;
  }

  public final void setRadius(double value) {
    this.radius = value;
  }

  /**
   * Gets whether a drop shadow is drawn.
   */
  public final boolean isShadowDrawingEnabled() {
    return shadowDrawingEnabled;
  }

  public final void setShadowDrawingEnabled(boolean value) {
    this.shadowDrawingEnabled = value;
  }

  /**
   * Gets the insets of the plate, for example the room a group node keeps around its content.
   */
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  public final void setInsets(@Nonnull InsetsD value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    // Stored as given; clones share the same insets object.
    this.insets = value;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, paint and pen.
   */
  @Override
  public ShinyPlateNodeStyle clone() {
    return (ShinyPlateNodeStyle) super.clone();
  }
}
