package com.syvoto.yfiles.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph layout that stores the layouts given to it, independent of a graph.
 */
public class DefaultGraphLayout implements IGraphLayout {

  /**
   * A zero-length array has no elements that could be changed, so a single instance serves every
   * item without labels.
   */
  private static final INodeLabelLayout[] NO_NODE_LABELS = new INodeLabelLayout[0];
  private static final IEdgeLabelLayout[] NO_EDGE_LABELS = new IEdgeLabelLayout[0];

  /**
   * Any object can be a key, matched by equals and hashCode, so the items need not belong to one
   * graph.
   */
  private final Map<Object, INodeLayout> nodeLayouts = new HashMap<Object, INodeLayout>();
  private final Map<Object, IEdgeLayout> edgeLayouts = new HashMap<Object, IEdgeLayout>();
  private final Map<Object, INodeLabelLayout[]> nodeLabelLayouts = new HashMap<Object, INodeLabelLayout[]>();
  private final Map<Object, IEdgeLabelLayout[]> edgeLabelLayouts = new HashMap<Object, IEdgeLabelLayout[]>();

  public DefaultGraphLayout() {
  }

  /** Returns the stored layout of the node, or null. */
  public INodeLayout getNodeLayout(Object node) {
    return nodeLayouts.get(node);
  }

  /**
   * A later call for the same item replaces the earlier layout.
   */
  public void setNodeLayout(Object node, INodeLayout layout) {
    nodeLayouts.put(node, layout);
  }

  /** Returns the stored layout of the edge, or null. */
  public IEdgeLayout getEdgeLayout(Object edge) {
    return edgeLayouts.get(edge);
  }

  public void setEdgeLayout(Object edge, IEdgeLayout layout) {
    edgeLayouts.put(edge, layout);
  }

  /** Returns the stored label layouts of the node; an empty array if there are none. */
  public INodeLabelLayout[] getNodeLabelLayout(Object node) {
    INodeLabelLayout[] labels = nodeLabelLayouts.get(node);
    return labels != null ? labels : NO_NODE_LABELS;
  }

  public void setNodeLabelLayout(Object node, INodeLabelLayout[] layouts) {
    // The array is stored as it is, not copied. Storing null makes the getter return the empty
    // array.
    nodeLabelLayouts.put(node, layouts);
  }

  /** Returns the stored label layouts of the edge; an empty array if there are none. */
  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
    IEdgeLabelLayout[] labels = edgeLabelLayouts.get(edge);
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  public void setEdgeLabelLayout(Object edge, IEdgeLabelLayout[] layouts) {
    edgeLabelLayouts.put(edge, layouts);
  }
}
