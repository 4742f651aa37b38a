package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the item for data dropped onto a graph.
 */
@FunctionalInterface
public interface IDropCreationCallback<T> {
  /**
   * Creates the item for <code>droppedData</code> in <code>graph</code>.
   * @param dropTarget The item the data was dropped on, or null.
   * @param dropLocation The location of the drop, in world coordinates.
   * @return The created item, or null if none was created.
   */
  @Nullable
  T createItem(@Nonnull IInputModeContext context, @Nonnull IGraph graph, @Nullable T droppedData, @Nullable IModelItem dropTarget, @Nonnull PointD dropLocation);
}
