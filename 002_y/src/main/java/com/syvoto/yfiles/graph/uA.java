package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A table ({@link com.syvoto.yfiles.graph.o}) that answers the lookup requests of its stripes.
 */
public interface uA extends o {
  /**
   * Answers a lookup request of one of the table's stripes. By default the stripe's own lookup
   * answers it.
   * @param item the stripe whose lookup is queried
   * @param type the requested type
   * @return the result, or <code>null</code>
   */
  @Nullable
  default Object ā(@Nonnull final R item, @Nonnull final Class type) {
    // Without an override the table adds nothing: the stripe's own answer is returned unchanged,
    // null included.
    return item.lookupInternal(type);
  }

  /**
   * A stripe whose lookup the table may decorate; {@link #lookupInternal(Class)} is the stripe's own
   * answer without the table.
   */
  interface R {
    /**
     * Returns the stripe's own lookup result for <code>c</code>, or <code>null</code>.
     */
    @Nullable
    Object lookupInternal(@Nonnull Class c);
  }

  /**
   * The root stripe of a table: the parentless stripe whose children are the top level rows or
   * columns.
   */
  interface P extends TC {
  }
}
