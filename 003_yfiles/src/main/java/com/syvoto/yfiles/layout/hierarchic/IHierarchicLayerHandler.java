package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Describes the interface for callbacks that handle the layers of a hierarchic layout.
 */
interface IHierarchicLayerHandler {

  /**
   * Called before the layers are processed.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   */
  void preProcessLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider data);

  /**
   * Creates the item for the given edge on the given layer.
   * @param graph the graph being laid out
   * @param layer the layer
   * @param data the edge data
   * @param items the item factory
   * @param node the node
   * @param edge the edge
   */
  void createEdgeItem(LayoutGraph graph, ILayer layer, IEdgeData data, IItemFactory items, Node node, Edge edge);

  /**
   * Releases the item for the given edge on the given layer.
   * @param graph the graph being laid out
   * @param layer the layer
   * @param data the edge data
   * @param items the item factory
   * @param node the node
   * @param edge the edge
   */
  void releaseEdgeItem(LayoutGraph graph, ILayer layer, IEdgeData data, IItemFactory items, Node node, Edge edge);

  /**
   * Prepares the layers.
   * @param graph the graph being laid out.
   * @param layers the layers to be used for layout.
   * @param data the layout data provider.
   * @param items the item factory.
   */
  void prepareLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);

  /**
   * Finalizes the layers.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   * @param items the item factory
   */
  void finalizeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);

  /**
   * Applies the order of the nodes within the layers.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   * @param items the item factory
   */
  void applyLayerOrder(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);

  /**
   * Cleans up the layers.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   * @param items the item factory
   */
  void cleanUpLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);

  /**
   * Inserts dummy nodes into the layers.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   * @param items the item factory
   */
  void insertDummyNodes(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);

  /**
   * Removes dummy nodes from the layers.
   * @param graph the graph being laid out
   * @param layers the layers to be used for layout
   * @param data the layout data provider
   * @param items the item factory
   */
  void removeDummyNodes(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory items);
}
