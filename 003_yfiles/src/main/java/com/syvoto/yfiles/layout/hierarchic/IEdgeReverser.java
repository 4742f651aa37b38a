package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Reverses edges of the layered graph that point against the layering.
 */
public interface IEdgeReverser {

  /**
   * Reverses the edge and updates its layout data.
   */
  void reverse(LayoutGraph graph, ILayoutDataProvider layoutData, Edge edge);
}
