package com.syvoto.yfiles.graph;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A lookup that answers from a table: each type is mapped to the instance returned for it.
 */
public class DictionaryLookup implements ILookup {
  /**
   * A type registered with a null value keeps its entry, but lookup answers null for it exactly as
   * for a type that was never registered.
   */
  private final Map<Class<?>, Object> table = new HashMap<>();

  /**
   * Creates an empty lookup.
   */
  public DictionaryLookup() {
  }

  /**
   * Registers <code>value</code> as the result for <code>type</code>, replacing an earlier one.
   */
  public <T> void put(@Nonnull Class<T> type, @Nullable T value) {
    table.put(type, value);
  }

  /**
   * Removes the result registered for <code>type</code>.
   */
  public void remove(@Nonnull Class<?> type) {
    table.remove(type);
  }

  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // The cast is unchecked; it holds because put only accepts values of the key's own type.
    return (TLookup) table.get(type);
  }
}
