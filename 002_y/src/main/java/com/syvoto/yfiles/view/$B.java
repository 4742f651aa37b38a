package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.GA;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The owner of a tree of canvas objects ({@link __}) that a {@link NodeTraversal} paints and hit
 * tests: it holds the root group, validates the items and provides their visuals.
 */
abstract class $B {
  /**
   * Whether content was cut off while the tree was painted; a paint pass reports the value it
   * found and resets it.
   */
  boolean ā;

  /**
   * Gets the root group of the tree.
   */
  @Nonnull
  abstract GB Ă();

  /**
   * Validates the given item before it is painted: updates its visual if it is visible or has to
   * be updated anyway.
   */
  abstract void ā(@Nonnull IRenderContext context, @Nonnull __ item, boolean visible);

  /**
   * Called when a paint pass over the whole tree has ended.
   */
  abstract void ā();

  /**
   * Gets the current visual of the given item, or <code>null</code> if it has none.
   */
  @Nullable
  abstract IVisual Ă(@Nonnull __ item);

  /**
   * Gets the items of the given group and of its descendants in the order in which they are hit
   * tested, the topmost first.
   */
  @Nonnull
  abstract GA<__> Ă(@Nonnull GB group);
}
