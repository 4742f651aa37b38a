package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Provides the {@link IMementoSupport} for items of type <code>T</code>.
 * @param <T> The type of the items.
 */
@FunctionalInterface
public interface IMementoSupportProvider<T> {
  /**
   * Gets the memento support for the item, or null if its state is not recorded.
   */
  @Nullable
  IMementoSupport getMementoSupport(T item);
}
