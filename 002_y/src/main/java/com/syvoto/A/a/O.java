package com.syvoto.A.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A context that hands out objects by type. Actions, popups and readers receive one to find the
 * objects they work on, for example the graph or the mouse location of a popup.
 */
public interface O {
  /**
   * Returns the object registered for the given type, or <code>null</code> if there is none.
   */
  @Nullable
  <T> T ā(@NotNull Class<T> type);

  /**
   * A context that describes a set of options; its entries are looked up by their value type.
   */
  interface A_2 extends O {
  }
}
