package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;

import javax.annotation.Nonnull;

/**
 * Tells whether a bend lies in an item, e.g. in a group node, so that it moves with the item. Items
 * offer it in their lookup.
 */
public interface IContainsBendTester {
  /**
   * Whether <code>bend</code> lies in the item.
   */
  boolean contains(@Nonnull IInputModeContext context, @Nonnull IBend bend);
}
