package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Adds the snap results for a node that is moved, or dropped, to the given layout. Nodes offer it in
 * their lookup.
 */
public interface yC {
  /**
   * Adds the snap results for moving <code>node</code> to <code>layout</code> to <code>args</code>.
   */
  void ā(@Nonnull eA context, @Nonnull U args, @Nonnull RectD layout, @Nonnull INode node);
}
