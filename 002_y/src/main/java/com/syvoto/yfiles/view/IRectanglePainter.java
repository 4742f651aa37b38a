package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;

/**
 * Paints a rectangle, e.g. the indicator of a snap result, in the style it stands for.
 */
public interface IRectanglePainter {
  /**
   * Paints the rectangle <code>bounds</code>.
   * @param context the context of the rendering pass
   * @param g the graphics to paint to; its coordinates are those of <code>bounds</code>
   * @param bounds the rectangle to paint
   */
  void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g, @Nonnull RectD bounds);
}
