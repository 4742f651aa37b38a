package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * A node style that draws the node as a rounded rectangle of one color with a bevelled border of
 * the given inset, and optionally a drop shadow.
 */
public class BevelNodeStyle implements INodeStyle, Cloneable
{
  /**
   * Black until another color is set; never null.
   */
  @Nonnull
  private Color color = Color.BLACK;

  /**
   * Also the room a group node keeps on each side, 3 by default.
   */
  private double inset = 3;

  private double radius = 10;

  /**
   * Off by default, so no shadow is drawn.
   */
  private boolean shadowDrawingEnabled;

  /**
   * Final, so clones share this renderer.
   */
  private final BevelNodeStyleRenderer renderer;

  /**
   * Creates a black style with inset 3 and corner radius 10, without shadow.
   */
  public BevelNodeStyle()
  {
    this(new BevelNodeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public BevelNodeStyle( @Nonnull BevelNodeStyleRenderer renderer )
  {
    // Checked at run time because the annotation is not.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  /**
   * Gets the base color; the bevel is drawn in lighter shades of it.
   */
  @Nonnull
  public final Color getColor() {
    return color;
  }

  public final void setColor(@Nonnull Color value) {
    // Checked at run time, so getColor() never returns null.
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.color = value;
  }

  /**
   * Gets the width of the bevelled border, which is also the room a group node keeps around its
   * content on every side.
   */
  public final double getInset() {
    return inset;
  }

  public final void setInset(double value) {
    // No range check: any value, negative included, is stored.
    this.inset = value;
  }

  /**
   * Gets the radius of the rounded corners.
   */
  public final double getRadius() {
    return radius;
  }

  public final void setRadius(double value) {
    // No range check either; 0 or a negative radius is stored as given.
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

  @Nonnull
  @Override
  public BevelNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer.
   */
  @Override
  public BevelNodeStyle clone() {
    try {
      // The cast cannot fail, since Object.clone keeps the runtime class.
      return (BevelNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
