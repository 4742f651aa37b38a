package com.syvoto.A.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A context of two objects: one registered for a type, and an owner handed out for every type it
 * is an instance of.
 */
public class E<T> implements O {
  private final Object owner;
  private final Class<T> type;
  private final T value;

  public E(@NotNull Object owner, @NotNull Class<T> type, @Nullable T value) {
    this.owner = owner;
    this.type = type;
    this.value = value;
  }

  @Nullable
  public <S> S ā(@NotNull Class<S> requested) {
    // Requires the exact type and a non-null value. A subtype or supertype request, or a null
    // value, falls back to the owner.
    if (requested == type && value != null) {
      return requested.cast(value);
    }
    // The owner can be handed out for the registered type itself when the value is null.
    return requested.isInstance(owner) ? requested.cast(owner) : null;
  }
}
