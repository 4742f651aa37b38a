package com.syvoto.A.B.A;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named style: the mapping rows for the items of one type.
 */
public interface A_2 {
  /**
   * Takes over the name, flag and rows of the given stored mapping.
   */
  void ā(@NotNull B_2 mapping);

  /**
   * Returns the stored form of this style.
   */
  @NotNull
  B_2 Ă();

  /**
   * Returns the table model of the rows.
   */
  @NotNull
  Q Ć();

  /**
   * Returns the type of the items the style applies to.
   */
  @NotNull
  Class<?> ă();

  /**
   * Returns the number of rows.
   */
  int ą();

  /**
   * Returns the name.
   */
  String Ą();

  /**
   * Sets the name.
   */
  void ā(String name);

  /**
   * Returns the row at the given index, or {@code null} if there is none.
   */
  @Nullable
  O ā(int row);

  /**
   * Removes the template row, if there is one.
   */
  void ć();

  /**
   * Replaces the template row by one of the given template kind.
   */
  void ā(byte templateProperty);

  /**
   * Returns the flag of this style.
   */
  boolean ā();

  /**
   * Sets the flag of this style.
   */
  void ā(boolean flag);
}
