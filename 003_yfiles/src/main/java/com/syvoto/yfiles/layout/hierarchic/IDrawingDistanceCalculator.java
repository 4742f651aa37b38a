package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Gives the node placement the minimum horizontal distance between neighbouring nodes of a
 * layer.
 */
interface IDrawingDistanceCalculator {

  /**
   * Called before the distances are queried.
   */
  void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData);

  /**
   * Returns the minimum distance between the right border of <code>source</code> and the left
   * border of <code>target</code>, its right neighbour in the layer.
   */
  double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider layoutData, Node source, Node target);

  /**
   * Called after the distances were queried.
   */
  void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData);
}
