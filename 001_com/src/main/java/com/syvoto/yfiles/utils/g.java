package com.syvoto.yfiles.utils;

import java.util.Map;

/**
 * Map lookups that report whether a key is present.
 */
@Internal
public final class g
{
  private g() {
  }

  /**
   * Looks up <code>key</code> in <code>map</code>.
   * @param result receives the value mapped to the key, or null if the key is absent.
   * @return whether the map contains the key.
   */
  public static <K, V> boolean ā(Map<K, V> map, K key, w<V> result) {
    // containsKey comes first, so a key mapped to null still reports true.
    if (map.containsKey(key)) {
      result.ą = map.get(key);
      return true;
    }
    // Reset so that result never keeps a value from an earlier lookup.
    result.ą = null;
    return false;
  }
}
