package com.syvoto.A.b;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options whose entries are looked up by their type; each type holds at most one entry.
 */
public class J implements com.syvoto.A.a.O.A_2 {
  private final Map<Class<?>, Object> entries = new HashMap<Class<?>, Object>();

  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // The cast cannot fail, because ă only stores a value of its key's type. Lookup is by exact
    // type.
    return type.cast(entries.get(type));
  }

  /**
   * Sets the entry for the given type; <code>null</code> removes it.
   */
  public <T> void ă(@NotNull Class<T> type, @Nullable T value) {
    // Removing instead of storing null keeps the rule that a null from ā means there is no entry.
    if (value == null) {
      entries.remove(type);
    } else {
      entries.put(type, value);
    }
  }
}
