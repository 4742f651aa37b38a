package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.S;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A service found in the lookup of an {@link IRenderContext} that changes edge paths during
 * rendering, for example by inserting bridges where they cross the obstacles that
 * {@link IObstacleProvider}s report.
 */
public interface dA {
  /**
   * Gets a key for the current state of the obstacles in the given context. Renderers compare it
   * with the key of their last update: as long as it and the path stay the same, the changed
   * geometry need not be created again.
   */
  long ā(@Nonnull IRenderContext context);

  /**
   * Returns the path to draw for <code>path</code> in the given context, changed as
   * <code>customizer</code> (which may be <code>null</code>) requests.
   */
  @Nonnull
  S ā(@Nonnull IRenderContext context, @Nonnull S path, @Nullable vA customizer);
}
