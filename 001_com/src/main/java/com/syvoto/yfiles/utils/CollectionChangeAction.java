package com.syvoto.yfiles.utils;

/**
 * The kinds of changes of a collection.
 */
public enum CollectionChangeAction
{
  /**
   * An item was added.
   */
  ADD,
  /**
   * An item was removed.
   */
  REMOVE,
  /**
   * An item was replaced by another.
   */
  REPLACE,
  /**
   * The collection changed as a whole, e.g. it was cleared.
   */
  RESET
}
