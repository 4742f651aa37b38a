/*
 * Lookups in out-parameter style: each tryGetValue reports whether the key is present and writes
 * either the mapped value or a type default into a reference holder. createMapEntry builds a
 * standalone key/value pair.
 */
package com.syvoto.yfiles.utils;

import java.util.Map;
import java.util.Objects;

@Internal
@Deprecated
public class MapExtensions
{
  private MapExtensions() {
  }


  public static <K, V> boolean tryGetValue(Map<K, V> map, K key, ObjectReference<V> result) {
    // containsKey decides the result, so a key mapped to null counts as found and writes null.
    if (map.containsKey(key)) {
      result.setValue(map.get(key));
      return true;
    } else {
      result.setValue(null);
      return false;
    }
  }

  public static <K> boolean tryGetValue(Map<K, Integer> map, K key, IntReference result) {
    if (map.containsKey(key)) {
      // Unboxing a null mapping here throws NullPointerException.
      result.value = map.get(key);
      return true;
    } else {
      // On a miss the holder is still overwritten: with 0 here, and with false or 0.0 in the
      // overloads below. A caller therefore never reads a stale value.
      result.value = 0;
      return false;
    }
  }

  public static <K> boolean tryGetValue(Map<K, Boolean> map, K key, BooleanReference result) {
    if (map.containsKey(key)) {
      result.value = map.get(key);
      return true;
    } else {
      result.value = false;
      return false;
    }
  }

  public static <K> boolean tryGetValue(Map<K, Double> map, K key, DoubleReference result) {
    if (map.containsKey(key)) {
      result.value = map.get(key);
      return true;
    } else {
      result.value = 0.0;
      return false;
    }
  }


  public static <K, V> Map.Entry<K, V> createMapEntry(K key, V value) {
    return new MapEntry<K,V>(key,value);
  }

  private static class MapEntry<K, V> implements Map.Entry<K, V> {
    private K key;
    private V value;

    public MapEntry(K key, V value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public K getKey() {
      return key;
    }

    @Override
    public V getValue() {
      return value;
    }

    @Override
    public V setValue(V value) {
      return null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Only another MapEntry can be equal. A different Map.Entry type with the same key and value
      // compares unequal.
      if (o == null || getClass() != o.getClass()) return false;
      MapEntry<?, ?> mapEntry = (MapEntry<?, ?>) o;
      return Objects.equals(key, mapEntry.key) &&
              Objects.equals(value, mapEntry.value);
    }

    @Override
    public int hashCode() {
      return Objects.hash(key, value);
    }
  }
}
