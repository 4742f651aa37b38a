package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * Abstraction for cleaning up the rendering logic for an {@link IVisual} instance.
 */
interface IVisualCleanup {

  /**
   * Method that cleans up the {@link IVisual}.
   * @param visual The visual object to clean up.
   * @param callback The dispose callback for the visual.
   */
  void cleanup(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback);
}
