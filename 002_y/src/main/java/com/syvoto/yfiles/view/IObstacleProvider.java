package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the area that something occupies in a rendering pass as obstacles, for example for
 * edges that draw bridges where they cross the obstacles of other items.
 */
public interface IObstacleProvider {
  /**
   * Gets the obstacles in world coordinates, or null if there are none, for example because the
   * item is not visible in the given context.
   */
  @Nullable
  GeneralPath getObstacles(@Nonnull IRenderContext context);
}
