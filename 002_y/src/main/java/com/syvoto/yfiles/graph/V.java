package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IMapperRegistry}: a registry of mappers by tag, as the obfuscated
 * code refers to it. Every {@link IMapperRegistry} is one.
 */
public interface V {
  /**
   * Returns the mapper registered under the given tag, or null if there is none.
   */
  @Nullable
  <K, T> IMapper<K, T> getMapper(@Nonnull Class<K> keyType, @Nonnull Class<T> valueType, @Nonnull Object tag);

  /**
   * Returns the mapper registered under the given tag, or null if there is none.
   */
  @Nullable
  default <K, T> ZB<K, T> ă(@Nonnull Class<K> keyType, @Nonnull Class<T> valueType, @Nonnull Object tag) {
    // This is a second name for getMapper with the same arguments and result, including null when
    // nothing is registered under the tag.
    return getMapper(keyType, valueType, tag);
  }
}
