package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The part {@link PolylineEdgeStyle} and {@link BridgeEdgeStyle} share: a pen, arrows at both ends
 * and the renderer shared by all edges with the style.
 */
public abstract class ArrowOwnerEdgeStyleBase<TRenderer extends IEdgeStyleRenderer> implements IEdgeStyle, IArrowOwner, Cloneable
{
  /**
   * Edges are drawn black until another pen, or null for no path, is set.
   */
  private Pen pen = Pen.getBlack();

  /**
   * NONE rather than null: the arrow getters never return null and the setters reject null.
   */
  @Nonnull
  private IArrow targetArrow = IArrow.NONE;

  @Nonnull
  private IArrow sourceArrow = IArrow.NONE;

  /**
   * Final, so every clone shares this renderer with its original.
   */
  private final TRenderer renderer;

  /**
   * Creates a style that uses the given renderer.
   */
  protected ArrowOwnerEdgeStyleBase( @Nonnull TRenderer renderer )
  {
    // The annotation is not enforced at run time, so null is rejected here.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  /**
   * Gets the pen the path is drawn with; null draws nothing.
   */
  @Nullable
  public final Pen getPen() {
    return pen;
  }

  /**
   * Unlike the arrows, the pen may be null.
   */
  public final void setPen(@Nullable Pen value) {
    this.pen = value;
  }

  @Override
  @Nonnull
  public final IArrow getTargetArrow() {
    return targetArrow;
  }

  public final void setTargetArrow(@Nonnull IArrow value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    targetArrow = value;
  }

  @Override
  @Nonnull
  public final IArrow getSourceArrow() {
    return sourceArrow;
  }

  public final void setSourceArrow(@Nonnull IArrow value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    sourceArrow = value;
  }

  /**
   * Returns the renderer shared by all edges with this style.
   */
  @Override
  public final TRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; it shares the renderer, pen and arrow instances with this style.
   */
  @Override
  public ArrowOwnerEdgeStyleBase<TRenderer> clone() {
    try {
      // Unchecked cast of the generic type; Object.clone keeps the runtime class, so it cannot
      // fail.
      return (ArrowOwnerEdgeStyleBase<TRenderer>) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
