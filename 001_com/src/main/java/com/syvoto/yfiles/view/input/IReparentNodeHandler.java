package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decides whether a dragged node is moved into another group node, and moves it. Input modes offer
 * it in the lookup of their context.
 */
public interface IReparentNodeHandler {
  /**
   * Whether the current drag of <code>node</code> is a reparent gesture, e.g. because a modifier is
   * held.
   */
  boolean isReparentGesture(@Nonnull IInputModeContext context, @Nonnull INode node);

  /**
   * Whether <code>node</code> may be reparented at all.
   */
  boolean shouldReparent(@Nonnull IInputModeContext context, @Nonnull INode node);

  /**
   * Whether <code>newParent</code> may become the parent of <code>node</code>; null stands for the
   * top level.
   */
  boolean isValidParent(@Nonnull IInputModeContext context, @Nonnull INode node, @Nullable INode newParent);

  /**
   * Makes <code>newParent</code> the parent of <code>node</code>; null stands for the top level.
   */
  void reparent(@Nonnull IInputModeContext context, @Nonnull INode node, @Nullable INode newParent);
}
