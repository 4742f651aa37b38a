package com.syvoto.yfiles.utils;

import java.util.Collection;

/**
 * A hash set; the library's name for {@link java.util.HashSet}.
 * @param <T> The type of the items.
 */
public class HashSet<T> extends java.util.HashSet<T>
{
  /**
   * Creates an empty set.
   */
  public HashSet() {
  }

  /**
   * Creates a set holding the given items.
   */
  public HashSet(Collection<? extends T> items) {
    // The items are copied; later changes to the argument are not seen.
    super(items);
  }
}
