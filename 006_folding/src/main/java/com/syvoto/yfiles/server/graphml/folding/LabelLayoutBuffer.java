package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.server.graphml.flexio.LabelLayoutSetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds label layouts for some nodes and edges of a graph without changing the graph; the label
 * layouts of the other elements are those of the graph.
 */
public class LabelLayoutBuffer implements LabelLayoutSetter {
  private final LayoutGraph graph;
  /**
   * Stored arrays override the graph's labels only for reads through this buffer. The graph itself
   * is never written.
   */
  private final Map<Node, INodeLabelLayout[]> nodeLabels = new HashMap<Node, INodeLabelLayout[]>();
  private final Map<Edge, IEdgeLabelLayout[]> edgeLabels = new HashMap<Edge, IEdgeLabelLayout[]>();

  /**
   * Creates an empty buffer for the graph.
   */
  public LabelLayoutBuffer(LayoutGraph graph) {
    this.graph = graph;
  }

  /**
   * Returns the graph.
   */
  public LayoutGraph getGraph() {
    return graph;
  }

  @Override
  public void setLabelLayout(Node node, INodeLabelLayout[] layouts) {
    // Storing null restores the graph's labels, because the getters fall back when they find null.
    nodeLabels.put(node, layouts);
  }

  @Override
  public void setLabelLayout(Edge edge, IEdgeLabelLayout[] layouts) {
    edgeLabels.put(edge, layouts);
  }

  /**
   * Returns the buffered label layouts of the node, or those of the graph.
   */
  public INodeLabelLayout[] getNodeLabelLayout(Node node) {
    INodeLabelLayout[] layouts = nodeLabels.get(node);
    return layouts != null ? layouts : graph.getNodeLabelLayout(node);
  }

  /**
   * Returns the buffered label layouts of the edge, or those of the graph.
   */
  public IEdgeLabelLayout[] getEdgeLabelLayout(Edge edge) {
    IEdgeLabelLayout[] layouts = edgeLabels.get(edge);
    return layouts != null ? layouts : graph.getEdgeLabelLayout(edge);
  }
}
