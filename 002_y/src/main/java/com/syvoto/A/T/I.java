package com.syvoto.A.T;

import org.jetbrains.annotations.NotNull;

/**
 * A component of the application window that shows an editor.
 */
public interface I {
  /**
   * Returns the editor this component shows.
   */
  @NotNull
  com.syvoto.A.T.B.B_2<?> Ɵ();
}
