package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the visualization of a table stripe during a gesture. Stripes offer it in their lookup.
 */
public interface IStripeInputVisualizationHelper {
  /**
   * Gets the visual creator that draws the stripe for <code>type</code>, in the table of
   * <code>tableNode</code>, or null for none.
   */
  @Nullable
  IVisualCreator getVisualCreator(@Nonnull IInputModeContext context, @Nonnull INode tableNode, @Nonnull StripeVisualizationType type);
}
