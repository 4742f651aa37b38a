package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A lookup that depends on a context object: it is asked for an implementation of a type on behalf
 * of an item.
 */
public interface LA {
  /**
   * Returns an instance that implements <code>type</code> for <code>item</code>, or null.
   * @param item The object on whose behalf the lookup is made.
   * @param type The type of the query.
   */
  @Nullable
  Object Ă(@Nonnull Object item, @Nonnull Class type);
}
