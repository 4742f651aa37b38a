package com.syvoto.yfiles.graph;

/**
 * The obfuscated form of {@link IMapper}: a mapping from keys to values, as the obfuscated code
 * refers to it. Every {@link IMapper} is one.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface ZB<K, V> {
  /**
   * Gets the value for the given key.
   */
  V getValue(K key);

  /**
   * Sets the value for the given key.
   */
  void setValue(K key, V value);

  /**
   * Gets the value for the given key; the same as {@link #getValue(Object)}.
   */
  default V Ă(K key) {
    // Forwards to getValue, so an implementation that overrides getValue changes what this returns
    // as well.
    return getValue(key);
  }

  /**
   * Sets the value for the given key; the same as {@link #setValue(Object, Object)}.
   */
  default void ā(K key, V value) {
    // Forwards to setValue, so an implementation that overrides setValue changes what this stores
    // as well.
    setValue(key, value);
  }
}
