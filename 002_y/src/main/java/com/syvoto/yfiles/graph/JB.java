package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Binds a piece of data to a model item: it reads the data of an item, applies data to an item,
 * and tells whether two pieces of data are the same (so that an unchanged value need not be
 * applied again).
 */
public interface JB {
  /**
   * Reads the data of the item.
   * @param item the item
   * @return the data, or <code>null</code> if the item has none
   */
  @Nullable
  Object ā(Object item);

  /**
   * Applies the data to the item.
   * @param item the item
   * @param data the data, as {@link #ā(Object)} gives it
   */
  void Ă(Object item, @Nullable Object data);

  /**
   * Tells whether two pieces of data are the same.
   */
  boolean ā(@Nullable Object oldData, @Nullable Object newData);
}
