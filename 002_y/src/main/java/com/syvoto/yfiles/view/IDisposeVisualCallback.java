package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Called when a visual is removed from a canvas, so that it can give back what it holds.
 */
@FunctionalInterface
public interface IDisposeVisualCallback {
  /**
   * Disposes of the visual.
   * @param context The context of the rendering pass that removes the visual.
   * @param removedVisual The visual that is removed.
   * @param dispose Whether the visual will not be used again.
   * @return the visual to keep for later use, or null.
   */
  @Nullable
  IVisual dispose(@Nonnull IRenderContext context, @Nonnull IVisual removedVisual, boolean dispose);
}
