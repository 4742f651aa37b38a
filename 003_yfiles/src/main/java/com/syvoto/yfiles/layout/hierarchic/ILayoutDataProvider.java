package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Gives access to the layout data of the nodes and edges of the layered graph.
 */
public interface ILayoutDataProvider {

  /**
   * Returns the layout data of the node.
   */
  INodeData getNodeData(Node node);

  /**
   * Returns the layout data of the edge.
   */
  IEdgeData getEdgeData(Edge edge);
}
