package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object that can be asked for an implementation of a given type: the central way features of
 * items are obtained in the library.
 */
public interface ILookup extends wA {
  /**
   * A lookup that never yields a result.
   */
  ILookup EMPTY = new ILookup() {
    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      // Returns null for every type, so callers must handle a missing result; having no state, one
      // shared instance serves everywhere.
      return null;
    }
  };

  /**
   * Returns an instance that implements the given type, or null.
   * @param type The type of the query (also the type of the result).
   */
  @Nullable
  <TLookup> TLookup lookup(@Nonnull Class<TLookup> type);
}
