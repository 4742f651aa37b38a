package com.syvoto.yfiles.view.input;

/**
 * Provides the handles of an item.
 */
public interface fB {
  /**
   * Gets the handles for the given context.
   */
  Iterable<eB> Ď(l context);
}
