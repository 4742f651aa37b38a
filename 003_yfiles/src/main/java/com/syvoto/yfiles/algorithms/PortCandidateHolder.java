package com.syvoto.yfiles.algorithms;

/**
 * Gives access to the elements of one kind (the nodes or the edges) of a graph, for the
 * MapAllocator that manages the data slots of these elements.
 */
interface PortCandidateHolder {
  /**
   * Returns the first element, or <code>null</code> if there is none.
   */
  GraphObject firstObject();

  /**
   * Returns the element following the given one, or <code>null</code> after the last one.
   */
  GraphObject nextObject(GraphObject obj);
}
