package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import java.awt.Shape;

import javax.annotation.Nonnull;

/**
 * Shapes for the visualization of snap results.
 */
public abstract class __ {
  /**
   * Creates an arrow that points at <code>fixedPoint</code> from the direction of
   * <code>movingPoint</code>.
   */
  @Nonnull
  public static Shape ā(@Nonnull PointD fixedPoint, @Nonnull PointD movingPoint, double size) {
    // This only delegates, so the arrow follows the geometry SnapResultVisual builds for the same
    // points and size.
    return SnapResultVisual.createArrow(fixedPoint, movingPoint, size);
  }

  /**
   * Creates a cross of a vertical and a horizontal bar around <code>center</code>.
   */
  @Nonnull
  public static Shape Ă(@Nonnull PointD center, double size) {
    // The size is passed on unchanged.
    return SnapResultVisual.createCross(center, size);
  }
}
