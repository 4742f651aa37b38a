package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * An object that carries an arbitrary user object, its tag.
 */
public interface ITagOwner {
  /**
   * Gets the tag associated with this object.
   */
  @Nullable
  Object getTag();

  /**
   * Sets the tag associated with this object.
   */
  void setTag(@Nullable Object tag);
}
