package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The distances the {@link SubstructureLayout}s keep, taken from the settings of the organic layout.
 */
final class SubstructureDistances {
  /**
   * Holds static methods only and is never instantiated.
   */
  private SubstructureDistances() {
  }

  /**
   * Returns the distance between two nodes of a substructure: the larger of the minimum node distance and the
   * preferred distance between nodes and edges.
   */
  static double getMinimumNodeDistance(OrganicLayout layout) {
    // Only delegates; the rule that picks the distance lives in the helper.
    return SubstructureHelper.getNodeDistance(layout);
  }

  /**
   * Returns the distance between the parts of a substructure: the largest preferred length of the layout and of the
   * edges at the given nodes (only of the edges between them if <code>innerEdgesOnly</code> is set).
   */
  static double getComponentDistance(OrganicLayout layout, LayoutGraph graph, NodeList nodes, boolean innerEdgesOnly) {
    // Only delegates. innerEdgesOnly limits which edges of the nodes count.
    return SubstructureHelper.getPreferredEdgeLength(layout, graph, nodes, innerEdgesOnly);
  }
}
