package com.syvoto.yfiles.server.graphml.flexio;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;

/**
 * Receives the label layouts of nodes and edges.
 */
public interface LabelLayoutSetter {
  /**
   * Sets the label layouts of the node.
   */
  void setLabelLayout(Node node, INodeLabelLayout[] layouts);

  /**
   * Sets the label layouts of the edge.
   */
  void setLabelLayout(Edge edge, IEdgeLabelLayout[] layouts);
}
