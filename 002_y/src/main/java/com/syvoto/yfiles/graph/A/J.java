package com.syvoto.yfiles.graph.A;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for the optional functions of the graph builder creators.
 */
final class J {

  private J() {
  }

  /**
   * Applies the given function to the data item; a missing function gives <code>null</code>.
   * @param function the function, or <code>null</code>
   * @param item the data item
   * @return the function's result, or <code>null</code> if there is no function
   */
  @Nullable
  static <TDataItem, TResult> TResult ā(@Nullable final Function<TDataItem, TResult> function, @Nonnull final TDataItem item) {
    // Lets callers treat an unset optional function like one that returns null.
    return function != null ? function.apply(item) : null;
  }

  /**
   * Pairs each data item with its key; without a key selector the item is its own key.
   * @param items the data items
   * @param keySelector the key selector, or <code>null</code>
   * @return the (key, item) pairs in the order of <code>items</code>
   */
  @Nonnull
  static <TDataItem> Iterable<Map.Entry<Object, TDataItem>> ā(@Nonnull final Iterable<TDataItem> items, @Nullable final T<TDataItem> keySelector) {
    // Collected eagerly, so the items are iterated once and every key is computed before any entry
    // is used.
    final List<Map.Entry<Object, TDataItem>> entries = new ArrayList<>();
    for (final TDataItem item : items) {
      // Duplicate keys stay as separate entries; nothing here merges them.
      final Object key = keySelector != null ? keySelector.apply(item) : item;
      entries.add(new AbstractMap.SimpleImmutableEntry<Object, TDataItem>(key, item));
    }
    return entries;
  }
}
