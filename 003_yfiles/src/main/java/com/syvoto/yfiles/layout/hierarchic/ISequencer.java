package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Orders the nodes within each layer of a hierarchic layout.
 */
public interface ISequencer {

  /**
   * Sets the order of the nodes in each of the layers.
   */
  void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData, IItemFactory itemFactory);
}
