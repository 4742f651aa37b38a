package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A hash map with a few convenience methods.
 */
public class SimpleMap extends HashMap<Object, Object> {

  /**
   * Creates an empty map.
   */
  public SimpleMap() {
  }

  /**
   * Creates an empty map with room for the given number of entries.
   */
  public SimpleMap(int initialCapacity) {
    // Sized so that the given entries fit under the default load factor 0.75 without rehashing.
    // Example: 100 entries give 134, and the capacity is never below 16.
    super(Math.max(16, (int) (initialCapacity / 0.75f) + 1));
  }

  /**
   * Associates the value with the key; same as {@link #put(Object, Object)}.
   */
  public void add(Object key, Object value) {
    put(key, value);
  }

  /**
   * Returns an iterator over the entries ({@link Map.Entry}) of the map.
   */
  public Iterator<Map.Entry<Object, Object>> entries() {
    return entrySet().iterator();
  }
}
