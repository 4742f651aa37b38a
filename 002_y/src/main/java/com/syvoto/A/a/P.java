package com.syvoto.A.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A context of one object: it hands the object out for every type the object is an instance of.
 */
public class P implements O {
  private final Object content;

  public P(@NotNull Object content) {
    this.content = content;
  }

  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // Asking for Object always returns the content. Asking for an unrelated type returns null.
    return type.isInstance(content) ? type.cast(content) : null;
  }
}
