package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Installs the canvas object ({@link __}) that renders an item, e.g. a selection or highlight
 * indicator, into a group of the canvas.
 */
public interface e {
  /**
   * Adds the canvas object for <code>item</code> to <code>group</code>.
   * @return the new canvas object, or null if the item gets none
   */
  @Nullable
  __ addCanvasObject(@Nonnull ICanvasContext context, @Nonnull GB group, @Nonnull Object item);
}
