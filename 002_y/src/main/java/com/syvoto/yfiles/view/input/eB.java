package com.syvoto.yfiles.view.input;

import java.awt.Cursor;

import javax.annotation.Nonnull;

/**
 * A handle: a small draggable point that changes an item, e.g. resizes a node.
 */
public interface eB extends NB {
  /**
   * Gets the kind of the handle, which decides how it is drawn.
   */
  @Nonnull
  P ڇ();

  /**
   * Gets the cursor shown over the handle, or null for the default.
   */
  Cursor چ();

  /**
   * Called when the handle is clicked.
   */
  void ā(DA args);
}
