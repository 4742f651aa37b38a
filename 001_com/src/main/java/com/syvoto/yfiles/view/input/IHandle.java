package com.syvoto.yfiles.view.input;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A handle: a small draggable point that changes an item, e.g. resizes a node.
 */
public interface IHandle extends IDragHandler {
  /**
   * Gets the kind of the handle, which decides how it is drawn.
   */
  @Nonnull
  HandleTypes getType();

  /**
   * Gets the cursor shown over the handle, or null for the default.
   */
  @Nullable
  Cursor getCursor();

  /**
   * Called when the handle is clicked.
   */
  void handleClick(@Nonnull ClickEventArgs args);
}
