package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates visuals that fill a given rectangle, e.g. the indicator drawn around a selected item.
 */
public interface IVisualTemplate {
  /**
   * Creates a visual for the given bounds.
   * @param context The context of the rendering pass.
   * @param bounds The area the visual fills.
   * @param item The item the visual is drawn for.
   */
  @Nullable
  IVisual createVisual(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item);

  /**
   * Brings a visual that this template created before up to date with the given bounds; it may
   * return a new visual instead.
   */
  @Nullable
  IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item);
}
