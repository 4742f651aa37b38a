package com.syvoto.A.b;

import org.jetbrains.annotations.NotNull;

/**
 * Creates objects of one kind on demand, for example the view modes of a configuration entry.
 */
public interface T<V> {
  /**
   * Creates a new object.
   *
   * @throws O if the object cannot be created
   */
  @NotNull
  V ā() throws O;
}
