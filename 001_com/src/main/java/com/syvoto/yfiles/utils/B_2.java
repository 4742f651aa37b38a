package com.syvoto.yfiles.utils;

import java.util.Collection;

/**
 * Cursor and collection helpers for {@link GA} sequences and other iterables.
 */
@Internal
public final class B_2
{
  private B_2() {
  }

  /**
   * Gets a cursor over the given iterable, positioned before the first item. A {@link GA} supplies
   * its own cursor.
   */
  @SuppressWarnings("unchecked")
  public static <T> r<T> ā(Iterable<? extends T> items) {
    // A GA's own cursor takes precedence. Other iterables go through the general enumerator.
    if (items instanceof GA) {
      return ((GA<T>) items).enumerator();
    }
    return r.ā(CollectionExtensions.getEnumerator(items));
  }

  /**
   * Adds all items of <code>items</code> to <code>collection</code>.
   * @return whether the collection changed.
   */
  public static <T> boolean ā(Collection<T> collection, Iterable<? extends T> items) {
    // Returns what CollectionExtensions.addAll reports.
    return CollectionExtensions.addAll(collection, items);
  }
}
