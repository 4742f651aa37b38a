/*
 * Holds a key, a value, a declared type and a fallback type, set once by a constructor and read
 * through getters.
 */
package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class TypedEntry {
  private final Object key;
  private final Object value;
  private final Class type;
  private Class fallbackType;

  /**
   * Initializes a new instance of the TypedEntry class.
   *
   * @param key   The key.
   * @param value The value.
   */
  public TypedEntry(@Nonnull String key, @Nullable Object value) {
    // The key-and-value form fixes the declared type to String and the fallback type to Object.
    this(key, String.class, value, Object.class);
  }

  public TypedEntry(@Nonnull Object key, Class type, @Nullable Object value, Class fallbackType) {
    this.key = key;
    this.type = type;
    this.fallbackType = fallbackType;
    this.value = value;
  }

  @Nonnull
  public final Object getValue() {
    return this.value;
  }

  public final Class getFallbackType() {
    return fallbackType;
  }

  @Nullable
  public final Object getKey() {
    return key;
  }

  public final Class getType() {
    return type;
  }
}
