package com.syvoto.yfiles.graph.styles;

import javax.annotation.Nonnull;

/**
 * An edge style that draws the edge as a polyline through its bends, optionally with smoothed
 * corners, with a pen and arrows at both ends.
 */
public class PolylineEdgeStyle extends ArrowOwnerEdgeStyleBase<PolylineEdgeStyleRenderer>
{
  /**
   * 0 keeps the corners at the bends sharp.
   */
  private double smoothingLength = 0;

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
    // The renderer is passed on to the base class, which holds it for all copies.
    super(renderer);
  }

  /**
   * Gets the length along the segments at each bend that is replaced by a curve; 0 keeps sharp
   * corners.
   */
  public final double getSmoothingLength() {
    return smoothingLength;
  }

  public final void setSmoothingLength(double value) {
    // Stored without a range check.
    this.smoothingLength = value;
  }

  @Override
  public PolylineEdgeStyle clone() {
    // The copy is shallow. It shares the renderer, pen and arrow instances with this style.
    return (PolylineEdgeStyle) super.clone();
  }
}
