package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.RowDescriptor;

/**
 * A layer of a hierarchic layout: an ordered list of nodes.
 */
public interface ILayer {

  /**
   * Returns the nodes of the layer in their order.
   */
  NodeList getList();

  /**
   * Appends the node to the layer.
   */
  void add(Node node);

  /**
   * Removes the node from the layer.
   */
  void remove(Node node);

  /**
   * Removes this layer from its layers.
   */
  void remove();

  /**
   * Returns the index of this layer.
   */
  int getIndex();

  /**
   * Returns the kind of the layer.
   */
  LayerType getType();

  /**
   * Sets the order of the nodes of the layer.
   */
  void setNodeOrder(YList nodes);

  /**
   * Returns the row (swimlane row) this layer belongs to.
   */
  RowDescriptor getRow();

  /**
   * Sets the row (swimlane row) this layer belongs to.
   */
  void setRow(RowDescriptor row);

  /**
   * Returns the edges between nodes of this layer.
   */
  YList getSameLayerEdges();

  /**
   * Adds an edge between nodes of this layer.
   */
  void addSameLayerEdge(Edge edge);
}
