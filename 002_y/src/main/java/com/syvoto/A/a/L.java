package com.syvoto.A.a;

import org.jetbrains.annotations.NotNull;

/**
 * Is told when the object handed out for a type changes (see {@link N}).
 */
public interface L<T> {
  /**
   * Called with the change.
   */
  void ā(@NotNull N<? extends T> event);
}
