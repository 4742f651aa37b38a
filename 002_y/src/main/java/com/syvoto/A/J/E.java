package com.syvoto.A.J;

import com.syvoto.A.a.O;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of the items of a selection, read and written through the context of each item.
 */
public interface E<T> {
  /**
   * Returns the name of the property.
   */
  @NotNull
  String Ą();

  /**
   * Returns the reader of the property.
   */
  @NotNull
  A_2<T> ā();

  /**
   * Returns the writer of the property, or <code>null</code> if the property is read-only.
   */
  @Nullable
  B_2<T> ă();

  /**
   * Reads the value of a property for one item.
   */
  interface A_2<T> {
    /**
     * Returns the value for the item described by the given context.
     *
     * @throws com.syvoto.A.J.T if the value cannot be read for this item
     */
    T ā(@NotNull O context) throws com.syvoto.A.J.T;
  }

  /**
   * Writes the value of a property for one item.
   */
  interface B_2<T> {
    /**
     * Sets the value for the item described by the given context.
     */
    void ā(@NotNull O context, T value);
  }
}
