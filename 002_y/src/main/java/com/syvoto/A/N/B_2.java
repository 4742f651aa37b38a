package com.syvoto.A.N;

import org.jetbrains.annotations.NotNull;

/**
 * A named configuration, for example one way of showing the items of a view.
 */
public interface B_2 {
  /**
   * Returns the name of this configuration.
   */
  @NotNull
  String ā();
}
