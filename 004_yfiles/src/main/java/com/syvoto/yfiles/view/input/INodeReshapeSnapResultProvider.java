package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Adds the snap results for a node that is being reshaped. Nodes offer it in their lookup.
 */
public interface INodeReshapeSnapResultProvider {
  /**
   * Adds the snap results for the reshape of <code>item</code> to <code>args</code>.
   */
  void collectSnapResults(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item,
                          @Nonnull ReshapeRectangleContext reshapeRectangleContext);
}
