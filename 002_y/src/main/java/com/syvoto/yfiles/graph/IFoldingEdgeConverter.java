package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Prepares the state of a master edge before it is shown as a folding edge in a view.
 *
 * @see FoldingManager#setFoldingEdgeConverter(IFoldingEdgeConverter)
 */
public interface IFoldingEdgeConverter {
  /**
   * Called when the given master edge is going to be shown as a folding edge with the given state
   * in the given view for the first time.
   */
  void initializeFoldingEdgeState(@Nonnull FoldingEdgeState state, @Nonnull IFoldingView foldingView, @Nonnull IEdge masterEdge);

  /**
   * Called each time the given master edge is shown as a folding edge in the given view.
   */
  void updateFoldingEdgeState(@Nonnull FoldingEdgeState state, @Nonnull IFoldingView foldingView, @Nonnull IEdge masterEdge);
}
