package com.syvoto.yfiles.layout;

/**
 * Read access to the layout of the nodes, edges and labels of a graph. The items are given as the
 * nodes and edges of a layout graph, or as the items a layout graph stands for (for example the
 * nodes and edges of the graph a {@link LayoutGraphAdapter} adapts).
 */
public interface IGraphLayout {

  INodeLayout getNodeLayout(Object node);

  IEdgeLayout getEdgeLayout(Object edge);

  INodeLabelLayout[] getNodeLabelLayout(Object node);

  IEdgeLabelLayout[] getEdgeLabelLayout(Object edge);
}
