package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A registry of {@link IMapper mappers}, each stored under a tag, through which data is attached to
 * the items of a graph.
 */
public interface IMapperRegistry extends V {
  /**
   * Gets the mapper registered under the given tag, or null if there is none.
   * @param keyType The type of the keys of the mapper.
   * @param valueType The type of the values of the mapper.
   * @param tag The tag the mapper is registered under.
   */
  @Nullable
  <K, V> IMapper<K, V> getMapper(@Nonnull Class<K> keyType, @Nonnull Class<V> valueType, @Nonnull Object tag);
}
