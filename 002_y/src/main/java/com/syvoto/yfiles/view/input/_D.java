package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.TB;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IStripeInputVisualizationHelper}: it provides the visualizations of
 * a table stripe during a drag.
 */
public interface _D {
  /**
   * Gets the creator of the visualization of the stripe in the role <code>type</code>, in the table
   * of <code>tableNode</code>, or null for none.
   */
  @Nullable
  TB ā(@Nonnull l context, @Nonnull INode tableNode, @Nonnull kB type);
}
