package com.syvoto.A.J;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether something, for example a property, applies to a selection.
 */
public interface D_2 {
  /**
   * Decides for the selection as a whole, not for each item on its own.
   */
  boolean ā(@NotNull M selection);
}
