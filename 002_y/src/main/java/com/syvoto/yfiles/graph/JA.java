package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Decides how the master edge is created when the ends of a representative edge of a folding view
 * have been reconnected: it is given the creator of the master edge, the view, the edge and, per end,
 * the node the end had before and whether that node changed.
 */
public abstract class JA {
  /**
   * Creates the new master edge for the given representative edge through the given creator.
   */
  public abstract IEdge ā(@Nonnull cC creator, @Nonnull MA mapper, @Nonnull IEdge edge, INode oldSourceNode,
      boolean changedSource, INode oldTargetNode, boolean changedTarget);
}
