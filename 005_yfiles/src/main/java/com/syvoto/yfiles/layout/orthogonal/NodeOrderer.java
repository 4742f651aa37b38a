package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.NodeList;

/**
 * Computes the node order in which a planarization inserts the nodes, under the names used by
 * {@link OrthogonalPlanarization}; the order itself is that of {@link SortingHelper}.
 */
class NodeOrderer extends SortingHelper {
  /**
   * Sets whether successive calls of {@link #computeOrder(NodeList)} give different orders to
   * choose from.
   */
  void setIterativeMode(boolean iterativeMode) {
    // Passes straight on to setIterative; the mode is kept by SortingHelper.
    setIterative(iterativeMode);
  }

  /**
   * Replaces the content of the list by a node order of the graph.
   */
  void computeOrder(NodeList nodeList) {
    // Passes straight on to orderNodes.
    orderNodes(nodeList);
  }
}
