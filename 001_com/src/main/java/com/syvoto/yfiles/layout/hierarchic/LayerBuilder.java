/*
 * Declares the steps of a layer-building strategy for a layered graph: initialize prepares it with
 * the graph, layers and layout data, two callbacks handle the start and the end of an edge at a
 * referenced layer, and six whole-graph stages each receive the graph, the layers, the layout data
 * and the item factory.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

interface LayerBuilder {

  void initialize(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data);

  /**
   * Receives the edge's data, the node the edge starts from and the original edge, so dummies can
   * be tied back to it.
   */
  void handleEdgeStart(final LayoutGraph graph, final ILayer referencedLayer,
                       final IEdgeData ldp, final IItemFactory factory,
                       final Node currentNode, final Edge originalEdge);
  
  /**
   * The matching callback for the node where the edge ends.
   */
  void handleEdgeEnd(final LayoutGraph graph, final ILayer referencedLayer,
                     final IEdgeData ldp, final IItemFactory factory,
                     final Node targetNode, final Edge originalEdge);

  void processLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

  void addDummies(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

  void adjustLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

  void finishLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

  void sequenceLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

  void postProcess(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final IItemFactory factory);

}
