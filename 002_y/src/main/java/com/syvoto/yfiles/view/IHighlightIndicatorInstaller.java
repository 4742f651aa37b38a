package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Installs the decoration that shows that an item is highlighted.
 */
public interface IHighlightIndicatorInstaller {
  /**
   * Adds the canvas object for the decoration of the item to the group.
   * @return the new canvas object, or null if nothing is shown for the item.
   */
  @Nullable
  ICanvasObject addCanvasObject(@Nonnull ICanvasContext context, @Nonnull ICanvasObjectGroup group, @Nonnull Object item);
}
