package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * Abstraction for rendering logic for an {@link IVisual} instance.
 */
interface IVisualRenderer extends IVisualCleanup {

  /**
   * Method that renders the {@link IVisual} in the given context.
   * @param context the context to be used
   * @param visual The visual object to render.
   */
  void render(@Nonnull IRenderContext context, @Nonnull IVisual visual);
}
