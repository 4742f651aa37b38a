package com.syvoto.A.B.J;

import org.jetbrains.annotations.NotNull;

/**
 * A view mode that needs to know the editor it works for. The view mode manager hands it the
 * editor right after creating it.
 */
public interface I {
  /**
   * Sets the editor this view mode works for.
   */
  void ā(@NotNull GraphViewBase<?> editor);
}
