package com.syvoto.A.P;

import org.jetbrains.annotations.NotNull;

/**
 * Converts values of one kind to text and back.
 */
public interface E<T> {
  /**
   * Returns the text for the value.
   *
   * @throws IllegalArgumentException if the value cannot be converted
   */
  @NotNull
  String ā(@NotNull T value, @NotNull Class<?> type);

  /**
   * Returns the value of the given type for the text.
   *
   * @throws IllegalArgumentException if the text does not describe a value of the type
   */
  @NotNull
  T ā(@NotNull String text, @NotNull Class<?> type);
}
