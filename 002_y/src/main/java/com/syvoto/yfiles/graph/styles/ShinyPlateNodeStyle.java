package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;
import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node style that draws the node as a rounded plate with a glossy highlight, filled with a paint,
 * optionally outlined with a pen and with a drop shadow.
 */
public class ShinyPlateNodeStyle implements INodeStyle, Cloneable
{
  private Paint paint = Color.BLACK;

  private Pen pen;

  private double radius = 5;

  private boolean shadowDrawingEnabled = true;

  @Nonnull
  private InsetsD insets = new InsetsD(5);

  private final ShinyPlateNodeStyleRenderer renderer;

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
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  /**
   * Gets the paint the plate is filled with; null leaves it unfilled.
   */
  @Nullable
  public final Paint getPaint() {
    return paint;
  }

  public final void setPaint(@Nullable Paint value) {
    this.paint = value;
  }

  /**
   * Gets the pen the outline is drawn with; null draws no outline.
   */
  @Nullable
  public final Pen getPen() {
    return pen;
  }

  public final void setPen(@Nullable Pen value) {
    this.pen = value;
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
    this.insets = value;
  }

  @Nonnull
  @Override
  public ShinyPlateNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, paint and pen.
   */
  @Override
  public ShinyPlateNodeStyle clone() {
    try {
      return (ShinyPlateNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
