package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IBoundsProvider}: it gives the bounds of an item in world
 * coordinates; every one is an {@link IBoundsProvider}.
 */
public interface T extends IBoundsProvider {
  /**
   * Gets the bounds for the given canvas context.
   */
  @Nonnull
  RectD getBounds(@Nonnull DA canvasContext);

  @Override
  @Nonnull
  default RectD getBounds(@Nonnull ICanvasContext context) {
    // Every context passed in through IBoundsProvider must also be a DA, or this cast throws
    // ClassCastException.
    return getBounds((DA) context);
  }
}
