package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IReparentNodeHandler}: it decides whether a moved node gets a new
 * parent group, and gives it the new parent.
 */
public interface TC {
  /**
   * Whether the current gesture is one that reparents <code>node</code>.
   */
  boolean Ă(@Nonnull l context, @Nonnull INode node);

  /**
   * Whether <code>node</code> may get a new parent at all.
   */
  boolean ā(@Nonnull l context, @Nonnull INode node);

  /**
   * Whether <code>newParent</code> is a valid new parent of <code>node</code>; null stands for the
   * root.
   */
  boolean Ă(@Nonnull l context, @Nonnull INode node, @Nullable INode newParent);

  /**
   * Gives <code>node</code> the new parent <code>newParent</code>; null stands for the root.
   */
  void ā(@Nonnull l context, @Nonnull INode node, @Nullable INode newParent);
}
