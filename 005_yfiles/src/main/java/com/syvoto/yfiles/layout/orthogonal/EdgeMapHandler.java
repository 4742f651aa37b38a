package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the subdivision handlers that keep a map from edges to their label data up to date
 * while the edges of a planar embedding are subdivided.
 */
abstract class EdgeMapHandler implements SubdivisionHandler {
  /**
   * The key under which the node map is published on the graph.
   */
  protected static final NodeDpKey<Object> nodeMapKey =
      new NodeDpKey<Object>(Object.class, EdgeMapHandler.class, "LabelNodeMapDpKey");

  /**
   * The list of label data of each edge.
   */
  protected IEdgeMap labelMapping;

  protected PlanarInformation planarInformation;

  protected LayoutGraph graph;

  /**
   * The data of the nodes that stand for labels.
   */
  protected INodeMap nodeMap;

  /**
   * The label model of the first labelled edge, used for all labels.
   */
  protected IEdgeLabelLayoutModel labelModel;

  /**
   * The mode the handler was initialized with.
   */
  protected int mode;

  /**
   * The label data collected from all edges.
   */
  protected final List<Object> allLabelData = new ArrayList<>();

  /**
   * The labels as prepared by {@link #createLabelContext()}.
   */
  protected List<Object> labelContext;

  /**
   * Collects the label data of the edges of the planar graph and registers this handler with it.
   */
  public abstract void initialize(PlanarInformation planarInformation, IDataProvider provider, int mode);

  /**
   * Returns the collected label data in the order in which it was collected.
   */
  protected List<Object> createLabelContext() {
    // This returns a copy, so a caller that changes the context leaves allLabelData as it is.
    return new ArrayList<>(allLabelData);
  }
}
