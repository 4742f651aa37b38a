package com.syvoto.A.X.B;

import com.syvoto.A.a.O;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A context that is filled object by object, each registered for a type.
 */
public class A_2 implements O {
  private final Map<Class<?>, Object> entries = new HashMap<Class<?>, Object>();

  /**
   * Registers the object for the given type, replacing an earlier one.
   */
  public <T> void ą(@NotNull Class<T> type, @NotNull T value) {
    // One object per type. Registering again replaces the earlier object.
    entries.put(type, value);
  }

  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // The lookup is by exact class. An unregistered type gives null, since cast passes null
    // through.
    return type.cast(entries.get(type));
  }
}
