package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * A service of an input mode context that is told which item a drag handler starts to drag, e.g. a
 * node or a table stripe, so that it can treat that item as moving.
 */
public interface GC {
  /**
   * Tells that the drag of <code>item</code> starts.
   */
  void ā(@Nonnull Object item);
}
