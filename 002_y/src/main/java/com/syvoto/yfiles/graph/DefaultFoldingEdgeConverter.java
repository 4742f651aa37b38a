package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The default {@link IFoldingEdgeConverter}. Each master edge gets a folding edge of its own, which
 * starts out with the style, bends and labels of the master edge. Edges whose ends both lie in the
 * same folder node are not shown.
 */
public class DefaultFoldingEdgeConverter implements IFoldingEdgeConverter {
  @Override
  public void initializeFoldingEdgeState(@Nonnull FoldingEdgeState state, @Nonnull IFoldingView foldingView, @Nonnull IEdge masterEdge) {
    // Only a state without a style takes the master edge's style, so a style the state already has
    // is kept.
    if(state.getStyle() == null) {
      state.setStyleInternal(masterEdge.getStyle());
    }
  }

  @Override
  public void updateFoldingEdgeState(@Nonnull FoldingEdgeState state, @Nonnull IFoldingView foldingView, @Nonnull IEdge masterEdge) {
    // A state that was rebased onto another master edge shows that edge's tag until it is given
    // one of its own.
    if(state.getTag() == null && state.getMainEdge() != null) {
      state.setTagInternal(state.getMainEdge().getTag());
    }
  }
}
