package com.syvoto.A.B.A;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source of a mapping row: where the value mapped onto a target property comes from.
 */
public interface L {
  /**
   * Returns the name of this source.
   */
  @NotNull
  String Ă();

  /**
   * Returns the class of the values this source yields.
   */
  @NotNull
  Class<?> Ą();

  /**
   * Returns the type of the items this source reads from.
   */
  @NotNull
  Class<?> ă();

  /**
   * Returns the kind of this source.
   */
  @NotNull
  A_2 ā();

  /**
   * Returns values of this source that may be offered as choices for items of the kinds the given
   * filter accepts, or {@code null} if there are none to offer.
   */
  @Nullable
  Collection<Object> ā(@NotNull H.A_2 filter);

  /**
   * The kinds of sources.
   */
  enum A_2 {
    /** No value is read; only a constant can be mapped. */
    NOT_APPLICABLE,
    /** The value of a custom data property of the item. */
    DATA_PROPERTY,
    /** A value that the item itself provides. */
    ITEM
  }
}
