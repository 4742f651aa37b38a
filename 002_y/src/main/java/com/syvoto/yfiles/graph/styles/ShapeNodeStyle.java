package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * A node style that draws the node as one of the {@link ShapeNodeShape shapes}, filled with a paint
 * and outlined with a pen.
 */
public class ShapeNodeStyle extends PaintPenNodeStyleBase<ShapeNodeStyleRenderer>
{
  /**
   * A plain static flag of the obfuscated code that some callers read; false keeps their normal
   * path.
   */
  public static boolean z;

  /**
   * Never null: it starts as RECTANGLE and the setter rejects null.
   */
  @Nonnull
  private ShapeNodeShape shape = ShapeNodeShape.RECTANGLE;

  /**
   * Both flags start false, so gradients use world coordinates and shapes stretch to fill the
   * layout.
   */
  private boolean normalizingGradientsEnabled;

  private boolean keepingIntrinsicAspectRatioEnabled;

  /**
   * Creates a white rectangle with a black outline.
   */
  public ShapeNodeStyle()
  {
    this(new ShapeNodeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public ShapeNodeStyle( @Nonnull ShapeNodeStyleRenderer renderer )
  {
    // Starts as a white fill with a black outline.
    super(renderer, Color.WHITE, Pen.getBlack());
  }

  @Nonnull
  public final ShapeNodeShape getShape() {
    return shape;
  }

  public final void setShape(@Nonnull ShapeNodeShape value) {
    // Null is rejected so that getShape never returns null.
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.shape = value;
  }

  /**
   * Whether gradient paints are scaled to the node's layout instead of being used in world
   * coordinates.
   */
  public final boolean isNormalizingGradientsEnabled() {
    return normalizingGradientsEnabled;
  }

  public final void setNormalizingGradientsEnabled(boolean value) {
    this.normalizingGradientsEnabled = value;
  }

  /**
   * Whether shapes with a natural aspect ratio (triangles, stars, hexagons) keep it inside the
   * layout instead of being stretched.
   */
  public final boolean isKeepingIntrinsicAspectRatioEnabled() {
    return keepingIntrinsicAspectRatioEnabled;
  }

  public final void setKeepingIntrinsicAspectRatioEnabled(boolean value) {
    this.keepingIntrinsicAspectRatioEnabled = value;
  }

  /**
   * Returns the renderer shared by all nodes with this style.
   */
  @Override
  public final ShapeNodeStyleRenderer getRenderer() {
    // Returns the base class renderer typed as ShapeNodeStyleRenderer; the method is final, so
    // subclasses cannot replace it.
    return super.getRenderer();
  }

  @Override
  public ShapeNodeStyle clone() {
    // The copy is shallow. It shares the renderer, paint and pen instances with this style.
    return (ShapeNodeStyle) super.clone();
  }
}
