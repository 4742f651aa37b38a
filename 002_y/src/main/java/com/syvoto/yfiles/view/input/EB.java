package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.graph.F;

import javax.annotation.Nonnull;

/**
 * Adds the snap lines and snap results for a label that is being moved. Label models offer it in
 * their lookup.
 */
public interface EB {
  /**
   * Adds the snap lines of <code>label</code> to <code>context</code>.
   */
  void collectSnapLines(@Nonnull gD context, @Nonnull l canvasContext, @Nonnull F label);

  /**
   * Adds the snap results for moving <code>label</code> to <code>proposedBounds</code>.
   */
  void collectSnapResults(gD context, @Nonnull U args, @Nonnull H proposedBounds, @Nonnull F label);
}
