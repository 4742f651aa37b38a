package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The part {@link ShapeNodeStyle}, {@link RectangleNodeStyle} and {@link ShinyPlateNodeStyle} share:
 * a fill paint, an outline pen and the renderer shared by all nodes with the style.
 */
public abstract class PaintPenNodeStyleBase<TRenderer extends INodeStyleRenderer> implements INodeStyle, Cloneable
{
  private Paint paint;

  private Pen pen;

  /**
   * Final; every copy made by clone shares this renderer.
   */
  private final TRenderer renderer;

  /**
   * Creates a style that uses the given renderer, paint and pen.
   */
  protected PaintPenNodeStyleBase( @Nonnull TRenderer renderer, @Nullable Paint paint, @Nullable Pen pen )
  {
    // Paint and pen may be null, but the renderer must not be.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
    this.paint = paint;
    this.pen = pen;
  }

  /**
   * Gets the paint the node is filled with; null leaves it unfilled.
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
   * Returns the renderer shared by all nodes with this style.
   */
  @Nonnull
  @Override
  public TRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, paint and pen.
   */
  @Override
  public PaintPenNodeStyleBase<TRenderer> clone() {
    try {
      // The unchecked cast holds because Object.clone keeps the runtime class.
      return (PaintPenNodeStyleBase<TRenderer>) super.clone();
    } catch (CloneNotSupportedException ex) {
      // Not reachable while this class implements Cloneable.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
