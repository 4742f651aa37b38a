package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helpers for {@link ArrayList}.
 */
public final class ArrayListHelper
{
  private ArrayListHelper() {
  }

  /**
   * Creates a new list holding the items of the given iterable, in their order.
   */
  public static <T> ArrayList<T> createArrayList(Iterable<? extends T> items) {
    // A Collection is copied in one step, and other iterables are walked item by item. The result
    // is always a new list.
    if (items instanceof Collection) {
      return new ArrayList<>((Collection<? extends T>) items);
    }
    ArrayList<T> list = new ArrayList<>();
    for (T item : items) {
      list.add(item);
    }
    return list;
  }
}
