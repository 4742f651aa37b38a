package com.syvoto.A;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves resource keys, for example to localized texts.
 */
public interface I_2 {
  /**
   * Returns the resource stored for the given key.
   */
  @NotNull
  String ā(@NotNull String key);
}
