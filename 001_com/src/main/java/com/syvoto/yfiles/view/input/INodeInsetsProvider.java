package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Gives the insets of a node: the margin its content, e.g. the children of a group node, keeps from
 * its border.
 */
public interface INodeInsetsProvider {
  /**
   * Gets the insets of the node.
   */
  @Nonnull
  InsetsD getInsets(@Nonnull INode node);
}
