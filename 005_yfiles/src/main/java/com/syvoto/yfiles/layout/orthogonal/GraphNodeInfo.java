package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * The item of a cluster tree ({@link TreeContext}) that stands for a node of the graph. A node
 * that contains other nodes, like a group node, is an inner item of the tree.
 */
class GraphNodeInfo extends TreeNode {
  private final Node node;

  GraphNodeInfo(Node node) {
    // Fixed at creation, so an item stays tied to the same graph node.
    this.node = node;
  }

  /**
   * Returns the node of the graph this item stands for.
   */
  public Node getNode() {
    return node;
  }
}
