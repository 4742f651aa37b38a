package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph layout that stores the layouts given to it, independent of a graph.
 */
public class DefaultGraphLayout implements IGraphLayout {

  private static final INodeLabelLayout[] NO_NODE_LABELS = new INodeLabelLayout[0];
  private static final IEdgeLabelLayout[] NO_EDGE_LABELS = new IEdgeLabelLayout[0];

  private final Map<Node, INodeLayout> nodeLayouts = new HashMap<Node, INodeLayout>();
  private final Map<Edge, IEdgeLayout> edgeLayouts = new HashMap<Edge, IEdgeLayout>();
  private final Map<Node, INodeLabelLayout[]> nodeLabelLayouts = new HashMap<Node, INodeLabelLayout[]>();
  private final Map<Edge, IEdgeLabelLayout[]> edgeLabelLayouts = new HashMap<Edge, IEdgeLabelLayout[]>();

  public DefaultGraphLayout() {
  }

  /** Returns the stored layout of the node, or null. */
  public INodeLayout getNodeLayout(Node node) {
    return nodeLayouts.get(node);
  }

  public void setNodeLayout(Node node, INodeLayout layout) {
    nodeLayouts.put(node, layout);
  }

  /** Returns the stored layout of the edge, or null. */
  public IEdgeLayout getEdgeLayout(Edge edge) {
    return edgeLayouts.get(edge);
  }

  public void setEdgeLayout(Edge edge, IEdgeLayout layout) {
    edgeLayouts.put(edge, layout);
  }

  /** Returns the stored label layouts of the node; an empty array if there are none. */
  public INodeLabelLayout[] getNodeLabelLayout(Node node) {
    INodeLabelLayout[] labels = nodeLabelLayouts.get(node);
    return labels != null ? labels : NO_NODE_LABELS;
  }

  public void setNodeLabelLayout(Node node, INodeLabelLayout[] layouts) {
    nodeLabelLayouts.put(node, layouts);
  }

  /** Returns the stored label layouts of the edge; an empty array if there are none. */
  public IEdgeLabelLayout[] getEdgeLabelLayout(Edge edge) {
    IEdgeLabelLayout[] labels = edgeLabelLayouts.get(edge);
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  public void setEdgeLabelLayout(Edge edge, IEdgeLabelLayout[] layouts) {
    edgeLabelLayouts.put(edge, layouts);
  }
}
