package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the handles that move the ends of an edge. Edges offer it in their lookup.
 */
public interface IEdgePortHandleProvider {
  /**
   * Gets the handle of the source end (<code>sourceHandle</code> true) or target end of
   * <code>edge</code>, or null if that end cannot be moved.
   */
  @Nullable
  IHandle getHandle(@Nonnull IInputModeContext context, @Nonnull IEdge edge, boolean sourceHandle);
}
