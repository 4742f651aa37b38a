package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Edges that are routed together from a common node: they leave or enter the node at one anchor
 * and run as a bundle. An edge may belong to two bundles, one at each of its ends.
 */
class EdgeBundle {
  private final EdgeList edges;
  private final Node node;
  private final boolean compact;

  /**
   * Creates a bundle of the edges at the node.
   *
   * @param compact whether the edges are to stay close together near the node; otherwise the
   *                anchor may move towards the far ends of the edges
   */
  EdgeBundle(EdgeList edges, Node node, boolean compact) {
    // The list is stored as given, so later changes to it show in the bundle.
    this.edges = edges;
    this.node = node;
    this.compact = compact;
  }

  /**
   * Returns the edges of the bundle.
   */
  EdgeList getEdges() {
    return edges;
  }

  /**
   * Returns the node at which the edges of the bundle meet.
   */
  Node getNode() {
    return node;
  }

  /**
   * Tells whether the edges are to stay close together near the node.
   */
  boolean isCompact() {
    return compact;
  }
}
