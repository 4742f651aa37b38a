package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An edge style that draws the edge as a polyline through its bends, optionally with smoothed
 * corners, with a pen and arrows at both ends.
 */
public class PolylineEdgeStyle implements IEdgeStyle, IArrowOwner, Cloneable
{
  private Pen pen = Pen.getBlack();

  private double smoothingLength = 0;

  @Nonnull
  private IArrow targetArrow = IArrow.NONE;

  @Nonnull
  private IArrow sourceArrow = IArrow.NONE;

  private final PolylineEdgeStyleRenderer renderer;

  /**
   * Creates a style with a black pen, no smoothing and no arrows.
   */
  public PolylineEdgeStyle()
  {
    this(new PolylineEdgeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public PolylineEdgeStyle( @Nonnull PolylineEdgeStyleRenderer renderer )
  {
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

  public final void setPen(@Nullable Pen value) {
    this.pen = value;
  }

  /**
   * Gets the length along the segments at each bend that is replaced by a curve; 0 keeps sharp
   * corners.
   */
  public final double getSmoothingLength() {
    return smoothingLength;
  }

  public final void setSmoothingLength(double value) {
    this.smoothingLength = value;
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
  public final PolylineEdgeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public PolylineEdgeStyle clone() {
    try {
      // The copy is shallow. It shares the renderer, pen and arrow instances with this style.
      return (PolylineEdgeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
