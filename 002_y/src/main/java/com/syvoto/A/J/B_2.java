package com.syvoto.A.J;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the values a property can be chosen from.
 */
public interface B_2 {
  /**
   * Returns the values to choose from, in the order they are offered.
   */
  @NotNull
  Object[] ā();
}
