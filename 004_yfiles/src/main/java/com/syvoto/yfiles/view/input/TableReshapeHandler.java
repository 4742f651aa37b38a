package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Reshaping of table nodes.
 */
final class TableReshapeHandler {
  /**
   * Not instantiated; it only holds the marker.
   */
  private TableReshapeHandler() {
  }

  /**
   * Published in the lookup of an input mode context to tell that the table edit running in that
   * context arranges the stripes itself, so a reshape of the table node must leave them alone.
   */
  static final class ContextMarker {
    /**
     * The private constructor keeps this the only instance, so getInstance() and ā() return the
     * same object.
     */
    private static final ContextMarker INSTANCE = new ContextMarker();

    private ContextMarker() {
    }

    /**
     * Gets the single instance.
     */
    @Nonnull
    static ContextMarker getInstance() {
      return INSTANCE;
    }

    /**
     * Same as {@link #getInstance()}.
     */
    @Nonnull
    static ContextMarker ā() {
      return INSTANCE;
    }
  }
}
