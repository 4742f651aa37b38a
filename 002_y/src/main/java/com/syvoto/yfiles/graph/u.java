package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link Mapper}: a mapper backed by a map, as the obfuscated code refers to
 * it.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class u<K, V> extends Mapper<K, V> {
  /**
   * Creates an empty mapper whose default value is the default value of the given value type.
   */
  public u(@Nonnull Class<? super V> valueType) {
    // The value type decides the default value returned for keys that were never set.
    super(valueType);
  }
}
