package com.syvoto.yfiles.view;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;

/**
 * Something that can paint itself into a graphics context: the unit of rendering of a
 * {@link CanvasComponent}.
 */
public interface IVisual extends K {
  /**
   * Paints this visual.
   * @param context The context of the current rendering pass.
   * @param g The graphics to paint into.
   */
  void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g);

  /**
   * Same as {@link #paint(IRenderContext, Graphics2D)}; the context is a render context.
   */
  @Override
  default void ā(@Nonnull EB context, @Nonnull Graphics2D g) {
    // The cast throws ClassCastException for a context that is not an IRenderContext.
    paint((IRenderContext) context, g);
  }
}
