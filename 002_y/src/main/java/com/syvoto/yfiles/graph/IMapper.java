package com.syvoto.yfiles.graph;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Maps keys to values: a simple, typed association of data with items.
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public interface IMapper<K, V> extends ZB<K, V> {
  /**
   * Gets the value for the given key.
   */
  V getValue(K key);

  /**
   * Sets the value for the given key.
   */
  void setValue(K key, V value);

  /**
   * Creates a mapper that yields the given value for every key. Values set later override the
   * constant for their keys.
   */
  static <K, V> IMapper<K, V> fromConstant(final V constant) {
    return new ConstantMapper<K, V>(constant);
  }

  /**
   * Creates a mapper that computes each value with the given function, each time it is asked.
   * Values set later override the function for their keys.
   */
  static <K, V> IMapper<K, V> fromFunction(final Function<K, V> getter) {
    return new FunctionMapper<K, V>(getter);
  }

  /**
   * Creates a mapper backed by the given map: values are read from it and set into it, so changes
   * show on both sides.
   */
  static <K, V> IMapper<K, V> fromMap(final Map<K, V> map) {
    return new IMapper<K, V>() {
      @Override
      public V getValue(K key) {
        // Map.get cannot tell a missing key from one mapped to null; both give null, and there is
        // no fallback value as in the other mappers.
        return map.get(key);
      }

      @Override
      public void setValue(K key, V value) {
        map.put(key, value);
      }
    };
  }

  /**
   * The mapper made by {@link #fromConstant(Object)}.
   */
  final class ConstantMapper<K, V> implements IMapper<K, V> {
    private final V constant;
    private final Map<K, V> overrides = new HashMap<>();

    ConstantMapper(V constant) {
      this.constant = constant;
    }

    /**
     * Gets the value every key has that was not set explicitly.
     */
    public V getConstant() {
      return constant;
    }

    @Override
    public V getValue(K key) {
      // containsKey, not a null check: a key explicitly set to null yields null, not the constant.
      return overrides.containsKey(key) ? overrides.get(key) : constant;
    }

    @Override
    public void setValue(K key, V value) {
      // Entries are never removed, so the map grows by one entry per distinct key set; keys need
      // consistent equals and hashCode.
      overrides.put(key, value);
    }
  }

  /**
   * The mapper made by {@link #fromFunction(Function)}.
   */
  final class FunctionMapper<K, V> implements IMapper<K, V> {
    private final Function<K, V> getter;
    private final Map<K, V> overrides = new HashMap<>();

    FunctionMapper(Function<K, V> getter) {
      this.getter = getter;
    }

    @Override
    public V getValue(K key) {
      // getter runs on every read without caching, so it should be cheap and give stable results;
      // a key set to null yields null without calling it.
      return overrides.containsKey(key) ? overrides.get(key) : getter.apply(key);
    }

    @Override
    public void setValue(K key, V value) {
      overrides.put(key, value);
    }
  }
}
