package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Tells how far a node may be resized.
 */
public interface INodeSizeConstraintProvider {
  /**
   * Gets the smallest size of the node.
   */
  @Nonnull
  SizeD getMinimumSize(@Nonnull INode node);

  /**
   * Gets the largest size of the node.
   */
  @Nonnull
  SizeD getMaximumSize(@Nonnull INode node);

  /**
   * Gets the area the node must enclose in any case, e.g. its children; empty if there is none.
   */
  @Nonnull
  RectD getMinimumEnclosedArea(@Nonnull INode node);
}
