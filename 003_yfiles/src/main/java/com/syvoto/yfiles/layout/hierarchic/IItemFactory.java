package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Creates and changes the helper items of the layered graph of a hierarchic layout.
 */
public interface IItemFactory {

  /**
   * Creates a helper edge between the nodes that stands for the original edge.
   */
  Edge createDummyEdge(Node source, Node target, Edge originalEdge, boolean sameDirection, boolean reversed);

  /**
   * Creates a helper edge between the nodes that stands for the original edge in reversed
   * direction.
   */
  Edge createReverseDummyEdge(Node source, Node target, Edge originalEdge, boolean sameDirection, boolean reversed);

  /**
   * Creates the node of an edge group in the layer.
   */
  Node createEdgeGroupNode(ILayer layer, Object groupId);

  /**
   * Creates the edge between two group nodes of one edge group.
   */
  Edge createGroupNodeConnectorEdge(Node source, Node target, Edge representative);

  /**
   * Creates the layout data of a normal node.
   */
  INodeData createNormalNodeData(Node node);

  /**
   * Sets a port constraint for one end of the edge for the time of the layout.
   */
  void setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint constraint);

  /**
   * Sets the thickness of the edge for the time of the layout.
   */
  void setTemporaryEdgeThickness(Edge edge, double thickness);

  /**
   * Sets the cost of crossing the edge for the time of the layout.
   */
  void setTemporaryCrossingCost(Edge edge, double cost);

  /**
   * Sets the priority of the edge for being drawn straight, for the time of the layout.
   */
  void setTemporaryCriticalEdgePriority(Edge edge, int priority);
}
