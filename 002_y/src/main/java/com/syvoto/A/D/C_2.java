package com.syvoto.A.D;

import org.jetbrains.annotations.Nullable;

/**
 * Converts values, for example entered text, to the type of a custom attribute.
 */
public interface C_2 {
  /**
   * Returns the converted value.
   *
   * @throws IllegalArgumentException if the value cannot be converted
   */
  @Nullable
  Object ā(@Nullable Object value);
}
