package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;
import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node style that draws the node as one of the {@link ShapeNodeShape shapes}, filled with a paint
 * and outlined with a pen.
 */
public class ShapeNodeStyle implements INodeStyle, Cloneable
{
  /**
   * A plain static flag of the obfuscated code that some callers read; false keeps their normal
   * path.
   */
  public static boolean z;

  @Nonnull
  private ShapeNodeShape shape = ShapeNodeShape.RECTANGLE;

  private Paint paint = Color.WHITE;

  private Pen pen = Pen.getBlack();

  private boolean normalizingGradientsEnabled;

  private boolean keepingIntrinsicAspectRatioEnabled;

  private final ShapeNodeStyleRenderer renderer;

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
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  @Nonnull
  public final ShapeNodeShape getShape() {
    return shape;
  }

  public final void setShape(@Nonnull ShapeNodeShape value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.shape = value;
  }

  /**
   * Gets the paint the shape is filled with; null leaves it unfilled.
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
    return renderer;
  }

  @Override
  public ShapeNodeStyle clone() {
    try {
      // The copy is shallow. It shares the renderer, paint and pen instances with this style.
      return (ShapeNodeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
