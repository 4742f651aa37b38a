package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ILookup}: an object that can be asked for an implementation of a
 * given type. Every {@link ILookup} is one.
 */
public interface wA {
  /**
   * Returns an instance that implements the given type, or null.
   * @param type The type of the query (also the type of the result).
   */
  @Nullable
  <TLookup> TLookup lookup(@Nonnull Class<TLookup> type);
}
