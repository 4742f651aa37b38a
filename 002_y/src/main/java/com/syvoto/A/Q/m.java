package com.syvoto.A.Q;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the palette section an action works on.
 */
public interface m {
  /**
   * Returns the name of the section, or <code>null</code> if none is chosen.
   */
  @Nullable
  String ā();
}
