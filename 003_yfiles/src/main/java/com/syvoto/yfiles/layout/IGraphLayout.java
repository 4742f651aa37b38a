package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Read access to the layout of the nodes, edges and labels of a graph.
 */
public interface IGraphLayout {

  INodeLayout getNodeLayout(Node node);

  IEdgeLayout getEdgeLayout(Edge edge);

  INodeLabelLayout[] getNodeLabelLayout(Node node);

  IEdgeLabelLayout[] getEdgeLabelLayout(Edge edge);
}
