package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link INodeReshapeSnapResultProvider}: it adds the snap results for a node
 * that is being reshaped.
 */
public interface iD {
  /**
   * Adds the snap results for reshaping <code>node</code> as <code>state</code> describes to
   * <code>args</code>.
   * @param context the snap context of the reshape
   * @param args the arguments that collect the snap results
   * @param node the node that is reshaped
   * @param state how the node is reshaped, and within which limits
   */
  void ā(@Nonnull eA context, @Nonnull U args, @Nonnull INode node, @Nonnull aA state);
}
