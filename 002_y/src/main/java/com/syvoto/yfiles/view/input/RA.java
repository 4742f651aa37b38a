package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Creates the contexts that input modes hand to the listeners of their events.
 */
final class RA {
  /**
   * The private constructor leaves only the static helper; the class is never instantiated.
   */
  private RA() {
  }

  /**
   * Returns a context for the events of <code>mode</code>: a child of the context the mode is
   * installed in, whose parent mode is <code>mode</code>. A mode that is not installed gets a
   * context with the default values.
   */
  @Nonnull
  static l ā(@Nonnull qB mode) {
    return l.ā(mode, mode.ā(), (com.syvoto.yfiles.graph.wA) null);
  }
}
