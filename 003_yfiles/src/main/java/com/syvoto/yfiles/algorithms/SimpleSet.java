package com.syvoto.yfiles.algorithms;

import java.util.HashSet;

/**
 * A hash set with a few convenience methods.
 */
public class SimpleSet extends HashSet<Object> {

  /**
   * Creates an empty set.
   */
  public SimpleSet() {
  }

  /**
   * Creates an empty set with room for the given number of elements.
   */
  public SimpleSet(int initialCapacity) {
    // As in the map: room under load factor 0.75, at least 16. Example: 12 elements give 17.
    super(Math.max(16, (int) (initialCapacity / 0.75f) + 1));
  }

  /**
   * Creates a set holding the given elements.
   */
  public SimpleSet(Iterable<?> elements) {
    for (Object o : elements) {
      add(o);
    }
  }

  /**
   * Returns the number of elements.
   */
  public int getCount() {
    return size();
  }
}
