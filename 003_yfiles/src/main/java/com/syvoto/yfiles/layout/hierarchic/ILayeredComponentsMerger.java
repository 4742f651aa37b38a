package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Merges the layers of one part of a graph into the layers of another.
 */
public interface ILayeredComponentsMerger {

  /**
   * Moves the nodes of the source layers into the target layers, creating target layers as needed.
   */
  void merge(LayoutGraph graph, ILayoutDataProvider layoutData, ILayers sourceLayers, ILayers targetLayers);
}
