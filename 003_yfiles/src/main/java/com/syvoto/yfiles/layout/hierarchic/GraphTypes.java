package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Access to the edge label data of a graph; the readable counterpart of {@link v}.
 */
final class GraphTypes {

  private final v labels;

  /**
   * Instances come only from forGraph.
   */
  private GraphTypes(v labels) {
    this.labels = labels;
  }

  /**
   * Returns the access to the edge label data registered with the given graph at this time.
   */
  static GraphTypes forGraph(Graph graph) {
    // Each call makes a new wrapper around the object the lookup returns for the graph at that
    // moment.
    return new GraphTypes(v.b(graph));
  }

  /**
   * Returns the label data of the edge, or <code>null</code> if it has none. With
   * <code>placedOnly</code> set, only the labels that have a preferred placement descriptor are
   * returned.
   */
  LabelLayoutData[] getEdgeLabelData(LayoutGraph graph, Edge edge, boolean placedOnly) {
    // The call is passed on unchanged, as is the placedOnly flag.
    return labels.b(graph, edge, placedOnly);
  }
}
