package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IVisualTemplate}: it creates and updates the visual of an item, e.g.
 * of a selection or highlight indicator, in given bounds. Every {@link IVisualTemplate} is one.
 */
public interface HB {
  /**
   * Creates the visual for <code>item</code> in the given bounds.
   */
  @Nullable
  IVisual ā(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item);

  /**
   * Updates <code>oldVisual</code>, or creates a new visual, for <code>item</code> in the given
   * bounds.
   */
  @Nullable
  IVisual ā(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item);
}
