package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link IMapper} that stores its values in a map. Keys without a value yield the
 * {@link #getDefaultValue() default value}.
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public class Mapper<K, V> implements IMapper<K, V> {
  private final Map<K, V> map;
  private V defaultValue;

  /**
   * Creates an empty mapper whose default value is null.
   */
  public Mapper() {
    // A LinkedHashMap keeps insertion order, which is the order getEntries reports.
    this.map = new LinkedHashMap<>();
  }

  /**
   * Creates a mapper that stores its values in the given map, e.g. a weak map that lets go of keys
   * that are no longer used elsewhere. The default value is null.
   */
  public Mapper(Map<K, V> backingMap) {
    // The given map is used directly, not copied, so changes made to it elsewhere show up in the
    // mapper.
    this.map = backingMap;
  }

  /**
   * Creates a mapper for values of the given type that stores its values in the given map; the
   * default value is as for {@link #Mapper(Class)}.
   */
  @SuppressWarnings("unchecked")
  public Mapper(Class<? super V> valueType, Map<K, V> backingMap) {
    this.map = backingMap;
    this.defaultValue = (V) DefaultValue.of(valueType);
  }

  /**
   * Creates an empty mapper for values of the given type. For the primitive wrapper types, the
   * default value is that of the primitive (0, false); otherwise it is null.
   */
  @SuppressWarnings("unchecked")
  public Mapper(Class<? super V> valueType) {
    this.map = new LinkedHashMap<>();
    this.defaultValue = (V) DefaultValue.of(valueType);
  }

  /**
   * Gets the value that keys without an explicit value yield.
   */
  public V getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the value that keys without an explicit value yield.
   */
  public void setDefaultValue(V defaultValue) {
    this.defaultValue = defaultValue;
  }

  @Override
  public V getValue(K key) {
    V value = map.get(key);
    // containsKey separates a key explicitly set to null from a missing key: only a missing key
    // yields the default. For example, with a default of 0, a key set to null gives null and an
    // unset key gives 0.
    return value != null || map.containsKey(key) ? value : defaultValue;
  }

  @Override
  public void setValue(K key, V value) {
    map.put(key, value);
  }

  /**
   * Removes the value of the given key; the key then yields the default value again.
   */
  public void removeValue(K key) {
    // Unlike setValue(key, null), this makes the key yield the default value again.
    map.remove(key);
  }

  /**
   * Removes all values.
   */
  public void clear() {
    map.clear();
  }

  /**
   * Gets the keys with explicit values and their values, in the order the keys were first set. The
   * result is a snapshot: later changes of the mapper are not seen. (With a backing map of another
   * kind, the order is that of the map.)
   */
  public IEnumerable<Map.Entry<K, V>> getEntries() {
    ArrayList<Map.Entry<K, V>> entries = new ArrayList<>();
    for (Map.Entry<K, V> entry : map.entrySet()) {
      // Each entry is copied into an immutable entry, so later changes do not reach the result,
      // and calling setValue on an entry throws.
      entries.add(new java.util.AbstractMap.SimpleImmutableEntry<>(entry));
    }
    return Bridge.wrapIterable(entries);
  }
}
