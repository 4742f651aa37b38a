package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns the nodes of a hierarchic layout to layers.
 */
public interface ILayerer {

  /**
   * Distributes the nodes of the graph over the layers, creating layers as needed.
   */
  void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData);
}
