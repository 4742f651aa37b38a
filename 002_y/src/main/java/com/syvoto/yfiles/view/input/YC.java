package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.nB;

/**
 * Creates the item for data dropped onto a graph.
 */
public interface YC<T> {
  /**
   * Creates the item for <code>item</code> in <code>graph</code>.
   * @param draggedOverItem The item the data was dropped on, or null.
   * @param location The location of the drop, in world coordinates.
   * @return The created item, or null if none was created.
   */
  T ā(l context, nB graph, T item, PA draggedOverItem, PointD location);
}
