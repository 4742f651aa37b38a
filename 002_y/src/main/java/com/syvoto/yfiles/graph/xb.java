package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Copies the values of an item that is cloned, such as its style, tag and label data; items
 * provide it through their lookup.
 */
public interface xb {
  /**
   * Returns the value to use in the copy of <code>owner</code> for <code>value</code>: the value
   * itself or a copy of it.
   */
  @Nullable
  <T> T b(@Nullable T value, @Nullable Object owner);
}
