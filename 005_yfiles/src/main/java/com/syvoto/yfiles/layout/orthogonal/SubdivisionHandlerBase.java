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
 * Base of the subdivision handlers that move edge labels along when the edges of a planar
 * embedding are subdivided. It holds the label lists of the edges, the labels collected from
 * them and a node map published on the graph for the nodes that stand for labels. Such a handler is
 * an edge label placer of its own (the orthogonal layout takes one as its label placer).
 */
abstract class SubdivisionHandlerBase extends EdgeLabelPlacer implements SubdivisionHandler {
  /**
   * The key under which the node map is published on the graph.
   */
  protected static final NodeDpKey<Object> nodeDataKey =
      new NodeDpKey<Object>(Object.class, SubdivisionHandlerBase.class, "LabelNodeDataDpKey");

  /**
   * Same as {@link #nodeDataKey}.
   */
  protected static final NodeDpKey<Object> nodeMapKey = nodeDataKey;

  /**
   * The list of label data of each edge.
   */
  protected IEdgeMap labelMap;

  /**
   * This is a separate field from planarInformation, and nothing here keeps the two equal. A
   * subclass must assign the one it reads.
   */
  protected PlanarInformation planarInfo;

  /**
   * Same as {@link #planarInfo}, for subclasses that use this name.
   */
  protected PlanarInformation planarInformation;

  /**
   * This is a separate field from layoutGraph; each must be assigned for its own name to see the
   * graph.
   */
  protected LayoutGraph graph;

  /**
   * Same as {@link #graph}, for subclasses that use this name.
   */
  protected LayoutGraph layoutGraph;

  /**
   * The data of the nodes that stand for labels.
   */
  protected INodeMap nodeMap;

  /**
   * The label model of the first labelled edge, used for all labels.
   */
  protected IEdgeLabelLayoutModel labelModel;

  /**
   * The subdivision level, i.e. the number of grid points per unit.
   */
  protected int level;

  /**
   * Same as {@link #level}, for subclasses that use this name.
   */
  protected int expansionFactor;

  /**
   * All labels collected from the edges.
   */
  protected final List<Object> labels = new ArrayList<>();

  /**
   * The labels as prepared by {@link #createLabelList()}.
   */
  protected List<Object> labelList;

  /**
   * The labels as prepared by {@link #prepareLabels()}.
   */
  protected List<Object> preparedLabels;

  /**
   * Collects the labels of the edges of the planar graph and registers this handler with it.
   */
  public abstract void initialize(PlanarInformation planarInformation, IDataProvider context, int level);

  /**
   * Returns the collected labels in the order in which they were collected.
   */
  protected List<Object> createLabelList() {
    // A new copy is made on each call, so changes to the returned list leave labels as it is. It
    // reflects labels at the time of the call.
    return new ArrayList<>(labels);
  }

  /**
   * Same as {@link #createLabelList()}.
   */
  protected List<Object> prepareLabels() {
    // Each call makes a fresh copy, so labelList and preparedLabels never share one list.
    return createLabelList();
  }
}
