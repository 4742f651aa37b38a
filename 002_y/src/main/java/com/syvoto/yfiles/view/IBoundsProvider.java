package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Tells the area in world coordinates that something occupies when it is rendered.
 */
public interface IBoundsProvider {
  /**
   * A provider whose bounds are empty.
   */
  IBoundsProvider EMPTY = context -> RectD.EMPTY;

  /**
   * A provider whose bounds are infinite.
   */
  IBoundsProvider UNBOUNDED = context -> RectD.INFINITE;

  /**
   * Gets the bounds in world coordinates.
   */
  @Nonnull
  RectD getBounds(@Nonnull ICanvasContext context);
}
