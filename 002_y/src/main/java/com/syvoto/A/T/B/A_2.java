package com.syvoto.A.T.B;

import org.jetbrains.annotations.NotNull;

/**
 * Is told when an editor is disposed (see {@link D_2#ā(A_2)}).
 */
public interface A_2 {
  /**
   * Called once the given editor has been disposed.
   */
  void ā(@NotNull B_2<?> editor);
}
